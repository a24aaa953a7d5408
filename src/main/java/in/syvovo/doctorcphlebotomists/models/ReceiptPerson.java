/*
 * Holds one person's name, their order ids string and a nullable total amount, mapped from JSON by
 * Gson. It is parcelled in the order name, order ids, then a presence byte and the amount. The
 * public no-argument constructor lets instances be built empty and filled through the setters.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptPerson implements Parcelable {

    @SerializedName("person_name")
    @Expose
    private String personName;

    @SerializedName("order_ids")
    @Expose
    private String orderIds;

    @SerializedName("total_amount")
    @Expose
    private Double totalAmount;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    protected ReceiptPerson(Parcel in) {
        personName = in.readString();
        orderIds = in.readString();
        // A 0 byte means the amount was null and nothing follows; otherwise the double is read
        // next. Example: 1200.0 travels as byte 1 followed by 1200.0.
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
    }

    public ReceiptPerson() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, then the amount flag; this order must match the Parcel constructor.
        dest.writeString(personName);
        dest.writeString(orderIds);
        if (totalAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalAmount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiptPerson> CREATOR = new Creator<ReceiptPerson>() {
        @Override
        public ReceiptPerson createFromParcel(Parcel in) {
            return new ReceiptPerson(in);
        }

        @Override
        public ReceiptPerson[] newArray(int size) {
            return new ReceiptPerson[size];
        }
    };
}
