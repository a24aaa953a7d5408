/*
 * Holds an add-event response with a message, a list of integer ids and a nullable success flag,
 * which Gson can fill from JSON and which can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor use the same field order: message, then an
 * ids presence byte and the list, then one byte for success. CREATOR rebuilds instances through
 * the protected constructor.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AddEventResult implements Parcelable {

    @Expose
    private String message;
    @Expose
    private List<Integer> ids = new ArrayList<Integer>();
    @Expose
    private Boolean success;
    public final static Parcelable.Creator<AddEventResult> CREATOR = new Creator<AddEventResult>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddEventResult createFromParcel(Parcel in) {
            return new AddEventResult(in);
        }

        public AddEventResult[] newArray(int size) {
            return (new AddEventResult[size]);
        }

    };

    protected AddEventResult(Parcel in) {
        this.message = in.readString();
        // Marker 0x01 means a list follows; any other byte leaves ids null and reads nothing more
        // for it.
        if (in.readByte() == 0x01) {
            this.ids = new ArrayList<Integer>();
            in.readList(this.ids, (Integer.class.getClassLoader()));
        } else {
            this.ids = null;
        }
        byte success_ = in.readByte();
        // Three-state decode: 0x02 gives null, 0x00 gives false, and any other byte gives true,
        // which matches the 0x01 the writer uses.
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
            dest.writeByte(((byte) ((success) ? 0x01 : 0x00)));
        }
    }

    public int describeContents() {
        return 0;
    }

}
