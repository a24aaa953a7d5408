/*
 * Holds a search term and the addable products returned for it, filled from JSON by Gson through
 * the annotated fields and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor share one order: the term string, then a presence byte, then the list
 * only when that byte is 0x01.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchResult implements Parcelable {

    @Expose
    private String term;
    @SerializedName("addable_products")
    @Expose
    private List<AddableProduct> addableProducts = new ArrayList<>();


    /**
     * @return The term
     */
    public String getTerm() {
        return term;
    }

    /**
     * @param term The term
     */
    public void setTerm(String term) {
        this.term = term;
    }

    /**
     * @return The addableProducts
     */
    public List<AddableProduct> getAddableProducts() {
        return addableProducts;
    }

    /**
     * @param addableProducts The addable_products
     */
    public void setAddableProducts(List<AddableProduct> addableProducts) {
        this.addableProducts = addableProducts;
    }


    protected ProductSearchResult(Parcel in) {
        term = in.readString();
        // A 0x01 flag means the writer had a list; any other byte leaves addableProducts null, so
        // a null list stays null after the round trip instead of becoming empty.
        if (in.readByte() == 0x01) {
            addableProducts = new ArrayList<AddableProduct>();
            in.readList(addableProducts, AddableProduct.class.getClassLoader());
        } else {
            addableProducts = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(term);
        // The flag byte lets the reader tell a null list from an empty one; writeList follows only
        // when the flag is 0x01.
        if (addableProducts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(addableProducts);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads this static field to rebuild instances; createFromParcel delegates to the
     * protected constructor, which reads in write order.
     */
    public static final Creator<ProductSearchResult> CREATOR = new Creator<ProductSearchResult>() {
        @Override
        public ProductSearchResult createFromParcel(Parcel in) {
            return new ProductSearchResult(in);
        }

        @Override
        public ProductSearchResult[] newArray(int size) {
            return new ProductSearchResult[size];
        }
    };
}
