/*
 * Unchecked exception whose message falls back to a fixed no-internet text when the supplied
 * message is null or empty.
 */
package in.syvovo.doctorcphlebotomists.api.http;

public class NoConnectivityException extends RuntimeException {

    private String mMessage;

    public NoConnectivityException(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        if (mMessage == null || mMessage.isEmpty()) {
            return "No Internet Connection. Please check settings.";
        }
        return mMessage;
    }
}
