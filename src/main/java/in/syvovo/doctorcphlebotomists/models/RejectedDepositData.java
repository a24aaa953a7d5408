/*
 * Holds a rejected deposit record mapped from JSON by Gson: a slip string, a date string, a
 * nullable amount and a deletion reason. The public constructor sets those four fields. The Parcel
 * constructor and writeToParcel move them in the order slip, date, amount flag plus value, then
 * reason.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RejectedDepositData implements Parcelable {
    @SerializedName("deposit_slip")
    @Expose
    private String depositSlip;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("amount")
    @Expose
    private Double amount;

    @SerializedName("deleted_reason")
    @Expose
    private String deletedReason;



    public RejectedDepositData(String depositSlip, String date, Double amount, String deletedReason, String dueAmount,String transactionId) {
        this.depositSlip = depositSlip;
        this.date = date;
        this.amount = amount;
        this.deletedReason = deletedReason;

    }

    public String getDepositSlip() {
        return depositSlip;
    }

    public void setDepositSlip(String depositSlip) {
        this.depositSlip = depositSlip;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getDeletedReason() {
        return deletedReason;
    }

    public void setDeletedReason(String deletedReason) {
        this.deletedReason = deletedReason;
    }

    protected RejectedDepositData(Parcel in) {
        depositSlip = in.readString();
        date = in.readString();
        // The amount uses a presence byte: 0 leaves it null, and anything else reads the double
        // that follows. Example: 500.0 is sent as byte 1 then 500.0; null is sent as byte 0 alone.
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
        // deletedReason comes after the amount block here, so the writer must also put it last.
        deletedReason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(depositSlip);
        dest.writeString(date);
        // The flag byte lets a null amount survive the trip; a bare writeDouble would need some
        // value to stand for null.
        if (amount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(amount);
        }
        dest.writeString(deletedReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RejectedDepositData> CREATOR = new Creator<RejectedDepositData>() {
        @Override
        public RejectedDepositData createFromParcel(Parcel in) {
            return new RejectedDepositData(in);
        }

        @Override
        public RejectedDepositData[] newArray(int size) {
            return new RejectedDepositData[size];
        }
    };
}
