/*
 * Splash screen that waits until the device has a push id before it opens the home screen. After
 * checking Google Play services, it fetches the Firebase messaging token, stores it and posts it
 * to the server, which replies with a push id saved in preferences. Separately, a status checker
 * starts SPLASH_TIME_OUT ms after launch and then runs every mInterval ms. It reads the saved id,
 * and once the id is non-zero it opens the home activity with it. The token-fetch retries, the
 * registration retries and the status checks are all posted on mHandler, so clearing its callbacks
 * stops them together.
 */
package com.brisabex.enterprise.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.brisabex.enterprise.R;
import com.brisabex.enterprise.interfaces.RestCallBack;
import com.brisabex.enterprise.model.PushIdResponse;
import com.brisabex.enterprise.rest.RestServiceFactory;
import com.brisabex.enterprise.rest.dto.requests.PushDataDTO;
import com.brisabex.enterprise.utils.AppPreferences;
import com.brisabex.enterprise.utils.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends BaseActivity {

    /**
     * Request code handed to the Play services error dialog in init.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private AppPreferences appPreferences;
    /**
     * Delay in ms before the first status check.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Also the delay before each token-fetch retry, registration retry and dialog-driven status
     * check.
     */
    private int mInterval = 3000; // 3 seconds between checks
    private Handler mHandler;
    /**
     * Zero means no id yet; checkForPushId leaves the splash only for a non-zero value.
     */
    private int pushId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        appPreferences = new AppPreferences(this, getResources().getString(R.string.app_name));

        // A no-argument Handler binds to the current thread's looper, here the main thread, so
        // every posted runnable runs on the UI thread.
        mHandler = new Handler();

        init();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops every pending check and retry so none of them runs against a destroyed activity.
        stopRepeatingTask();
    }

    /**
     * If Play services is missing, it shows either the resolution dialog or a message that
     * finishes the activity when dismissed. Neither of those paths starts the token fetch or the
     * status checker.
     */
    private void init() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if(result != ConnectionResult.SUCCESS) {

            if(googleAPI.isUserResolvableError(result)) {

                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {

                new AlertDialog.Builder(this)
                        .setMessage(R.string.google_play_required)
                        .setOnDismissListener(dialog -> finish())
                        .show();
            }

        } else {

            // Retrieve current device token.
            retriveCurrentFirebaseId();

            // Posted on mHandler, so onDestroy cancels this first run too.
            mHandler.postDelayed(this::startRepeatingTask, SPLASH_TIME_OUT);
        }
    }

    /**
     * The result arrives in the listener after this method returns, possibly after onDestroy. That
     * is why the retry checks isDestroyed first.
     */
    private void retriveCurrentFirebaseId() {

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

            if(task.isComplete()){

                // Only a successful token fetch saves the token and registers it. A failed fetch
                // is tried again after mInterval.
                if(task.isSuccessful()){

                    String token = task.getResult();
                    appPreferences.saveData("KEY_DEVICE_TOKEN", token);

                    Log.e("Tokenn", token);
                    sendRegistrationToServer(token);
                } else if (!isDestroyed()) {
                    mHandler.postDelayed(this::retriveCurrentFirebaseId, mInterval);
                }
            }
        });
    }

    /**
     * Shown when the status checker finds Play services unavailable. Retry posts another status
     * check after mInterval.
     */
    private void showAlertOfNoInternet() {

        new AlertDialog.Builder(this)
                .setMessage(R.string.no_internet_msg)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        mHandler.postDelayed(mStatusChecker, mInterval);
                    }
                }).show();
    }

    /**
     * Returns true only for SUCCESS. Otherwise it shows the Play services error dialog and returns
     * false, and cancelling that dialog posts another status check.
     */
    private boolean isGooglePlayServicesAvailable(){

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(SplashActivity.this);

        if(status != ConnectionResult.SUCCESS) {

            Dialog dialog = googleApiAvailability.getErrorDialog(this, status, 1, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
            });

            dialog.show();
            return false;

        } else {

            return true;
        }
    }

    /**
     * Runs one check, then in finally posts itself again after mInterval, so a check that throws
     * still keeps the loop going. The stopRepeatingTask call inside checkForPushId runs before
     * this finally, so the run posted here is cleared later by onDestroy after finish().
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try{
                if(isGooglePlayServicesAvailable()){

                    checkForPushId();
                } else {

                    showAlertOfNoInternet();
                }

            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * Reads the id written by the success callback in sendRegistrationToServer. For example, a
     * saved 42 stops the checks and opens BrisaBexHomeActivity with KEY_PUSH_ID=42, while 0 only
     * logs and leaves the loop running.
     */
    private void checkForPushId (){

        pushId = appPreferences.getInt("PUSH_ID");
        if (pushId != 0) {

            // Clears pending checks and retries before leaving the screen.
            stopRepeatingTask();
            Bundle extras = new Bundle();
            extras.putInt("KEY_PUSH_ID", pushId);
            Intent intent = new Intent(SplashActivity.this, BrisaBexHomeActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
            finish();
        } else {
            // The status checker reschedules itself, so no extra post is needed here.
            Log.i("***SplashActivity", "Not found checkForPushId");
        }
    }

    /**
     * Runs the first check at once on the calling thread; that check then reschedules itself.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // A null token removes every callback and message on mHandler. This includes the token and
        // registration retries, not just the status checker.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With a network connection, it posts the token with the platform "android" and stores the
     * returned push id. Without one, it shows a dialog whose Retry calls this method again with
     * the same token.
     */
    private void sendRegistrationToServer(String deviceToken) {

        //Check the internet connection
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            PushDataDTO pushDataDTO = new PushDataDTO(deviceToken, "android");

            // Make the api service call.
            RestServiceFactory.getInstance().registerToServer(getApplicationContext(), pushDataDTO, new RestCallBack() {
                @Override
                public void onSuccess(Object response) {

                    if (response != null){

                        // The cast matches registerToServer, which passes the body of a
                        // Call<PushIdResponse>.
                        PushIdResponse pushIdResponse = (PushIdResponse)response;
                        if (pushIdResponse != null) {
                            pushId = pushIdResponse.getPushId();
                            // Saved under the key that checkForPushId reads, so the next status
                            // check picks it up.
                            appPreferences.saveInt("PUSH_ID", pushId);
                        }
                    } else {
                        // An error status gives no body.
                        onFailure(new IllegalStateException("No push id"));
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    // Logging is wrapped so that an exception thrown there cannot skip the retry
                    // below.
                    try{
                        Log.e(getLocalClassName(), t.getMessage(), t);
                    } catch (Exception e) {

                        //do nothing
                    }
                    // Tried again unless the splash is gone.
                    if (!isDestroyed()) {
                        // Repeats every mInterval with the same token until a response carries a
                        // body or the activity is destroyed.
                        mHandler.postDelayed(() -> sendRegistrationToServer(deviceToken), mInterval);
                    }
                }
            });
        }else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(R.string.no_internet_msg);
            alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {

                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // This retry runs straight from the click, not through mHandler.
                    sendRegistrationToServer(deviceToken);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
