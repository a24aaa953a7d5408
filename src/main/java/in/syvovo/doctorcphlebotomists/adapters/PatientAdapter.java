/*
 * A RecyclerView adapter that lists patients, each with a radio button, and keeps at most one
 * chosen. A click stores the new position in lastCheckedPosition and hands the patient to
 * DoubleConfirmationPickPersonActivity. It then asks for the old and new rows to be rebound, so
 * only the new one shows as checked. The field is static and shared by every instance, and the
 * constructor resets it to -1.
 */
package in.syvovo.doctorcphlebotomists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.activities.DoubleConfirmationPickPersonActivity;
import in.syvovo.doctorcphlebotomists.models.Patient;

import java.util.List;

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.PatientViewHolder> {
    private List<Patient> patients;
    private DoubleConfirmationPickPersonActivity context;
    /**
     * -1 means no patient is chosen; because the field is static, building a new adapter clears
     * any earlier choice.
     */
    private static int lastCheckedPosition = -1;

    public PatientAdapter(List<Patient> patients, DoubleConfirmationPickPersonActivity context) {
        this.patients = patients;
        this.context = context;
        lastCheckedPosition = -1;
    }

    @NonNull
    @Override
    public PatientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View patientView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_double_confirmation_patient, parent, false);
        return new PatientViewHolder(patientView);
    }

    @Override
    public void onBindViewHolder(@NonNull PatientViewHolder holder, int position) {
        Patient patient = patients.get(position);
        holder.personName.setText(patient.getName());
        // Produces text such as "34 / Male" from the age and the full gender string.
        holder.personDetail.setText(patient.getAge() + " / " + patient.getGender());
        // Each bind sets the checked state from the stored position, so a recycled holder never
        // keeps an old check.
        holder.radioButton.setChecked(position == lastCheckedPosition);
        holder.radioButton.setOnClickListener(v -> {
            // The old position is copied before it is overwritten so that both rows can be
            // refreshed; moving the choice from row 2 to row 5 rebinds rows 2 and 5.
            int copyOfLastCheckedPosition = lastCheckedPosition;
            lastCheckedPosition = position;
            context.setPatient(patient);
            notifyItemChanged(copyOfLastCheckedPosition);
            notifyItemChanged(lastCheckedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    public static class PatientViewHolder extends RecyclerView.ViewHolder {
        public TextView personName;
        public TextView personDetail;
        public RadioButton radioButton;

        public PatientViewHolder(@NonNull View itemView) {
            super(itemView);
            personName = itemView.findViewById(R.id.txtSelectPersonName);
            personDetail = itemView.findViewById(R.id.txtSelectPersonDetail);
            radioButton = itemView.findViewById(R.id.rbSelectPerson);
        }
    }
}
