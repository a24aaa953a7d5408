/*
 * Int codes in three groups: a refresh code of 10001, a failure code of -2, and request codes
 * numbered 0 through 6.
 */
package in.syvovo.doctorcphlebotomists.operations;

public class ResultCodes {
    public static final int REFRESH_WORKLIST_CODE = 10001;
    public static final int RESULT_FAILED = -2;
    /**
     * These request codes, 0 to 6, do not overlap ActivityRequestCodes' 100 to 112.
     */
    public static final int ORDER_DETAILS_REQUEST_CODE = 0;
    public static final int DROPOFF_ACTIVITY_REQUEST_CODE = 1;
    public static final int DROPOFF_PICK_TYPE_ACTIVITY_REQUEST_CODE = 2;
    public static final int DROPOFF_PICK_CENTER_ACTIVITY_REQUEST_CODE = 3;
    public static final int DROPOFF_SET_VIAL_COUNT_ACTIVITY_REQUEST_CODE = 4;
    public static final int UNDO_ACTIVITY_REQUEST_CODE = 5;
    public static final int DROPOFF_IMAGE_REUPLOAD_ACTIVITY_REQUEST_CODE = 6;
}
