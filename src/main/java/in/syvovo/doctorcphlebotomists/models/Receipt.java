/*
 * Holds a receipt mapped from JSON by Gson: several nullable money totals, a courier charge and
 * flag, lists of receipt items and add-ons, order ids, a partner centre name and a person name.
 * writeToParcel and the Parcel constructor form one wire format that must stay in lockstep. Each
 * nullable number is a presence byte, followed by its value only when present. Each list is a
 * presence byte, followed by writeList only when present. Strings are written directly. The field
 * order in that format differs from the declaration order, so a new field must go at the same
 * position in both methods.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Receipt implements Parcelable {

    @SerializedName("total_amount")
    @Expose
    private Double totalAmount;
    @SerializedName("courier_amount")
    @Expose
    private Integer courierAmount;
    @SerializedName("courier_required")
    @Expose
    private Boolean courierRequired;
    @SerializedName("receipt_item")
    @Expose
    private List<ReceiptItem> receiptItem = new ArrayList<>();
    @SerializedName("order_ids")
    @Expose
    private String orderIds;
    @SerializedName("partner_center_name")
    @Expose
    private String partnerCenterName;


    @SerializedName("total_payment")
    @Expose
    private Double totalPayment;

    @SerializedName("total_amount_to_collect")
    @Expose
    private Double totalAmountToCollect;

    @SerializedName("total_online_amount")
    @Expose
    private Double totalOnlineAmount;

    @SerializedName("total_coupon_amount")
    @Expose
    private Double totalCouponAmount;

    @SerializedName("person_name")
    @Expose
    private String personName;
    @SerializedName("add_ons")
    @Expose
    private List<AddOnItem> addOns = new ArrayList<>();

    protected Receipt(Parcel in) {
        // Pattern for each nullable number: a 0 byte means null and nothing else follows; any
        // other byte means the value comes next. Example: a totalAmount of 250.5 is written as
        // byte 1 then the double, and is read back as 250.5; null writes only byte 0.
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            courierAmount = null;
        } else {
            courierAmount = in.readInt();
        }
        // Read as a plain boolean, so a courierRequired that was null when written comes back as
        // false, because the writer stores null and false alike as 0x00.
        courierRequired = in.readByte() != 0;
        // A 0x01 flag means a list follows; anything else leaves receiptItem null, which keeps a
        // null list distinct from an empty one.
        if (in.readByte() == 0x01) {
            receiptItem = new ArrayList<ReceiptItem>();
            in.readList(receiptItem, ReceiptItem.class.getClassLoader());
        } else {
            receiptItem = null;
        }
        orderIds = in.readString();
        partnerCenterName = in.readString();

        // From here the order is collect, coupon, online, then payment. This is not the order the
        // fields are declared in, but it matches writeToParcel and must keep doing so.
        if (in.readByte() == 0) {
            totalAmountToCollect = null;
        } else {
            totalAmountToCollect = in.readDouble();
        }
        if (in.readByte() == 0) {
            totalCouponAmount = null;
        } else {
            totalCouponAmount = in.readDouble();
        }
        if (in.readByte() == 0) {
            totalOnlineAmount = null;
        } else {
            totalOnlineAmount = in.readDouble();
        }

        if (in.readByte() == 0) {
            totalPayment = null;
        } else {
            totalPayment = in.readDouble();
        }

        personName = in.readString();
        // Add-ons close the format: a 0x01 flag is followed by the list, and any other byte leaves
        // addOns null.
        if (in.readByte() == 0x01) {
            addOns = new ArrayList<AddOnItem>();
            in.readList(addOns, AddOnItem.class.getClassLoader());
        } else {
            addOns = null;
        }
    }


    public Double getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(Double totalPayment) {
        this.totalPayment = totalPayment;
    }

    public Double getTotalAmountToCollect() {
        return totalAmountToCollect;
    }

    public void setTotalAmountToCollect(Double totalAmountToCollect) {
        this.totalAmountToCollect = totalAmountToCollect;
    }

    public Double getTotalOnlineAmount() {
        return totalOnlineAmount;
    }

    public void setTotalOnlineAmount(Double totalOnlineAmount) {
        this.totalOnlineAmount = totalOnlineAmount;
    }

    public Double getTotalCouponAmount() {
        return totalCouponAmount;
    }

    public void setTotalCouponAmount(Double totalCouponAmount) {
        this.totalCouponAmount = totalCouponAmount;
    }


    /**
     * @return The totalAmount
     */
    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     * @param totalAmount The total_amount
     */
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * @return The courierAmount
     */
    public Integer getCourierAmount() {
        return courierAmount;
    }

    /**
     * @param courierAmount The courier_amount
     */
    public void setCourierAmount(Integer courierAmount) {
        this.courierAmount = courierAmount;
    }

    /**
     * @return The courierRequired
     */
    public Boolean getCourierRequired() {
        return courierRequired;
    }

    /**
     * @param courierRequired The courierRequired
     */
    public void setCourierRequired(Boolean courierRequired) {
        this.courierRequired = courierRequired;
    }

    /**
     * @return The receiptItem
     */
    public List<ReceiptItem> getReceiptItem() {
        return receiptItem;
    }

    /**
     * @param receiptItem The receipt_item
     */
    public void setReceiptItem(List<ReceiptItem> receiptItem) {
        this.receiptItem = receiptItem;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public String getPartnerCenterName() {
        return partnerCenterName;
    }

    public void setPartnerCenterName(String partnerCenterName) {
        this.partnerCenterName = partnerCenterName;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public List<AddOnItem> getAddOns() {
        return addOns;
    }

    public void setAddOns(List<AddOnItem> addOns) {
        this.addOns = addOns;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of the constructor: each block here has a counterpart there at the same position,
        // and any mismatch shifts every later read.
        if (totalAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalAmount);
        }
        if (courierAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(courierAmount);
        }
        // Null and false both become 0x00; only true writes 0x01, which the constructor reads back
        // as true.
        dest.writeByte((byte) (courierRequired != null && courierRequired ? 0x01 : 0x00));
        if (receiptItem == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(receiptItem);
        }
        dest.writeString(orderIds);
        dest.writeString(partnerCenterName);


        if (totalAmountToCollect == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalAmountToCollect);
        }

        if (totalCouponAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalCouponAmount);
        }

        if (totalOnlineAmount == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalOnlineAmount);
        }

        if (totalPayment == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(totalPayment);
        }

        // personName and then the add-ons block come last, and the constructor reads them last in
        // the same order.
        dest.writeString(personName);
        if (addOns == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(addOns);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static field to rebuild receipts and arrays of them; createFromParcel
     * only delegates to the protected constructor.
     */
    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
