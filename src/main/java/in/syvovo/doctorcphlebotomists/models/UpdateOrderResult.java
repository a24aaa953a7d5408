/*
 * Holds a message, a success flag that may be null, and one WorklistItem. Gson fills these fields
 * from JSON through the annotations, and the Parcelable methods carry the object between Android
 * components. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them: message, success marker, then item.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateOrderResult implements Parcelable {
    @Expose
    private String message;
    @Expose
    private Boolean success;
    @SerializedName("worklist_item")
    @Expose
    private WorklistItem worklistItem;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public WorklistItem getWorklistItem() {
        return worklistItem;
    }

    public void setWorklistItem(WorklistItem worklistItem) {
        this.worklistItem = worklistItem;
    }

    protected UpdateOrderResult(Parcel in) {
        message = in.readString();
        byte successVal = in.readByte();
        // The byte is decoded three ways: 0x02 restores null, 0x00 gives false, and any other byte
        // gives true. This matches the three values writeToParcel emits.
        success = successVal == 0x02 ? null : successVal != 0x00;
        // readValue needs WorklistItem's class loader to rebuild the object that writeValue tagged
        // on the way out.
        worklistItem = (WorklistItem) in.readValue(WorklistItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        if (success == null) {
            // Null gets its own marker byte so that a missing flag survives the round trip instead
            // of turning into false.
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (success ? 0x01 : 0x00));
        }
        dest.writeValue(worklistItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdateOrderResult> CREATOR = new Creator<UpdateOrderResult>() {
        @Override
        public UpdateOrderResult createFromParcel(Parcel in) {
            return new UpdateOrderResult(in);
        }

        @Override
        public UpdateOrderResult[] newArray(int size) {
            return new UpdateOrderResult[size];
        }
    };
}
