/*
 * Keeps the GCM registration id and an app version in the private gcm_pref preferences file. Each
 * call to instance builds a new wrapper, but all wrappers share that file. regId returns an empty
 * string when no id is saved.
 */
package dalnevan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GCM 등록 id 와 등록 당시 앱 버전을 보관한다.
 */
public class PreferenceUtil {
	private SharedPreferences pref;

	private PreferenceUtil(Context context) {
		pref = context.getSharedPreferences("gcm_pref", Context.MODE_PRIVATE);
	}

	public static PreferenceUtil instance(Context context) {
		return new PreferenceUtil(context);
	}

	public String regId() {
		return pref.getString("reg_id", "");
	}

	public void putRegId(String regId) {
		pref.edit().putString("reg_id", regId).commit();
	}

	public void putAppVersion(int appVersion) {
		pref.edit().putInt("app_version", appVersion).commit();
	}
}
