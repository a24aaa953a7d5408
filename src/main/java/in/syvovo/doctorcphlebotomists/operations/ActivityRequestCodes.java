/*
 * Thirteen int constants, one per named request, with distinct values running from 100 through
 * 112.
 */
package in.syvovo.doctorcphlebotomists.operations;

public class ActivityRequestCodes {
    /**
     * A new request code should take the next free value, 113, so that matching on these codes
     * still tells every request apart.
     */
    public static final int EDIT_TEST_REQUEST_CODE = 100;
    public static final int ADD_ORDER_REQUEST_CODE = 101;
    public static final int EDIT_PATIENT_REQUEST_CODE = 102;
    public static final int PAYMENT_RECEIPT_REQUEST_CODE = 103;
    public static final int ADD_PPBS_REQUEST_CODE = 104;
    public static final int ENTER_RO_NUMBER_CODE = 105;
    public static final int VERIFY_BAR_CODE = 106;
    public static final int CHANGE_BAR_CODE = 107;
    public static final int POSTPONE_SLOT= 108;
    public static final int CANCEL_ORDER= 109;
    public static final int AFTER_ORDER_CANCEL_ACTIVITY= 110;
    public static final int QUESTIONNAAIRE_ACTIVITY= 111;
    public static final int REPRTING_TIME_ACTIVITY= 112;
}
