/*
 * Holds a questionnaire response from JSON: a list of questions, each a string-to-string map, plus
 * two nullable flags mapped from "answers_already_recorded" and "is_healthy". For parcelling, the
 * two flags go first as single bytes and the question list follows, so the constructor must read
 * in that same order.
 */
package in.syvovo.doctorcphlebotomists.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class Questionnaire implements Parcelable {

    @SerializedName("questions")
    @Expose
    private ArrayList<Map<String, String>> questions;

    @SerializedName("answers_already_recorded")
    @Expose
    private Boolean answersAlreadyRecorded;

    @SerializedName("is_healthy")
    @Expose
    private Boolean ishealthy;

    /**
     * @return The questions
     */

    public ArrayList<Map<String, String>> getQuestions() {
        return questions;
    }

    /**
     * @param questions The questions
     */

    public void setQuestions(ArrayList<Map<String, String>> questions) {
        this.questions = questions;
    }

    /**
     * @return The answersAlreadyRecorded
     */
    public Boolean getAnswersAlreadyRecorded() {
        return answersAlreadyRecorded;
    }

    /**
     * @param answersAlreadyRecorded The answers_already_recorded
     */
    public void setAnswersAlreadyRecorded(Boolean answersAlreadyRecorded) {
        this.answersAlreadyRecorded = answersAlreadyRecorded;
    }

    /**
     * @return The ishealthy
     */
    public Boolean getIshealthy() {
        return ishealthy;
    }

    /**
     * @param ishealthy The is_healthy
     */
    public void setIshealthy(Boolean ishealthy) {
        this.ishealthy = ishealthy;
    }

    // Each Boolean is stored as 0 = null, 1 = true, 2 = false
    protected Questionnaire(Parcel in) {
        byte answersAlreadyRecordedVal = in.readByte();
        // Worked case: a stored 0x02 is neither 0x00 nor 0x01, so the value becomes false; any
        // byte other than 0x00 or 0x01 also reads as false.
        answersAlreadyRecorded = answersAlreadyRecordedVal == 0x00 ? null : answersAlreadyRecordedVal == 0x01;
        byte ishealthyVal = in.readByte();
        ishealthy = ishealthyVal == 0x00 ? null : ishealthyVal == 0x01;
        // Elements are read through readArrayList with Map's class loader; generic types are
        // erased, so nothing here checks that each map really holds strings.
        questions = in.readArrayList(Map.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested ternary tests for null first, so the unboxing in the second test never runs
        // on a null Boolean.
        dest.writeByte((byte) (answersAlreadyRecorded == null ? 0x00 : answersAlreadyRecorded ? 0x01 : 0x02));
        dest.writeByte((byte) (ishealthy == null ? 0x00 : ishealthy ? 0x01 : 0x02));
        // The questions follow the flags; a null list is read back as null.
        dest.writeList(questions);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
}
