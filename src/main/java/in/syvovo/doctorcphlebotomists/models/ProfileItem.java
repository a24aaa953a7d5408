/*
 * Models a named item that can hold nested items of the same type, forming a tree from the JSON
 * keys "name" and "products". Parcelling writes the name and then the child list with
 * writeTypedList, and the constructor reads them back in that order, recursing through CREATOR for
 * each child.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileItem implements Parcelable {
    @SerializedName("name")
    @Expose
    private String profileItemName;
    @SerializedName("products")
    @Expose
    private List<ProfileItem> profileItemProducts;

    protected ProfileItem(Parcel in) {
        profileItemName = in.readString();
        // createTypedArrayList uses this class's CREATOR for every element, so each child is
        // rebuilt by this same constructor all the way down the tree; a null list written by
        // writeTypedList comes back as null.
        profileItemProducts = in.createTypedArrayList(ProfileItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profileItemName);
        dest.writeTypedList(profileItemProducts);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public String getProfileItemName() {
        return profileItemName;
    }

    public void setProfileItemName(String productName) {
        this.profileItemName = productName;
    }

    public List<ProfileItem> getProfileItemProducts() {
        return profileItemProducts;
    }

    public void setProfileItemProducts(List<ProfileItem> individualTests) {
        this.profileItemProducts = individualTests;
    }

    public static final Creator<ProfileItem> CREATOR = new Creator<ProfileItem>() {
        @Override
        public ProfileItem createFromParcel(Parcel in) {
            return new ProfileItem(in);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };
}
