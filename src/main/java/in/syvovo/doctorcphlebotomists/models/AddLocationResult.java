/*
 * Holds an add-location response with a message, the integer ids it returned and a nullable
 * success flag, mapped by Gson and carried between Android components as a Parcelable. The parcel
 * form is message, then a presence byte (0x01 when ids is non-null, followed by the list), then a
 * single success byte. The Parcel constructor reads these back in exactly that order.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AddLocationResult implements Parcelable {

    @Expose
    private String message;
    @Expose
    private List<Integer> ids = new ArrayList<Integer>();
    @Expose
    private Boolean success;
    public final static Parcelable.Creator<AddLocationResult> CREATOR = new Creator<AddLocationResult>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddLocationResult createFromParcel(Parcel in) {
            return new AddLocationResult(in);
        }

        public AddLocationResult[] newArray(int size) {
            return (new AddLocationResult[size]);
        }

    };

    protected AddLocationResult(Parcel in) {
        this.message = in.readString();
        if (in.readByte() == 0x01) {
            this.ids = new ArrayList<Integer>();
            // readList fills the new list and resolves each element with Integer's class loader.
            in.readList(this.ids, (Integer.class.getClassLoader()));
        } else {
            this.ids = null;
        }
        byte success_ = in.readByte();
        // 0x02 means success was null, 0x00 means false, and any other value reads as true.
        this.success = ((success_ == 0x02) ? null : (success_ != 0x00));
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        if (ids == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeList(ids);
        }
        if (success == null) {
            dest.writeByte(((byte) (0x02)));
        } else {
            // Writing 0x01 or 0x00 here and 0x02 for null keeps all three Boolean states distinct
            // in one byte.
            dest.writeByte(((byte) ((success) ? 0x01 : 0x00)));
        }
    }

    public int describeContents() {
        return 0;
    }

}
