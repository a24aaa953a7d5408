/*
 * Builds a snapshot of one WorkManager job from its WorkInfo: its id, state and run attempt count.
 * It also holds order details parsed from a tag that carries JSON after an "Order Details:"
 * prefix. Instances sort by the date in those details, with greater dates first.
 */
package in.syvovo.doctorcphlebotomists.models;

import androidx.work.WorkInfo;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class UploadProgressModel implements Comparable<UploadProgressModel> {
    private UUID id;
    private UploadProgressOrderDetails details;
    private int attempt = 0;
    private WorkInfo.State status;
    private Date taskScheduleDateTime;

    public UploadProgressModel(WorkInfo workInfo) {
        // When several tags carry the prefix, the one seen last wins. When none does, details
        // stays null.
        String[] tags = workInfo.getTags().toArray(new String[0]);

        for (String t : tags) {
            if (t.startsWith("Order Details:")) {
                details = new Gson().fromJson(t.replace("Order Details:", ""), UploadProgressOrderDetails.class);
            }
        }
        this.attempt = workInfo.getRunAttemptCount();
        this.status = workInfo.getState();
        this.id = workInfo.getId();
        // Records the moment this model was built, not when the work was queued. The time zone
        // does not change the Date instant.
        this.taskScheduleDateTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
    }

    public WorkInfo.State getStatus() {
        return status;
    }

    public void setStatus(WorkInfo.State status) {
        this.status = status;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UploadProgressOrderDetails getDetails() {
        return details;
    }

    public void setDetails(UploadProgressOrderDetails details) {
        this.details = details;
    }

    @Override
    public int compareTo(UploadProgressModel p) {
        return p.getDetails().getDate().compareTo(this.getDetails().getDate());
    }

    public Date getTaskScheduleDateTime() {
        return taskScheduleDateTime;
    }

    public void setTaskScheduleDateTime(Date taskScheduleDateTime) {
        this.taskScheduleDateTime = taskScheduleDateTime;
    }
}
