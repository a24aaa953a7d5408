/*
 * Holds one worklist entry that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. Each field's @SerializedName gives the snake_case JSON key it binds to, and
 * @Expose marks it for Gson. The framework rebuilds an item through CREATOR, which calls the
 * Parcel constructor, and that constructor must read fields in exactly the order writeToParcel
 * writes them. Nullable numbers travel as a presence byte followed by the value. Nullable Booleans
 * travel as a single byte with three states. The getters and setters read and assign fields
 * directly, with no checks or copies.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a boxed type, String or List, so a key missing from the JSON or written as null
 * stays null, and the parcel code keeps that null rather than turning it into 0 or false.
 */
public class WorklistItem implements Parcelable, ContentItem {
    @SerializedName("postal_address")
    @Expose
    private String postalAddress;
    @SerializedName("area_name")
    @Expose
    private String areaName;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    @SerializedName("directions_from_landmark")
    @Expose
    private String directionsFromLandmark;
    /**
     * Bound to the JSON key vampire_orders. The empty-list initializer is overwritten in the
     * Parcel constructor, where createTypedArrayList returns null if the list was written as null.
     */
    @SerializedName("vampire_orders")
    @Expose
    private List<Order> orders = new ArrayList<>();
    @SerializedName("appointment_datetime")
    @Expose
    private String appointmentDatetime;
    /**
     * A single String under order_ids, not a list. Nothing in this class splits or parses it; it
     * is stored and parcelled as is.
     */
    @SerializedName("order_ids")
    @Expose
    private String orderIds;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_random_id")
    @Expose
    private String customerRandomId;
    /**
     * The four money fields are nullable Doubles. The getters return null when the value was never
     * set, so callers must check before unboxing or doing arithmetic.
     */
    @SerializedName("amount_to_collect")
    @Expose
    private Double amountToCollect;
    @SerializedName("amount_paid_online")
    @Expose
    private Double amountPaidOnline;
    @SerializedName("amount_to_pay_online")
    @Expose
    private Double amountToPayOnline;
    @SerializedName("total_amount")
    @Expose
    private Double totalAmount;
    @SerializedName("zip_code")
    @Expose
    private String zipCode;
    @SerializedName("slot_id")
    @Expose
    private Integer slotId;
    @SerializedName("previous_order_count")
    @Expose
    private Integer previousOrderCount;
    /**
     * A three-state flag: null, true or false. Its getter and setter are named getCheckedOut and
     * setCheckedOut, without the "is" prefix.
     */
    @SerializedName("is_checked_out")
    @Expose
    private Boolean isCheckedOut;
    @SerializedName("is_checked_in")
    @Expose
    private Boolean isCheckedIn;
    @SerializedName("reported_an_issue")
    @Expose
    private Boolean reportedAnIssue;
    @SerializedName("courier_required")
    @Expose
    private Boolean courierRequired;
    @SerializedName("courier_cost")
    @Expose
    private Integer courierCost;
    @SerializedName("email_id")
    @Expose
    private String emailId;
    @SerializedName("center_name")
    @Expose
    private String centerName;
    @SerializedName("has_begun_trip")
    @Expose
    private Boolean hasBegunTrip;
    @SerializedName("checked_out_string")
    @Expose
    private String checkedOutString;
    /**
     * Unlike orders, people, allPeople and personAmounts, this list has no initializer, so it
     * starts as null until Gson, the parcel or setReceipts assigns it.
     */
    @SerializedName("receipts")
    @Expose
    private List<Receipt> receipts;
    @SerializedName("stay_healthy_program")
    @Expose
    private Boolean stayHealthyProgram;
    @SerializedName("marked_stay_healthy")
    @Expose
    private Boolean markedStayHealthy;
    @SerializedName("order_ids_to_pay")
    @Expose
    private String orderIdsToPay;
    @SerializedName("can_add_test_at_home")
    @Expose
    private Boolean canAddTestAtHome;
    @SerializedName("apply_booking_fee")
    @Expose
    private Boolean applyBookingFee;
    @SerializedName("is_covid_slot")
    @Expose
    private Boolean isCovidSlot;
    /**
     * Two separate Patient lists come from the keys people and all_people. They are parcelled one
     * after the other, and the reader relies on that order.
     */
    @SerializedName("people")
    @Expose
    private List<Patient> people = new ArrayList<>();
    @SerializedName("all_people")
    @Expose
    private List<Patient> allPeople = new ArrayList<>();
    @SerializedName("booking_type")
    @Expose
    private String bookingType;
    @SerializedName("person_amounts")
    @Expose
    private List<ReceiptPerson> personAmounts = new ArrayList<>();
    @SerializedName("doctor_consultation_added")
    @Expose
    private Boolean doctorConsultationAdded;
    @SerializedName("show_doctor_consultation")
    @Expose
    private Boolean showDoctorConsultation;

    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("bonus_icon")
    @Expose
    private Integer bonusIcon;
    @SerializedName("bonus_value")
    @Expose
    private Integer bonusValue;
    @SerializedName("bonus_text")
    @Expose
    private String bonusText;
    @SerializedName("is_cancelled")
    @Expose
    private Boolean isCancelled;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("show_incoming_call_button")
    @Expose
    private Boolean showIncomingCallStatus;
    /**
     * Uses an underscore name, and its accessors follow it as getIs_vip and setIs_vip. It is the
     * last value written to and read from the parcel.
     */
    @SerializedName("is_vip")
    @Expose
    private Boolean is_vip;

