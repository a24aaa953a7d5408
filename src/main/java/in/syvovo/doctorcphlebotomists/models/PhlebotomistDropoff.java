/*
 * Bundles a phlebotomist's drop-off data: partner centers with their orders, vials, pickup person
 * names and drop-off records, mapped by Gson and passed as a Parcelable. Each list is written and
 * read in one order: centers, vials, names, drop-offs. The typed lists are rebuilt through each
 * element type's CREATOR, and a null list comes back null.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PhlebotomistDropoff implements Parcelable {

    @SerializedName("partner_center_details")
    @Expose
    private List<PartnerCenterDropoff> partnerCenterDropoffs;
    /**
     * Filled from the JSON key vacutainers, though the field and its accessors say vials.
     */
    @SerializedName("vacutainers")
    @Expose
    private ArrayList<Vial> vials;
    @SerializedName("pickup_persons")
    @Expose
    private ArrayList<String> pickupPersons;

    @SerializedName("dropoffs")
    @Expose
    private List<Dropoff> dropoffs;

    /**
     * @return The partnerCenterDropoffs
     */
    public List<PartnerCenterDropoff> getPartnerCenterDropoffs() {
        return partnerCenterDropoffs;
    }

    /**
     * @param partnerCenterDropoffs The partner_center_details
     */
    public void setPartnerCenterDropoffs(List<PartnerCenterDropoff> partnerCenterDropoffs) {
        this.partnerCenterDropoffs = partnerCenterDropoffs;
    }

    /**
     * Returns the stored list itself, so edits the caller makes change this object.
     */
    public ArrayList<Vial> getVials() {
        return vials;
    }

    public void setVials(ArrayList<Vial> vials) {
        this.vials = vials;
    }

    public ArrayList<String> getPickupPersons() {
        return pickupPersons;
    }

    public void setPickupPersons(ArrayList<String> pickupPersons) {
        this.pickupPersons = pickupPersons;
    }

    public List<Dropoff> getDropoffs() {
        return dropoffs;
    }

    public void setDropoffs(List<Dropoff> dropoffs) {
        this.dropoffs = dropoffs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.partnerCenterDropoffs);
        dest.writeTypedList(this.vials);
        dest.writeStringList(this.pickupPersons);
        dest.writeTypedList(this.dropoffs);
    }

    /**
     * Each create call takes up exactly what its matching write produced. Reordering these reads
     * would hand one list's bytes to another type's CREATOR.
     */
    protected PhlebotomistDropoff(Parcel in) {
        this.partnerCenterDropoffs = in.createTypedArrayList(PartnerCenterDropoff.CREATOR);
        this.vials = in.createTypedArrayList(Vial.CREATOR);
        this.pickupPersons = in.createStringArrayList();
        this.dropoffs = in.createTypedArrayList(Dropoff.CREATOR);
    }

    public static final Creator<PhlebotomistDropoff> CREATOR = new Creator<PhlebotomistDropoff>() {
        @Override
        public PhlebotomistDropoff createFromParcel(Parcel source) {
            return new PhlebotomistDropoff(source);
        }

        @Override
        public PhlebotomistDropoff[] newArray(int size) {
            return new PhlebotomistDropoff[size];
        }
    };
}
