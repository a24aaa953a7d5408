/*
 * Holds one key and value pair whose value is typed as Object, so it holds whatever Gson builds
 * for an Object field, and carries the pair as a Parcelable. The value passes through writeValue
 * and readValue, which tag it with its runtime type; writeValue accepts only the types Parcel
 * supports and throws for any other. The key follows the value as a plain string.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ClientConstant implements Parcelable {

    @Expose
    private Object value;
    @Expose
    private String key;
    public final static Parcelable.Creator<ClientConstant> CREATOR = new Creator<ClientConstant>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ClientConstant createFromParcel(Parcel in) {
            return new ClientConstant(in);
        }

        public ClientConstant[] newArray(int size) {
            return (new ClientConstant[size]);
        }

    };

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    protected ClientConstant(Parcel in) {
        // The read order mirrors writeToParcel: the tagged value comes first, then the key.
        this.value = in.readValue((Object.class.getClassLoader()));
        this.key = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
        dest.writeString(key);
    }

    public int describeContents() {
        return 0;
    }

}
