/*
 * Carries a phlebotomist's current-month figures (name, average rating, slots, fines, incentives
 * and petrol cost), mapped by Gson from JSON and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor share one order: two strings, three flagged ints, the
 * fines flag, then four more flagged ints. Each Integer goes behind a byte, 0 for null or 1
 * followed by the value, so null counts survive the round trip.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhlebotomistDetails implements Parcelable {

    /**
     * Typed Object, so Gson stores whichever JSON type arrives, such as a number, a string or a
     * map.
     */
    @SerializedName("phlebo_reviews_percent")
    @Expose
    private Object phleboReviewsPercent;
    /**
     * Kept as the text the server sends, not as a number.
     */
    @SerializedName("current_month_avg_rating")
    @Expose
    private String currentMonthAvgRating;
    @SerializedName("phlebotomist_name")
    @Expose
    private String phlebotomistName;
    @SerializedName("total_extra_petrol_cost")
    @Expose
    private Integer totalExtraPetrolCost;
    /**
     * The field name drops the for_current_month part of its JSON key, and so does totalFines
     * below.
     */
    @SerializedName("total_completed_slots_for_current_month")
    @Expose
    private Integer totalCompletedSlots;
    @SerializedName("total_fines_for_current_month")
    @Expose
    private Integer totalFines;
    @SerializedName("show_phlebotomist_fines")
    @Expose
    private Boolean showPhlebotomistFines;
    @SerializedName("rating_incentive")
    @Expose
    private Integer ratingIncentive;
    @SerializedName("slot_completion_incentive")
    @Expose
    private Integer slotCompletionIncentive;
    @SerializedName("completed_slots")
    @Expose
    private Integer completedSlots;
    @SerializedName("total_slots")
    @Expose
    private Integer totalSlots;

    /**
     * Returns the raw Gson value, so callers must check its runtime type before using it.
     */
    public Object getPhleboReviewsPercent() {
        return phleboReviewsPercent;
    }

    public void setPhleboReviewsPercent(Object phleboReviewsPercent) {
        this.phleboReviewsPercent = phleboReviewsPercent;
    }

    public String getCurrentMonthAvgRating() {
        return currentMonthAvgRating;
    }

    public void setCurrentMonthAvgRating(String currentMonthAvgRating) {
        this.currentMonthAvgRating = currentMonthAvgRating;
    }

    public String getPhlebotomistName() {
        return phlebotomistName;
    }

    public void setPhlebotomistName(String phlebotomistName) {
        this.phlebotomistName = phlebotomistName;
    }

    public Integer getTotalExtraPetrolCost() {
        return totalExtraPetrolCost;
    }

    public void setTotalExtraPetrolCost(Integer totalExtraPetrolCost) {
        this.totalExtraPetrolCost = totalExtraPetrolCost;
    }

    public Integer getTotalCompletedSlots() {
        return totalCompletedSlots;
    }

    public void setTotalCompletedSlots(Integer totalCompletedSlots) {
        this.totalCompletedSlots = totalCompletedSlots;
    }

    public Integer getTotalFines() {
        return totalFines;
    }

    public void setTotalFines(Integer totalFines) {
        this.totalFines = totalFines;
    }

    public Boolean getShowPhlebotomistFines() {
        return showPhlebotomistFines;
    }

    public void setShowPhlebotomistFines(Boolean showPhlebotomistFines) {
        this.showPhlebotomistFines = showPhlebotomistFines;
    }

    public Integer getRatingIncentive() {
        return ratingIncentive;
    }

    public void setRatingIncentive(Integer ratingIncentive) {
        this.ratingIncentive = ratingIncentive;
    }

    public Integer getSlotCompletionIncentive() {
        return slotCompletionIncentive;
    }

    public void setSlotCompletionIncentive(Integer slotCompletionIncentive) {
        this.slotCompletionIncentive = slotCompletionIncentive;
    }

    public Integer getCompletedSlots() {
        return completedSlots;
    }

    public void setCompletedSlots(Integer completedSlots) {
        this.completedSlots = completedSlots;
    }

    public Integer getTotalSlots() {
        return totalSlots;
    }

    public void setTotalSlots(Integer totalSlots) {
        this.totalSlots = totalSlots;
    }

    /**
     * Reads must follow writeToParcel's order exactly, because one skipped read shifts every later
     * value.
     */
    protected PhlebotomistDetails(Parcel in) {
        currentMonthAvgRating = in.readString();
        phlebotomistName = in.readString();
        if (in.readByte() == 0) {
            totalExtraPetrolCost = null;
        } else {
            totalExtraPetrolCost = in.readInt();
        }
        if (in.readByte() == 0) {
            totalCompletedSlots = null;
        } else {
            totalCompletedSlots = in.readInt();
        }
        if (in.readByte() == 0) {
            totalFines = null;
        } else {
            totalFines = in.readInt();
        }
        // This flag uses a different three-state byte from OrderItem: 0 null, 1 true, 2 false. Any
        // value other than 0 or 1 reads as false.
        byte tmpShowPhlebotomistFines = in.readByte();
        showPhlebotomistFines = tmpShowPhlebotomistFines == 0 ? null : tmpShowPhlebotomistFines == 1;
        if (in.readByte() == 0) {
            ratingIncentive = null;
        } else {
            ratingIncentive = in.readInt();
        }
        if (in.readByte() == 0) {
            slotCompletionIncentive = null;
        } else {
            slotCompletionIncentive = in.readInt();
        }
        if (in.readByte() == 0) {
            completedSlots = null;
        } else {
            completedSlots = in.readInt();
        }
        if (in.readByte() == 0) {
            totalSlots = null;
        } else {
            totalSlots = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentMonthAvgRating);
        dest.writeString(phlebotomistName);
        if (totalExtraPetrolCost == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalExtraPetrolCost);
        }
        if (totalCompletedSlots == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalCompletedSlots);
        }
        if (totalFines == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalFines);
        }
        // Example: false writes 2, and the constructor maps 2 to false because it is neither 0 nor
        // 1.
        dest.writeByte((byte) (showPhlebotomistFines == null ? 0 : showPhlebotomistFines ? 1 : 2));
        if (ratingIncentive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ratingIncentive);
        }
        if (slotCompletionIncentive == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(slotCompletionIncentive);
        }
        if (completedSlots == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(completedSlots);
        }
        if (totalSlots == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalSlots);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild the object, since the Parcel constructor is
     * protected.
     */
    public static final Creator<PhlebotomistDetails> CREATOR = new Creator<PhlebotomistDetails>() {
        @Override
        public PhlebotomistDetails createFromParcel(Parcel in) {
            return new PhlebotomistDetails(in);
        }

        @Override
        public PhlebotomistDetails[] newArray(int size) {
            return new PhlebotomistDetails[size];
        }
    };


}
