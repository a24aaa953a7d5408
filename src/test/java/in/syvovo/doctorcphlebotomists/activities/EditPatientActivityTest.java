/*
 * Robolectric tests for the patient edit form opened from an order's sheet on slot 101. The
 * server's age limits are first copied into the client settings preferences, as the form reads
 * them from there. save triggers the save menu item and returns the error left on a given field,
 * so each invalid age, phone and email can be checked without any request reaching the server. A
 * valid save then updates the person and the slot on the server and, once delivered back, the slot
 * row. A second edit changes only the age and sends an empty phone, which leaves the stored phone
 * as it was.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.confirm;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.deliver;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.follow;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.openSlot;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.row;
import static in.syvovo.doctorcphlebotomists.adapters.OrderAdapterTest.sheetAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** Editing an order's patient; the form's checks. */
@Config(qualifiers = "w400dp-h2400dp")
public class EditPatientActivityTest extends AppTestBase {

    static EditText field(EditPatientActivity screen, int id) {
        return screen.findViewById(id);
    }

    /** Saves and returns the error the form shows on the field, or null once it passed. */
    static CharSequence save(EditPatientActivity screen, int fieldId) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_patient_save));
        // A fieldId of 0 means the caller expects the save to pass and reads no error.
        return fieldId == 0 ? null : ((TextView) screen.findViewById(fieldId)).getError();
    }

    @Test
    public void savesThePatientAfterTheFormsChecks() {
        // the server's age limits, as the home screen stores them
        for (String key : new String[] {"patient_age_start", "patient_age_end"}) {
            // Each limit is copied as a float from the lab's constants into the client_settings
            // preferences; this must happen before the screen is opened so the form's age check
            // uses them.
            app.getSharedPreferences(app.getString(R.string.client_settings), android.content.Context.MODE_MULTI_PROCESS).edit()
                    .putFloat(key, lab.state().getAsJsonObject("constants").get(key).getAsFloat()).commit();
        }
        OrderDetailsActivity slot = openSlot(lab, 101);
        sheetAction(slot, "SV-1001", R.id.btnEditPatient);
        EditPatientActivity edit = follow(slot, EditPatientActivity.class, 102);
        // The name field is filled but disabled, so only the other fields are edited here.
        assertEquals("Anita Sharma", field(edit, R.id.patient_name).getText().toString());
        assertFalse(field(edit, R.id.patient_name).isEnabled());
        assertEquals("anita.sharma@example.com", field(edit, R.id.customer_email).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.rbGenderFemale)).isChecked());

        // Ages 0 and 101 both lie outside the stored limits and set the same error on the age
        // field.
        field(edit, R.id.patient_age).setText("0");
        assertEquals("Please enter the patient age", save(edit, R.id.patient_age).toString());
        field(edit, R.id.patient_age).setText("101");
        assertEquals("Please enter the patient age", save(edit, R.id.patient_age).toString());
        field(edit, R.id.patient_age).setText("43");
        // A 5-digit and a 12-digit number are both refused; the 10-digit number used later passes.
        field(edit, R.id.patient_phone).setText("98450");
        assertEquals("Please enter valid phone number", save(edit, R.id.patient_phone).toString());
        field(edit, R.id.patient_phone).setText("098450123456");
        assertEquals("Please enter valid phone number", save(edit, R.id.patient_phone).toString());
        field(edit, R.id.customer_email).setText("");
        assertEquals("Please enter an email address", save(edit, R.id.customer_email).toString());
        // None of the refused saves produced an update request.
        assertNull(lab.lastRequest("/update-order-patient/"));

        field(edit, R.id.customer_email).setText("anita@example.org");
        field(edit, R.id.patient_phone).setText("9845099999");
        save(edit, 0);
        assertEquals("Successfully Saved.", alertMessage());
        // The request carries the gender from the checked radio button and the order's person id.
        assertEquals("Female", lab.lastRequest("/update-order-patient/").field("patient_gender"));
        assertEquals("1", lab.lastRequest("/update-order-patient/").field("person_id"));
        assertEquals("43", lab.state().getAsJsonArray("persons").get(0).getAsJsonObject().get("age").getAsString());
        assertEquals("9845099999", lab.state().getAsJsonArray("persons").get(0).getAsJsonObject().get("phone").getAsString());
        // The email is stored on the slot, while age and phone are stored on the person.
        assertEquals("anita@example.org", lab.slot(101).get("email_id").getAsString());
        confirm();
        deliver(slot, edit);
        assertEquals("43", ((TextView) row(slot, "SV-1001").findViewById(R.id.twAge)).getText().toString());

        // an age-only edit sends no phone; the stored one stays
        sheetAction(slot, "SV-1001", R.id.btnEditPatient);
        EditPatientActivity again = follow(slot, EditPatientActivity.class, 102);
        field(again, R.id.patient_age).setText("44");
        save(again, 0);
        assertEquals("Successfully Saved.", alertMessage());
        // The unchanged phone is sent as an empty field, and the server keeps the phone it already
        // had.
        assertEquals("", lab.lastRequest("/update-order-patient/").field("patient_phone"));
        assertEquals("44", lab.state().getAsJsonArray("persons").get(0).getAsJsonObject().get("age").getAsString());
        assertEquals("9845099999", lab.state().getAsJsonArray("persons").get(0).getAsJsonObject().get("phone").getAsString());
    }
}
