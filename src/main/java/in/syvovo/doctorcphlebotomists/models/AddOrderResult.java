/*
 * Holds an add-order response: a message, a nullable success flag, the WorklistItem the order
 * produced and the order id as a string. Gson maps the worklist_item and order_id keys. The
 * Parcelable form writes the message, a success byte, the item through writeValue and then the
 * order id, and the Parcel constructor reads them back in that same order.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOrderResult implements Parcelable {

    @Expose
    private String message;
    @Expose
    private Boolean success;
    @SerializedName("worklist_item")
    @Expose
    private WorklistItem worklistItem;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    public final static Parcelable.Creator<AddOrderResult> CREATOR = new Creator<AddOrderResult>() {


        @SuppressWarnings({
                "unchecked"
        })
        public AddOrderResult createFromParcel(Parcel in) {
            return new AddOrderResult(in);
        }

        public AddOrderResult[] newArray(int size) {
            return (new AddOrderResult[size]);
        }

    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public WorklistItem getWorklistItem() {
        return worklistItem;
    }

    public void setWorklistItem(WorklistItem worklistItem) {
        this.worklistItem = worklistItem;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    protected AddOrderResult(Parcel in) {
        this.message = in.readString();
        byte success_ = in.readByte();
        // 0x02 decodes to null, 0x00 to false, and any other byte to true.
        this.success = ((success_ == 0x02) ? null : (success_ != 0x00));
        // readValue reads the type tag that writeValue stored and rebuilds the object using
        // WorklistItem's class loader, so a null item comes back as null. The cast throws if the
        // stored value is not a WorklistItem.
        this.worklistItem = ((WorklistItem) in.readValue((WorklistItem.class.getClassLoader())));
        this.orderId = in.readString();
    }

    /**
     * Success is written as 0x02 when null, otherwise 0x01 for true and 0x00 for false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        if (success == null) {
            dest.writeByte(((byte) (0x02)));
        } else {
            dest.writeByte(((byte) ((success) ? 0x01 : 0x00)));
        }
        dest.writeValue(worklistItem);
        dest.writeString(orderId);
    }

    public int describeContents() {
        return 0;
    }

}
