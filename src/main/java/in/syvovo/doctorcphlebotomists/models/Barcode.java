/*
 * Holds one barcode together with a hex colour string and an ro number, mapped by Gson from the
 * barcode, hex_colour and ro_number keys and passed between Android components as a Parcelable.
 * All three fields are strings, so writeToParcel writes them with writeString in the order
 * barcode, colour, number, and the Parcel constructor reads them back in that order. writeString
 * records null, so a null field comes back as null.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Barcode implements Parcelable {

    @SerializedName("barcode")
    @Expose
    private String barcode;
    @SerializedName("hex_colour")
    @Expose
    private String hexColour;
    @SerializedName("ro_number")
    @Expose
    private String roNumber;
    public final static Parcelable.Creator<Barcode> CREATOR = new Creator<Barcode>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        public Barcode[] newArray(int size) {
            return (new Barcode[size]);
        }

    };

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getHexColour() {
        return hexColour;
    }

    public void setHexColour(String hexColour) {
        this.hexColour = hexColour;
    }

    public String getRoNumber() {
        return roNumber;
    }

    public void setRoNumber(String roNumber) {
        this.roNumber = roNumber;
    }

    protected Barcode(Parcel in) {
        this.barcode = in.readString();
        this.hexColour = in.readString();
        this.roNumber = in.readString();
    }

    /**
     * All three fields share one type, so swapping two writes here without swapping the matching
     * reads would silently exchange their values rather than fail.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcode);
        dest.writeString(hexColour);
        dest.writeString(roNumber);
    }

    public int describeContents() {
        return 0;
    }

}
