/*
 * Receives push intents on the IntentService worker thread and turns each message payload, an XML
 * string in the "message" extra, into a notification, an icon badge, a count on the main screen
 * and, depending on settings, an on-screen toast or a wake-up screen. onHandleIntent parses the
 * XML into a map, and showMessage copies it into the push* fields that setNotification and
 * showOnScreenMsg read afterwards. Handlers post UI work to the thread that built the service. The
 * static wake lock is taken in onScreen and released by offScreen, which PushMsgOffScreen calls on
 * close, on timeout and on destroy.
 */
package dalnevan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovan.cocoam_v1.ClsApi;
import com.dalrovan.cocoam_v1.ClsCommon;
import com.dalrovan.cocoam_v1.ClsLang;
import com.dalrovan.cocoam_v1.ClsSetting;
import com.dalrovan.cocoam_v1.FragActMain;
import com.dalrovan.cocoam_v1.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("InflateParams")
public class GcmIntentService extends IntentService {
	/**
	 * Static views and the static layout below outlive one service instance, so later toasts reuse
	 * the same inflated layout.
	 */
	static TextView msgTitle;
	static TextView msgBody;
	
	private static final String TAG = GcmIntentService.class.getSimpleName();
    static View layout = null;
    private Toast toast = null;
	/**
	 * Created in the constructor, so posted runnables run on the thread that instantiated the
	 * service, the main thread for Android services, not on the onHandleIntent worker thread.
	 */
	Handler mHandler = new Handler();
	Handler mPushCountHandler = new Handler();
	
	/**
	 * Shared by onScreen and offScreen; null means no lock is held.
	 */
	private static PowerManager.WakeLock sCpuWakeLock;
	/**
	 * These fields carry the current message from showMessage into setNotification and the posted
	 * toast runnable; each message overwrites them.
	 */
	private String pushMsgShortTitle = "";
	private String pushMsgLongTitle = "";
	private String pushMsgShortBody = "";
	private String pushMsgLongBody = "";
	private String pushImage = "";
	private String pushUrl = "";
	private int pushCnt = 0;

	ClsSetting setting = null;
	ClsCommon clsCommon = null;
	
