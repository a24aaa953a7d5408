/*
 * A WorkManager job that uploads one video file for a barcode and order id, then deletes the local
 * copy. doWork reads video_path, barcode and orderId from its input data, builds the Retrofit
 * service on each run, sends the file as multipart form data and maps the outcome to a result: bad
 * input or a missing file fails for good, and any exception asks for a retry.
 */
package in.syvovo.doctorcphlebotomists.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import java.io.File;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class FileUploadWorkerManager extends Worker {

    private final static String TAG = "Upload Worker Manager";

    public FileUploadWorkerManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String path = this.getInputData().getString("video_path");
        String barcode = this.getInputData().getString("barcode");
        String orderId = this.getInputData().getString("orderId");

        if (path == null || barcode == null) {
            return Result.failure();
        } else {
            //  Attempt to upload
            File video = new File(path);
            if (!video.exists()) {
                return Result.failure();
            }
            try {
                RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
                SyvoVoApi.UpdateOrderService service = restAdapter.create(SyvoVoApi.UpdateOrderService.class);
                TypedFile typedFile = new TypedFile("multipart/form-data", video);
                // The file is deleted only after this call returns without throwing, so a failed
                // upload leaves it in place for the retry.
                service.uploadVideo(barcode, orderId, typedFile);
                deleteVideo(video, path);
                return Result.success();

            } catch (Exception ex) {
                try {
                    if(ex instanceof RetrofitError) {
                        Log.e(TAG, "Unable to upload video: " + ex.getMessage());
                    }
                    // Every exception ends in a retry; only a RetrofitError is logged.
                    return Result.retry();
                } catch (Exception e) {
                    return Result.retry();
                }
            }
        }
    }

    private void deleteVideo(File video, String path) {
        // A failed delete is only logged, and the job still returns success.
        if (video.delete()) {
            Log.i(TAG, "Deleted video at path: " + path);
        } else {
            Log.e(TAG, "Unable to delete video at path: " + path);
        }
    }
}