    /**
     * Rebuilds an item by reading the parcel strictly in the sequence writeToParcel produced.
     * Adding, removing or reordering a field on one side without the other shifts every later read
     * and corrupts the values. Field initializers run first, then each assignment here replaces
     * them.
     */
    protected WorklistItem(Parcel in) {
        postalAddress = in.readString();
        areaName = in.readString();
        customerPhone = in.readString();
        directionsFromLandmark = in.readString();
        // Reads the element count, then builds each Order through Order.CREATOR. A count of -1,
        // which writeTypedList writes for a null list, gives null here.
        orders = in.createTypedArrayList(Order.CREATOR);
        appointmentDatetime = in.readString();
        orderIds = in.readString();
        customerName = in.readString();
        customerRandomId = in.readString();
        // Presence byte: 0 means the writer had null and no double follows, so nothing more is
        // read. Any other value means a double follows. For example, amountToCollect of 250.0 was
        // written as byte 1 then 250.0, and is read back as 250.0.
        if (in.readByte() == 0) {
            amountToCollect = null;
        } else {
            amountToCollect = in.readDouble();
        }
        if (in.readByte() == 0) {
            amountPaidOnline = null;
        } else {
            amountPaidOnline = in.readDouble();
        }
        if (in.readByte() == 0) {
            amountToPayOnline = null;
        } else {
            amountToPayOnline = in.readDouble();
        }
        if (in.readByte() == 0) {
            totalAmount = null;
        } else {
            totalAmount = in.readDouble();
        }
        zipCode = in.readString();
        // Integer fields use the same presence-byte scheme as the Doubles, with readInt for the
        // value.
        if (in.readByte() == 0) {
            slotId = null;
        } else {
            slotId = in.readInt();
        }
        if (in.readByte() == 0) {
            previousOrderCount = null;
        } else {
            previousOrderCount = in.readInt();
        }
        // Three-state Boolean decode: 0 gives null, 1 gives true, and any other byte gives false.
        // The writer uses 2 for false, so 2 == 1 evaluates to false. One byte is always consumed,
        // whatever the value.
        byte tmpIsCheckedOut = in.readByte();
        isCheckedOut = tmpIsCheckedOut == 0 ? null : tmpIsCheckedOut == 1;
        byte tmpIsCheckedIn = in.readByte();
        isCheckedIn = tmpIsCheckedIn == 0 ? null : tmpIsCheckedIn == 1;
        byte tmpReportedAnIssue = in.readByte();
        reportedAnIssue = tmpReportedAnIssue == 0 ? null : tmpReportedAnIssue == 1;
        byte tmpCourierRequired = in.readByte();
        courierRequired = tmpCourierRequired == 0 ? null : tmpCourierRequired == 1;
        if (in.readByte() == 0) {
            courierCost = null;
        } else {
            courierCost = in.readInt();
        }
        emailId = in.readString();
        centerName = in.readString();
        byte tmpHasBegunTrip = in.readByte();
        hasBegunTrip = tmpHasBegunTrip == 0 ? null : tmpHasBegunTrip == 1;
        checkedOutString = in.readString();
        // May come back null if receipts was null when written, since that field has no default.
        receipts = in.createTypedArrayList(Receipt.CREATOR);
        byte tmpStayHealthyProgram = in.readByte();
        stayHealthyProgram = tmpStayHealthyProgram == 0 ? null : tmpStayHealthyProgram == 1;
        byte tmpMarkedStayHealthy = in.readByte();
        markedStayHealthy = tmpMarkedStayHealthy == 0 ? null : tmpMarkedStayHealthy == 1;
        orderIdsToPay = in.readString();
        byte tmpCanAddTestAtHome = in.readByte();
        canAddTestAtHome = tmpCanAddTestAtHome == 0 ? null : tmpCanAddTestAtHome == 1;
        byte tmpApplyBookingFee = in.readByte();
        applyBookingFee = tmpApplyBookingFee == 0 ? null : tmpApplyBookingFee == 1;
        byte tmpIsCovidSlot = in.readByte();
        isCovidSlot = tmpIsCovidSlot == 0 ? null : tmpIsCovidSlot == 1;
        // people and allPeople are read back to back with the same creator. Swapping these two
        // lines would silently exchange the lists, because the parcel holds no names.
        people = in.createTypedArrayList(Patient.CREATOR);
        allPeople = in.createTypedArrayList(Patient.CREATOR);
        bookingType = in.readString();
        personAmounts = in.createTypedArrayList(ReceiptPerson.CREATOR);
        byte tmpDoctorConsultationAdded = in.readByte();
        doctorConsultationAdded = tmpDoctorConsultationAdded == 0 ? null : tmpDoctorConsultationAdded == 1;
        byte tmpShowDoctorConsultation = in.readByte();
        showDoctorConsultation = tmpShowDoctorConsultation == 0 ? null : tmpShowDoctorConsultation == 1;
        // latitude and longitude each carry their own presence byte, so one can be null while the
        // other holds a value.
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            bonusIcon = null;
        } else {
            bonusIcon = in.readInt();
        }
        if (in.readByte() == 0) {
            bonusValue = null;
        } else {
            bonusValue = in.readInt();
        }
        bonusText = in.readString();
        byte tmpIsCancelled = in.readByte();
        isCancelled = tmpIsCancelled == 0 ? null : tmpIsCancelled == 1;
        // status is a plain String, and readString returns null when a null string was written.
        status = in.readString();
        byte tmpShowIncomingCallStatus = in.readByte();
        showIncomingCallStatus = tmpShowIncomingCallStatus == 0 ? null : tmpShowIncomingCallStatus == 1;
        // The final read. It must stay paired with the final write in writeToParcel.
        byte tmpIs_vip = in.readByte();
        is_vip = tmpIs_vip == 0 ? null : tmpIs_vip == 1;
    }

    /**
     * Writes every field in the same fixed order the Parcel constructor reads them, mirroring each
     * encoding choice: a presence byte before nullable numbers, one tri-state byte for nullable
     * Booleans, and writeTypedList for the lists. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postalAddress);
        dest.writeString(areaName);
        dest.writeString(customerPhone);
        dest.writeString(directionsFromLandmark);
        // Writes the list size and then each Order through its own writeToParcel, or -1 alone if
        // orders is null.
        dest.writeTypedList(orders);
        dest.writeString(appointmentDatetime);
        dest.writeString(orderIds);
        dest.writeString(customerName);
        dest.writeString(customerRandomId);
        // Writes 0 alone for null, or 1 followed by the double, so the reader knows whether to
        // call readDouble.
        if (amountToCollect == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amountToCollect);
        }
        if (amountPaidOnline == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amountPaidOnline);
        }
        if (amountToPayOnline == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(amountToPayOnline);
        }
        if (totalAmount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(totalAmount);
        }
        dest.writeString(zipCode);
        if (slotId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(slotId);
        }
        if (previousOrderCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(previousOrderCount);
        }
        // Encodes null as 0, true as 1 and false as 2. For example, isCheckedOut = false writes 2,
        // which the reader maps back to false. Writing false as 0 would make it read back as null.
        dest.writeByte((byte) (isCheckedOut == null ? 0 : isCheckedOut ? 1 : 2));
        dest.writeByte((byte) (isCheckedIn == null ? 0 : isCheckedIn ? 1 : 2));
        dest.writeByte((byte) (reportedAnIssue == null ? 0 : reportedAnIssue ? 1 : 2));
        dest.writeByte((byte) (courierRequired == null ? 0 : courierRequired ? 1 : 2));
        if (courierCost == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(courierCost);
        }
        dest.writeString(emailId);
        dest.writeString(centerName);
        dest.writeByte((byte) (hasBegunTrip == null ? 0 : hasBegunTrip ? 1 : 2));
        dest.writeString(checkedOutString);
        // receipts can be null, because it has no initializer, and writeTypedList handles that by
        // writing -1.
        dest.writeTypedList(receipts);
        dest.writeByte((byte) (stayHealthyProgram == null ? 0 : stayHealthyProgram ? 1 : 2));
        dest.writeByte((byte) (markedStayHealthy == null ? 0 : markedStayHealthy ? 1 : 2));
        dest.writeString(orderIdsToPay);
        dest.writeByte((byte) (canAddTestAtHome == null ? 0 : canAddTestAtHome ? 1 : 2));
        dest.writeByte((byte) (applyBookingFee == null ? 0 : applyBookingFee ? 1 : 2));
        dest.writeByte((byte) (isCovidSlot == null ? 0 : isCovidSlot ? 1 : 2));
        // people is written before allPeople, matching the read order in the constructor.
        dest.writeTypedList(people);
        dest.writeTypedList(allPeople);
        dest.writeString(bookingType);
        dest.writeTypedList(personAmounts);
        dest.writeByte((byte) (doctorConsultationAdded == null ? 0 : doctorConsultationAdded ? 1 : 2));
        dest.writeByte((byte) (showDoctorConsultation == null ? 0 : showDoctorConsultation ? 1 : 2));
        // Coordinates use the presence-byte scheme, so a missing location stays null after a round
        // trip instead of becoming 0.0.
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitude);
        }
        if (bonusIcon == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bonusIcon);
        }
        if (bonusValue == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bonusValue);
        }
        dest.writeString(bonusText);
        dest.writeByte((byte) (isCancelled == null ? 0 : isCancelled ? 1 : 2));
        dest.writeString(status);
        dest.writeByte((byte) (showIncomingCallStatus == null ? 0 : showIncomingCallStatus ? 1 : 2));
        // Last byte of the record. New fields must be appended both here and in the constructor at
        // matching positions.
        dest.writeByte((byte) (is_vip == null ? 0 : is_vip ? 1 : 2));
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only thing this bitmask
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this public static field by the name CREATOR to rebuild
     * items, so its name and modifiers must stay as they are.
     */
    public static final Creator<WorklistItem> CREATOR = new Creator<WorklistItem>() {
        @Override
        public WorklistItem createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which consumes exactly the bytes
            // writeToParcel wrote for one item.
            return new WorklistItem(in);
        }

        // Returns an array of the given size with every slot null; the framework fills it when
        // unparcelling arrays of items.
        @Override
        public WorklistItem[] newArray(int size) {
            return new WorklistItem[size];
        }
    };

    public String getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getDirectionsFromLandmark() {
        return directionsFromLandmark;
    }

    public void setDirectionsFromLandmark(String directionsFromLandmark) {
        this.directionsFromLandmark = directionsFromLandmark;
    }

    /**
     * Returns the field itself, not a copy, so callers that add to or remove from the list change
     * this item's orders directly.
     */
    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Stores the given reference as is. A null argument makes orders null, which writeTypedList
     * then writes as -1.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public String getAppointmentDatetime() {
        return appointmentDatetime;
    }

    public void setAppointmentDatetime(String appointmentDatetime) {
        this.appointmentDatetime = appointmentDatetime;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerRandomId() {
        return customerRandomId;
    }

    public void setCustomerRandomId(String customerRandomId) {
        this.customerRandomId = customerRandomId;
    }

    public Double getAmountToCollect() {
        return amountToCollect;
    }

    public void setAmountToCollect(Double amountToCollect) {
        this.amountToCollect = amountToCollect;
    }

    public Double getAmountPaidOnline() {
        return amountPaidOnline;
    }

    public void setAmountPaidOnline(Double amountPaidOnline) {
        this.amountPaidOnline = amountPaidOnline;
    }

    public Double getAmountToPayOnline() {
        return amountToPayOnline;
    }

    public void setAmountToPayOnline(Double amountToPayOnline) {
        this.amountToPayOnline = amountToPayOnline;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Integer getSlotId() {
        return slotId;
    }

    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }

    public Integer getPreviousOrderCount() {
        return previousOrderCount;
    }

    public void setPreviousOrderCount(Integer previousOrderCount) {
        this.previousOrderCount = previousOrderCount;
    }

    /**
     * May return null as well as true or false. Using the result directly in a condition unboxes
     * it and throws NullPointerException when it is null.
     */
    public Boolean getCheckedOut() {
        return isCheckedOut;
    }

    public void setCheckedOut(Boolean checkedOut) {
        isCheckedOut = checkedOut;
    }

    public Boolean getCheckedIn() {
        return isCheckedIn;
    }

    public void setCheckedIn(Boolean checkedIn) {
        isCheckedIn = checkedIn;
    }

    public Boolean getReportedAnIssue() {
        return reportedAnIssue;
    }

    public void setReportedAnIssue(Boolean reportedAnIssue) {
        this.reportedAnIssue = reportedAnIssue;
    }

    public Boolean getCourierRequired() {
        return courierRequired;
    }

    public void setCourierRequired(Boolean courierRequired) {
        this.courierRequired = courierRequired;
    }

    public Integer getCourierCost() {
        return courierCost;
    }

    public void setCourierCost(Integer courierCost) {
        this.courierCost = courierCost;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public Boolean getHasBegunTrip() {
        return hasBegunTrip;
    }

    public void setHasBegunTrip(Boolean hasBegunTrip) {
        this.hasBegunTrip = hasBegunTrip;
    }

    public String getCheckedOutString() {
        return checkedOutString;
    }

    public void setCheckedOutString(String checkedOutString) {
        this.checkedOutString = checkedOutString;
    }

    /**
     * Can return null if no receipts were ever assigned, unlike the lists that start out empty.
     */
    public List<Receipt> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<Receipt> receipts) {
        this.receipts = receipts;
    }

    public Boolean getStayHealthyProgram() {
        return stayHealthyProgram;
    }

    public void setStayHealthyProgram(Boolean stayHealthyProgram) {
        this.stayHealthyProgram = stayHealthyProgram;
    }

    public Boolean getMarkedStayHealthy() {
        return markedStayHealthy;
    }

    public void setMarkedStayHealthy(Boolean markedStayHealthy) {
        this.markedStayHealthy = markedStayHealthy;
    }

    public String getOrderIdsToPay() {
        return orderIdsToPay;
    }

    public void setOrderIdsToPay(String orderIdsToPay) {
        this.orderIdsToPay = orderIdsToPay;
    }

    public Boolean getCanAddTestAtHome() {
        return canAddTestAtHome;
    }

    public void setCanAddTestAtHome(Boolean canAddTestAtHome) {
        this.canAddTestAtHome = canAddTestAtHome;
    }

    public Boolean getApplyBookingFee() {
        return applyBookingFee;
    }

    public void setApplyBookingFee(Boolean applyBookingFee) {
        this.applyBookingFee = applyBookingFee;
    }

    public Boolean getIsCovidSlot() {
        return isCovidSlot;
    }

    public void setIsCovidSlot(Boolean isCovidSlot) {
        this.isCovidSlot = isCovidSlot;
    }

    /**
     * Returns the live people list. Changes made through it are included the next time the item is
     * parcelled.
     */
    public List<Patient> getPeople() {
        return people;
    }

    public void setPeople(List<Patient> people) {
        this.people = people;
    }

    public List<Patient> getAllPeople() {
        return allPeople;
    }

    public void setAllPeople(List<Patient> allPeople) {
        this.allPeople = allPeople;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public List<ReceiptPerson> getPersonAmounts() {
        return personAmounts;
    }

    public void setPersonAmounts(List<ReceiptPerson> personAmounts) {
        this.personAmounts = personAmounts;
    }

    public Boolean getDoctorConsultationAdded() {
        return doctorConsultationAdded;
    }

    public void setDoctorConsultationAdded(Boolean doctorConsultationAdded) {
        this.doctorConsultationAdded = doctorConsultationAdded;
    }

    public Boolean getShowDoctorConsultation() {
        return showDoctorConsultation;
    }

    public void setShowDoctorConsultation(Boolean showDoctorConsultation) {
        this.showDoctorConsultation = showDoctorConsultation;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getBonusIcon() {
        return bonusIcon;
    }

    public void setBonusIcon(Integer bonusIcon) {
        this.bonusIcon = bonusIcon;
    }

    public Integer getBonusValue() {
        return bonusValue;
    }

    public void setBonusValue(Integer bonusValue) {
        this.bonusValue = bonusValue;
    }

    public String getBonusText() {
        return bonusText;
    }

    public void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }

    /**
     * The accessor pair is named getCancelled and setCancelled, while the field and JSON key use
     * is_cancelled. Null means the key was absent.
     */
    public Boolean getCancelled() {
        return isCancelled;
    }

    public void setCancelled(Boolean cancelled) {
        isCancelled = cancelled;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getShowIncomingCallStatus() {
        return showIncomingCallStatus;
    }

    public void setShowIncomingCallStatus(Boolean showIncomingCallStatus) {
        this.showIncomingCallStatus = showIncomingCallStatus;
    }

    /**
     * Returns the nullable is_vip flag as stored. Null means the JSON had no is_vip key or the
     * parcel held byte 0.
     */
    public Boolean getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(Boolean is_vip) {
        this.is_vip = is_vip;
    }


}
