/*
 * Holds one entry of a daily collection (a slot time, a person name and an amount), filled from
 * JSON by Gson or by its constructor. It passes through a Parcel with a presence byte guarding the
 * nullable amount.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyCollectionAmountItem implements Parcelable {

    @Expose
    private Double amount;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Expose
    @SerializedName("slot_time")
    private String slotTime;

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    @Expose
    @SerializedName("person_name")
    private String personName;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public DailyCollectionAmountItem(String slotTime, String personName, Double amount){
        this.slotTime = slotTime;
        this.personName = personName;
        this.amount = amount;
    }


    /**
     * Reads fields in the order writeToParcel writes them. The byte before the amount says whether
     * a double follows: 0 means the amount was null and nothing more is read.
     */
    protected DailyCollectionAmountItem(Parcel in) {
        slotTime = in.readString();
        personName = in.readString();
        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readDouble();
        }
    }

    public static final Creator<DailyCollectionAmountItem> CREATOR = new Creator<DailyCollectionAmountItem>() {
        @Override
        public DailyCollectionAmountItem createFromParcel(Parcel in) {
            return new DailyCollectionAmountItem(in);
        }

        @Override
        public DailyCollectionAmountItem[] newArray(int size) {
            return new DailyCollectionAmountItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An amount of 150.0 is written as byte 1 then 150.0. A null amount is written as byte 0
     * alone, because writeDouble takes a primitive.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(slotTime);
        dest.writeString(personName);
        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amount);
        }
    }
}
