/*
 * Lists the app's video upload jobs and lets the user share, cancel or retry one through a context
 * menu. Uploads are WorkManager one-time requests carrying a shared tag; getWorkInfo observes
 * those in ENQUEUED, RUNNING or SUCCEEDED state, wraps each WorkInfo in an UploadProgressModel,
 * sorts them and hands the list to the adapter on every change. adapterItemSelected records the
 * row the menu actions apply to, and each action is skipped while currentItem is null. Retry
 * cancels the old request and enqueues a new one with the same input data and tags.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.google.gson.Gson;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.VideoUploadProgressAdapter;
import in.syvovo.doctorcphlebotomists.models.UploadProgressModel;
import in.syvovo.doctorcphlebotomists.models.UploadProgressOrderDetails;
import in.syvovo.doctorcphlebotomists.util.AppConstants;
import in.syvovo.doctorcphlebotomists.util.FileUploadWorkerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoUploadProgressActivity extends AppCompatActivity implements View.OnCreateContextMenuListener {
    private WorkManager workManager;
    private VideoUploadProgressAdapter progressAdapter;
    /**
     * The row chosen for the context menu actions; set through adapterItemSelected and read in
     * onContextItemSelected and shareVideo.
     */
    private UploadProgressModel currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload_progress);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Video Uploads");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        workManager = WorkManager.getInstance(this);
        RecyclerView rvWorkManager = findViewById(R.id.rvWorkerManager);
        rvWorkManager.setLayoutManager(new LinearLayoutManager(this));
        // Long presses inside the list open the menu built in onCreateContextMenu.
        registerForContextMenu(rvWorkManager);
        // Starts with an empty list; the observer set up in getWorkInfo fills it as soon as
        // WorkManager emits.
        progressAdapter = new VideoUploadProgressAdapter(Collections.emptyList(), this);
        rvWorkManager.setAdapter(progressAdapter);
    getWorkInfo();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Select The Action");
        getMenuInflater().inflate(R.menu.menu_video_upload_failed,menu);
    }

    private void  getWorkInfo(){
        // Cancelled and failed work is not queried, so a cancelled upload drops out of the list on
        // the next emission.
        WorkQuery workQuery = WorkQuery.Builder
                .fromTags(Collections.singletonList(AppConstants.DOUBLE_CONFIRMATION_UPLOAD_VIDEO_TAG))
                .addStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.SUCCEEDED))
                .build();

        // The mapping runs on every emission of the WorkManager LiveData, rebuilding the whole
        // list each time.
        LiveData<List<UploadProgressModel>> workInfos =
                Transformations.map(workManager.getWorkInfosLiveData(workQuery),
                        workInfoList -> {
                            // Map from List<WorkInfo> --> List<UploadProgressModel>
                            List<UploadProgressModel> watchableWorkInfoList = new ArrayList<>();
                            for (WorkInfo workInfo : workInfoList) {
                                watchableWorkInfoList.add(new UploadProgressModel(workInfo));
                            }
                            // Orders the rows by UploadProgressModel's own comparison.
                            Collections.sort(watchableWorkInfoList);
                            return watchableWorkInfoList;
                        });
        // Observing with this activity as owner means the adapter is updated only while the
        // activity is active, and the observer is removed when it is destroyed.
        workInfos.observe(this,list->
            progressAdapter.setData(list)
        );
    }

    public void adapterItemSelected(UploadProgressModel currentItem) {
        this.currentItem=currentItem;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share_video && currentItem != null) {
            shareVideo();
        }
        if (id == R.id.cancel_upload && currentItem != null) {
            // The request is cancelled before its video file is deleted, and the delete outcome is
            // only logged.
            workManager.cancelWorkById(currentItem.getId());
            File videoFile = new File(currentItem.getDetails().getVideoPath());
            if(videoFile.delete()){
                Log.i("Failed Upload", "Deleted video at path: " + currentItem.getDetails().getVideoPath());
            }else{
                Log.e("Failed Upload", "Unable to delete video at path: " + currentItem.getDetails().getVideoPath());
            }
        }
        if (id == R.id.retry_upload && currentItem != null) {
            // The old request is cancelled first so it and the replacement do not both stay active
            // for the same video.
            workManager.cancelWorkById(currentItem.getId());
            UploadProgressOrderDetails orderDetails = currentItem.getDetails();
            Data.Builder builder = new Data.Builder();
            // The input keys are video_path, barcode and orderId, taken from the selected row's
            // details.
            builder.putString("video_path", orderDetails.getVideoPath());
            builder.putString("barcode", orderDetails.getBarcode());
            builder.putString("orderId", orderDetails.getOrderId());
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FileUploadWorkerManager.class)
                    .addTag(AppConstants.DOUBLE_CONFIRMATION_UPLOAD_VIDEO_TAG)
                    .addTag("Order Details:" + new Gson().toJson(orderDetails))
                    .setInputData(builder.build())
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            1L,
                            TimeUnit.MINUTES)
                    .build();
            workManager.enqueue(request);
        }

        // Every item is reported as handled, including ones that matched no branch.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers onBackPressed and then also reaches the default handling below.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareVideo(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        // The video lies in this app's own files, so the receiving app reads it through the file
        // provider with a read grant.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                new File(currentItem.getDetails().getVideoPath())));
        // Lets the chosen receiving app read the content URI from the file provider.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TITLE,  "Syvovo Phlebo Video Share");
        // The order id and barcode go along as plain text with the video.
        shareIntent.putExtra(Intent.EXTRA_TEXT,   "Order Id:" + currentItem.getDetails().getOrderId() + " Barcode:" + currentItem.getDetails().getBarcode());
        startActivity(Intent.createChooser(shareIntent, "Syvovo Phlebo Video Share"));
    }
}
