/*
 * Builds the Retrofit 1 RestAdapter that the app's network calls go through, and declares the
 * endpoint interfaces that such an adapter turns into clients. getRestAdapter chains the pieces in
 * order: a request interceptor that adds device and version headers read from default
 * SharedPreferences, an OkHttp client with 60-second timeouts wrapped in
 * ConnectivityAwareUrlClient, and a Gson converter with a fixed date pattern. Every interface path
 * starts with VERSION_NO, so all requests share one versioned prefix after the base URL taken from
 * resources. Methods whose last parameter is a Callback run asynchronously; the two without one
 * block the calling thread and return the parsed body.
 */
package in.syvovo.doctorcphlebotomists.api.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.Trip;
import in.syvovo.doctorcphlebotomists.models.AddEventResult;
import in.syvovo.doctorcphlebotomists.models.AddLocationResult;
import in.syvovo.doctorcphlebotomists.models.AddOrderResult;
import in.syvovo.doctorcphlebotomists.models.AddableDeal;
import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.ClientConstant;
import in.syvovo.doctorcphlebotomists.models.CollectionAmount;
import in.syvovo.doctorcphlebotomists.models.CollectionAmountItem;
import in.syvovo.doctorcphlebotomists.models.DailyCollectionAmountItem;
import in.syvovo.doctorcphlebotomists.models.FineDetailItem;
import in.syvovo.doctorcphlebotomists.models.GenericResult;
import in.syvovo.doctorcphlebotomists.models.Location;
import in.syvovo.doctorcphlebotomists.models.NewOrder;
import in.syvovo.doctorcphlebotomists.models.PaymentStatus;
import in.syvovo.doctorcphlebotomists.models.PayslipData;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDetails;
import in.syvovo.doctorcphlebotomists.models.PhlebotomistDropoff;
import in.syvovo.doctorcphlebotomists.models.ProductSearchResult;
import in.syvovo.doctorcphlebotomists.models.QRCodeDisplay;
import in.syvovo.doctorcphlebotomists.models.Questionnaire;
import in.syvovo.doctorcphlebotomists.models.RejectedDepositData;
import in.syvovo.doctorcphlebotomists.models.Slot;
import in.syvovo.doctorcphlebotomists.models.UpdateOrder;
import in.syvovo.doctorcphlebotomists.models.UpdateOrderResult;
import in.syvovo.doctorcphlebotomists.models.UpdatePatientResult;
import in.syvovo.doctorcphlebotomists.models.VampireType;
import in.syvovo.doctorcphlebotomists.models.Worklist;
import in.syvovo.doctorcphlebotomists.models.WorklistItem;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class SyvoVoApi {
    private static final String TAG = "SyvoVoApi";
    /**
     * Joined at compile time into every path below, so "/worklist/" becomes
     * "/android/vampire/v21/worklist/" after the base URL. It must stay a compile-time constant
     * because annotation values are built from it.
     */
    public static final String VERSION_NO = "/android/vampire/v21";

    /**
     * Builds a new adapter on each call and caches nothing, so a caller that wants one shared
     * adapter has to keep the result itself.
     */
    public static RestAdapter getRestAdapter(final Context context) {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Preferences are read inside intercept, once per request, so a device id or
                // version number saved after the adapter was built is still sent.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                String deviceId = pref.getString("DEVICE_ID", null);
                request.addHeader("device-id", deviceId);
                // SDK_INT is the API level of the running device, sent as its decimal text, e.g.
                // 28 becomes "28".
                request.addHeader("app-sdk-version", String.valueOf(Build.VERSION.SDK_INT));
                // The version code is whatever string was last saved under APP_VERSION_NUMBER; it
                // is not read from the installed package here.
                request.addHeader("app-version-code", pref.getString("APP_VERSION_NUMBER", null));
            }
        };
        // Applies only to java.util.Date values in JSON bodies and responses, e.g. 9:05 pm is
        // written as 21:05:00. The pattern has no zone, so the device's default time zone is used.
        // Form fields and query values do not pass through this converter.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        OkHttpClient okHttpClient = new OkHttpClient();
        // Connect and read are each limited to 60 seconds; going past either limit fails the call,
        // which then reaches the callback's failure path or is thrown by a synchronous method.
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        // The OkHttp client is wrapped, with a connectivity manager built from the same context,
        // before it is handed to OkClient below, so requests go through the wrapper rather than
        // the bare client.
        ConnectivityAwareUrlClient connectivityAwareClient =
                new ConnectivityAwareUrlClient(okHttpClient, new NetworkConnectivityManager(context));

        // The endpoint comes from the base_url string resource, and each interface path, which
        // begins with a slash, is appended to it.
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.base_url))
                .setClient(new OkClient(connectivityAwareClient))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    // Because the level is FULL, Retrofit still builds log text for every request
                    // and response, bodies included, and passes it here, where nothing is done
                    // with it.
                    @Override
                    public void log(String message) {
                        // Log output is discarded.
                    }
                })
                .build();
    }


    /**
     * The same path is exposed twice. The callback form runs off the calling thread.
     * getVampireTypeSync blocks, throws RetrofitError on failure, and must not be called on the
     * Android main thread.
     */
    public interface AuthService {
        @GET(VERSION_NO + "/vampire-type/")
        void getVampireType(Callback<VampireType> cb);

        @GET(VERSION_NO + "/vampire-type/")
        VampireType getVampireTypeSync();
    }

    /**
     * getConstants expects a JSON array of ClientConstant items. sendSlackNotification posts its
     * text as a form field and accepts any JSON reply, which Gson parses into maps, lists or
     * primitives.
     */
    public interface SettingService {
        @GET(VERSION_NO + "/get-constants/")
        void getConstants(Callback<List<ClientConstant>> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/send-slack-notification/")
        void sendSlackNotification(@Field("slack_message") String slack_message, Callback<Object> cb);
    }

    /**
     * One path serves both verbs: GET fetches the questionnaire, and POST sends the answers string
     * together with a photo file as multipart parts named answers and phlebotomist_picture.
     */
    public interface QuestionnaireService {
        @GET(VERSION_NO + "/healthiness-questionnaire/")
        void getQuestions(Callback<Questionnaire> cb);

        @Multipart
        @POST(VERSION_NO + "/healthiness-questionnaire/")
        void storeAnswers(@Part("answers") String answers, @Part("phlebotomist_picture") TypedFile typedFile, Callback<Object> cb);
    }

    /**
     * getWorklist and getNextDayWorklist call the same path; only the second adds next_day, sent
     * as the text true or false.
     */
    public interface WorklistService {
        @GET(VERSION_NO + "/worklist/")
        void getWorklist(@Query("phone") String phoneNumber, Callback<Worklist> cb);

        @GET(VERSION_NO + "/worklist/")
        void getNextDayWorklist(@Query("phone") String phoneNumber, @Query("next_day") boolean isNextDay,
                                Callback<Worklist> cb);

        @GET(VERSION_NO + "/worklist-item/")
        void getWorklistItem(@Query("slot_id") int slotId, Callback<WorklistItem> cb);

    }

    public interface DeviceRegistrationService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/device-registration/")
        void registerDeviceForPushNotifications(
                @Field("device_registration_id") String deviceRegistrationId, Callback<Object> cb);
    }

    /**
     * updateOrder sends every argument, the vacutainer file included, in one multipart request.
     * updateOrderItems instead sends the whole UpdateOrder as a JSON body through the Gson
     * converter.
     */
    public interface UpdateOrderService {
        @Multipart
        @POST(VERSION_NO + "/update-order/")
        void updateOrder(@Part("object_id") String orderId,
                         @Part("new_status_id") int statusId,
                         @Part("interaction_log_text") String interactionLogText,
                         @Part("ro_number") String ro_number,
                         @Part("vac_barcode_mapping") String vac_barcode_mapping,
                         @Part("reopen_order") Boolean reopenOrder, @Part("vacutainer_file") TypedFile typedFile,
                         Callback<UpdateOrderResult> cb
        );


        @POST(VERSION_NO + "/update-order-items/")
        void updateOrderItems(@Body UpdateOrder updateOrder, Callback<UpdateOrderResult> cb);

        @Multipart
        @POST(VERSION_NO + "/vacutainer-photo/")
        void updateVacutainerPhoto(@Part("vacutainer_image") TypedFile vacutainerImage, @Part("public_id") String publicId,
                                   Callback<Object> cb);

        /**
         * This method has no callback, so it blocks until the upload finishes and returns the
         * parsed reply. It must run off the main thread, and a failure is thrown as RetrofitError.
         */
        @Multipart
        @POST(VERSION_NO + "/barcode-video-upload/")
        Object uploadVideo(@Part("barcode") String barcode, @Part("orderId") String orderId, @Part("video_file") TypedFile file);
    }

    /**
     * Both methods post nearly the same patient form. updatePatient also sends customer_email, and
     * the two go to different paths, update-order-patient and change-order-person.
     */
    public interface UpdatePatientService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/update-order-patient/")
        void updatePatient(
                @Field("order_public_id") String publicId,
                @Field("patient_name") String patientName,
                @Field("patient_phone") String patientPhone,
                @Field("patient_age") String patientAge,
                @Field("customer_email") String customerEmail,
                @Field("patient_gender") String patientGender,
                @Field("person_id") Integer personId,
                Callback<UpdatePatientResult> cb
        );

        @FormUrlEncoded
        @POST(VERSION_NO + "/change-order-person/")
        void changePerson(
                @Field("order_public_id") String publicId,
                @Field("patient_name") String patientName,
                @Field("patient_phone") String patientPhone,
                @Field("patient_age") String patientAge,
                @Field("patient_gender") String patientGender,
                @Field("person_id") Integer personId,
                Callback<UpdatePatientResult> cb
        );
    }

    public interface AddLocationService {
        /**
         * Gson serializes the whole list into one JSON array body, so a batch of locations is sent
         * in a single request.
         */
        @POST(VERSION_NO + "/add-location/")
        void postBulkLocation(@Body List<Location> locations, Callback<AddLocationResult> cb);
    }

    public interface EventService {
        /**
         * Analytics events are batched the same way, with one JSON array per request.
         */
        @POST(VERSION_NO + "/add-event/")
        void postBulkEvent(@Body List<AnalyticsEvent> analyticsEvents, Callback<AddEventResult> cb);
    }

    /**
     * Each trip step posts the position and the slot id as form fields, with doubles written as
     * their decimal text, e.g. 12.9716 becomes "12.9716". checkOutEvent expects the reply to parse
     * as a JSON string, while the other two accept any JSON.
     */
    public interface SynchronusEventService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/begin-trip/")
        void beginTripEvent(@Field("latitude") double latitude, @Field("longitude") double longitude,
                            @Field("slot_id") int slotId, Callback<Object> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/check-in/")
        void checkInEvent(@Field("latitude") double latitude, @Field("longitude") double longitude,
                          @Field("slot_id") int slotId, Callback<Object> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/check-out/")
        void checkOutEvent(@Field("latitude") double latitude, @Field("longitude") double longitude,
                           @Field("slot_id") int slotId, Callback<String> cb);
    }

    public interface ReportAnIssueService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/report-an-issue/")
        void reportAnIssue(@Field("issue") String issue,
                           @Field("issue_description") String issueDescription,
                           @Field("slot_id") int slotGroupPrivateId,
                           Callback<Object> cb
        );
    }

    /**
     * trip_start_time is a form field, so it is written with Timestamp's own text form, yyyy-mm-dd
     * hh:mm:ss.fffffffff, and not with the Gson date pattern set in getRestAdapter. syncShift
     * expects a bare JSON true or false.
     */
    public interface ShiftService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/start-shift/")
        void startShift(@Field("trip_start_time") Timestamp tripStartTime, Callback<Trip> cb);

        @GET(VERSION_NO + "/sync-shift/")
        void syncShift(Callback<Boolean> cb);
    }

    /**
     * Each lookup has an Integer overload that sends slot_id and a String overload that sends
     * order_id to the same path. A literal null first argument matches both overloads and will not
     * compile, so it must be cast to choose one.
     */
    public interface AddToOrderService {

        @GET(VERSION_NO + "/get-addable-deals/")
        void getDeals(@Query("slot_id") Integer slotId, Callback<List<AddableDeal>> cb);

        @GET(VERSION_NO + "/get-addable-deals/")
        void getDeals(@Query("order_id") String orderPublicId, Callback<List<AddableDeal>> cb);

        @GET(VERSION_NO + "/get-addable-health-checks/")
        void getHealthCheck(@Query("slot_id") Integer slotId,
                            @Query("term") String searchTerm, Callback<ProductSearchResult> cb);

        @GET(VERSION_NO + "/get-addable-health-checks/")
        void getHealthCheck(@Query("order_id") String orderPublicId,
                            @Query("term") String searchTerm, Callback<ProductSearchResult> cb);

        @GET(VERSION_NO + "/get-addable-products/")
        void getProducts(@Query("slot_id") Integer slotId,
                         @Query("term") String searchTerm, Callback<ProductSearchResult> cb);

        @GET(VERSION_NO + "/get-addable-products/")
        void getProducts(@Query("order_id") String orderPublicId,
                         @Query("term") String searchTerm, Callback<ProductSearchResult> cb);

        /**
         * The NewOrder is sent as a JSON body, and the reply is parsed into AddOrderResult.
         */
        @POST(VERSION_NO + "/add-order-to-slot/")
        void addOrderToSlot(@Body NewOrder newOrder, Callback<AddOrderResult> cb);
    }

    /**
     * qrCodeGenerate and checkPaymentStatus take the slot id as a boxed Integer, which may be
     * null. The form posts take a primitive int, which cannot be null.
     */
    public interface ReceiptService {
        @GET(VERSION_NO + "/qr-code-generate/")
        void qrCodeGenerate(@Query("slot_id") Integer slot_id, Callback<QRCodeDisplay> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/payment-link/")
        void sendPaymentLink(@Field("slot_id") int slotPrivateID, Callback<Object> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/payment-receipt/")
        void sendEmail(@Field("slot_id") int slotPrivateID, Callback<Object> cb);

        @GET(VERSION_NO + "/check-payment-status/")
        void checkPaymentStatus(@Query("transaction_id") String transactionId, @Query("slot_id") Integer slot_id,
                                Callback<PaymentStatus> cb);

        /**
         * The report-type update replies with a WorklistItem rather than a plain status object.
         */
        @FormUrlEncoded
        @POST(VERSION_NO + "/update-report-type/")
        void updateReportType(@Field("slot_id") int slotPrivateID, @Field("require_courier") boolean requireCourier, Callback<WorklistItem> cb);
    }

    /**
     * getCollectionAmountsPerDate passes date through as caller-formatted text, with no conversion
     * here. getPetrolFuelCost expects a JSON array of arrays, each inner array parsed into
     * CollectionAmountItem objects.
     */
    public interface CollectionAmountService {
        @GET(VERSION_NO + "/get-collection-amounts/")
        void getCollectionAmounts(Callback<CollectionAmount> cb);

        @GET(VERSION_NO + "/get-collection-amounts-per-date/")
        void getCollectionAmountsPerDate(@Query("date") String date,
                                         Callback<List<DailyCollectionAmountItem>> cb);

        @GET(VERSION_NO + "/rejected_deposits/")
        void getRejectedDepositData(@Query("id") Integer depositIdPrivate, Callback<RejectedDepositData> cb);

        @GET(VERSION_NO + "/get-extra-fuel-cost/")
        void getPetrolFuelCost(Callback<List<List<CollectionAmountItem>>> cb);
    }
    public interface FineDetailsService {
        @GET(VERSION_NO + "/get-phlebotomist-fine-details/")
        void getFineDetails(Callback<List<FineDetailItem>> cb);
    }

    /**
     * The amount and the date-time are sent as plain text parts beside the slip file, exactly as
     * the caller formatted them.
     */
    public interface PhlebotomistDepositService {
        @Multipart
        @POST(VERSION_NO + "/phlebotomist-deposit/")
        void phlebotomistDeposit(@Part("deposit_slip") TypedFile depositSlip,
                                 @Part("deposited_amount") String amount,
                                 @Part("deposited_date_time") String depositedDateTime, Callback<Object> cb);
    }

    /**
     * The person_id field carries the parameter named customerId. uploadPersonAadhar adds one part
     * per map entry, named by its key, so the keys decide the part names the server receives.
     */
    public interface UploadPersonAadharService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/check-for-aadhar/")
        void checkForAadhar(@Field("person_id") Integer customerId, Callback<Object> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/send-aadhar-upload-link-sms/")
        void sendAadharUploadLinkSms(@Field("person_id") Integer customerId,
                                     Callback<Object> cb);

        @Multipart
        @POST(VERSION_NO + "/upload-person-aadhar/")
        void uploadPersonAadhar(@PartMap HashMap<String, TypedFile> filesToUpload,
                                @Part("person_id") Integer customerId,
                                Callback<Object> cb);
    }

    public interface PayslipService {
        @GET(VERSION_NO + "/phlebotomist_payslips/")
        void getPayslipsData(Callback<List<PayslipData>> cb);
    }

    /**
     * getDepositText and getIncentiveAmounts accept any JSON, which Gson parses into maps, lists
     * or primitives, so callers read the values by key.
     */
    public interface PhlebotomistDetailsService {
        @GET(VERSION_NO + "/phlebotomist-details/")
        void getPhlebotomistDetails(Callback<PhlebotomistDetails> cb);

        @GET(VERSION_NO + "/get-deposit-text/")
        void getDepositText(Callback<Object> cb);
        @GET(VERSION_NO + "/get-incentive-amounts/")
        void getIncentiveAmounts(Callback<Object> cb);
    }

    /**
     * getCustomerNumber expects the reply to parse as a String. sendSMS posts only the random_id
     * field.
     */
    public interface CustomerService {
        @GET(VERSION_NO + "/get-customer-number/")
        void getCustomerNumber(@Query("slot_id") Integer slot_id, Callback<String> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/send-prnr-sms/")
        void sendSMS(@Field("random_id") String random_id,
                     Callback<Object> cb);
    }

    /**
     * In putDropoffs, vialInfo is a form field. A map is not iterable, so Retrofit writes it with
     * HashMap's toString: keys 3 and 5 with counts 2 and 1 give text like {3=2, 5=1}. order_ids is
     * likewise a single string built by the caller.
     */
    public interface DropoffService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/undo-dropoff/")
        void undoDropoffs(@Field("dropoff_id") int dropoffId, Callback<GenericResult> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/put-dropoffs/")
        void putDropoffs(@Field("latitude") double latitude, @Field("longitude") double longitude,
                         @Field("dropoffType") String dropoffType, @Field("value") String value,
                         @Field("partnerCenter") String partnerCenter,
                         @Field("order_ids") String order_ids,
                         @Field("vialInfo") HashMap<Integer, Integer> vialInfo,
                         Callback<GenericResult> cb);

        /**
         * get-dropoffs and dropoff-images both reply with PhlebotomistDropoff.
         */
        @GET(VERSION_NO + "/get-dropoffs/")
        void getDropoffs(@Query("next_day") boolean nextDay,
                         Callback<PhlebotomistDropoff> cb);

        @GET(VERSION_NO + "/dropoff-images/")
        void getDropoffImages(@Query("dropoff_id") int dropoff_id,
                              Callback<PhlebotomistDropoff> cb);

        /**
         * dropoff-images serves GET for one dropoff by int id and POST for uploads. In the POST,
         * the id is sent as a String part beside one file part per map key.
         */
        @Multipart
        @POST(VERSION_NO + "/dropoff-images/")
        void uploadDropoffImage(@Part("dropoff_id") String dropoffPrivateId, @PartMap HashMap<String, TypedFile> filesToUpload,
                                Callback<Object> cb);
    }

    /**
     * The order_ids fields are single strings built by the caller. postponeRequest takes boxed
     * Double coordinates, while cancelSlot takes primitive doubles.
     */
    public interface SlotService {

        @FormUrlEncoded
        @POST(VERSION_NO + "/cancel-orders/")
        void CancelOrders(@Field("slot_id") Integer slot_id,
                          @Field("order_ids") String order_ids, @Field("reason") String reason, Callback<GenericResult> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/update-phlebotomist-call-event/")
        void updateCallEvent(@Field("slot_id") Integer slot_public_id, @Field("reason") String reason, Callback<GenericResult> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/postpone-request/")
        void postponeRequest(@Field("slot_id") Integer slot_id, @Field("order_ids") String order_ids,
                             @Field("latitude") Double latitude,
                             @Field("longitude") Double longitude,
                             @Field("postpone_reason") String postpone_reason, Callback<UpdateOrderResult> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/cancel-slot/")
        void cancelSlot(@Field("latitude") double latitude, @Field("longitude") double longitude,
                        @Field("slot_id") Integer slot_id,
                        @Field("order_id") String order_id,
                        @Field("cancellation_reason") String reason, Callback<GenericResult> cb);

        /**
         * ppbs-slots has three uses. GET lists the slots for an order. addSpecialAppointment posts
         * a manual time as hour and minute, and addPpbsSlot posts a chosen slot id; these two
         * posts share the path and differ only in the fields sent.
         */
        @GET(VERSION_NO + "/ppbs-slots/")
        void getPpbsSlots(@Query("order_id") String order_id, Callback<List<Slot>> cb);
        @FormUrlEncoded
        @POST(VERSION_NO + "/ppbs-slots/")
        void addSpecialAppointment(@Field("manual_slot") Boolean manual_slot,
                                   @Field("order_id") String order_id,
                                   @Field("hour") Integer hour,
                                   @Field("minute") Integer minute,
                                   Callback<Boolean> cb);

        @FormUrlEncoded
        @POST(VERSION_NO + "/ppbs-slots/")
        void addPpbsSlot(@Field("slot_id") String slot_id,
                         @Field("order_id") String order_id,
                         Callback<Boolean> cb);


    }

    /**
     * Adding and removing a consultation share one path and differ only in which flag field is
     * posted; both reply with a WorklistItem.
     */
    public interface DoctorConsultationService {
        @FormUrlEncoded
        @POST(VERSION_NO + "/doctor-consultation/")
        void removeDoctorConsultation(@Field("remove_doctor_consultation") Boolean remove_doctor_consultation,
                                      @Field("slot_id") int slot_id, Callback<WorklistItem> cb);


        @FormUrlEncoded
        @POST(VERSION_NO + "/doctor-consultation/")
        void addDoctorConsultation(
                @Field("add_doctor_consultation") Boolean add_doctor_consultation,
                @Field("slot_id") int slotGroupPrivateId, Callback<WorklistItem> cb);

    }
}
