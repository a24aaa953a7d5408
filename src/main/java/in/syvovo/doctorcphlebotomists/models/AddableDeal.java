/*
 * Holds a deal that can be added, with its total price, titles, list of DealItem entries, a URL
 * slug, a booking fee and a partner centre id, mapped from snake_case JSON by Gson; it also
 * implements ContentItem and Parcelable. Identity comes from the url slug alone: equals and
 * hashCode ignore every other field, so two deals with the same slug but different prices count as
 * one in sets, maps and list lookups such as contains. Parcel reading mirrors writing field by
 * field, with presence bytes in front of the boxed numbers and the list.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddableDeal implements Parcelable, ContentItem {

    @SerializedName("total_price")
    @Expose
    private Double totalPrice;
    @Expose
    private String title;
    @SerializedName("page_title")
    @Expose
    private String pageTitle;
    @SerializedName("deal_items")
    @Expose
    private List<DealItem> dealItems = new ArrayList<DealItem>();
    @SerializedName("url_slug")
    @Expose
    private String urlSlug;
    @SerializedName("booking_fee")
    @Expose
    private Double bookingFee;
    @SerializedName("partner_center_id")
    @Expose
    private Integer partnerCenterId;
    public final static Parcelable.Creator<AddableDeal> CREATOR = new Creator<AddableDeal>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddableDeal createFromParcel(Parcel in) {
            return new AddableDeal(in);
        }

        public AddableDeal[] newArray(int size) {
            return (new AddableDeal[size]);
        }

    };

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public List<DealItem> getDealItems() {
        return dealItems;
    }

    public void setDealItems(List<DealItem> dealItems) {
        this.dealItems = dealItems;
    }

    public String getUrlSlug() {
        return urlSlug;
    }

    public void setUrlSlug(String urlSlug) {
        this.urlSlug = urlSlug;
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

    protected AddableDeal(Parcel in) {
        // 0x00 means null with no double following; any other byte means a double follows.
        this.totalPrice = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.title = in.readString();
        this.pageTitle = in.readString();
        if (in.readByte() == 0x01) {
            this.dealItems = new ArrayList<DealItem>();
            // readList fills the new list and resolves each element through DealItem's class
            // loader.
            in.readList(this.dealItems, (DealItem.class.getClassLoader()));
        } else {
            this.dealItems = null;
        }
        this.urlSlug = in.readString();
        this.bookingFee = in.readByte() == 0x00 ? null : Double.valueOf(in.readDouble());
        this.partnerCenterId = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
    }

    /**
     * The order of writes here is the parcel format: total price, title, page title, list marker
     * and list, slug, booking fee, partner centre id. A new field must go in at the same position
     * both here and in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (totalPrice == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeDouble(totalPrice);
        }
        dest.writeString(title);
        dest.writeString(pageTitle);
        if (dealItems == null) {
            dest.writeByte(((byte) (0x00)));
        } else {
            dest.writeByte(((byte) (0x01)));
            dest.writeList(dealItems);
        }
        dest.writeString(urlSlug);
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
        if (!(obj instanceof AddableDeal)){
            return false;
        }
        AddableDeal addableDeal =  (AddableDeal) obj;
        // Compares only slugs, by calling equals on the other deal's slug with this one's slug as
        // the argument; price, titles and items play no part.
        return addableDeal.getUrlSlug().equals(urlSlug);
    }

    @Override
    public int hashCode() {
        // A null slug hashes to 0, otherwise the slug's own hash is used, so equal slugs always
        // give equal hashes as equals requires.
        return urlSlug == null ? 0 : urlSlug.hashCode();
    }

    public int describeContents() {
        return 0;
    }

}
