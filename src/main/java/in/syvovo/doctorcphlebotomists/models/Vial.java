/*
 * Parses a vial's id, name and colour from JSON and parcels them in the order id (with a presence
 * byte), name, colour; the Parcel constructor reads them in the same order. There are no setters.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vial type counted at drop-off: id, name and colour as hex.
 */
public class Vial implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("color")
    @Expose
    private String color;

    protected Vial(Parcel in) {
        // Byte 0 means no id was written; otherwise the int follows, so a null id survives the
        // round trip instead of becoming 0.
        id = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
        name = in.readString();
        color = in.readString();
    }

    public static final Creator<Vial> CREATOR = new Creator<Vial>() {
        @Override
        public Vial createFromParcel(Parcel in) {
            return new Vial(in);
        }

        @Override
        public Vial[] newArray(int size) {
            return new Vial[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