	public GcmIntentService()
	{
		super(TAG);
		setting = new ClsSetting(this);
		clsCommon = new ClsCommon(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// getExtras returns null for an intent without extras, and isEmpty would then throw before
		// completeWakefulIntent is reached.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Send-error and deleted-message types are only logged; only MESSAGE_TYPE_MESSAGE with a
		// non-empty "message" extra goes on to parsing.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Log.e("GcmIntentService", "Send error : " + extras
						.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Log.e("GcmIntentService", "Deleted messages on server : " +
						extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				String message = extras.getString("message");
				if(message!=null && !"".contentEquals(message))
				{
					HashMap<String, String> gcmData = new HashMap<String, String>();
				    try {
				        XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				        XmlPullParser parser = parserCreator.newPullParser();
				
				        // Bytes use the platform default charset; a null encoding lets the parser
				        // work out the encoding from the stream.
				        ByteArrayInputStream xmlMsgStream = new ByteArrayInputStream(message.getBytes());
				        parser.setInput(xmlMsgStream, null);
				
				        // For example, <push><title>Hi</title><msg>Body</msg></push> yields
				        // {title=Hi, body=Body}; the msg tag is stored under the key "body", and
				        // unknown tags are ignored.
				        int parserEvent = parser.getEventType();
				        String tag = "";
				        while (parserEvent != XmlPullParser.END_DOCUMENT) {
				            switch (parserEvent) {
				                case XmlPullParser.START_TAG:
				                    tag = parser.getName();
				                    break;
				                case XmlPullParser.END_TAG:
				                    tag = "";
				                    break;
				                case XmlPullParser.TEXT:
				                	// Text goes to the tag that is open; after a closing tag it
				                	// belongs to no tag, so whitespace between elements is skipped.
				                	if(tag.compareTo("result")==0)
				                    	gcmData.put("result", parser.getText());
				                    else if(tag.compareTo("title")==0)
				                    	gcmData.put("title", parser.getText());
				                    else if(tag.compareTo("msg")==0)
				                    	gcmData.put("body", parser.getText());
				                    else if(tag.compareTo("url")==0)
				                    	gcmData.put("url", parser.getText());
				                    else if(tag.compareTo("count")==0)
				                    	gcmData.put("count", parser.getText());
				                default:
				                    break;
				            }
				            parserEvent = parser.next();
				        }
				    } catch (Exception e) {
				    	Log.e("GcmIntentService", "Message parse error : " + e.getMessage());
				    }
					
					// Nothing is shown when no known tag carried text or when the alarm setting is
					// off.
					if(gcmData.size() > 0 && setting.getFragFourthAlarm())
						showMessage(this, gcmData);
				}
			}
		}
		// Runs after every branch, ignored message types and parse errors included.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
    /**
     * Missing keys become empty strings, so the fields below are never null.
     */
    private void showMessage(Context context, HashMap<String, String> msgObj) {
		if(msgObj.get("title")!=null)	pushMsgLongTitle = msgObj.get("title");
		else	pushMsgLongTitle = "";
		if(msgObj.get("body")!=null)	pushMsgLongBody = msgObj.get("body");
		else	pushMsgLongBody = "";
		if(msgObj.get("img")!=null)	pushImage = msgObj.get("img");
		else	pushImage = "";
		if(msgObj.get("url")!=null)	pushUrl = msgObj.get("url");
		else	pushUrl = "";
		
		// Turns any literal "&amp;" left in the url text into "&", e.g. a?x=1&amp;y=2 becomes
		// a?x=1&y=2.
		pushUrl = pushUrl.replace("&amp;", "&");
		
		// A title over 15 characters keeps its first 15 plus "...", so a 20-character title shows
		// as 18 characters; a title of exactly 15 is kept whole.
		if(!"".contentEquals(pushMsgLongTitle) && pushMsgLongTitle.length() > 15)
			pushMsgShortTitle = pushMsgLongTitle.substring(0, 15) + "...";
		else
			pushMsgShortTitle = pushMsgLongTitle;
		
		// Same rule with a 25-character limit: a 30-character body becomes 25 characters plus
		// "...".
		if(!"".contentEquals(pushMsgLongBody) && pushMsgLongBody.length() > 25)
			pushMsgShortBody = pushMsgLongBody.substring(0, 25) + "...";
		else
			pushMsgShortBody = pushMsgLongBody;
		
        // The unread count comes from ClsApi and sets the launcher badge before the notification
        // is built, so the notification number matches it.
        ClsApi clsApi = new ClsApi(context);
		pushCnt = clsApi.getPushCnt();
		clsCommon.updateIconBadge(context, pushCnt);
		
    	// The count reaches the main screen only when it is positive and a FragActMain instance is
    	// registered in its static field.
    	if(pushCnt > 0)
   			mPushCountHandler.post(new Runnable() {
   				public void run() {
   					FragActMain fragActMain = FragActMain.fragActMain;
   					if(fragActMain != null)
   						fragActMain.setPushCount(pushCnt, false);
					}
   			});

		// One map feeds both the notification's tap intent and the off-screen activity; it carries
		// the short body but the full title.
		HashMap<String, String> pushData = new HashMap<String, String>();
		pushData.put("pushMsg", pushMsgShortBody);
		pushData.put("pushMsgTitle", pushMsgLongTitle);
		pushData.put("pushMsgUrl", pushUrl);
		pushData.put("pushCount", String.valueOf(pushCnt));
		setNotification(context, pushData);
		
		// The "off" value turns popups off; with the screen on a toast shows, and with it off the
		// screen is woken and PushMsgOffScreen opens, unless the setting is the on-screen-only
		// value.
		String isPushAlarmPopup = setting.getActFourthAlarmPopup();
		if(!"frag_fourth_setting_alarm_popup_off_text".contentEquals(isPushAlarmPopup))
		{
	        if(isOnScreen())
			{
				showOnScreenMsg(context);
			}
			else
			{
				if(!"frag_fourth_setting_alarm_popup_onscreen_receive_text".contentEquals(isPushAlarmPopup))
				{
					// The wake lock is taken before the activity starts; PushMsgOffScreen releases
					// it through offScreen.
					onScreen(context);
					try
					{
				        Intent intent = new Intent(context, PushMsgOffScreen.class);
						intent.putExtra("pushData", pushData);

						// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0
						// so this one carries the new pushData; send starts the activity at once.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
						pendingIntent.send();
					}
					catch(PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
    
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNotification(Context con, HashMap<String, String> pushData)
	{
    	int mode = 0;
    	BitmapDrawable drawable = null;
    	Bitmap pushImgBitmap = null;
    	ClsLang lang = new ClsLang(con);
    	
    	// Vibration pattern in milliseconds: wait 0, vibrate 800, pause 200, vibrate 800.
    	long[] pattern = {0, 800, 200, 800};
		
    	Context appCon = getApplicationContext();
		
		// Tapping opens FragActMain with isPushOn and the push data; CLEAR_TOP with SINGLE_TOP
		// reuses a running instance instead of stacking a new one.
		Intent intent = new Intent(appCon, FragActMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isPushOn", true);
		intent.putExtra("pushData", pushData);
		
    	NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so a tap always
		// carries the latest push.
		PendingIntent pendingIntent = PendingIntent.getActivity(appCon, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// From Lollipop the theme-taking overload of getDrawable is used; older releases use the
		// one-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher, null);
		else
			drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
		
        Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            mBuilder.setLargeIcon(bitmap);
        }
		mBuilder.setTicker(pushMsgLongTitle);
		mBuilder.setWhen(System.currentTimeMillis());
		// The number badge on the notification is the unread count from ClsApi.
		mBuilder.setNumber(pushCnt);
		mBuilder.setContentTitle(pushMsgShortTitle);
		mBuilder.setContentText(lang.getLang("push_notification_pull"));
		if(setting.getFragFourthSound())
		{
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(uri);
		}
		if(setting.getFragFourthVibration())
			mBuilder.setVibrate(pattern);
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		
		if(pushImage!= null && pushImage.length() > 0)
		{
		}
		
		// The big-text style shows the full body when expanded, while the collapsed view shows the
		// shortened title and a localized hint.
		if(mode == 0)
		{
			Notification.BigTextStyle styleBigText = new Notification.BigTextStyle(mBuilder);
			styleBigText.setSummaryText(lang.getLang("push_notification_more"));
			styleBigText.setBigContentTitle(pushMsgShortTitle);
			styleBigText.bigText(pushMsgLongBody);
			mBuilder.setStyle(styleBigText);
		}
		else
		{
		    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_noti_view);
		    remoteViews.setImageViewBitmap(R.id.noti_img, pushImgBitmap);
		    mBuilder.setContent(remoteViews);
			Notification.BigPictureStyle styleBigPicture = new Notification.BigPictureStyle(mBuilder);
			styleBigPicture.setSummaryText(pushMsgLongBody);
			styleBigPicture.setBigContentTitle(pushMsgShortTitle);
			styleBigPicture.bigPicture(pushImgBitmap);
			mBuilder.setStyle(styleBigPicture);
		}
        // A fixed id makes each new push replace the previous notification instead of adding
        // another.
        nm.notify(444, mBuilder.build());
	}
	
	private Boolean isOnScreen()
	{
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
	
	/**
	 * Runs on the main thread through mHandler; the one Toast and the static layout are reused,
	 * and their text is refreshed from the current push fields.
	 */
	private void showOnScreenMsg(final Context con) { 
		mHandler.post(new Runnable() {
			public void run() {
				if (toast == null) {
		            toast = new Toast(con.getApplicationContext());
		        }
		        // Spans the screen width 250 pixels below the top.
		        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 250);
		        toast.setDuration(Toast.LENGTH_LONG);
	        	
	    		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		if(layout == null)
	    			layout = inflater.inflate(R.layout.pushmsg_onscreen, null, false);
	    		
	            toast.setView(layout);
	    		
	    		msgTitle = (TextView)layout.findViewById(R.id.txtMsgTitle);
	    		msgTitle.setText(pushMsgShortTitle);
	    		msgBody = (TextView)layout.findViewById(R.id.txtMsgBody);
	    		msgBody.setText(pushMsgLongBody);
	    		
                toast.show();
			}
		});
	}
	/**
	 * Screen-bright with ACQUIRE_CAUSES_WAKEUP turns the screen on; the lock has no timeout and is
	 * held until offScreen runs.
	 */
	@SuppressLint("Wakelock")
	static void onScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A lock still held from an earlier push is released first, so only one is held;
		// ON_AFTER_RELEASE keeps the screen lit briefly after release.
		offScreen();
		sCpuWakeLock = pm.newWakeLock(
			PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
			PowerManager.ACQUIRE_CAUSES_WAKEUP |
			PowerManager.ON_AFTER_RELEASE, "hello");
		sCpuWakeLock.acquire();
	}
	
	/**
	 * Safe to call repeatedly: after the first release the field is null and later calls do
	 * nothing.
	 */
	static void offScreen() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
			}
	}
}
