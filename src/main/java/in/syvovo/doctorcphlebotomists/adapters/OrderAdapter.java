/*
 * Renders each Order of a worklist as a row inflated from patient_item, showing the patient, the
 * tests, the status, Aadhar markers and vacutainer colour dots, and attaches actions that depend
 * on the order's status. getView fills the row and rebuilds the shared vacutainers field from that
 * order's items, then calls addButtonClickListners, whose listeners copy that set; the set must
 * therefore be filled before the listeners are attached. Actions either start activities for a
 * result on the hosting OrderDetailsActivity or call the update-order service. The service
 * callback dismisses a progress dialog, passes the returned worklist item to the activity and
 * shows an alert whose OK can finish the activity. The context is cast to OrderDetailsActivity
 * throughout, so the adapter only works inside that activity.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.AddPpbsOrderActivity;
import in.syvovo.doctorcphlebotomists.activities.CancelOrderActivity;
import in.syvovo.doctorcphlebotomists.activities.ChangePersonActivity;
import in.syvovo.doctorcphlebotomists.activities.DoubleConfirmationActivity;
import in.syvovo.doctorcphlebotomists.activities.EditOrderItemActivity;
import in.syvovo.doctorcphlebotomists.activities.EditPatientActivity;
import in.syvovo.doctorcphlebotomists.activities.OrderDetailsActivity;
import in.syvovo.doctorcphlebotomists.activities.ReportingTimeActivity;
import in.syvovo.doctorcphlebotomists.activities.ScanBarcodeActivity;
import in.syvovo.doctorcphlebotomists.activities.ShowProfileItemActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.models.Order;
import in.syvovo.doctorcphlebotomists.models.OrderItem;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.Vacutainer;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;
import in.syvovo.doctorcphlebotomists.operations.ActivityRequestCodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * List adapter for the orders of one worklist entry; the worklist item is shared with every
 * launched activity and is changed in place when an order is reopened.
 */
public class OrderAdapter extends ArrayAdapter<Order> {
    private static final String TAG = OrderAdapter.class.getName();

    /**
     * Order status ids compared with Order.getStatusId(); only these four values get
     * status-specific text, colours and listeners, and any other id leaves the row with its layout
     * defaults.
     */
    public static final int APPOINTMENT_BOOKED_STATUS = 10;
    public static final int TEST_COMPLETE_STATUS = 11;
    public static final int CANCELLED_STATUS = 22;
    public static final int SAMPLE_COLLECTED_STATUS = 35;
    public static final String DOUBLE_CONFIRMATION = "double_confirmation";
    public static final String SCAN="scan";
    public static final String NAME_CONFIRMATION="name_confirmation";
    public static final String IMAGE_UPLOAD="image_upload";
    public static final String VIDEO_UPLOAD="video_upload";



    private List<Order> orders;
    private WorklistItem worklistItem;
    /**
     * Context given to the constructor; used for shared preferences and resources and cast to
     * OrderDetailsActivity in the update callback.
     */
    private Context CONTEXT;
    /**
     * Replaced with a new spinner dialog on every getView call.
     */
    ProgressDialog progressDialog;

    Dialog dialog ;
    /**
     * Rebuilt for each row in getView and copied into lists by the listener builders, so each
     * row's listeners keep the set of the row that created them even after the field is replaced
     * for the next row.
     */
    LinkedHashSet<Vacutainer> vacutainers;

    /**
     * The same list is handed to ArrayAdapter, so getItem and getOrders read one shared list; the
     * constructor makes no copy.
     */
    public OrderAdapter(Context context, int layout, List<Order> orders, WorklistItem worklistItem) {
        super(context, layout, orders);
        this.CONTEXT = context;
        this.worklistItem = worklistItem;
        this.orders = orders;

    }

