/*
 * Mirrors a drop-off record from JSON and moves it between components as a Parcel. The Parcel
 * constructor reads the five fields in exactly the order writeToParcel writes them: id, type,
 * partner center, transfer phlebotomist, drop-off time. Adding a field means inserting it at the
 * same position in both methods, or every later field is read wrongly.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A recorded drop-off. type "Dropoff" names a partner center; any other type is a transfer to
 * another phlebotomist.
 */
public class Dropoff implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("partner_center")
    @Expose
    private String partnerCenter;
    @SerializedName("transfer_phlebotomist")
    @Expose
    private String transferPhlebotomist;
    @SerializedName("dropoff_time")
    @Expose
    private String dropoffTime;

    /**
     * id is a primitive int, so it is parcelled without a presence byte, and a missing JSON id
     * arrives as 0.
     */
    protected Dropoff(Parcel in) {
        id = in.readInt();
        type = in.readString();
        partnerCenter = in.readString();
        transferPhlebotomist = in.readString();
        dropoffTime = in.readString();
    }

    public static final Creator<Dropoff> CREATOR = new Creator<Dropoff>() {
        @Override
        public Dropoff createFromParcel(Parcel in) {
            return new Dropoff(in);
        }

        @Override
        public Dropoff[] newArray(int size) {
            return new Dropoff[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPartnerCenter() {
        return partnerCenter;
    }

    public String getTransferPhlebotomist() {
        return transferPhlebotomist;
    }

    /**
     * dropoffTime stays the server's text and is not parsed here.
     */
    public String getDropoffTime() {
        return dropoffTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(partnerCenter);
        dest.writeString(transferPhlebotomist);
        dest.writeString(dropoffTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
