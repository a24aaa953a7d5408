package in.syvovo.doctorcphlebotomists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.BackoffPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import in.syvovo.doctorcphlebotomists.activities.DropoffActivity;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.VampireType;
import in.syvovo.doctorcphlebotomists.util.VampireTypeEnum;
import in.syvovo.doctorcphlebotomists.util.VampireTypeWorkerManager;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Entry screen. It picks the next screen from the cached VAMPIRE_TYPE preference and asks the
 * server for the type when none is cached.
 */
public class SplashActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setDeviceId and authenticateUser, since both read it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        //call method to set device id
        setDeviceId();
        //call method to authenticate user
        authenticateUser();


    }

    /**
     * Clears the cached vampire type whenever the stored ANDROID_ID or versionCode differs from
     * the current one, so a new device id or an app update forces a fresh server lookup.
     */
    private void setDeviceId(){

        String old_device_id = sharedPreferences.getString("DEVICE_ID", "");
        String old_app_version_number = sharedPreferences.getString("APP_VERSION_NUMBER", "");
        // Stays "0" if the package lookup fails, and the comparison below uses that value.
        String app_version_number = "0";
        try {
            app_version_number = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // On first run the stored version is "", which never equals "0" or a versionCode, so this
        // block always runs then.
        if(!old_device_id.equals(device_id) || !old_app_version_number.equals(app_version_number))
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written as an empty string rather than removed, so authenticateUser takes its
            // non-null branch and enqueues the worker.
            editor.putString("VAMPIRE_TYPE", "");
            editor.putString("DEVICE_ID",device_id);
            editor.putString("APP_VERSION_NUMBER",app_version_number);
            // apply() writes to disk later but updates the in-memory values at once, so
            // authenticateUser, called next, already sees them.
            editor.apply();
        }
        // Runs on every launch, not only when the id changes, so crash reports always carry the
        // device id.
        FirebaseCrashlytics.getInstance().setCustomKey("DEVICE_ID",device_id);
        FirebaseCrashlytics.getInstance().setUserId(device_id);

    }

    /**
     * A null type has never been fetched. A stored known type opens its screen, and any other
     * value triggers a server fetch. fetchUser's success callback re-enters here with a known type.
     */
    private void authenticateUser(){
        String vampire_type = sharedPreferences.getString("VAMPIRE_TYPE", null);
        OneTimeWorkRequest statusWorker;

        if(vampire_type != null)
        {
           // Runs each time this branch is reached, including the re-entry after fetchUser
           // succeeds. Retries back off exponentially from 10,000 ms.
           statusWorker = new OneTimeWorkRequest.Builder(VampireTypeWorkerManager.class).addTag("VAMPIRE_TYPE").setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS).build();
           WorkManager.getInstance(this).enqueue(statusWorker);
            if(vampire_type.equals(VampireTypeEnum.PHLEBOTOMIST.toString()))
            {
                //start MainActivity
                startMainActivity();

            }
            else if(vampire_type.equals(VampireTypeEnum.PICKUP_PERSON.toString()))
            {
                startDropoffActivity();

            }
            else{
                fetchUser();

            }

        }
        else
        {
            fetchUser();

        }
    }

    /**
     * Finishes the splash screen so Back does not return to it.
     */
    private void startDropoffActivity(){
        Intent intent = new Intent(this,DropoffActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * On success, caches the server's type and routes again when it is a known one. Otherwise, and
     * on failure, shows a dialog and leaves the splash screen open.
     */
    private void fetchUser(){
        RestAdapter adapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        Callback<VampireType> vampireTypeCallback = new Callback<VampireType>() {
            @Override
            public void success(VampireType vampireType, Response response) {
                //save vampire type in shared pref
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("VAMPIRE_TYPE", vampireType.getVampireType());
                editor.apply();
                // A type that is null or matches neither known value is not fetched again, since
                // the server would give the same answer; it gets the device-id message.
                if (VampireTypeEnum.PHLEBOTOMIST.toString().equals(vampireType.getVampireType())
                        || VampireTypeEnum.PICKUP_PERSON.toString().equals(vampireType.getVampireType())) {
                    authenticateUser();
                } else {
                    showDeviceIdAlert();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Only an exact NoConnectivityException cause gets the connectivity message. Every
                // other failure, including server errors, gets the device-id message.
                if(error != null && error.getCause() != null && error.getCause().getClass() == NoConnectivityException.class)
                {
                    showAlert("No Internet. Please check phone settings. Turn on Mobile Data");
                }
                else
                {
                    showDeviceIdAlert();
                }
            }
        };
        adapter.create(SyvoVoApi.AuthService.class).getVampireType(vampireTypeCallback);
    }

    /** The answer for a device the lab does not know, or does not know as a worker of either type. */
    private void showDeviceIdAlert(){
        showAlert("Your device id "+sharedPreferences.getString("DEVICE_ID","")+" doesn't match. Contact Jordan for resolving issue");
    }

    /**
     * OK only dismisses the dialog; nothing retries the request.
     */
    private void showAlert(String message){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle("Alert")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    private void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }
}
