/*
 * String keys and tags; the three keys hold their own names as text, and the two tags hold
 * readable phrases.
 */
package in.syvovo.doctorcphlebotomists.util;

public class AppConstants {
    public static final String APP_VERSION_NUMBER = "APP_VERSION_NUMBER";
    public static final String DEVICE_ID = "DEVICE_ID";
    /**
     * VampireTypeWorkerManager stores the fetched role in default preferences under this key.
     */
    public static final String VAMPIRE_TYPE = "VAMPIRE_TYPE";
    public static final String FLUSH_VIDEOS_TAG = "Flush videos";
    public static final String DOUBLE_CONFIRMATION_UPLOAD_VIDEO_TAG = "Double Confirmation Upload Video";
}
