/*
 * Holds a product that can be added, with its price, name, a random_id that serves as its
 * identity, discount, list price, booking fee and partner centre id, all mapped from snake_case
 * JSON by Gson; it also implements ContentItem and Parcelable. Every boxed number is parcelled as
 * a presence byte (0x00 null, 0x01 present) followed by the value when present, and the Parcel
 * constructor reads the seven fields back in write order. equals and hashCode depend only on
 * randomId, so products with the same id collapse to one in hashed collections whatever their
 * prices.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddableProduct implements Parcelable, ContentItem {

    @Expose
    private Double price;
    @Expose
    private String name;
    @SerializedName("random_id")
    @Expose
    private Integer randomId;
    @Expose
    private Integer discount;
    @SerializedName("list_price")
    @Expose
    private Double listPrice;
    @SerializedName("booking_fee")
    @Expose
    private Double bookingFee;
    @SerializedName("partner_center_id")
    @Expose
    private Integer partnerCenterId;
    public final static Parcelable.Creator<AddableProduct> CREATOR = new Creator<AddableProduct>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddableProduct createFromParcel(Parcel in) {
            return new AddableProduct(in);
        }

        public AddableProduct[] newArray(int size) {
            return (new AddableProduct[size]);
        }

    };

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRandomId() {
        return randomId;
    }

    public void setRandomId(Integer randomId) {
        this.randomId = randomId;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public Double getListPrice() {
        return listPrice;
    }

    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    public Double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(Double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public Integer getPartnerCenterId() {
        return partnerCenterId;
    }

    public void setPartnerCenterId(Integer partnerCenterId) {
        this.partnerCenterId = partnerCenterId;
    }

    protected AddableProduct(Parcel in) {
        // Each line reads the marker byte and then reads the value only when that byte is nonzero.
        // Reading the fields in a different order from writeToParcel would shift every field that
        // follows.
        this.price = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.name = in.readString();
        this.randomId = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
        this.discount = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
        this.listPrice = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.bookingFee = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.partnerCenterId = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
    }

    /**
     * Example: price 499.0, a name, randomId 7, discount null, listPrice 599.0, bookingFee null
     * and partnerCenterId 3 write 0x01 499.0, the name, 0x01 7, 0x00, 0x01 599.0, 0x00, then 0x01
     * 3.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (price == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(price);
        }
        dest.writeString(name);
        if (randomId == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeInt(randomId);
        }
        if (discount == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeInt(discount);
        }
        if (listPrice == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(listPrice);
        }
        if (bookingFee == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(bookingFee);
        }
        if (partnerCenterId == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeInt(partnerCenterId);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(obj ==this){
            return true;
        }
        if (!(obj instanceof AddableProduct)){
            return false;
        }
        AddableProduct addableProduct = (AddableProduct) obj;
        // Equality rests on randomId alone: the other product's id is compared with this one's
        // through Integer.equals, and name, discount and prices are ignored.
        return addableProduct.getRandomId().equals(randomId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the result is Integer's hash, which is the value
        // itself, so an id of 7 hashes to 7. This keeps hashCode consistent with equals.
        return randomId == null ? 0 : randomId.hashCode();
    }

    public int describeContents() {
        return 0;
    }

}
