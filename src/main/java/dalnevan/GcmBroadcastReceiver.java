package dalnevan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCM 메시지를 받아 GcmIntentService 로 넘기고, 서비스가 끝날 때까지 기기를 깨워둔다.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the intent only to GcmIntentService in this package.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// Holds a wake lock until the service calls completeWakefulIntent with this intent.
		startWakefulService(context, intent.setComponent(comp));
	}
}
