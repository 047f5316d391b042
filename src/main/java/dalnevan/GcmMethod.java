/*
 * Gets a Google Cloud Messaging registration id for the device. initGcm first checks Google Play
 * services, then reads the stored id, and when there is none registers on a background thread.
 * That thread sends the new id to the server through ClsApi, resets the icon badge and stores the
 * id with the app version code in PreferenceUtil. The context must be an Activity when Play
 * services report a user-recoverable error, since the error dialog needs one.
 */
package dalnevan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrovan.cocoam_v1.ClsApi;
import com.dalrovan.cocoam_v1.ClsCommon;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmMethod {
    public static final String ACTION_GCM_REGISTRATION = "com.cocoastudio.doznutsample.intent.GCM_REGISTRATION";
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private GoogleCloudMessaging _gcm;

    private Context gcmCon = null;
    private ClsCommon clsCommon = null;
    
    public String gcmId;

    public GcmMethod(Context c) {
        if (gcmCon == null)
            gcmCon = c;
        if (clsCommon == null)
            clsCommon = new ClsCommon(gcmCon);
    }
    
    /**
     * Returns true once Play services are available even if registration is still running; gcmId
     * is set later by the background task.
     */
    public Boolean initGcm() {
        Boolean ready = false;
        if (checkPlayServices()) {
            _gcm = GoogleCloudMessaging.getInstance(gcmCon);
            gcmId = getRegistrationId();
            // An empty stored id, null included, starts a new registration.
            if (TextUtils.isEmpty(getRegistrationId())) {
            	registerInBackground();
            }
            ready = true;
        }
        
        return ready;
    }

    /**
     * register blocks on the network, so it runs in an AsyncTask; on IOException nothing is
     * stored, and the next initGcm call tries again.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (_gcm == null) {
                        _gcm = GoogleCloudMessaging.getInstance(gcmCon.getApplicationContext());
                    }
                    gcmId = _gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + gcmId;
                    ClsApi clsApi = new ClsApi(gcmCon);
                    clsApi.initGcmId(gcmId);

                    // 아이콘 뱃지값 초기화
                    clsCommon.updateIconBadge(gcmCon, 0);

                    // The id is stored only after it has been sent to the server, so a failure
                    // there leaves no stored id.
                    storeRegistrationId(gcmId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    // Google Play Service APK 확인.
    // 만약 디바이스에 Google Play Service가 설치되어 있지 않거나
    // 최신 버전이 아닐경우 이를 사용자가 업데이트 할수있도록 유도하는 다이얼로그를 화면에 보여줌.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(gcmCon);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(
                        resultCode, (Activity) gcmCon, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Null or empty ids from preferences both come back as "".
     */
    public String getRegistrationId() {
        String registrationId = PreferenceUtil.instance(gcmCon.getApplicationContext()).regId();
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }

        return registrationId;
    }

    /**
     * The version code is stored next to the id.
     */
    private void storeRegistrationId(String regId) {
        int appVersion = getAppVersion();
        PreferenceUtil.instance(gcmCon.getApplicationContext()).putRegId(regId);
        PreferenceUtil.instance(gcmCon.getApplicationContext()).putAppVersion(appVersion);
    }

    /**
     * The app's own package always exists, so NameNotFoundException is rethrown unchecked instead
     * of being returned as a value.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = gcmCon.getPackageManager().getPackageInfo(gcmCon.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
