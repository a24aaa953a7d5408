/*
 * Holds one string that Gson reads from the JSON key "vampire_type", with a plain getter and
 * setter.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.google.gson.annotations.SerializedName;

public class VampireType {
    @SerializedName("vampire_type")
    private String vampireType;

    public String getVampireType() {
        return vampireType;
    }

    public void setVampireType(String vampireType) {
        this.vampireType = vampireType;
    }
}
