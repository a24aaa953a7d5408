/*
 * Maps one JSON object with a name and passes it between Android components as a Parcel holding
 * that single string.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One test inside an addable deal; only its name is shown.
 */
public class DealItem implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Reads the name back in the same position that writeToParcel wrote it; a null name
     * round-trips as null.
     */
    protected DealItem(Parcel in) {
        name = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances from a Parcel.
     */
    public static final Creator<DealItem> CREATOR = new Creator<DealItem>() {
        @Override
        public DealItem createFromParcel(Parcel in) {
            return new DealItem(in);
        }

        @Override
        public DealItem[] newArray(int size) {
            return new DealItem[size];
        }
    };

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
