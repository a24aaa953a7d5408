/*
 * Shows a QR code for collecting payment on one worklist slot and lets the user ask whether that
 * payment has gone through. onCreate reads the worklist item, builds one shared progress dialog
 * and calls loadQRCode. That method requests the code for the slot, turns the Base64 image into a
 * bitmap, shows the amount, keeps the transaction id and wires up the status area. Each tap on
 * that area sends the transaction id and slot id to the status check. The result alert closes the
 * screen only when the server reports success.
 */
package in.syvovo.doctorcphlebotomists.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.PaymentStatus;
import in.syvovo.doctorcphlebotomists.models.QRCodeDisplay;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PayTMQRCodeActivity extends Activity {

    ProgressDialog progressDialog;
    /**
     * Base64 text of the QR image, exactly as returned by the server.
     */
    String qrCodeImageData;
    WorklistItem worklistItem;
    /**
     * Sent with both the QR request and every status check.
     */
    Integer worklistSlotId;
    /**
     * Read by checkPaymentStatusAPI on each tap; it holds whatever the most recent QR response
     * gave.
     */
    String transactionId;


    final Context context =  this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_tmqrcode);

        Intent i = getIntent();
        if(null!=i) {
            worklistItem  = i.getParcelableExtra("worklistItem");
            worklistSlotId= worklistItem.getSlotId();
            // The dialog and the QR request are set up only when an intent is present.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Getting QR Code. Please wait...");
            loadQRCode();

        }
    }


    private void loadQRCode() {
        progressDialog.show();
        final ImageView displayQRCode = (ImageView) findViewById(R.id.qr_code_display);


        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.ReceiptService receiptService = restAdapter.create(SyvoVoApi.ReceiptService.class);

        receiptService.qrCodeGenerate(worklistSlotId,  new Callback<QRCodeDisplay>() {
            @Override
            public void success(QRCodeDisplay qrCodeDisplay, Response response) {
                // hide() rather than dismiss() keeps the dialog so it can be shown again for
                // status checks.
                progressDialog.hide();
                qrCodeImageData=qrCodeDisplay.getQr_code_img_data();
                transactionId=qrCodeDisplay.getTransactionId();
                byte[] decodedBytes = Base64.decode(qrCodeImageData, Base64.DEFAULT);
                // BitmapFactory returns null when the bytes are not a decodable image, and then
                // the image view is simply cleared.
                Bitmap qrCodeBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                displayQRCode.setImageBitmap(qrCodeBitmap);
                TextView displayamount = (TextView) findViewById(R.id.display_amount_to_pay);
                // The amount is shown as the server formatted it, with no rounding or formatting
                // here.
                String amttopay= "You are Paying: ₹ "+qrCodeDisplay.getPaymentAmount();
                displayamount.setText(amttopay);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.hide();
                showAlert("Error Happened. Please contact SyvoVo Office.", false);
            }
        });
        // This runs straight after the request is queued, not after it returns, so transactionId
        // stays null until success() above has run.
        checkPaymentTransactionStatus();
    }

    private void checkPaymentTransactionStatus() {
        // Only attaches the listener; no request is made until the area is tapped, and each tap
        // starts a new one.
        LinearLayout checkPaymentStatus = (LinearLayout) findViewById(R.id.checkPaymentStatus);
        checkPaymentStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPaymentStatusAPI();
            }
        });
    }

    private void checkPaymentStatusAPI() {
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(context);
        SyvoVoApi.ReceiptService receiptService = restAdapter.create(SyvoVoApi.ReceiptService.class);
        // The message is replaced because the same dialog last showed the QR loading text.
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Check Status. Please wait...");
        progressDialog.show();
        receiptService.checkPaymentStatus(transactionId,worklistSlotId,new Callback<PaymentStatus>() {
            @Override
            public void success(PaymentStatus paymentStatus, Response response) {
                // Only the exact string "false" means not paid; any other value, including
                // "False", takes the success branch.
                if (paymentStatus.getSuccess().equals("false")) {
                    Log.i("Success", "success");
                    progressDialog.dismiss();
                    showAlert("Payment is not yet completed. Please ask customer to complete the payment.", false);

                } else {
                    Log.i("Success", "success");
                    progressDialog.dismiss();
                    // Passing true makes the alert's OK button finish this screen.
                    showAlert("Transaction Successful and sent Receipt.", true);

                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                // The default text stays unless the error body is JSON with a "reason" field.
                String error_text = "An error occured while sending payment link";
                // Network errors come without a response
                if (error.getResponse() != null && error.getResponse().getBody() != null) {
                    String response_body = " " + new String(((TypedByteArray) error.getResponse()
                            .getBody()).getBytes());
                    try {
                        // JSONObject skips leading whitespace, so the space added to the body does
                        // not stop parsing.
                        JSONObject bodyJson = new JSONObject(response_body);
                        error_text = bodyJson.getString("reason");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error_text = "An error occured while sending payment link";
                    }
                }
                showAlert(error_text, false);
            }
        });
    }

    /**
     * is_success only decides whether OK closes the screen; in every other case the dialog just
     * closes.
     */
    private void showAlert(String text,final boolean is_success) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this)
                .setTitle("Transaction Status")
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (is_success) {
                            finish();
                        }
                    }
                });
        alertDialog.show();

    }
}
