/*
 * Holds one collection order as received from JSON through Gson: its tests, patient, amounts and
 * status, drop-off centre, order items, barcodes, RO series and number, lab, fasting and PPBS
 * details, aadhar and video flags, and confirmation types. It is a Parcelable whose constructor
 * reads each field in the exact order writeToParcel writes them, so the two methods form one
 * binary layout. Nullable Integer fields carry a presence byte before the value, and each nullable
 * Boolean is packed into one byte with three states. Lists go through typed or string list helpers
 * that also record a null list.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Order implements Parcelable {

    @Expose
    @SerializedName("tests")
    private String tests;
    @Expose
    @SerializedName("patient")
    private Patient patient;
    /**
     * The amounts and status are whole Integers from JSON and may be null when the key is absent.
     */
    @Expose
    @SerializedName("total_amount")
    private Integer totalAmount;
    @Expose
    @SerializedName("status_id")
    private Integer statusId;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("drop_off_center_address")
    private String dropOffCenterAddress;
    /**
     * Starts empty for orders built with the no-arg constructor. JSON or the Parcel constructor
     * may replace it, and after unparcelling it is null if a null list was written.
     */
    @Expose
    @SerializedName("order_items")
    private List<OrderItem> orderItems = new ArrayList<>();
    @Expose
    @SerializedName("drop_off_center_name")
    private String dropOffCenterName;
    @Expose
    @SerializedName("amount_paid_online")
    private Integer amountPaidOnline;
    @Expose
    @SerializedName("amount_to_collect")
    private Integer amountToCollect;
    @Expose
    @SerializedName("is_health_check")
    private Boolean isHealthcheck;
    @Expose
    @SerializedName("ro_series")
    private List<String> roSeries;
    @Expose
    @SerializedName("barcodes")
    private List<Barcode> barcodes;

    @Expose
    @SerializedName("ro_number")
    private String roNumber;

    @Expose
    @SerializedName("lab_name")
    private String labName;

    @Expose
    @SerializedName("fbs_ppbs_label")
    private String fbsPpbsLabel;

    @Expose
    @SerializedName("fbs_ppbs_info")
    private String fbsPpbsInfo;

    @Expose
    @SerializedName("show_add_ppbs_button")
    private Boolean showAddPpbsButton;

    @Expose
    @SerializedName("requires_fasting")
    private Boolean requiresFasting;

    @Expose
    @SerializedName("aadhar_required")
    private Boolean aadharRequired;

    @Expose
    @SerializedName("aadhar_on_file")
    private Boolean aadharOnFile;

    @Expose
    @SerializedName("is_covid_syvovo_homeservice")
    private Boolean isCovidSyvovoHomeService;

    @Expose
    @SerializedName("video_required")
    private Boolean videoRequired;

    @Expose
    @SerializedName("confirmation_type")
    private ArrayList<String> confirmationType;

    /**
     * Leaves every field null except orderItems, which starts as an empty list.
     */
    public Order() {
    }

    /**
     * Rebuilds the order field by field. Changing, adding or removing a field here without the
     * same change at the same position in writeToParcel shifts every later read.
     */
    protected Order(Parcel in) {
        tests = in.readString();
        // readParcelable uses the Patient class loader to load the class named in the parcel, and
        // returns null if null was written.
        patient = in.readParcelable(Patient.class.getClassLoader());
        // A 0 byte means the Integer was null and no int follows; a 1 means the next int is the
        // value.
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readInt();
        }
        if (in.readByte() == 0) {
            statusId = null;
        } else {
            statusId = in.readInt();
        }
        orderId = in.readString();
        dropOffCenterAddress = in.readString();
        // Uses OrderItem.CREATOR to build each element. A list written as null comes back as null
        // rather than empty.
        orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        dropOffCenterName = in.readString();
        if (in.readByte() == 0) {
            amountPaidOnline = null;
        } else {
            amountPaidOnline = in.readInt();
        }
        if (in.readByte() == 0) {
            amountToCollect = null;
        } else {
            amountToCollect = in.readInt();
        }
        // Boolean bytes decode 0 as null, 1 as true and anything else as false. writeToParcel uses
        // 2 for false, so false survives as false and null stays null.
        byte tmpIsHealthcheck = in.readByte();
        isHealthcheck = tmpIsHealthcheck == 0 ? null : tmpIsHealthcheck == 1;
        // Rebuilds the string list written by writeStringList, or returns null when a null list
        // was written.
        roSeries = in.createStringArrayList();
        barcodes = in.createTypedArrayList(Barcode.CREATOR);
        roNumber = in.readString();
        labName = in.readString();
        fbsPpbsLabel = in.readString();
        fbsPpbsInfo = in.readString();
        byte tmpShowAddPpbsButton = in.readByte();
        showAddPpbsButton = tmpShowAddPpbsButton == 0 ? null : tmpShowAddPpbsButton == 1;
        byte tmpFastingRequired = in.readByte();
        requiresFasting = tmpFastingRequired == 0 ? null : tmpFastingRequired == 1;
        byte tmpAadharRequired = in.readByte();
        aadharRequired = tmpAadharRequired == 0 ? null : tmpAadharRequired == 1;
        byte tmpAadharOnFile = in.readByte();
        aadharOnFile = tmpAadharOnFile == 0 ? null : tmpAadharOnFile == 1;
        byte tmpIsCovidSyvovoHomeService = in.readByte();
        isCovidSyvovoHomeService = tmpIsCovidSyvovoHomeService == 0 ? null : tmpIsCovidSyvovoHomeService == 1;
        byte tmpVideoRequired = in.readByte();
        videoRequired = tmpVideoRequired == 0 ? null : tmpVideoRequired == 1;
        confirmationType = in.createStringArrayList();
    }


    /**
     * Lets Android rebuild orders, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Reports no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tests);
        // Passes the incoming flags on to the patient, which is written with its class name so
        // readParcelable can find its creator.
        dest.writeParcelable(patient, flags);
        // For a totalAmount of 500 this writes byte 1 then 500. For null it writes byte 0 and no
        // int, since writeInt takes a primitive.
        if (totalAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(totalAmount);
        }
        if (statusId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(statusId);
        }
        dest.writeString(orderId);
        dest.writeString(dropOffCenterAddress);
        // Writes the list length and then each element through that element's own writeToParcel. A
        // null list is written as a length of -1.
        dest.writeTypedList(orderItems);
        dest.writeString(dropOffCenterName);
        if (amountPaidOnline == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(amountPaidOnline);
        }
        if (amountToCollect == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(amountToCollect);
        }
        // Packs the three states into one byte: null as 0, true as 1, false as 2. The same scheme
        // is used for the other Boolean fields below.
        dest.writeByte((byte) (isHealthcheck == null ? 0 : isHealthcheck ? 1 : 2));
        dest.writeStringList(roSeries);
        dest.writeTypedList(barcodes);
        dest.writeString(roNumber);
        dest.writeString(labName);
        dest.writeString(fbsPpbsLabel);
        dest.writeString(fbsPpbsInfo);
        dest.writeByte((byte) (showAddPpbsButton == null ? 0 : showAddPpbsButton ? 1 : 2));
        dest.writeByte((byte) (requiresFasting == null ? 0 : requiresFasting ? 1 : 2));
        dest.writeByte((byte) (aadharRequired == null ? 0 : aadharRequired ? 1 : 2));
        dest.writeByte((byte) (aadharOnFile == null ? 0 : aadharOnFile ? 1 : 2));
        dest.writeByte((byte) (isCovidSyvovoHomeService == null ? 0 : isCovidSyvovoHomeService ? 1 : 2));
        dest.writeByte((byte) (videoRequired == null ? 0 : videoRequired ? 1 : 2));
        // Written last, so it must stay the last read in the Parcel constructor.
        dest.writeStringList(confirmationType);
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show in this order.
     */
    public ArrayList<String> getConfirmationType() {
        return confirmationType;
    }

    public String getTests() {
        return tests;
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDropOffCenterAddress() {
        return dropOffCenterAddress;
    }

    public void setDropOffCenterAddress(String dropOffCenterAddress) {
        this.dropOffCenterAddress = dropOffCenterAddress;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getDropOffCenterName() {
        return dropOffCenterName;
    }

    public void setDropOffCenterName(String dropOffCenterName) {
        this.dropOffCenterName = dropOffCenterName;
    }

    public Integer getAmountPaidOnline() {
        return amountPaidOnline;
    }

    public void setAmountPaidOnline(Integer amountPaidOnline) {
        this.amountPaidOnline = amountPaidOnline;
    }

    public Integer getAmountToCollect() {
        return amountToCollect;
    }

    public void setAmountToCollect(Integer amountToCollect) {
        this.amountToCollect = amountToCollect;
    }

    /**
     * The getter is spelled getIsHealthCheck while the setter is setIsHealthcheck; both act on the
     * field read from is_health_check.
     */
    public Boolean getIsHealthCheck() {
        return isHealthcheck;
    }

    public void setIsHealthcheck(Boolean isHealthcheck) {
        this.isHealthcheck = isHealthcheck;
    }

    public List<String> getRoSeries() {
        return roSeries;
    }

    public void setRoSeries(List<String> roSeries) {
        this.roSeries = roSeries;
    }

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }

    public String getRoNumber() {
        return roNumber;
    }

    public void setRoNumber(String roNumber) {
        this.roNumber = roNumber;
    }

    public String getLabName() { return labName; }

    public void setLabName(String labName) { this.labName = labName; }

    public String getFbsPpbsLabel() {
        return fbsPpbsLabel;
    }

    public void setFbsPpbsLabel(String fbsPpbsLabel) {
        this.fbsPpbsLabel = fbsPpbsLabel;
    }

    public String getFbsPpbsInfo() {
        return fbsPpbsInfo;
    }

    public void setFbsPpbsInfo(String fbsPpbsInfo) {
        this.fbsPpbsInfo = fbsPpbsInfo;
    }

    public Boolean getShowAddPpbsButton() {
        return showAddPpbsButton;
    }

    public void setShowAddPpbsButton(Boolean showAddPpbsButton) {
        this.showAddPpbsButton = showAddPpbsButton;
    }

    public Boolean getRequiresFasting() {
        return requiresFasting;
    }

    /**
     * The parameter is named fastingRequired but sets requiresFasting, the field read from
     * requires_fasting.
     */
    public void setRequiresFasting(Boolean fastingRequired) {
        this.requiresFasting = fastingRequired;
    }

    public Boolean getAadharRequired() {
        return aadharRequired;
    }

    public void setAadharRequired(Boolean aadharRequired) {
        this.aadharRequired = aadharRequired;
    }

    public Boolean getVideoRequired() { return videoRequired; }

    public void setVideoRequired(Boolean videoRequired) { this.videoRequired = videoRequired; }

    public Boolean getIsCovidSyvovoHomeService() {
        return isCovidSyvovoHomeService;
    }

    public void setIsCovidSyvovoHomeService(Boolean isCovidSyvovoHomeService) {
        this.isCovidSyvovoHomeService = isCovidSyvovoHomeService;
    }

    public Boolean getAadharOnFile() {
        return aadharOnFile;
    }

    public void setAadharOnFile(Boolean aadharOnFile) {
        this.aadharOnFile = aadharOnFile;
    }
}
