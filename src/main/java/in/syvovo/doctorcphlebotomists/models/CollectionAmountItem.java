/*
 * Carries one dated amount, read from JSON through Gson or built directly with its three-argument
 * constructor. reason has no setter or constructor argument, so only deserialization fills it.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One collection or deposit entry. equals is identity, so each instance is its own map key.
 */
public class CollectionAmountItem {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("reason")
    @Expose
    private String reason;

    /**
     * The constructor leaves reason null.
     */
    public CollectionAmountItem(Integer id, String date, Double amount) {
        this.id = id;
        this.date = date;
        this.amount = amount;
    }

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Double getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }
}
