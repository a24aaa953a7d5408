/*
 * A WorkManager job that deletes old .mp4 files from the app's external files directory. Each file
 * name minus .mp4 is read as a creation time in epoch milliseconds, and files more than three
 * whole days older than now are removed. The job reports success whether or not any delete works.
 */
package in.syvovo.doctorcphlebotomists.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FlushVideoWorkerManager extends Worker {

    private final static String TAG = "Flush Worker Manager";

    public FlushVideoWorkerManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        File directory = new File(getVideoFilePath(getApplicationContext()));

        File[] files = directory.listFiles();
        // A null listing, such as when the directory cannot be read, counts as nothing to flush.
        if (files == null) {
            return Result.success();
        }
        Date today = Calendar.getInstance().getTime();
        for (File file : files) {
            if (!file.isDirectory()) {
                // getName holds no '/', so lastIndexOf gives -1 and the whole name is kept.
                String fileName = file.getName().substring(file.getName().lastIndexOf('/') + 1);
                Log.i("File:", fileName);

                String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
                if (extension.equals("mp4")) {
                    Date fileCreateDate = new Date(Long.parseLong(fileName.replace(".mp4", "")));

                    long days = getDifferenceDays(fileCreateDate, today);

                    // Days are truncated to whole days: 3 days 23 hours gives 3 and the file
                    // stays, while 4 days or more deletes it.
                    if (days > 3) {
                        deleteVideo(file, file.getName());
                    }
                }
            }
        }

        return Result.success();
    }

    private String getVideoFilePath(Context context) {
        File videoFile = context.getExternalFilesDir(null);

        if(videoFile == null) return "";
        else return videoFile.getAbsolutePath();
    }

    public long getDifferenceDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    private void deleteVideo(File video, String path) {
        if (video.delete()) {
            Log.i(TAG, "Deleted video at path: " + path);
        } else {
            Log.e(TAG, "Unable to delete video at path: " + path);
        }
    }
}
