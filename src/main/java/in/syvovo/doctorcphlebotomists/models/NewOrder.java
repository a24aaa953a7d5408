/*
 * Holds a new order's items, slot id and patient for Gson, which uses the snake_case names, and
 * passes them through a Parcel in that same order.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewOrder implements Parcelable {

    @Expose
    @SerializedName("order_items")
    private List<OrderItem> orderItems;
    @Expose
    @SerializedName("slot_id")
    private Long slotId;
    @Expose
    private Patient patient;

    /**
     * Starts with an empty item list so items can be added without a null check. The slot id and
     * patient stay null until set.
     */
    public NewOrder(){
        orderItems = new ArrayList<>();
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public Long getSlotId() {
        return slotId;
    }

    public void setSlotId(Long slotId) {
        this.slotId = slotId;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    /**
     * A leading 0x01 means a list follows, and it is read into a fresh ArrayList; any other byte
     * leaves orderItems null. The slot id uses the same presence byte, and readValue returns the
     * patient, or null, as written by writeValue.
     */
    protected NewOrder(Parcel in) {
        if (in.readByte() == 0x01) {
            orderItems = new ArrayList<OrderItem>();
            in.readList(orderItems, OrderItem.class.getClassLoader());
        } else {
            orderItems = null;
        }
        if (in.readByte() == 0) {
            slotId = null;
        } else {
            slotId = in.readLong();
        }
        patient = (Patient) in.readValue(Patient.class.getClassLoader());
    }

    public static final Creator<NewOrder> CREATOR = new Creator<NewOrder>() {
        @Override
        public NewOrder createFromParcel(Parcel in) {
            return new NewOrder(in);
        }

        @Override
        public NewOrder[] newArray(int size) {
            return new NewOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the constructor: for two items and slot 7 it writes 0x01, the list, 1, 7L, then
     * the patient value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (orderItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(orderItems);
        }
        if (slotId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(slotId);
        }
        dest.writeValue(patient);
    }
}
