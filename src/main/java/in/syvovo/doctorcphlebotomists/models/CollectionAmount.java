/*
 * Holds a phlebotomist's collection and deposit summary as parsed from JSON by Gson, with each
 * serialized name mapping a snake_case key to a field, and can be passed between Android
 * components as a Parcelable. The three grouped amount fields are arrays of arrays in the JSON and
 * are kept as lists of inner lists, while the approved and rejected deposit lists are flat. Only
 * the name and the amount to deposit travel through a Parcel. After unparcelling, the other fields
 * hold their initial values: the lists are empty and the unverified total is null.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CollectionAmount implements Parcelable {

    /**
     * Each element is itself a list of items, matching a JSON array whose entries are arrays. It
     * starts empty so callers iterating it see no items rather than null until something replaces
     * it.
     */
    @Expose
    @SerializedName("collection_amounts")
    private List<List<CollectionAmountItem>> collectionAmounts = new ArrayList<>();
    @Expose
    @SerializedName("deposited_amounts")
    private List<List<CollectionAmountItem>> depositedAmounts = new ArrayList<>();
    @Expose
    @SerializedName("rejected_deposits")
    private List<List<CollectionAmountItem>> rejectedDeposits = new ArrayList<>();
    @Expose
    @SerializedName("rejected_deposits_list")
    private List<CollectionAmountItem> rejectedDepositsList = new ArrayList<>();
    @Expose
    @SerializedName("approved_deposits_list")
    private List<CollectionAmountItem> approvedDepositsList = new ArrayList<>();

    public List<CollectionAmountItem> getApprovedDepositsList() {
        return approvedDepositsList;
    }

    public void setApprovedDepositsList(List<CollectionAmountItem> approvedDepositsList) {
        this.approvedDepositsList = approvedDepositsList;
    }

    public List<CollectionAmountItem> getRejectedDepositsList() {
        return rejectedDepositsList;
    }

    public void setRejectedDepositsList(List<CollectionAmountItem> rejectedDepositsList) {
        this.rejectedDepositsList = rejectedDepositsList;
    }

    @Expose
    @SerializedName("phlebotomist_name")
    private String phlebotomistName;
    @Expose
    @SerializedName("total_amount_to_deposit")
    private Double totalAmountToDeposit;
    @Expose
    @SerializedName("total_unverified_deposits_amount")
    private Double totalUnverifiedDepositsAmount;

    public void setTotalAmountToDeposit(Double totalAmountToDeposit) {
        this.totalAmountToDeposit = totalAmountToDeposit;
    }

    public Double getTotalAmountToDeposit() {
        return totalAmountToDeposit;
    }

    public void setTotalUnverifiedDepositsAmount(Double totalUnverifiedDepositsAmount) {
        this.totalUnverifiedDepositsAmount = totalUnverifiedDepositsAmount;
    }

    public Double getTotalUnverifiedDepositsAmount() {
        return totalUnverifiedDepositsAmount;
    }



    public List<List<CollectionAmountItem>> getCollectionAmounts() {
        return collectionAmounts;
    }

    public void setCollectionAmounts(List<List<CollectionAmountItem>> collectionAmounts) {
        this.collectionAmounts = collectionAmounts;
    }

    public List<List<CollectionAmountItem>> getDepositedAmounts() {
        return depositedAmounts;
    }

    public void setDepositedAmounts(List<List<CollectionAmountItem>> depositedAmounts) {
        this.depositedAmounts = depositedAmounts;
    }

    /**
     * Falls back to a fresh empty list when the field is null, such as after
     * setRejectedDeposits(null). That list is not stored, so items added to it are not kept.
     */
    public List<List<CollectionAmountItem>> getRejectedDeposits() {
        if(rejectedDeposits != null){
            return rejectedDeposits;
        } else {
            return new ArrayList<>();
        }
    }

    public void setRejectedDeposits(List<List<CollectionAmountItem>> rejectedDeposits) {
        this.rejectedDeposits = rejectedDeposits;
    }

    public String getPhlebotomistName() {
        return phlebotomistName;
    }

    public void setPhlebotomistName(String phlebotomistName) {
        this.phlebotomistName = phlebotomistName;
    }

    /**
     * Reads the name and then the total, in the order writeToParcel writes them. Every list keeps
     * its initializer and totalUnverifiedDepositsAmount stays null.
     */
    protected CollectionAmount(Parcel in) {
        phlebotomistName = in.readString();
        totalAmountToDeposit = in.readDouble();
    }

    public static final Creator<CollectionAmount> CREATOR = new Creator<CollectionAmount>() {
        @Override
        public CollectionAmount createFromParcel(Parcel in) {
            return new CollectionAmount(in);
        }

        @Override
        public CollectionAmount[] newArray(int size) {
            return new CollectionAmount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the name and the total. The total is unboxed for writeDouble, so it must be set
     * before parcelling. The read side expects a double right after the string, in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(phlebotomistName);
        dest.writeDouble(totalAmountToDeposit);
    }
}
