/*
 * Holds one line of an order as read from JSON by Gson under the @SerializedName keys, and carries
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order: deal flag, flagged product id, two strings, flagged
 * price, slug, flagged order item id, flagged vacutainer list, booking-fee flag, flagged partner
 * center id, then the typed profile item list. equals matches two items on the first key both
 * carry: order item id, then product random id, then deal slug.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderItem implements Parcelable {

    @SerializedName("is_deal")
    @Expose
    private Boolean isDeal;
    @SerializedName("product_random_id")
    @Expose
    private Long productRandomId;
    @SerializedName("order_item_product_name")
    @Expose
    private String orderItemProductName;
    @SerializedName("reporting_time")
    @Expose
    private String reportingTime;
    @SerializedName("order_item_price")
    @Expose
    private Double orderItemPrice;
    @SerializedName("deal_url_slug")
    @Expose
    private String dealUrlSlug;
    @SerializedName("order_item_id")
    @Expose
    private Long orderItemId;
    @Expose
    private List<Vacutainer> vacutainers = new ArrayList<>();
    @SerializedName("apply_booking_fee")
    @Expose
    private Boolean applyBookingFee;
    /**
     * Named with an underscore, unlike the other fields; it is reached through getProfileItems and
     * setProfileItems.
     */
    @SerializedName("profile_items")
    @Expose
    private List<ProfileItem> profile_items;

    @SerializedName("partner_center_id")
    @Expose
    private Integer partnerCenterId;

    /**
     * Leaves every field null except vacutainers, which starts as an empty list.
     */
    public OrderItem() {
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this item.
     */
    public List<ProfileItem> getProfileItems() {
        return profile_items;
    }

    public String getReportingTime() {
        return reportingTime;
    }

    public void setReportingTime(String reportingTime) {
        this.reportingTime = reportingTime;
    }

    public void setProfileItems(List<ProfileItem> profileItems) {
        this.profile_items = profileItems;
    }


    /**
     * @return The isDeal
     */
    public Boolean getIsDeal() {
        return isDeal;
    }

    /**
     * @param isDeal The is_deal
     */
    public void setIsDeal(Boolean isDeal) {
        this.isDeal = isDeal;
    }

    /**
     * @return The productRandomId
     */
    public Long getProductRandomId() {
        return productRandomId;
    }

    /**
     * @param productRandomId The product_random_id
     */
    public void setProductRandomId(Long productRandomId) {
        this.productRandomId = productRandomId;
    }

    /**
     * @return The orderItemProductName
     */
    public String getOrderItemProductName() {
        return orderItemProductName;
    }

    /**
     * @param orderItemProductName The order_item_product_name
     */
    public void setOrderItemProductName(String orderItemProductName) {
        this.orderItemProductName = orderItemProductName;
    }

    /**
     * @return The orderItemPrice
     */
    public Double getOrderItemPrice() {
        return orderItemPrice;
    }

    /**
     * @param orderItemPrice The order_item_price
     */
    public void setOrderItemPrice(Double orderItemPrice) {
        this.orderItemPrice = orderItemPrice;
    }

    /**
     * @return The dealUrlSlug
     */
    public String getDealUrlSlug() {
        return dealUrlSlug;
    }

    /**
     * @param dealUrlSlug The deal_url_slug
     */
    public void setDealUrlSlug(String dealUrlSlug) {
        this.dealUrlSlug = dealUrlSlug;
    }

    /**
     * @return The orderItemId
     */
    public Long getOrderItemId() {
        return orderItemId;
    }

    /**
     * @param orderItemId The order_item_id
     */
    public void setOrderItemId(Long orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * @return The vacutainers
     */
    public List<Vacutainer> getVacutainers() {
        return vacutainers;
    }

    /**
     * @param vacutainers The vacutainers
     */
    public void setVacutainers(List<Vacutainer> vacutainers) {
        this.vacutainers = vacutainers;
    }

    public Boolean getApplyBookingFee() {
        return applyBookingFee;
    }

    public void setApplyBookingFee(Boolean applyBookingFee) {
        this.applyBookingFee = applyBookingFee;
    }

    public Integer getPartnerCenterId() {
        return partnerCenterId;
    }

    public void setPartnerCenterId(Integer partnerCenterId) {
        this.partnerCenterId = partnerCenterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans take three states in one byte: 0x00 false, 0x01 true, 0x02 null. A null flag
        // survives the round trip instead of turning into false.
        if (isDeal == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (isDeal ? 0x01 : 0x00));
        }
        // Nullable numbers get a presence byte, 0x00 for null or 0x01 followed by the value,
        // because writeLong cannot take a null Long.
        if (productRandomId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(productRandomId);
        }
        dest.writeString(orderItemProductName);
        dest.writeString(reportingTime);
        if (orderItemPrice == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(orderItemPrice);
        }
        dest.writeString(dealUrlSlug);
        if (orderItemId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(orderItemId);
        }
        // writeList records each element's class, so the reader must pass a class loader that can
        // load Vacutainer.
        if (vacutainers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(vacutainers);
        }
        if (applyBookingFee == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (applyBookingFee ? 0x01 : 0x00));
        }
        if (partnerCenterId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(partnerCenterId);
        }
        // Written last with no presence byte; writeTypedList marks a null list itself, and
        // createTypedArrayList gives null back for it.
        dest.writeTypedList(profile_items);
    }

    protected OrderItem(Parcel in) {
        byte isDealVal = in.readByte();
        // Any byte other than 0x02 or 0x00 reads as true, which matches the 0x01 written for true.
        isDeal = isDealVal == 0x02 ? null : isDealVal != 0x00;
        if (in.readByte() == 0x00) {
            productRandomId = null;
        } else {
            productRandomId = in.readLong();
        }
        orderItemProductName = in.readString();
        reportingTime = in.readString();
        if (in.readByte() == 0x00) {
            orderItemPrice = null;
        } else {
            orderItemPrice = in.readDouble();
        }
        dealUrlSlug = in.readString();
        if (in.readByte() == 0x00) {
            orderItemId = null;
        } else {
            orderItemId = in.readLong();
        }
        // Only 0x01 restores the list; the 0x00 written for a null list leaves vacutainers null
        // here, not empty.
        if (in.readByte() == 0x01) {
            vacutainers = new ArrayList<Vacutainer>();
            in.readList(vacutainers, Vacutainer.class.getClassLoader());
        } else {
            vacutainers = null;
        }
        byte applyBookingFeeVal = in.readByte();
        applyBookingFee = applyBookingFeeVal == 0x02 ? null : applyBookingFeeVal != 0x00;
        if (in.readByte() == 0x00) {
            partnerCenterId = null;
        } else {
            partnerCenterId = in.readInt();
        }
        profile_items = in.createTypedArrayList(ProfileItem.CREATOR);
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel, since the Parcel
     * constructor is protected.
     */
    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * Checks keys in a fixed order and uses the first one set on both sides, skipping null or 0
     * ids and null or empty slugs. With no shared key, two distinct objects are never equal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof OrderItem)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        OrderItem item = (OrderItem) obj;

        // Example: this has orderItemId 5 and productRandomId 9, and the other has orderItemId 0
        // and productRandomId 9. The id branch is skipped because of the 0, the product ids 9 and
        // 9 match, and the result is true.
        if (this.orderItemId != null && item.getOrderItemId() != null && this.orderItemId != 0 && item.getOrderItemId() != 0)
            return item.getOrderItemId().equals(this.orderItemId);
        else if (this.productRandomId != null && item.getProductRandomId() != null && this.productRandomId != 0 && item.getProductRandomId() != 0)
            return item.getProductRandomId().equals(this.productRandomId);
        else if (this.dealUrlSlug != null && item.getDealUrlSlug() != null && !this.dealUrlSlug.isEmpty() && !item.getDealUrlSlug().isEmpty())
            return item.getDealUrlSlug().equals(this.dealUrlSlug);
        else
            return false;
    }

    /**
     * Equal items may share any one of the three keys, so only a constant agrees with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
