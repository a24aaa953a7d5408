/*
 * Holds one trip record that Gson fills from JSON and that moves between Android components as a
 * Parcelable. The keys come from @SerializedName, or from the field name for success and message.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: end time,
 * success, start time, message, phlebotomist id, trip id. The Boolean and Integer fields can be
 * null, so each is preceded by a marker byte.
 */
package in.syvovo.doctorcphlebotomists;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Trip implements Parcelable{

    @SerializedName("trip_end_time")
    @Expose
    private String tripEndTime;


    @Expose
    private Boolean success;


    @SerializedName("trip_start_time")
    @Expose
    private String tripStartTime;


    @Expose
    private String message;

    @SerializedName("phlebotomist_id")
    @Expose
    private Integer phlebotomistId;

    @SerializedName("trip_id")
    @Expose
    private Integer tripId;
    /**
    *
    * @return
    * The tripEndTime
    */


    public String getTripEndTime() {
    return tripEndTime;
    }

    /**
    *
    * @param tripEndTime
    * The trip_end_time
    */
    public void setTripEndTime(String tripEndTime) {
    this.tripEndTime = tripEndTime;
    }

    /**
    *
    * @return
    * The success
    */
    public Boolean getSuccess() {
    return success;
    }

    /**
    *
    * @param success
    * The success
    */
    public void setSuccess(Boolean success) {
    this.success = success;
    }

    /**
    *
    * @return
    * The tripStartTime
    */
    public String getTripStartTime() {
    return tripStartTime;
    }

    /**
    *
    * @param tripStartTime
    * The trip_start_time
    */
    public void setTripStartTime(String tripStartTime) {
    this.tripStartTime = tripStartTime;
    }

    /**
    *
    * @return
    * The message
    */
    public String getMessage() {
    return message;
    }

    /**
    *
    * @param message
    * The message
    */
    public void setMessage(String message) {
    this.message = message;
    }

    /**
     *
     * @return
     * The phlebotomistId
     */
    public Integer getPhlebotomistId() {
        return phlebotomistId;
    }

    /**
     *
     * @param phlebotomistId
     * The phlebotomist_id
     */
    public void setPhlebotomistId(Integer phlebotomistId) {
        this.phlebotomistId = phlebotomistId;
    }

    /**
     *
     * @return
     * The tripId
     */
    public Integer getTripId() {
        return tripId;
    }

    /**
     *
     * @param tripId
     * The trip_id
     */
    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any change in one side without
     * the other shifts every later field.
     */
    protected Trip(Parcel in) {
        tripEndTime = in.readString();
        byte success_val = in.readByte();
        // A three-state byte: 2 gives null, 0 gives false and any other value gives true, so byte
        // 1 gives true.
        success = success_val == 2 ? null : success_val != 0;
        tripStartTime = in.readString();
        message = in.readString();
        // A presence byte of 0 means null and no int follows. Any other value means an int
        // follows.
        if (in.readByte() == 0) {
            phlebotomistId = null;
        } else {
            phlebotomistId = in.readInt();
        }
        if (in.readByte() == 0) {
            tripId = null;
        } else {
            tripId = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripEndTime);
        if (success == null) {
            // 2 is kept apart from 0 and 1 so that the constructor can restore a null rather than
            // false.
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (success ? 1 : 0));
        }
        dest.writeString(tripStartTime);
        dest.writeString(message);
        // A null id is written as byte 0 alone. A set id such as 42 is written as byte 1 followed
        // by int 42, which matches the reads at the presence checks above.
        if (phlebotomistId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(phlebotomistId);
        }
        if (tripId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(tripId);
        }
    }

    /**
     * The Parcelable contract needs a public static field named CREATOR, which the framework finds
     * by name when it rebuilds a Trip.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        @Override
        public Trip[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when an array of trips is
            // unparceled.
            return new Trip[size];
        }
    };
}
