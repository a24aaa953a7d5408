package in.syvovo.doctorcphlebotomists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.models.ProfileItemRecyclerItem;

import java.util.List;

/**
 * One text row per profile item, indented by its level. Tapping a row expands or collapses its
 * products through the recycler view, since the view's own item-click toggling is switched off.
 */
public class ProfileItemAdapter extends MultiLevelAdapter {

    private final Context context;
    private final List<ProfileItemRecyclerItem> profileItems;
    private final MultiLevelRecyclerView multiLevelRecyclerView;

    /**
     * The list is the one the recycler view expands into, so positions index it directly.
     */
    public ProfileItemAdapter(Context context, List<ProfileItemRecyclerItem> profileItems, MultiLevelRecyclerView multiLevelRecyclerView) {
        super(profileItems);
        this.context = context;
        this.profileItems = profileItems;
        this.multiLevelRecyclerView = multiLevelRecyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_item, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> multiLevelRecyclerView.toggleItemsGroup(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileItemRecyclerItem item = profileItems.get(position);
        TextView profileItemName = (TextView) holder.itemView;
        profileItemName.setText(item.getProfileItemName());
        // 16dp of padding, plus 16dp more for each level below the top.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        profileItemName.setPadding(padding * (item.getLevel() + 1), padding / 2, padding, padding / 2);
    }
}
