/*
 * Describes one payslip: phlebotomist name, month as text and as a number, year, payslip name and
 * URL. Gson fills it from JSON, and it passes between components as a Parcelable. toString returns
 * the payslip name, so that is the text shown wherever the object is turned into a string.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayslipData implements Parcelable {

    @SerializedName("phlebotomist_name")
    @Expose
    private String phlebotomistName;
    @SerializedName("month")
    @Expose
    private String month;
    /**
     * Boxed so a missing year stays null, and the presence byte in the parcel keeps that null.
     */
    @SerializedName("year")
    @Expose
    private Integer year;
    @SerializedName("month_number")
    @Expose
    private Integer monthNumber;
    @SerializedName("payslip_name")
    @Expose
    private String payslipName;
    @SerializedName("payslip_url")
    @Expose
    private String payslipUrl;

    @Override
    public String toString() {
        return payslipName;
    }

    public String getPhlebotomistName() {
        return phlebotomistName;
    }

    public void setPhlebotomistName(String phlebotomistName) {
        this.phlebotomistName = phlebotomistName;
    }

    public String getMonth() {
        return month;
    }

    public Integer getMonthNumber() {
        return monthNumber;
    }

    public void setMonthNumber(Integer monthNumber) {
        this.monthNumber = monthNumber;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public String getPayslipName() {
        return payslipName;
    }

    public void setPayslipName(String payslipName) {
        this.payslipName = payslipName;
    }

    public String getPayslipUrl() {
        return payslipUrl;
    }

    public void setPayslipUrl(String payslipUrl) {
        this.payslipUrl = payslipUrl;
    }

    /**
     * Public, unlike the other models' Parcel constructors, so other code can build one straight
     * from a Parcel. Reads follow writeToParcel: name, month, flag and year, flag and month
     * number, payslip name, URL.
     */
    public PayslipData(Parcel in) {
        phlebotomistName = in.readString();
        month = in.readString();
        // Year and month number each follow their own presence flag, year first. Flag 1 is
        // followed by the int, flag 0 by nothing, and the field comes back null.
        if (in.readByte() == 0) {
            year = null;
        } else {
            year = in.readInt();
        }
        // Same flag rule as year, written as one expression. The flag byte is read before the int
        // because it was written first.
        monthNumber = in.readByte() == 0 ? null : Integer.valueOf(in.readInt());
        payslipName = in.readString();
        payslipUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phlebotomistName);
        dest.writeString(month);
        // Year's flag and value go before the month number's, the order the constructor reads
        // them.
        if (year == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(year);
        }
        if (monthNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(monthNumber);
        }
        dest.writeString(payslipName);
        dest.writeString(payslipUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds each item through the public Parcel constructor.
     */
    public static final Creator<PayslipData> CREATOR = new Creator<PayslipData>() {
        @Override
        public PayslipData createFromParcel(Parcel in) {
            return new PayslipData(in);
        }

        @Override
        public PayslipData[] newArray(int size) {
            return new PayslipData[size];
        }
    };
}
