/*
 * Renders a list of schedule entries as either a full appointment row or a drop-off row, and wires
 * each row's taps to the next screen or to a call. Only WorklistItem entries get a built view, and
 * the choice between the two rows depends on whether the entry has orders or allows adding a test
 * at home. is_next_day, set by the four-argument constructor, switches rows between today's
 * behaviour (start-of-shift check, call confirmation, drop-off screen) and next-day behaviour
 * (check-before-call screen, hidden drop-off row). Screens are launched with
 * startActivityForResult on mContext, which must be an Activity. Calling a customer first fetches
 * the number from the API and then dials it.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.CheckBeforeCallActivity;
import in.syvovo.doctorcphlebotomists.activities.DropoffActivity;
import in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.ContentItem;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;
import in.syvovo.doctorcphlebotomists.operations.ActivityRequestCodes;
import in.syvovo.doctorcphlebotomists.operations.ResultCodes;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContentItemAdapter extends ArrayAdapter<ContentItem> {

    private final String TAG = ContentItemAdapter.class.getName();
    /**
     * Request code used when opening order details. The result comes back to the hosting
     * Activity's onActivityResult with this value.
     */
    int ORDER_DETAILS_REQUEST_CODE = 0;
    private Context mContext;
    /**
     * Set only by the four-argument constructor; true marks the next day's list.
     */
    private Boolean is_next_day;

    public ContentItemAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
    }

    public ContentItemAdapter(Context context, int resource, List<ContentItem> objects, Boolean is_next_day) {
        super(context, resource, objects);
        mContext = context;
        this.is_next_day = is_next_day;
    }

    /**
     * Selects what the Yes button in ShowConfirmation does: dial the customer or send them an SMS.
     */
    private enum ConfirmationType {
        SMS,
        CALL
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is an exact class match, so other ContentItem types and WorklistItem subclasses
        // skip both builders and the incoming convertView is returned as is.
        if (getItem(position).getClass() == WorklistItem.class) {
            WorklistItem worklistItem = (WorklistItem) getItem(position);
            // Entries with orders, or that allow adding a test at home, are shown as appointments;
            // all others are drop-off stops.
            if (worklistItem.getOrders().size() > 0 || worklistItem.getCanAddTestAtHome()) {
                convertView = getWorklistView(position, convertView, worklistItem);
            } else {
                convertView = getDropOffItemView(position, convertView, worklistItem);
            }
        }

        return convertView;
    }

    private View getDropOffItemView(final int position, View convertView, final WorklistItem worklistItem) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh layout is inflated each time, so visibility and listeners never carry over from
        // a recycled row.
        convertView = inflater.inflate(R.layout.dropoff_item, null);

        LinearLayout llWorklistItem = (LinearLayout) convertView.findViewById(R.id.llWorklistItem);
        TextView twDropOffTime = (TextView) convertView.findViewById(R.id.twDropOffTime);
        TextView twDropOffMeridiam = (TextView) convertView.findViewById(R.id.twDropOffMeridium);

        if (twDropOffTime != null) {
            // The datetime text is split on spaces: the first token is the time and the second the
            // meridiem, so "10:30 AM" gives "10:30" and "AM". At least two tokens are needed, or
            // reading index 1 throws.
            String[] appointmentDateTime = worklistItem.getAppointmentDatetime().split(" ");
            twDropOffTime.setText(appointmentDateTime[0]);
            twDropOffMeridiam.setText(appointmentDateTime[1]);
        }

        // Drop-off can only be acted on in today's list; in the next-day list the row content is
        // hidden.
        if (!is_next_day) {
            llWorklistItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) mContext;
                    Intent dropOffIntent = new Intent(getContext(), DropoffActivity.class);
                    dropOffIntent.putExtra("worklist", worklistItem);
                    // Started for a result so the hosting Activity receives
                    // DROPOFF_ACTIVITY_REQUEST_CODE when the drop-off screen finishes. The cast
                    // above requires mContext to be an Activity.
                    activity.startActivityForResult(dropOffIntent, ResultCodes.DROPOFF_ACTIVITY_REQUEST_CODE);
                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            });
        } else {
            llWorklistItem.setVisibility(View.GONE);
        }

        return convertView;

    }

    private View getWorklistView(int position, View convertView, WorklistItem worklistItem) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated fresh for the same reason as the drop-off row.
        convertView = inflater.inflate(R.layout.worklist_item, null);
        if (worklistItem != null) {
            // Most of these lookups are null-checked before use below, so a layout without one of
            // these views just skips that field.
            TextView twWorklistSlotTime = (TextView) convertView.findViewById(R.id.twWorklistSlotTime);
            TextView twWorklistMeridiam = (TextView) convertView.findViewById(R.id.twWorklistMeridiam);
            TextView twWorklistCustomerName = (TextView) convertView.findViewById(R.id.twWorklistCustomerName);
            TextView twAddress = (TextView) convertView.findViewById(R.id.twWorklistAddress);
            TextView tvBookingType = (TextView) convertView.findViewById(R.id.tvWorklistBookingType);
            TextView twArea = (TextView) convertView.findViewById(R.id.twWorklistArea);
            TextView twWorklistLandmark = (TextView) convertView.findViewById(R.id.twWorklistLandmark);
            LinearLayout twDirectionsAvailable = (LinearLayout) convertView.findViewById(R.id.twDirectionsAvailable);
            Button ibWorklistCallCustomer = (Button) convertView.findViewById(R.id.ibWorklistCallCustomer);
            LinearLayout llCustomerDetails = (LinearLayout) convertView.findViewById(R.id.llCustomerDetails);
            LinearLayout llPetrolBonus = (LinearLayout) convertView.findViewById(R.id.llPetrolBonus);
            ImageView tvWorklistBookingTypeIcon = (ImageView) convertView.findViewById(R.id.tvWorklistBookingTypeIcon);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);

            // Details open only for entries with orders; entries that only allow a home test get
            // no details tap.
            if (llCustomerDetails != null && worklistItem.getOrders().size() > 0) {
                llCustomerDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shift flag is read at tap time, not at bind time, so starting the
                        // shift takes effect without rebuilding the list. MODE_MULTI_PROCESS asks
                        // Android to reload the preferences file if another process changed it.
                        SharedPreferences tripDataPref = mContext.getSharedPreferences(mContext.getString(R.string.trip_data), Context.MODE_MULTI_PROCESS);
                        Boolean dayStarted = tripDataPref.getBoolean("day_started", false);
                        if (worklistItem.getClass() == WorklistItem.class) {
                            if (worklistItem.getOrders().size() > 0 || worklistItem.getCanAddTestAtHome()) {
                                // Next-day entries can be viewed before the shift starts. Today's
                                // entries need day_started to be true; otherwise an alert explains
                                // why nothing opens.
                                if (dayStarted || is_next_day) {
                                    Activity activity = (Activity) mContext;
                                    Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                                    orderDetailsIntent.putExtra("worklist", worklistItem);
                                    activity.startActivityForResult(orderDetailsIntent, ORDER_DETAILS_REQUEST_CODE);
                                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                } else {
                                    new AlertDialog.Builder(mContext)
                                            .setMessage("Please start the shift to see appointment details")
                                            .setTitle("Alert")
                                            .setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                                }
                            }
                        }
                    }
                });
            }

            tvStatus.setText(worklistItem.getStatus());
            Activity mActivityContext = (Activity) mContext;
            // Only these three exact status strings get the success colour. Any other status keeps
            // the layout's default, and no earlier colour can linger because the view is new.
            if (worklistItem.getStatus().equals("Confirmed for today") || worklistItem.getStatus().equals("Completed") || worklistItem.getStatus().equals("Confirmed for tomorrow"))
                tvStatus.setTextColor(mActivityContext.getResources().getColor(R.color.SuccessColor));

            if (twWorklistSlotTime != null) {
                String[] appointmentDateTime = worklistItem.getAppointmentDatetime().split(" ");
                twWorklistSlotTime.setText(appointmentDateTime[0]);
                twWorklistMeridiam.setText(appointmentDateTime[1]);
            }

            if (twWorklistCustomerName != null) {
                // The name is built as spannable text so a star image can follow it for VIP
                // customers. A null name leaves just the trailing space.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                if (worklistItem.getCustomerName() != null)
                    ssb.append(worklistItem.getCustomerName());
                ssb.append(" ");
                if (worklistItem.getIs_vip()) {
                    // append with a span argument exists only from API 21. Older versions append a
                    // plain space and set the span on that last character instead, so both paths
                    // end with the star drawn over one space.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Drawable vipDrawable = mContext.getResources().getDrawable(R.drawable.ic_star_yellow_24dp);
                        // The star is sized to 1.1 times the line height, so 40 px lines give a 44
                        // px square.
                        int size = (int) (twWorklistCustomerName.getLineHeight() * 1.1);
                        vipDrawable.setBounds(0, 0, size, size);

                        ImageSpan span = new ImageSpan(vipDrawable);
                        ssb.append(" ", span, 0);
                    } else {
                        int size = (int) (twWorklistCustomerName.getLineHeight() * 1.1);
                        Drawable vipDrawable = mContext.getResources().getDrawable(R.drawable.ic_star_yellow_24dp);
                        vipDrawable.setBounds(0, 0, size, size);
                        ssb.append(" ");
                        ssb.setSpan(new ImageSpan(vipDrawable), ssb.length() - 1, ssb.length(), 0);
                    }
                }
                twWorklistCustomerName.setText(ssb);
            }

            if (twAddress != null) {
                // Newlines become spaces so a multi-line postal address reads as a single line.
                twAddress.setText(worklistItem.getPostalAddress().replace('\n', ' '));
            }

            if (tvBookingType != null) {
                tvBookingType.setText(worklistItem.getBookingType());
            }

            if (twArea != null) {
                twArea.setText(worklistItem.getAreaName());
            }

            // The landmark is shown only for non-null, non-empty text that is not the literal
            // "None".
            if (twWorklistLandmark != null && worklistItem.getDirectionsFromLandmark() != null && !worklistItem.getDirectionsFromLandmark().isEmpty() && !worklistItem.getDirectionsFromLandmark().equals("None")) {
                twWorklistLandmark.setVisibility(View.VISIBLE);
                twWorklistLandmark.setText("Landmark: " + worklistItem.getDirectionsFromLandmark());
            }

            // The directions hint appears only when both coordinates are present; if either is
            // null, it keeps the visibility set in the layout.
            if (twDirectionsAvailable != null && worklistItem.getLatitude() != null && worklistItem.getLongitude() != null) {
                twDirectionsAvailable.setVisibility(View.VISIBLE);
            }

            // The call button is wired only for non-cancelled entries that have orders; otherwise
            // tapping it does nothing.
            if (ibWorklistCallCustomer != null && worklistItem.getOrders().size() > 0 && !worklistItem.getCancelled()) {
                ibWorklistCallCustomer.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Next-day calls go through CheckBeforeCallActivity, whose result
                                // returns with the AFTER_ORDER_CANCEL_ACTIVITY request code.
                                // Today's calls ask for confirmation and then dial directly.
                                if (is_next_day) {
                                    Activity activity = (Activity) mContext;
                                    Intent checkBeforeCallIntent = new Intent(getContext(), CheckBeforeCallActivity.class);
                                    checkBeforeCallIntent.putExtra("worklist", worklistItem);
                                    activity.startActivityForResult(checkBeforeCallIntent, ActivityRequestCodes.AFTER_ORDER_CANCEL_ACTIVITY);
                                    activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                } else {
                                    ShowConfirmation(position, worklistItem, "Call Customer",
                                            "Are you sure you want to call the customer?", ConfirmationType.CALL);
                                }
                            }
                        }
                );
            }
            // The bonus panel appears only for non-null, non-empty bonus text.
            if (llPetrolBonus != null && worklistItem.getBonusText() != null && !worklistItem.getBonusText().equals("")) {
                TextView tvBonus = (TextView) llPetrolBonus.findViewById(R.id.bonusText);
                tvBonus.setText(String.format("%s", worklistItem.getBonusText()));

                llPetrolBonus.setVisibility(View.VISIBLE);

            }

        }
        return convertView;
    }

    /**
     * Shows a two-button dialog whose Yes action depends on confirmationType. Yes sits in the
     * negative-button slot and No in the positive slot, so their on-screen sides follow that
     * placement.
     */
    private void ShowConfirmation(int position, final WorklistItem worklistItem, String title, String message, final ConfirmationType confirmationType) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
        ad.setTitle(title);
        ad.setMessage(message);

        if (confirmationType.equals(ConfirmationType.CALL)) {
            ad.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The spinner ignores outside touches while the number is fetched, and it is
                    // dismissed in both callbacks.
                    final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("Please wait...");
                    mProgressDialog.show();
                    SyvoVoApi.CustomerService customerService = SyvoVoApi.getRestAdapter(getContext()).create(SyvoVoApi.CustomerService.class);
                    // The phone number is fetched from the API by slot id instead of being read
                    // from the item.
                    customerService.getCustomerNumber(worklistItem.getSlotId(), new Callback<String>() {
                        @Override
                        public void success(String phoneNumber, Response response) {
                            mProgressDialog.dismiss();
                            // ACTION_CALL places the call at once without the dialer's
                            // confirmation and needs the CALL_PHONE permission. NEW_TASK lets it
                            // start from a context that is not an Activity.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumber));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(callIntent);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mProgressDialog.dismiss();
                            // On failure nothing is dialled; the dialog only tells the user to
                            // retry.
                            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                            ad.setTitle("Failure");
                            ad.setMessage("Failed to get Customer Number. Please try again");
                            ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            });
                            ad.create().show();
                        }
                    });

                }
            });
        } else if (confirmationType.equals(ConfirmationType.SMS)) {
            // The SMS path shows no progress dialog, and its result appears only as a success or
            // failure dialog. The customer is identified by getCustomerRandomId.
            ad.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SyvoVoApi.CustomerService customerService = SyvoVoApi.getRestAdapter(getContext()).create(SyvoVoApi.CustomerService.class);
                    customerService.sendSMS(worklistItem.getCustomerRandomId(), new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                            ad.setTitle("Success");
                            ad.setMessage("SMS sent successfully");
                            ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            });
                            ad.create().show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                            ad.setTitle("Failure");
                            ad.setMessage("SMS sending failed. Please try again");
                            ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            });
                            ad.create().show();
                        }
                    });
                }
            });
        }

        // No only closes the dialog, and no request is made.
        ad.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        ad.create().show();
    }
}
