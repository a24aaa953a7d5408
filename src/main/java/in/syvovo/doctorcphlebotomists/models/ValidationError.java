/*
 * Gson maps a JSON "reason" key into the public reason field.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.google.gson.annotations.SerializedName;

public class ValidationError {
    @SerializedName("reason")
    public String reason;
}
