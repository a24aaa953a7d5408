/*
 * Holds a payment QR-code response mapped from JSON by Gson: success flag and message as strings,
 * the QR image data, the payment amount and a transaction id. It also implements ContentItem and
 * Parcelable. All five fields are strings, so the parcel format is just five writeString calls,
 * read back in the same order.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QRCodeDisplay implements Parcelable, ContentItem {
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Named with the JSON key's own snake_case spelling, so its accessors are getQr_code_img_data
     * and setQr_code_img_data.
     */
    @SerializedName("qr_code_img_data")
    @Expose
    private String qr_code_img_data;
    @SerializedName("paymentAmount")
    @Expose
    private String paymentAmount;

    @SerializedName("transaction_id")
    @Expose
    private String transactionId;



    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getQr_code_img_data() {
        return qr_code_img_data;
    }

    public void setQr_code_img_data(String qr_code_img_data) {
        this.qr_code_img_data = qr_code_img_data;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Because every field is a string and nothing
     * checks which is which, swapping two reads would silently put, for example, the message into
     * success.
     */
    protected QRCodeDisplay(Parcel in) {
        success = in.readString();
        message = in.readString();
        qr_code_img_data = in.readString();
        paymentAmount = in.readString();
        transactionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeString(message);
        dest.writeString(qr_code_img_data);
        dest.writeString(paymentAmount);
        dest.writeString(transactionId);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QRCodeDisplay> CREATOR = new Creator<QRCodeDisplay>() {
        @Override
        public QRCodeDisplay createFromParcel(Parcel in) {
            return new QRCodeDisplay(in);
        }

        @Override
        public QRCodeDisplay[] newArray(int size) {
            return new QRCodeDisplay[size];
        }
    };
}
