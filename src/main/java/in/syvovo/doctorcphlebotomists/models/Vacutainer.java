/*
 * Parses a tube's name and colour from JSON and parcels both strings in the order name, then
 * colour. equals and hashCode compare both fields and treat null as a value of its own, so two
 * tubes with a null colour and the same name are equal.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sample tube: its name and its colour as hex without '#'. Two vacutainers with the same name
 * and colour are equal, so sets drop repeats across order items.
 */
public class Vacutainer implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("color")
    @Expose
    private String color;

    protected Vacutainer(Parcel in) {
        name = in.readString();
        color = in.readString();
    }

    public static final Creator<Vacutainer> CREATOR = new Creator<Vacutainer>() {
        @Override
        public Vacutainer createFromParcel(Parcel in) {
            return new Vacutainer(in);
        }

        @Override
        public Vacutainer[] newArray(int size) {
            return new Vacutainer[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Vacutainer)) {
            return false;
        }
        Vacutainer other = (Vacutainer) obj;
        // Null-safe comparison: a null field equals only a null field.
        return (color == null ? other.color == null : color.equals(other.color))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so equal name and colour give equal hashes; a null field
        // contributes 0, and a tube with both fields null hashes to 0.
        return 31 * (color == null ? 0 : color.hashCode()) + (name == null ? 0 : name.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
