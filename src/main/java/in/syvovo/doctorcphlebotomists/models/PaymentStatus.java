/*
 * Wraps the single success string of a payment response, mapped by Gson, is typed as a
 * ContentItem, and parcels as that one string.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentStatus implements ContentItem, Parcelable{

    /**
     * Held as text as sent; nothing here parses it into a boolean.
     */
    @SerializedName("success")
    @Expose
    private String success;

    /**
     *
     * @return
     * The success
     */
    public String getSuccess() {
        return success;
    }

    /**
     *
     * @param success
     * The success
     */
    public void setSuccess(String success) {
        this.success = success;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
    }

    /**
     * Reads back the one string writeToParcel wrote, so a null success comes back null. It is
     * protected, so other code outside the package builds one through CREATOR.
     */
    protected PaymentStatus(Parcel in) {
        this.success = in.readString();
    }

    public static final Parcelable.Creator<PaymentStatus> CREATOR = new Parcelable.Creator<PaymentStatus>() {
        @Override
        public PaymentStatus createFromParcel(Parcel source) {
            return new PaymentStatus(source);
        }

        @Override
        public PaymentStatus[] newArray(int size) {
            return new PaymentStatus[size];
        }
    };
}
