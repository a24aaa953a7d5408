/*
 * Holds a patient's details, from JSON or set by the app, and sends them between components as a
 * Parcel. The four strings are written first, then personId with a presence byte, then the two
 * add-on flags as one byte each. The Parcel constructor reads everything back in that order, so
 * both methods must change together. The two flags have only getters, so they come from JSON or
 * from a Parcel.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A person on a slot, the patient of an order. personId 0 marks a new person. Nullable numbers
 * and Booleans are parcelled with a leading byte: 0 for null, then 1/2 for true/false.
 */
public class Patient implements Parcelable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("age")
    @Expose
    private String age;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("person_id")
    @Expose
    private Integer personId;
    @SerializedName("is_booking_fee_addon_exist")
    @Expose
    private Boolean isBookingFeeAddonExist;
    @SerializedName("is_vtm_kit_fee_addon_exist")
    @Expose
    private Boolean isVtmKitFeeAddonExist;

    /**
     * Empty constructor for building a new patient through the setters; personId stays null until
     * it is set.
     */
    public Patient() {
    }

    protected Patient(Parcel in) {
        name = in.readString();
        age = in.readString();
        gender = in.readString();
        phone = in.readString();
        // A 0 byte means null and that no int follows; any other byte means an int follows.
        personId = in.readByte() == 0x00 ? null : Integer.valueOf(in.readInt());
        byte tmpBookingFee = in.readByte();
        // Example: byte 1 gives true, byte 2 gives false because 2 != 1, and byte 0 gives null.
        isBookingFeeAddonExist = tmpBookingFee == 0 ? null : tmpBookingFee == 1;
        byte tmpVtmKitFee = in.readByte();
        isVtmKitFeeAddonExist = tmpVtmKitFee == 0 ? null : tmpVtmKitFee == 1;
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    public Boolean getIsBookingFeeAddonExist() {
        return isBookingFeeAddonExist;
    }

    public Boolean getIsVtmKitFeeAddonExist() {
        return isVtmKitFeeAddonExist;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeString(phone);
        if (personId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(personId);
        }
        // The nested conditional maps null to 0, true to 1 and false to 2, matching the decoding
        // in the Parcel constructor.
        dest.writeByte((byte) (isBookingFeeAddonExist == null ? 0 : isBookingFeeAddonExist ? 1 : 2));
        dest.writeByte((byte) (isVtmKitFeeAddonExist == null ? 0 : isVtmKitFeeAddonExist ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
