/*
 * Holds a bookable slot mapped from JSON by Gson: an id, display text and two nullable flags for
 * selected and booked. Parcelling writes the two strings and then one byte per flag, and the
 * constructor reads them in that order. Unlike Questionnaire, null is encoded as 2, with 0 for
 * false and 1 for true.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Slot implements Parcelable {

    @SerializedName("slot_id")
    @Expose
    private String slotId;
    @SerializedName("slot_selected")
    @Expose
    private Boolean slotSelected;
    @SerializedName("slot_text")
    @Expose
    private String slotText;
    @SerializedName("slot_booked")
    @Expose
    private Boolean slotBooked;

    /**
     * @return The slotBooked
     */
    public Boolean getSlotBooked() {
        return slotBooked;
    }

    /**
     * @param slotBooked The slot_booked
     */
    public void setSlotBooked(Boolean slotBooked) {
        this.slotBooked = slotBooked;
    }

    /**
     * @return The slotId
     */
    public String getSlotId() {
        return slotId;
    }

    /**
     * @param slotId The slot_id
     */
    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * @return The slotText
     */
    public String getSlotText() {
        return slotText;
    }

    /**
     * @param slotText The slot_text
     */
    public void setSlotText(String slotText) {
        this.slotText = slotText;
    }

    protected Slot(Parcel in) {
        slotId = in.readString();
        slotText = in.readString();
        byte tmpSlotSelected = in.readByte();
        // Worked case: byte 2 gives null, byte 0 gives false and byte 1 gives true; any other
        // nonzero byte would also read as true.
        slotSelected = tmpSlotSelected == 2 ? null : tmpSlotSelected != 0;
        byte tmpSlotBooked = in.readByte();
        slotBooked = tmpSlotBooked == 2 ? null : tmpSlotBooked != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotId);
        dest.writeString(slotText);
        // Null must be checked before the ternary below, because unboxing a null Boolean there
        // would throw a NullPointerException.
        if (slotSelected == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (slotSelected ? 1 : 0));
        }
        if (slotBooked == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (slotBooked ? 1 : 0));
        }
    }


    public Boolean getSlotSelected() {
        return slotSelected;
    }
    public void setSlotSelected(Boolean slotSelected) {
        this.slotSelected = slotSelected;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel delegates to the protected constructor; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Slot> CREATOR = new Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel in) {
            return new Slot(in);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
