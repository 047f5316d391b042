/*
 * Stores app settings in the private cocoam_setting SharedPreferences file. These include the GCM
 * id, the server's app data JSON, the member number, the consent flag and the values behind the
 * settings screen. Every read and write goes through getPref, and writes use commit, so the value
 * is on disk when a setter returns.
 */
package com.dalrovan.cocoam_v1;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ClsSetting {

    private static final String PREF_NAME = "cocoam_setting";
    private Context clsSettingCon = null;

    //생성자에서는 context 를 보관만 한다 (GcmIntentService 는 base context 가 붙기 전에 생성함)
    public ClsSetting(Context con) {
        if(clsSettingCon == null) clsSettingCon = con;
    }

    /**
     * The preferences are looked up on each call, so no Context method runs until the first read
     * or write.
     */
    private SharedPreferences getPref() {
        return clsSettingCon.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String val) {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is discarded here.
        getPref().edit().putString(key, val).commit();
    }

    private void putBoolean(String key, Boolean val) {
        getPref().edit().putBoolean(key, val).commit();
    }

    //gcm id
    public String getGcmId() { return getPref().getString("gcm_id", ""); }
    public void setGcmId(String gcmId) { putString("gcm_id", gcmId); }

    //서버에서 받은 app data (없으면 null)
    public JSONObject getAppData() {
        String appData = getPref().getString("app_data", "");
        // An empty stored string and text that does not parse as a JSON object both give null, so
        // callers must check for null.
        if("".contentEquals(appData)) return null;
        try {
            return new JSONObject(appData);
        } catch (JSONException e) {
            return null;
        }
    }//getAppData CLOSE
    public void setAppData(String appData) { putString("app_data", appData); }

    //로그인 회원번호
    public void setMemberNo(String memberNo) { putString("member_no", memberNo); }

    //개인정보 동의 여부
    public Boolean getPrivacyPolicy() { return "Y".contentEquals(getPref().getString("privacy_policy", "N")); }
    /**
     * When read back, only the exact string Y counts as agreement. The default N and any other
     * value read as false.
     */
    public void setPrivacyPolicy(String isAgree) { putString("privacy_policy", isAgree); }

    //설정 탭 (기본값 켜짐)
    public Boolean getFragFourthAlarm() { return getPref().getBoolean("frag_fourth_alarm", true); }
    public void setFragFourthAlarm(Boolean isOn) { putBoolean("frag_fourth_alarm", isOn); }
    public Boolean getFragFourthSound() { return getPref().getBoolean("frag_fourth_sound", true); }
    public void setFragFourthSound(Boolean isOn) { putBoolean("frag_fourth_sound", isOn); }
    public Boolean getFragFourthVibration() { return getPref().getBoolean("frag_fourth_vibration", true); }
    public void setFragFourthVibration(Boolean isOn) { putBoolean("frag_fourth_vibration", isOn); }
    public Boolean getFragFourthSwipe() { return getPref().getBoolean("frag_fourth_swipe", true); }
    public void setFragFourthSwipe(Boolean isOn) { putBoolean("frag_fourth_swipe", isOn); }

    //팝업 알림 (frag_fourth_setting_alarm_popup_..._text 키 중 하나)
    public String getActFourthAlarmPopup() { return getPref().getString("alarm_popup", "frag_fourth_setting_alarm_popup_always_receive_text"); }
    /**
     * FragFourth maps these stored key strings to its radio buttons and back, so the strings there
     * must match what is saved here.
     */
    public void setActFourthAlarmPopup(String popupKey) { putString("alarm_popup", popupKey); }

    //앨범 타입
    public String getAlbumType() { return getPref().getString("album_type", ""); }
    /**
     * An empty string means no album type has been saved.
     */
    public void setAlbumType(String type) { putString("album_type", type); }
}//ClsSetting CLOSE
