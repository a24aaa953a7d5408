/*
 * A form for one patient's name, phone, age, customer email and gender, with getters and setters
 * that read and write the fields through the view saved in onCreateView. validateInfo checks the
 * fields in a fixed order and marks only the first one that fails. The accepted age range comes
 * from shared preferences, with resource defaults. Every method needs onCreateView to have run,
 * since each one reads mView.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;

public class PatientFragment extends Fragment
{
    private static final String TAG = PatientFragment.class.getName();

    public String OrderId;
    public Integer PersonId;
    /**
     * The inflated form; each accessor looks up its field in this view.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_patient, container, false);
        return mView;
    }

    public String getPatientName() {
        EditText editText = mView.findViewById(R.id.patient_name);
        return (editText.getText().toString());
    }

    public void setPatientName(String name) {
        EditText editText = mView.findViewById(R.id.patient_name);
        editText.setText(name);
    }

    public String getPatientPhone() {
        EditText editText = mView.findViewById(R.id.patient_phone);
        return (editText.getText().toString());
    }

    public void setPatientPhone(String phone) {
        EditText editText = mView.findViewById(R.id.patient_phone);
        editText.setText(phone);
    }

    public String getPatientAge() {
        EditText editText = mView.findViewById(R.id.patient_age);
        return (editText.getText().toString());
    }

    public void setPatientAge(String age) {
        EditText editText = mView.findViewById(R.id.patient_age);
        editText.setText(age);
    }

    public String getCustomerEmail() {
        EditText editText = mView.findViewById(R.id.customer_email);
        return editText.getText().toString();
    }

    public void setCustomerEmail(String customerEmail) {
        EditText editText = mView.findViewById(R.id.customer_email);
        editText.setText(customerEmail);
    }

    public String getPatientGender() {
        RadioGroup radioGroup = mView.findViewById(R.id.patient_gender);
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // -1 means no button is checked, which this method reports as null.
        if (selectedId == -1) {
            return null;
        }
        RadioButton radioButton = radioGroup.findViewById(selectedId);
        // Returns the label of the checked button, so callers get whatever text the layout gives
        // it.
        return (radioButton.getText().toString());
    }

    public void setPatientGender(String gender) {
        // Only an exact match with the male label checks the male button; any other value, such as
        // "Female" or "F", checks the female one.
        if (gender.equals(getResources().getString(R.string.gender_male))) {
            RadioButton radioButton = mView.findViewById(R.id.rbGenderMale);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = mView.findViewById(R.id.rbGenderFemale);
            radioButton.setChecked(true);
        }
    }

    public boolean validateInfo() {
        EditText etPatientName = mView.findViewById(R.id.patient_name);
        EditText patientPhoneText = mView.findViewById(R.id.patient_phone);
        EditText etPatientAge = mView.findViewById(R.id.patient_age);
        EditText etCustomerEmail = mView.findViewById(R.id.customer_email);
        RadioGroup rgGender = mView.findViewById(R.id.patient_gender);

        String etPatientNameStr = etPatientName.getText().toString();
        String patientPhoneStr = patientPhoneText.getText().toString();
        String etPatientAgeStr = etPatientAge.getText().toString();
        String etCustomerEmailStr = etCustomerEmail.getText().toString();
        int radioButtonId = rgGender.getCheckedRadioButtonId();

        SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.client_settings), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // The limits are stored as floats and cut to ints; when a key is absent, the integer
        // resource is used.
        int patientAgeStart = (int)sharedPref.getFloat(getResources().getString(R.string.patient_age_start_key), getResources().getInteger(R.integer.patient_age_start_default_value));
        int patientAgeEnd = (int)sharedPref.getFloat(getResources().getString(R.string.patient_age_end_key), getResources().getInteger(R.integer.patient_age_end_default_value));

        // Stops at the first problem, in this order: name, email, phone, age, gender.
        if (etPatientNameStr.length() == 0) {
            etPatientName.setError("Please enter the patient name");
            return false;
        }
        else if (etCustomerEmailStr.length() == 0) {
            etCustomerEmail.setError("Please enter an email address");
            return false;
        }
        else if (patientPhoneStr.length() != 0 && patientPhoneStr.startsWith("0") && patientPhoneStr.length() != 11) {
            patientPhoneText.setError("Please enter valid phone number");
            return false;

        }
        else if (patientPhoneStr.length() != 0 && !patientPhoneStr.startsWith("0") && patientPhoneStr.length() != 10) {
            patientPhoneText.setError("Please enter valid phone number");
            return false;
        }
        else if (etPatientAgeStr.length() == 0 || Integer.parseInt(etPatientAgeStr) < patientAgeStart || Integer.parseInt(etPatientAgeStr) > patientAgeEnd) {
            etPatientAge.setError("Please enter the patient age");
            return false;
        }
        else if (radioButtonId == -1) {
            // The error is put on the male button because it is the visible view in the gender
            // group.
            RadioButton radioButton = mView.findViewById(R.id.rbGenderMale);
            radioButton.setError("Please select patient gender");
            return false;
        }
        else
            return true;
    }

    /**
     * Turns off both editing and focus so the name cannot be changed.
     */
    public void disableName() {
        EditText editText = mView.findViewById(R.id.patient_name);
        editText.setEnabled(false);
        editText.setFocusable(false);
    }
}
