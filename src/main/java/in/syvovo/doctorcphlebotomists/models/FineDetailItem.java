/*
 * Holds one fine as Gson reads it from the JSON keys date, description and amount; it has getters
 * and no setters.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One fine: its date, what it was for and its amount.
 */
public class FineDetailItem {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Boxed, so a missing amount stays null rather than 0.
     */
    @SerializedName("amount")
    @Expose
    private Double amount;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Double getAmount() {
        return amount;
    }
}
