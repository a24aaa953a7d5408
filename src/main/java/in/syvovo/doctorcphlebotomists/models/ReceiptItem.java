/*
 * Represents one receipt line parsed from JSON and parcelled between components. writeToParcel
 * emits the name, then unit, price and amount, each as a presence byte followed by the value when
 * present. The Parcel constructor consumes them in the same sequence, so a change on one side must
 * be mirrored on the other. There are no setters, so values come only from JSON or from a Parcel.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One line of a receipt. Nullable numbers are parcelled as a presence byte, followed by the value
 * only when present.
 */
public class ReceiptItem implements Parcelable {

    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("unit")
    @Expose
    private Integer unit;
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("amount")
    @Expose
    private Double amount;

    protected ReceiptItem(Parcel in) {
        productName = in.readString();
        // The presence byte decides whether to read a value; reading a value that was never
        // written would shift every later field.
        unit = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
        price = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        amount = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
    }

    public static final Creator<ReceiptItem> CREATOR = new Creator<ReceiptItem>() {
        @Override
        public ReceiptItem createFromParcel(Parcel in) {
            return new ReceiptItem(in);
        }

        @Override
        public ReceiptItem[] newArray(int size) {
            return new ReceiptItem[size];
        }
    };

    public String getProductName() {
        return productName;
    }

    public Integer getUnit() {
        return unit;
    }

    public Double getPrice() {
        return price;
    }

    public Double getAmount() {
        return amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        if (unit == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(unit);
        }
        if (price == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // Example: a price of 250.0 is written as byte 1 and then the double 250.0, while a
            // null price is the single byte 0.
            dest.writeDouble(price);
        }
        if (amount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(amount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
