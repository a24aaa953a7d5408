package in.syvovo.doctorcphlebotomists.models;

import java.util.Date;

/**
 * Order details carried as JSON in the tag of a queued video upload. The date is kept as epoch
 * milliseconds, because Gson's text form of a Date differs between runtimes and locales.
 */
public class UploadProgressOrderDetails {

    private String orderId;
    private String barcode;
    private String patientName;
    private String patientAge;
    private String patientGender;
    private String customerName;
    private String videoPath;
    private long date;

    public UploadProgressOrderDetails(String orderId, String barcode, String patientName, String patientAge,
                                      String patientGender, String customerName, String videoPath, Date date) {
        this.orderId = orderId;
        this.barcode = barcode;
        this.patientName = patientName;
        this.patientAge = patientAge;
        this.patientGender = patientGender;
        this.customerName = customerName;
        this.videoPath = videoPath;
        this.date = date.getTime();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientAge() {
        return patientAge;
    }

    /**
     * The first letter of the gender, e.g. "M" for "Male"; "" when there is none.
     */
    public String getShortHandGender() {
        return patientGender == null || patientGender.isEmpty() ? "" : patientGender.substring(0, 1);
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Date getDate() {
        return new Date(date);
    }
}
