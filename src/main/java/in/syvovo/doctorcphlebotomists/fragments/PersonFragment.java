/*
 * Lists the people on an order and passes the user's choice to the host activity, which must
 * implement OnPersonSelectedListener. setPeople needs onAttach to have run, because it uses
 * activity, and onCreateView to have run, because it uses mView. It then fills the list, sends a
 * tapped person to selectedPerson and a tap on the add-person text to newPerson.
 */
package in.syvovo.doctorcphlebotomists.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.syvovo.doctorcphlebotomists.R;
import in.syvovo.doctorcphlebotomists.adapters.PersonAdapter;
import in.syvovo.doctorcphlebotomists.models.Patient;

import java.util.List;

public class PersonFragment extends Fragment {
    private static final String TAG = PersonFragment.class.getName();

    public String OrderId;

    PersonAdapter personAdapter;
    private View mView;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_person, container, false);
        return mView;
    }

    OnPersonSelectedListener personSelectedCallback;

    public interface OnPersonSelectedListener {
        void selectedPerson(Patient person);
        void newPerson();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Saved for setPeople, which builds its adapter from this activity's application context.
        this.activity = getActivity();
        try {
            personSelectedCallback = (OnPersonSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPersonSelectedListener");
        }
    }

    /**
     * Each call makes a new adapter and sets the click handlers again, so the list shows only the
     * most recent people.
     */
    public void setPeople(List<Patient> people) {
        personAdapter = new PersonAdapter(activity.getApplicationContext(), R.layout.personitem_item, people);
        ListView peopleListView = mView.findViewById(R.id.lv_people);
        peopleListView.setAdapter(personAdapter);
        peopleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Whatever the adapter holds at the tapped position is cast to Patient.
                Patient selectedPerson = (Patient)parent.getItemAtPosition(position);
                personSelectedCallback.selectedPerson(selectedPerson);
            }
        });

        // The add-person text acts as a button that asks the host to create a new person.
        TextView addPersonTextView = mView.findViewById(R.id.tv_add_person);
        addPersonTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                personSelectedCallback.newPerson();
            }
        });
    }
}