    /**
     * Returns the list reference given to the constructor.
     */
    public List<Order> getOrders() {
        return orders;
    }
    /**
     * Checks the view itself first, then each ancestor in turn, and returns the first whose id
     * matches, or null once getParent returns null. For a button inside a row inside a list,
     * asking for the row's id returns the row after two steps.
     */
    public ViewParent findParentRecursively(View view, int id) {
        if(view.getId() == id) {
            return (ViewParent)view;
        } else {
            // getParent returns a ViewParent, which is cast to View so the next step can read its
            // id.
            View parent = (View)view.getParent();
            return parent == null ? null : findParentRecursively(parent, id);
        }
    }

    /**
     * A new row is inflated on every call and convertView is not reused, so each row starts from
     * the layout's default visibilities, which the status branches below rely on.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customView = inflater.inflate(R.layout.patient_item, null, false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // A null item returns the bare inflated layout with no data or listeners.
        Order order = getItem(position);

        if (order != null) {
            TextView twOrderId = (TextView) customView.findViewById(R.id.twOrderId);
            TextView twName = (TextView) customView.findViewById(R.id.twName);
            TextView twAge = (TextView) customView.findViewById(R.id.twAge);
            TextView twGender = (TextView) customView.findViewById(R.id.twGender);
            TextView twTests = (TextView) customView.findViewById(R.id.twTests);
            TextView tvLabName = customView.findViewById(R.id.tvLabName);
            TextView twStatusName = (TextView) customView.findViewById(R.id.twStatusName);
            TextView fbsPpbsLabel = customView.findViewById(R.id.twFbsPpbsLabel);
            TextView fbsPpbsInfo = customView.findViewById(R.id.twFbsPpbsInfo);

            LinearLayout fbsPpbsInfoLayout = customView.findViewById(R.id.llFbsPpbsInfo);
            LinearLayout vacutainersLayout = customView.findViewById(R.id.vacutainers_layout);
            LinearLayout orderActionBtnLayout = customView.findViewById(R.id.orderActionBtnLayout);
            Button btnCompleteOrder = (Button) customView.findViewById(R.id.btnCompleteOrder);

            LinearLayout aadharLayout = customView.findViewById(R.id.llAadharInfo);
            ImageView aadharAvailable = customView.findViewById(R.id.aadharAvailable);
            ImageView aadharNotAvailable = customView.findViewById(R.id.aadharNotAvailable);

            // The Aadhar block appears only for orders flagged as a home service of this kind;
            // inside it exactly one of the two icons is visible, chosen by whether Aadhar is on
            // file.
            if(order.getIsCovidSyvovoHomeService())
            {
                aadharLayout.setVisibility(View.VISIBLE);

                if(order.getAadharOnFile())
                {
                    aadharAvailable.setVisibility(View.VISIBLE);
                    aadharNotAvailable.setVisibility(View.GONE);

                }else{

                    aadharNotAvailable.setVisibility(View.VISIBLE);
                    aadharAvailable.setVisibility(View.GONE);

                }

            }else{
                aadharLayout.setVisibility(View.GONE);
            }



            // Views that might be absent from the layout are null-checked before use; the patient
            // object itself is used without a check.
            if (twOrderId != null) {
                twOrderId.setText(order.getOrderId());
            }
            if (twName != null) {
                twName.setText(order.getPatient().getName());
            }

            // Without a label the whole FBS/PPBS block is hidden, so info text set below is then
            // not visible.
            if(order.getFbsPpbsLabel() != null) {
                fbsPpbsLabel.setText(order.getFbsPpbsLabel());
            } else {
                fbsPpbsInfoLayout.setVisibility(View.GONE);
            }
            if(order.getFbsPpbsInfo() != null) {
                fbsPpbsInfo.setText(order.getFbsPpbsInfo());
            }

            // Reset for every row so that dots and listeners only reflect this order's items.
            vacutainers = new LinkedHashSet<>();
            if (twTests != null) {
                SpannableStringBuilder str;
                final List<OrderItem> orderItemList = order.getOrderItems();
                // Counts down once per item so that a separator is written after every item except
                // the last.
                int orderItemCnt = orderItemList.size();
                boolean isVacutainerAvailable ;

                // Stays true only while every item has a vacutainer list; one item with null
                // vacutainers makes the row show the no-vacutainer label even if other items have
                // some.
                isVacutainerAvailable = true;


                str = new SpannableStringBuilder();
                for(final OrderItem orderItem : orderItemList){

                    Log.d("values are ", orderItem.getOrderItemProductName());

                    Log.d("id id", String.valueOf(orderItem.getOrderItemId()));
                    if(orderItem.getVacutainers() != null)
                    {
                        // LinkedHashSet drops repeated vacutainers by their equality and keeps the
                        // order in which they were first seen, which is the order the dots are
                        // drawn in.
                        vacutainers.addAll(orderItem.getVacutainers());
                    }
                    else{
                        isVacutainerAvailable = false;
                    }
                    str.append(orderItem.getOrderItemProductName());
                    if (orderItem.getProfileItems().size() > 0) {
                        // Test names with profile items open the list of included tests when tapped
                        str.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Context c = widget.getContext();
                                Intent i = new Intent(c, ShowProfileItemActivity.class);
                                i.putExtra("test_name", orderItem.getOrderItemProductName());
                                i.putParcelableArrayListExtra("profile_items", (ArrayList)orderItem.getProfileItems());
                                // Assumes the tapped TextView lives inside OrderDetailsActivity;
                                // any other host context would throw ClassCastException here.
                                OrderDetailsActivity activity = (OrderDetailsActivity)c;
                                activity.startActivity(i);
                                activity.overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
                            }

                            @Override
                            public void updateDrawState(TextPaint paint) {
                                // Draws the name in the theme's link colour with an underline so
                                // that it reads as tappable.
                                paint.setColor(paint.linkColor);
                                paint.setUnderlineText(true);
                            }
                        }, str.length() - orderItem.getOrderItemProductName().length(), str.length(), 0);
                    }
                    // For three items the counter goes 3 to 2, then 1, then 0, so separators
                    // follow the first two items only and the text becomes "A, B, C".
                    if (--orderItemCnt != 0) {
                        str.append(", ");
                    }
                }
                // Without LinkMovementMethod the TextView would not pass touches to the
                // ClickableSpans and the profile links would do nothing.
                twTests.setMovementMethod(LinkMovementMethod.getInstance());
                twTests.setText(str, TextView.BufferType.SPANNABLE);
                // Booked rows show the action layout with a Done button; cancelled and
                // sample-collected rows hide only the button; completed rows hide the whole action
                // layout and colour the status green.
                if (order.getStatusId() == APPOINTMENT_BOOKED_STATUS)
                {
                    btnCompleteOrder.setText("Done");
                    orderActionBtnLayout.setVisibility(View.VISIBLE);
                    twStatusName.setText("Booked");
                }
                else if (order.getStatusId() == CANCELLED_STATUS)
                {

                    btnCompleteOrder.setVisibility(View.GONE);
                    twStatusName.setText("Cancelled");
                    twStatusName.setTextColor(getContext().getResources().getColor(R.color.btn_cancelled_red_text));
                }
                else if (order.getStatusId() == SAMPLE_COLLECTED_STATUS)
                {
                    twStatusName.setText("Sample Collected");
                    twStatusName.setTextColor(getContext().getResources().getColor(R.color.btn_completed_green_text));
                    btnCompleteOrder.setVisibility(View.GONE);
                }
                else if (order.getStatusId() == TEST_COMPLETE_STATUS)
                {
                    twStatusName.setText("Completed");
                    orderActionBtnLayout.setVisibility(View.GONE);
                    twStatusName.setTextColor(getContext().getResources().getColor(R.color.btn_completed_green_text));
                }
                // Whether to draw vacutainers comes from the client_settings preferences, falling
                // back to a boolean resource when the key was never stored.
                SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(CONTEXT.getString(R.string.client_settings), (Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE));
                Boolean check_for_vacutainers = sharedPreferences.getBoolean(CONTEXT.getResources().getString(R.string.show_vacutainer_key),CONTEXT.getResources().getBoolean(R.bool.show_vacutainer_default_value));

                if (check_for_vacutainers)
                {
                    vacutainersLayout.setVisibility(View.VISIBLE);
                    // The dots are drawn only when the set is non-empty and every item supplied a
                    // vacutainer list; otherwise the label switches to the no_vacutainer text.
                    if(vacutainers.size() == 0 || !isVacutainerAvailable)
                    {
                         TextView vLabel = (TextView) customView.findViewById(R.id.vacutainer_label);
                         vLabel.setText(R.string.no_vacutainer);

                    }
                    else
                    {
                        for (Vacutainer v : vacutainers) {
                            // One circle view is added per distinct vacutainer in the set.
                            View vac = new View(getContext());
                            vac.setBackgroundResource(R.drawable.vacutainer_circle);

                            // mutate() gives this view its own drawable state, so recolouring one
                            // circle does not recolour the other circles built from the same
                            // drawable resource.
                            LayerDrawable backgroundUnitView = (LayerDrawable) vac.getBackground().mutate();
                            GradientDrawable outerBall = (GradientDrawable) backgroundUnitView.findDrawableByLayerId(R.id.outer_ring);
                            GradientDrawable innerBall = (GradientDrawable) backgroundUnitView.findDrawableByLayerId(R.id.inner_circle);

                            // The colour is stored without a leading hash; Color.parseColor needs
                            // "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
                            // anything else.
                            outerBall.setColor(Color.parseColor("#" + v.getColor()));
                            innerBall.setColor(Color.parseColor("#" + v.getColor()));
                            // White circles get a 1-pixel black stroke so that they stay visible;
                            // the match is exact, so lowercase "ffffff" gets no stroke.
                            if (v.getColor().equals("FFFFFF")) {
                                outerBall.setStroke(1, customView.getResources().getColor(R.color.black));
                                innerBall.setStroke(1, customView.getResources().getColor(R.color.black));
                            }

                            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                            final float scale = displayMetrics.density;
                            // Converts dp to pixels with rounding: at density 2.0, 25 * 2.0 + 0.5
                            // = 50.5 becomes 50 px for the circle and 5 dp becomes 10 px for the
                            // left margin.
                            int pixels = (int) (25 * scale + 0.5f);
                            int margin = (int) (5 * scale + 0.5f);
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(pixels, pixels);
                            lparams.setMargins(margin, 0, 0, 0);
                            vac.setLayoutParams(lparams);
                            vacutainersLayout.addView(vac);
                        }
                    }
                }
                else
                {
                    vacutainersLayout.setVisibility(View.GONE);
                }

            }
            if (twAge != null && order.getPatient().getAge() != null) {
                twAge.setText(order.getPatient().getAge());
            }
            if (twGender != null) {
                // Shows only the first letter, so "Female" becomes "F"; a null or empty gender
                // shows "?".
                if (order.getPatient().getGender() != null && !order.getPatient().getGender().isEmpty())
                    twGender.setText(order.getPatient().getGender().substring(0, 1));
                else
                    twGender.setText("?");
            }

            if(tvLabName != null){
                Log.d(TAG, String.valueOf(order.getIsHealthCheck()));

                tvLabName.setText(order.getLabName());
                tvLabName.setTextColor(customView.getResources().getColor(R.color.gray_text_color));

            }

            // Must come after the vacutainer set above is filled, because the listeners copy that
            // set when they are created.
            addButtonClickListners(customView, order);

        }

        return customView;
    }

    /**
     * Attaches the listeners for one row according to the order's status; the listeners are
     * closures over this order and a copy of the current vacutainer set.
     */
    private void addButtonClickListners(View customView, final Order order) {
        Button btnCompleteOrder = (Button) customView.findViewById(R.id.btnCompleteOrder);
        Button btnActions = (Button) customView.findViewById(R.id.btnOrderActions);
        LinearLayout llPatientDetails = (LinearLayout) customView.findViewById(R.id.llPatientDetails);

        ResetButtons(customView);


        btnCompleteOrder.setTag(order.getOrderId());
        btnActions.setEnabled(true);
        llPatientDetails.setEnabled(true);
        // Copied now, because the vacutainers field is replaced when the next row is built.
        final ArrayList<Vacutainer> list_of_vacutainers = new ArrayList<>(vacutainers);

        if (order.getStatusId() == APPOINTMENT_BOOKED_STATUS) {
            btnActions.setClickable(true);
            btnActions.setOnClickListener(getEditOnClickListener(order));

            llPatientDetails.setClickable(true);
            llPatientDetails.setOnClickListener(getEditOnClickListener(order));
            btnCompleteOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Completing an order is allowed only once the worklist item is checked in;
                    // otherwise an alert explains that and nothing else happens.
                    if (worklistItem.getCheckedIn()) {


                        // Orders that need Aadhar or list any confirmation type go through
                        // DoubleConfirmationActivity together with the order, the worklist item
                        // and the vacutainer copy; any other order gets a plain yes/no
                        // confirmation dialog.
                        if(order.getAadharRequired() == Boolean.TRUE || !order.getConfirmationType().isEmpty())
                        {
                            Context c = v.getContext();
                            Intent i = new Intent(c, DoubleConfirmationActivity.class);
                            i.putExtra("order",order);
                            i.putExtra("worklist",worklistItem);
                            i.putStringArrayListExtra("confirmationTypes",order.getConfirmationType());
                            i.putParcelableArrayListExtra("list_of_vacutainers",list_of_vacutainers);
                             ((OrderDetailsActivity)c).startActivityForResult(i,105);

                        }

                        else
                        {
                            ShowOrderSampleCollectedConfirmation(order);
                        }

                    } else {
                        showAlert("Alert", "Please check in before completing the order.", false);
                    }
                }
            });
        } else if (order.getStatusId() == CANCELLED_STATUS) {
            btnCompleteOrder.setVisibility(View.GONE);
            btnActions.setClickable(true);
            btnActions.setOnClickListener(getReopenOrderOnClickListener(order));
            llPatientDetails.setClickable(true);
            llPatientDetails.setOnClickListener(getReopenOrderOnClickListener(order));
        } else if (order.getStatusId() == SAMPLE_COLLECTED_STATUS) {
            btnActions.setClickable(true);
            btnActions.setOnClickListener(getEditOnClickListener(order));
            llPatientDetails.setClickable(true);
            llPatientDetails.setOnClickListener(getEditOnClickListener(order));
            btnCompleteOrder.setVisibility(View.GONE);
        } else if (order.getStatusId() == TEST_COMPLETE_STATUS) {
            btnCompleteOrder.setVisibility(View.GONE);
            btnActions.setClickable(false);
            llPatientDetails.setClickable(false);
        }
    }

    /**
     * Makes the complete button clickable again before the status-specific listeners are set.
     */
    private void ResetButtons(View customView) {

        Button btnCompleteOrder = (Button) customView.findViewById(R.id.btnCompleteOrder);
        btnCompleteOrder.setClickable(true);
    }

    /**
     * Opens a bottom sheet with the order id and patient name; tapping reopen sends the order back
     * to booked status with refresh on, so the success alert's OK finishes the activity.
     */
    private View.OnClickListener getReopenOrderOnClickListener(final Order order) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context c = v.getContext();
                final BottomSheetDialog dialog = new BottomSheetDialog(c);
                dialog.setContentView(R.layout.reopen_order_picker);
                dialog.setCancelable(true);
                dialog.show();

                TextView tvOrderId = (TextView) dialog.findViewById(R.id.order_id1);
                tvOrderId.setText("Order ID : " + order.getOrderId());
                TextView twName = (TextView) dialog.findViewById(R.id.patient_name1);
                twName.setText(order.getPatient().getName());

                LinearLayout btnReopenOrder = (LinearLayout) dialog.findViewById(R.id.btnReopenOrder);
                btnReopenOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyvoVoApi.UpdateOrderService api = SyvoVoApi.getRestAdapter(getContext()).create(SyvoVoApi.UpdateOrderService.class);
                        Callback callback = getUpdateOrderCallback(true);
                        // The request runs asynchronously; the local changes below happen at once,
                        // whatever the server later answers.
                        api.updateOrder(order.getOrderId().toString(), APPOINTMENT_BOOKED_STATUS, "Reopening the Order", null, null,true, null, callback);
                        order.setStatusId(APPOINTMENT_BOOKED_STATUS);
                        // The order's amount is cut to an int before adding, so a worklist total
                        // of 500.0 plus an order amount of 249.75 gives 749.0.
                        double newAmountToCollect = worklistItem.getAmountToCollect() + order.getAmountToCollect().intValue();
                        worklistItem.setAmountToCollect(newAmountToCollect);
                        dialog.dismiss();
                    }
                });
            }
        };
    }

    /**
     * The vacutainer copy is taken when the listener is built, not when it is tapped. Each tap
     * builds a fresh bottom sheet with the edit options and shows it only after the optional
     * buttons have been shown or hidden.
     */
    private View.OnClickListener getEditOnClickListener(final Order order) {
        final ArrayList<Vacutainer> list_of_vacutainers = new ArrayList<>(vacutainers);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context c = v.getContext();
                final BottomSheetDialog dialog = new BottomSheetDialog(c);
                dialog.setContentView(R.layout.edit_order_picker);
                dialog.setCancelable(true);

                TextView tvOrderId = (TextView) dialog.findViewById(R.id.order_id1);
                tvOrderId.setText("Order ID : " + order.getOrderId());
                TextView twName = (TextView) dialog.findViewById(R.id.patient_name1);
                twName.setText(order.getPatient().getName());

                // Edit patient and change person both use EDIT_PATIENT_REQUEST_CODE, so their results
                // cannot be told apart by code.
                LinearLayout btnEditPatient = (LinearLayout) dialog.findViewById(R.id.btnEditPatient);
                btnEditPatient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each option closes the sheet first and then starts its activity on the
                        // host, so the result comes back to OrderDetailsActivity under the given
                        // request code.
                        dialog.dismiss();
                        Intent i = new Intent(c, EditPatientActivity.class);
                        i.putExtra("order_info", order);
                        i.putExtra("worklist", worklistItem);
                        ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.EDIT_PATIENT_REQUEST_CODE);
                    }
                });

                LinearLayout btnEditTest = (LinearLayout) dialog.findViewById(R.id.btnEditTest);
                btnEditTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent i = new Intent(c, EditOrderItemActivity.class);
                        i.putExtra("order_info", order);
                        i.putExtra("worklist", worklistItem);
                        ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.EDIT_TEST_REQUEST_CODE);
                    }
                });

                LinearLayout btnCancelOrder = (LinearLayout) dialog.findViewById(R.id.btnCancelOrder);
                btnCancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent i = new Intent(c, CancelOrderActivity.class);
                        // Last known coordinates are read from public fields of the host activity
                        // and passed on as Double extras, which may be null.
                        Double latitude = ((OrderDetailsActivity) c).lat;
                        Double longitude = ((OrderDetailsActivity) c).lng;
                        i.putExtra("order", order);
                        i.putExtra("worklist", worklistItem);
                        i.putExtra("latitude", latitude);
                        i.putExtra("longitude", longitude);
                        ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.CANCEL_ORDER);
                        ((OrderDetailsActivity) c).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                    }
                });

                LinearLayout btnChangePerson = (LinearLayout) dialog.findViewById(R.id.btnChangePerson);
                btnChangePerson.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Orders whose patient has no person id cannot change person; the alert
                        // appears while the sheet stays open.
                        if (order.getPatient().getPersonId() == null) {
                            showAlert("Not Allowed", "Cannot change person for this order. Please use 'Update Info'", false);
                        } else {
                            dialog.dismiss();
                            Intent i = new Intent(c, ChangePersonActivity.class);
                            i.putExtra("order_info", order);
                            i.putExtra("worklist", worklistItem);
                            ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.EDIT_PATIENT_REQUEST_CODE);
                            
                        }
                    }
                });

                LinearLayout btnReportingTime = (LinearLayout) dialog.findViewById(R.id.btnReportingTime);
                btnReportingTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent i = new Intent(c, ReportingTimeActivity.class);
                        i.putExtra("order_info", order);
                        i.putExtra("worklist", worklistItem);
                        ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.REPRTING_TIME_ACTIVITY);
                    }
                });

                // The Add PPBS option is shown and wired only when the order asks for it, and its
                // state also decides the layout of the change-number option below.
                boolean addPpbsAvailable = false;
                if (order.getShowAddPpbsButton()) {
                    LinearLayout ppbsBtnLayout = (LinearLayout) dialog.findViewById(R.id.llAddPpbsOrder);
                    ppbsBtnLayout.setVisibility(View.VISIBLE);
                    ppbsBtnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(c, AddPpbsOrderActivity.class);
                            i.putExtra("order", order);
                            i.putExtra("worklist_item", worklistItem);
                            ((OrderDetailsActivity) c).startActivityForResult(i, ActivityRequestCodes.ADD_PPBS_REQUEST_CODE);
                            // This option starts its activity before dismissing the sheet, unlike
                            // the other options.
                            dialog.dismiss();
                        }
                    });
                    addPpbsAvailable = true;
                }

                if (!addPpbsAvailable)
                    dialog.findViewById(R.id.llAddPpbsOrder).setVisibility(View.GONE);

                boolean changeROAvailable = false;
                LinearLayout changeHardcopyNo = (LinearLayout) dialog.findViewById(R.id.btnChangeRoNumber);
                // The change-number option appears only for sample-collected orders whose lab
                // name, lower-cased, contains a fixed substring.
                if (order.getStatusId() == SAMPLE_COLLECTED_STATUS) {
                    if (order.getLabName().toLowerCase().contains("thyrocare")){
                        if (!addPpbsAvailable) {
                            // Move the button into the grid cell left free by the hidden PPBS button
                            changeHardcopyNo.setLayoutParams(new GridLayout.LayoutParams(GridLayout.spec(1),
                                    GridLayout.spec(0)));
                            // The new grid params are read back so that margins and centring can
                            // be set: 20 dp on the left and 5 dp below, converted with the same
                            // rounding used for the vacutainer dots.
                            GridLayout.LayoutParams param = (GridLayout.LayoutParams) changeHardcopyNo.getLayoutParams();
                            final float scale = c.getResources().getDisplayMetrics().density;
                            int margin = (int) (20 * scale + 0.5f);
                            int row_margin = (int) (5 * scale + 0.5f);
                            param.setMargins(margin, 0, 0, row_margin);
                            param.setGravity(Gravity.CENTER);
                            changeHardcopyNo.setLayoutParams(param);
                        }
                        changeHardcopyNo.setVisibility(View.VISIBLE);
                        // The result returns under CHANGE_BAR_CODE along with the order's
                        // barcodes.
                        Log.e(TAG, String.valueOf(list_of_vacutainers));
                        changeHardcopyNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(c, ScanBarcodeActivity.class);
                                // The barcode list is cast to ArrayList so that it goes into the
                                // Intent as a Serializable extra.
                                i.putExtra("barcodes", (ArrayList)order.getBarcodes());
                                i.putExtra("order", order);
                                i.putExtra("vacutainers", list_of_vacutainers);
                                ((OrderDetailsActivity)c).startActivityForResult(i, ActivityRequestCodes.CHANGE_BAR_CODE);
                            }
                        });
                        changeROAvailable = true;
                    }
                }
                // Each optional option that was not set up is hidden, so unused grid cells do not
                // show stale buttons.
                if (!changeROAvailable)
                    dialog.findViewById(R.id.btnChangeRoNumber).setVisibility(View.GONE);
                // The two spacer views are only needed to balance a row holding an optional
                // option, so they are hidden when neither option is shown.
                if (!changeROAvailable && !addPpbsAvailable) {
                    dialog.findViewById(R.id.empty1).setVisibility(View.GONE);
                    dialog.findViewById(R.id.empty2).setVisibility(View.GONE);
                }
                dialog.show();
            }
        };
    }

    /**
     * Asks for a yes/no confirmation before marking the order as sample collected.
     */
    private void ShowOrderSampleCollectedConfirmation(final Order order) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        String patient_name = order.getPatient().getName();

        alertDialogBuilder.setTitle("Confirm");
        String msg = "Are you sure you want to mark the order for " + patient_name +
                " as sample collected?";
        alertDialogBuilder.setMessage(msg);

        // Positive listener passed to the builder; it is replaced after show() below.
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The dialog closes itself when a button is tapped, so answering no simply dismisses it.
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();
        // getWindow() is available here because create() has already built the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        // The real positive action is attached after show(), replacing the builder's placeholder
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation closes before the request; getUpdateOrderCallback then shows
                // its own progress dialog while the request runs.
                dialog.dismiss();
                SyvoVoApi.UpdateOrderService api = SyvoVoApi.getRestAdapter(getContext()).create(SyvoVoApi.UpdateOrderService.class);
                Callback callback = getUpdateOrderCallback(false);
                // refresh is false, so the result alert's OK leaves the activity open.
                api.updateOrder(order.getOrderId().toString(), SAMPLE_COLLECTED_STATUS, "Test completed by phlebotomist", null, null, false,null, callback);
                // The local status changes immediately, independent of the server's answer.
                order.setStatusId(SAMPLE_COLLECTED_STATUS);
            }
        });
    }

    /**
     * The progress dialog is shown as soon as this method is called, so it must be called just
     * before the request; the callback dismisses it on both success and failure.
     */
    private Callback getUpdateOrderCallback(final Boolean refresh) {
        final ProgressDialog dialog = ProgressDialog.show(getContext(),
                "Updating Order.",
                "Contacting Server. Please Wait");
        return new Callback() {
            @Override
            public void success(Object o, Response response) {
                 dialog.dismiss();
                // The service is expected to deliver an UpdateOrderResult; any other body type
                // would fail this cast.
                UpdateOrderResult updateOrderResult = (UpdateOrderResult) o;
                OrderDetailsActivity activity = (OrderDetailsActivity) getContext();
                // When the server reports success, the host activity receives the returned
                // worklist item before the alert appears; a reported failure only shows the
                // server's message. In both cases the refresh flag decides whether OK finishes the
                // activity.
                if (updateOrderResult.getSuccess()) {
                    ((OrderDetailsActivity)CONTEXT).updateSlot(updateOrderResult.getWorklistItem());
                    showAlert("Success", updateOrderResult.getMessage(), refresh);
                } else {
                    showAlert("Failed", updateOrderResult.getMessage(), refresh);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                // Network or server errors show a generic alert that never finishes the activity.
                showAlert(null, "Oops.\n:( Something went wrong on the server.", false);
            }
        };
    }
    /**
     * Hands RESULT_OK with an empty Intent back to whoever started OrderDetailsActivity, then
     * finishes it with a right-slide transition.
     */
    private void onSuccess() {
        Intent returnIntent = new Intent();
        ((OrderDetailsActivity) getContext()).setResult(Activity.RESULT_OK, returnIntent);
        ((OrderDetailsActivity) getContext()).finish();
        ((OrderDetailsActivity) getContext()).overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * A null or empty title falls back to "Alert"; tapping OK calls onSuccess only when refresh is
     * true, otherwise the alert just closes.
     */
    private void showAlert(String title, String message, final Boolean refresh) {
        if (title == null || title.isEmpty()) title = "Alert";
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (refresh) {
                            onSuccess();
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
