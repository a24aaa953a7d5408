/*
 * Holds several values: a message, a success flag that may be null, patient name, age, gender and
 * phone as strings, an order id, a person id that may be null, and a WorklistItem. Gson fills the
 * fields from the snake_case JSON keys named in the annotations. The Parcelable methods let the
 * object travel between Android components. The Parcel constructor reads back exactly the sequence
 * writeToParcel writes, so adding or moving a field means changing both methods the same way.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdatePatientResult implements Parcelable {
    @Expose
    private String message;
    @Expose
    private Boolean success;
    @SerializedName("patient_name")
    @Expose
    private String patientName;
    @SerializedName("patient_age")
    @Expose
    private String patientAge;
    @SerializedName("patient_gender")
    @Expose
    private String patientGender;
    @SerializedName("patient_phone")
    @Expose
    private String patientPhone;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("person_id")
    @Expose
    private Integer personId;
    @SerializedName("worklist_item")
    @Expose
    private WorklistItem worklistItem;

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

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientPhone() {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    public WorklistItem getWorklistItem() {
        return worklistItem;
    }

    public void setWorklistItem(WorklistItem worklistItem) {
        this.worklistItem = worklistItem;
    }

    protected UpdatePatientResult(Parcel in) {
        message = in.readString();
        byte successVal = in.readByte();
        // A byte of 0x02 maps back to null and 0x00 to false; any other byte becomes true.
        // writeToParcel only ever emits these three values.
        success = successVal == 0x02 ? null : successVal != 0x00;
        patientName = in.readString();
        patientAge = in.readString();
        patientGender = in.readString();
        patientPhone = in.readString();
        orderId = in.readString();
        // A leading flag byte says whether an int follows. A 0 means the id was null and nothing
        // else was written for it, so the next read moves straight on to the worklist item.
        if (in.readByte() == 0) {
            personId = null;
        } else {
            personId = in.readInt();
        }
        // Passes WorklistItem's class loader so readValue can rebuild the object that writeValue
        // stored.
        worklistItem = (WorklistItem) in.readValue(WorklistItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        if (success == null) {
            // Null has its own marker so an absent flag is not read back as false.
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (success ? 0x01 : 0x00));
        }
        dest.writeString(patientName);
        dest.writeString(patientAge);
        dest.writeString(patientGender);
        dest.writeString(patientPhone);
        dest.writeString(orderId);
        // writeInt takes a primitive, and unboxing a null would throw, so a presence byte goes
        // first. For example, a personId of 42 writes 0x01 then 42, while null writes only 0x00.
        if (personId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(personId);
        }
        dest.writeValue(worklistItem);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UpdatePatientResult> CREATOR = new Creator<UpdatePatientResult>() {
        @Override
        public UpdatePatientResult createFromParcel(Parcel in) {
            return new UpdatePatientResult(in);
        }

        @Override
        public UpdatePatientResult[] newArray(int size) {
            return new UpdatePatientResult[size];
        }
    };
}
