package com.caltefen.photoeditor.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.caltefen.photoeditor.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ConfigService extends IntentService {
    /**
     * Intents are routed by comparing their action with these strings in onHandleIntent.
     */
    private static final String ACTION_ONBOARDING = "com.caltefen.lovecollage.config.action.ONBOARDING";
    private static final String ACTION_BAZ = "com.caltefen.lovecollage.config.action.BAZ";

    //Remote config key
    private static final String ONBOARDING_CONFIG_KEY = "android_onboarding";
    private static final String EXTRA_PARAM1 = "com.caltefen.lovecollage.config.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.caltefen.lovecollage.config.extra.PARAM2";
    // Firebase config fetch timeout in seconds
    private static final int FIREBASE_CONFIG_TIMEOUT_SECONDS = 6;

    /**
     * IntentService uses this name for its worker thread.
     */
    public ConfigService() {
        super("ConfigService");
    }

    /**
     * Starts this service to fetch the onboarding remote configuration. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void startGetOnboardingConfiguration(Context context) {
        Intent intent = new Intent(context, ConfigService.class);
        intent.setAction(ACTION_ONBOARDING);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Baz with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, ConfigService.class);
        intent.setAction(ACTION_BAZ);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_ONBOARDING.equals(action)) {
                // startGetOnboardingConfiguration puts no extras, so both values are null on that
                // path.
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                handleActionOnboardingConfig(param1, param2);
            }
        }
    }

    /**
     * Handle action Onboard in the provided background thread with the provided parameters.
     */
    private void handleActionOnboardingConfig(String param1, String param2) {
        // The settings and defaults calls below are not awaited before fetchAndActivate. Within
        // the one-hour minimum interval, values cached from an earlier fetch are served, and a
        // fetch gives up after 6 seconds.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettingsBuilder = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
                .setFetchTimeoutInSeconds(FIREBASE_CONFIG_TIMEOUT_SECONDS).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettingsBuilder);
        // Values from R.xml.remote_config_defs apply to any key until fetched values are
        // activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defs);
        OnCompleteListener<Boolean> onFetchComplete = new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    if (task.isSuccessful()) {
                        // true means this call activated newly fetched values; false means the
                        // fetched values were already active.
                        boolean updatedSelf = task.getResult();
                        Log.i(ConfigService.class.getSimpleName(), "Config params updated: " + updatedSelf);
                    } else {
                        Log.i(ConfigService.class.getSimpleName(), "Config params failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // This returns at once, and the IntentService stops after onHandleIntent returns. The
        // outcome is seen only in this listener, which runs on the main thread.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(onFetchComplete);
    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
