/*
 * Groups a partner center's name, its area names and the orders to drop there, filled by Gson from
 * JSON and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor keep one order: name, areas, then orders, with the orders rebuilt through
 * Order.CREATOR.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PartnerCenterDropoff implements Parcelable {

    @SerializedName("partner_center")
    @Expose
    private String partnerCenter;
    /**
     * Starts empty, but a JSON null or setCenterAreas can replace it with null. writeStringList
     * and createStringArrayList carry a null list through as null.
     */
    @SerializedName("center_areas")
    @Expose
    private List<String> centerAreas = new ArrayList<>();
    @SerializedName("dropoff_orders")
    @Expose
    private List<Order> dropoffOrders;

    /**
     * @return The partnerCenter
     */
    public String getPartnerCenter() {
        return partnerCenter;
    }

    /**
     * @param partnerCenter The partner_center
     */
    public void setPartnerCenter(String partnerCenter) {
        this.partnerCenter = partnerCenter;
    }

    /**
     * @return The centerAreas
     */
    public List<String> getCenterAreas() {
        return centerAreas;
    }

    /**
     * @param centerAreas The center_areas
     */
    public void setCenterAreas(List<String> centerAreas) {
        this.centerAreas = centerAreas;
    }

    /**
     * @return The dropoffOrders
     */
    public List<Order> getDropoffOrders() {
        return dropoffOrders;
    }

    /**
     * @param dropoffOrders The dropoff_orders
     */
    public void setDropoffOrders(List<Order> dropoffOrders) {
        this.dropoffOrders = dropoffOrders;
    }

    /**
     * Makes the center name the text wherever this object is turned into a string; it returns null
     * when the name is unset.
     */
    @Override
    public String toString() {
        return getPartnerCenter();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.partnerCenter);
        dest.writeStringList(this.centerAreas);
        dest.writeTypedList(this.dropoffOrders);
    }

    /**
     * Reads must follow writeToParcel exactly, because a Parcel holds no field names and one
     * misplaced read shifts every later field.
     */
    protected PartnerCenterDropoff(Parcel in) {
        this.partnerCenter = in.readString();
        this.centerAreas = in.createStringArrayList();
        this.dropoffOrders = in.createTypedArrayList(Order.CREATOR);
    }

    /**
     * PhlebotomistDropoff also uses this to rebuild its list of centers.
     */
    public static final Creator<PartnerCenterDropoff> CREATOR = new Creator<PartnerCenterDropoff>() {
        @Override
        public PartnerCenterDropoff createFromParcel(Parcel source) {
            return new PartnerCenterDropoff(source);
        }

        @Override
        public PartnerCenterDropoff[] newArray(int size) {
            return new PartnerCenterDropoff[size];
        }
    };
}
