/*
 * Carries a message and a success flag from a JSON response and can be passed through a Parcel,
 * keeping the flag's null state.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class GenericResult implements Parcelable {

    @Expose
    private String message;
    @Expose
    private Boolean success;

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

    /**
     * The flag byte uses 2 for null, 1 for true and 0 for false, matching writeToParcel. Any
     * nonzero value besides 2 also reads as true.
     */
    protected GenericResult(Parcel in) {
        message = in.readString();
        byte tmpSuccess = in.readByte();
        success = tmpSuccess == 2 ? null : tmpSuccess != 0;
    }

    public static final Creator<GenericResult> CREATOR = new Creator<GenericResult>() {
        @Override
        public GenericResult createFromParcel(Parcel in) {
            return new GenericResult(in);
        }

        @Override
        public GenericResult[] newArray(int size) {
            return new GenericResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(message);
        // A null flag is written as 2 so the reader can tell it apart from false, which is 0.
        if (success == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (success ? 1 : 0));
        }
    }
}
