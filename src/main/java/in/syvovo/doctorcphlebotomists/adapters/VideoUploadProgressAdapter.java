/*
 * Binds a list of video upload jobs to RecyclerView rows, where each row shows patient and order
 * details, an attempt count, and a status label coloured by its WorkManager state. Rows are
 * grouped under day headers by comparing each item's formatted date with the item before it. The
 * activity is both the color source and the receiver of the selected item when an unfinished row's
 * actions view is tapped. setData swaps in a new list and redraws every row.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.VideoUploadProgressActivity;
import in.syvovo.doctorcphlebotomists.models.UploadProgressModel;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.annotation.Nonnull;

public class VideoUploadProgressAdapter extends RecyclerView.Adapter<VideoUploadProgressAdapter.VideoUploadProgressViewHolder> {
    private List<UploadProgressModel> models;
    private VideoUploadProgressActivity context;

    /**
     * Keeps the given list reference and calls notifyDataSetChanged, so every visible row is
     * rebound against the new list.
     */
    public void setData(List<UploadProgressModel> models){
        this.models = models;
        notifyDataSetChanged();
    }

    public VideoUploadProgressAdapter(List<UploadProgressModel> models, VideoUploadProgressActivity context) {
        this.models = models;
        this.context = context;
    }

    @Override
    public VideoUploadProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_upload_progress, parent, false);
        return new VideoUploadProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@Nonnull VideoUploadProgressViewHolder holder, int position) {
        UploadProgressModel model = models.get(position);
        // The pattern has no year or time, for example "Mon, Jan 5". Uploads on the same calendar
        // day, or on the same day and month in different years, therefore format to equal strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d");
        // The first row always gets a header. Later rows get one only when their day string
        // differs from the previous row's, so the list should be ordered by date: days A, B, A
        // produce three headers.
        if (position == 0) {
            holder.sectionView.setText(simpleDateFormat.format(model.getDetails().getDate()));
            holder.sectionView.setVisibility(View.VISIBLE);
        }
        else {
            String currentDate = simpleDateFormat.format(model.getDetails().getDate());
            String prevDate = simpleDateFormat.format(models.get(position-1).getDetails().getDate());
            // Both branches set visibility explicitly because recycled holders may still show a
            // header from an earlier binding.
            if (currentDate.equals(prevDate))
                holder.sectionView.setVisibility(View.GONE);
            else {
                holder.sectionView.setText(simpleDateFormat.format(model.getDetails().getDate()));
                holder.sectionView.setVisibility(View.VISIBLE);
            }
        }
        holder.patientNameView.setText(model.getDetails().getPatientName());
        holder.patientGenderView.setText(model.getDetails().getShortHandGender());
        holder.patientAgeView.setText(model.getDetails().getPatientAge());
        holder.customerNameView.setText(model.getDetails().getCustomerName());
        holder.attemptView.setText(String.valueOf(model.getAttempt()));
        holder.barcodeView.setText(model.getDetails().getBarcode());
        holder.orderView.setText(model.getDetails().getOrderId());

        // The status check runs at click time, against the model captured when the row was bound.
        // The model is handed to the activity before the context menu opens, so the activity knows
        // which item the menu applies to.
        holder.tvActions.setOnClickListener(view -> {
            if(model.getStatus() == WorkInfo.State.CANCELLED || model.getStatus() == WorkInfo.State.SUCCEEDED)
                return;
            context.adapterItemSelected(model);
            view.showContextMenu();
        });
        // WorkInfo.State.isFinished is true for SUCCEEDED, FAILED and CANCELLED, so the actions
        // view shows only for ENQUEUED, RUNNING and BLOCKED.
        if(model.getStatus().isFinished()){
            holder.tvActions.setVisibility(View.GONE);
        }
        else{
            holder.tvActions.setVisibility(View.VISIBLE);
        }

        // Each state sets both the text and the colour, so a recycled row never keeps a stale
        // colour. FAILED and BLOCKED share the failed label.
        switch(model.getStatus()){
            case ENQUEUED:
                holder.statusView.setText(R.string.video_upload_in_queue);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.yellow_orange));
                break;
            case RUNNING:
                holder.statusView.setText(R.string.video_upload_uploading);
                 holder.statusView.setTextColor(context.getResources().getColor(R.color.yellow_orange));
                break;
            case SUCCEEDED:
                holder.statusView.setText(R.string.video_upload_uploaded);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.green_confirm_button));
                break;
            case FAILED:
            case BLOCKED:
                holder.statusView.setText(R.string.video_upload_failed);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.red_worklist_item));
                break;
            case CANCELLED:
                holder.statusView.setText(R.string.video_upload_canceled);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.red_worklist_item));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
    /**
     * Looks up every child view once per inflated row so that binding does not search the layout
     * again.
     */
    public static class VideoUploadProgressViewHolder extends RecyclerView.ViewHolder{
        public TextView sectionView, orderView, patientNameView, patientAgeView, patientGenderView, customerNameView,
                        barcodeView, statusView, attemptView;
        private CardView cardView;
        private TextView tvActions;

        public VideoUploadProgressViewHolder(View view) {
            super(view);
            this.sectionView = (TextView) view.findViewById(R.id.txtTopSection);
            this.orderView = (TextView) view.findViewById(R.id.txtOrderId);
            this.patientNameView = (TextView) view.findViewById(R.id.txtName);
            this.patientAgeView = (TextView) view.findViewById(R.id.txtAge);
            this.patientGenderView = (TextView) view.findViewById(R.id.txtGender);
            this.customerNameView = (TextView) view.findViewById(R.id.txtCustomerName);
            this.barcodeView = (TextView) view.findViewById(R.id.txtBarcode);
            this.statusView = (TextView) view.findViewById(R.id.txtStatus);
            this.attemptView = (TextView) view.findViewById(R.id.txtAttempt);
            this.cardView = (CardView) view.findViewById(R.id.cvVideoUploadLayout);
            this.tvActions = (TextView) view.findViewById(R.id.tvActions);
        }
    }
}
