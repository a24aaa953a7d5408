/*
 * Holds one add-on line with its price, name, amount and unit count, mapped from snake_case JSON
 * keys by Gson and carried between Android components as a Parcelable. Each boxed number may be
 * null, so the parcel form writes a presence byte before it: 0x00 for null with nothing after it,
 * or 0x01 followed by the value. The Parcel constructor reads in the exact order writeToParcel
 * writes (price, name, amount, units); if the two orders differed, later fields would read the
 * wrong bytes.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOnItem implements Parcelable {

    @SerializedName("add_on_price")
    @Expose
    private Double addOnPrice;
    @SerializedName("add_on_name")
    @Expose
    private String addOnName;
    @SerializedName("add_on_amount")
    @Expose
    private Double addOnAmount;
    @SerializedName("add_on_units")
    @Expose
    private Integer addOnUnits;
    public final static Parcelable.Creator<AddOnItem> CREATOR = new Creator<AddOnItem>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddOnItem createFromParcel(Parcel in) {
            return new AddOnItem(in);
        }

        public AddOnItem[] newArray(int size) {
            return (new AddOnItem[size]);
        }

    };

    public Double getAddOnPrice() {
        return addOnPrice;
    }

    public void setAddOnPrice(Double addOnPrice) {
        this.addOnPrice = addOnPrice;
    }

    public String getAddOnName() {
        return addOnName;
    }

    public void setAddOnName(String addOnName) {
        this.addOnName = addOnName;
    }

    public Double getAddOnAmount() {
        return addOnAmount;
    }

    public void setAddOnAmount(Double addOnAmount) {
        this.addOnAmount = addOnAmount;
    }

    public Integer getAddOnUnits() {
        return addOnUnits;
    }

    public void setAddOnUnits(Integer addOnUnits) {
        this.addOnUnits = addOnUnits;
    }

    protected AddOnItem(Parcel in) {
        // The marker byte is read first, and a double is read only when that byte is nonzero; a
        // zero marker yields null.
        this.addOnPrice = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.addOnName = in.readString();
        this.addOnAmount = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        // Units take an int, not a double, so the width read here must match the writeInt in
        // writeToParcel.
        this.addOnUnits = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
    }

    /**
     * Example: price 120.0, some name, amount null and units 2 write 0x01 120.0, the string, 0x00,
     * then 0x01 2. The null amount costs only its one marker byte.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (addOnPrice == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(addOnPrice);
        }
        dest.writeString(addOnName);
        if (addOnAmount == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(addOnAmount);
        }
        if (addOnUnits == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeInt(addOnUnits);
        }
    }

    public int describeContents() {
        return 0;
    }

}
