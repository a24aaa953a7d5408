package in.syvovo.doctorcphlebotomists.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.models.VampireType;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Fetches this user's type from the server and caches it under AppConstants.VAMPIRE_TYPE in
 * default SharedPreferences.
 */
public class VampireTypeWorkerManager extends Worker {

    public VampireTypeWorkerManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        RestAdapter restAdapter = SyvoVoApi.getRestAdapter(getApplicationContext());
        SyvoVoApi.AuthService service = restAdapter.create(SyvoVoApi.AuthService.class);

        try {
            VampireType vampireType = service.getVampireTypeSync();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConstants.VAMPIRE_TYPE, vampireType.getVampireType());
            editor.apply();

            return Result.success();
        } catch (RetrofitError ex) {
            // Only a lack of connectivity is retried. The exact class is compared, so subclasses
            // of NoConnectivityException do not count.
            if (ex.getCause() != null && ex.getCause().getClass() == NoConnectivityException.class) {
                return Result.retry();
            } else if (ex.getKind() != RetrofitError.Kind.HTTP || ex.getResponse().getStatus() >= 500) {
                // A server that cannot be reached, times out or fails leaves the preferences as
                // they were, and the work reports the failure.
                return Result.failure();
            } else {
                // A refusal of the request clears every default preference, not just the type key.
                // It then reports success, so this work is not retried.
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();
                return Result.success();
            }
        }
    }
}
