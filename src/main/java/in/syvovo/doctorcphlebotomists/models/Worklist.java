/*
 * Holds a list of WorklistItem objects, an instructions string, a dropOfCenterName string, and two
 * Integers that may be null: runningTripId and distanceTravelled. Gson fills these fields from the
 * annotated JSON keys, and the Parcelable methods pass the object through Android Parcels. Each
 * value that may be null is written after a presence byte. The Parcel constructor must read the
 * same sequence that writeToParcel produces.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Worklist implements Parcelable {
    /**
     * The field starts as an empty list, but the Parcel constructor replaces it. A Parcel that
     * recorded a null list restores null, so callers of getWorklistItems must allow for null.
     */
    @SerializedName("worklist_items")
    @Expose
    private List<WorklistItem> worklistItems = new ArrayList<>();
    @Expose
    private String instructions;
    @SerializedName("drop_of_center_name")
    @Expose
    private String dropOfCenterName;
    @SerializedName("running_trip_id")
    @Expose
    private Integer runningTripId;
    @SerializedName("distance_travelled")
    @Expose
    private Integer distanceTravelled;

    protected Worklist(Parcel in) {
        // 0x01 means list data follows. Any other byte, including the 0x00 written for null,
        // yields null without reading further.
        if (in.readByte() == 0x01) {
            worklistItems = new ArrayList<WorklistItem>();
            // readList appends into the fresh list, using WorklistItem's class loader to rebuild
            // each element.
            in.readList(worklistItems, WorklistItem.class.getClassLoader());
        } else {
            worklistItems = null;
        }
        instructions = in.readString();
        dropOfCenterName = in.readString();
        // Each count is a presence byte followed by an int. For example, a trip id of 7 was
        // written as 0x01 then 7, while null was written as just 0x00.
        if (in.readByte() == 0) {
            runningTripId = null;
        } else {
            runningTripId = in.readInt();
        }
        if (in.readByte() == 0) {
            distanceTravelled = null;
        } else {
            distanceTravelled = in.readInt();
        }
    }

    public List<WorklistItem> getWorklistItems() {
        return worklistItems;
    }

    public void setWorklistItems(List<WorklistItem> worklistItems) {
        this.worklistItems = worklistItems;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getDropOfCenterName() {
        return dropOfCenterName;
    }

    public void setDropOfCenterName(String dropOfCenterName) {
        this.dropOfCenterName = dropOfCenterName;
    }

    public Integer getRunningTripId() {
        return runningTripId;
    }

    public void setRunningTripId(Integer runningTripId) {
        this.runningTripId = runningTripId;
    }

    public Integer getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(Integer distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list gets flag 0x00 and no list data, which keeps the reader aligned on the
        // instructions string that comes next.
        if (worklistItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(worklistItems);
        }
        dest.writeString(instructions);
        dest.writeString(dropOfCenterName);
        if (runningTripId == null) {
            // writeInt takes a primitive, so a null value is signalled through the flag byte
            // instead of being unboxed.
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(runningTripId);
        }
        if (distanceTravelled == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(distanceTravelled);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Worklist> CREATOR = new Creator<Worklist>() {
        @Override
        public Worklist createFromParcel(Parcel in) {
            return new Worklist(in);
        }

        @Override
        public Worklist[] newArray(int size) {
            return new Worklist[size];
        }
    };
}
