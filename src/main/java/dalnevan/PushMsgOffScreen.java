/*
 * Shows a push message over the lock screen when it arrives with the screen off. It reads the
 * title and short body from the "pushData" extra that GcmIntentService.showMessage puts in. Open
 * starts FragActMain with the same data, while Close or a 15-second timer finishes the activity.
 * The wake lock taken by GcmIntentService.onScreen is released through offScreen on close, on
 * timeout and again in onDestroy, where a second call does nothing.
 */
package dalnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalrovan.cocoam_v1.ClsLang;
import com.dalrovan.cocoam_v1.FragActMain;
import com.dalrovan.cocoam_v1.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PushMsgOffScreen extends Activity implements View.OnClickListener{
	private Button pushMsgOpenBtn;
	private Button pushMsgCloseBtn;
	
	private TextView pushMsgTitleView;
	private TextView pushMsgBodyView;
	
    private HashMap<String, String> pushData = new HashMap<String, String>();
    
    private Context pushMsgOffScreenCon = null;
    private Timer timer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushmsg_offscreen);
		
		if(pushMsgOffScreenCon == null)
			pushMsgOffScreenCon = this;
		
		// Views are filled on every start, a recreation included.
		initSet();
		timer = new Timer();
		// Fires once after 15000 ms on a timer thread and finishes the activity; onDestroy
		// cancels it.
		timer.schedule(timerTask, 15000 );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		GcmIntentService.offScreen();
	}
	
	/**
	 * The window flags wake the screen, keep it on and show the activity above the keyguard while
	 * it is open.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	private void initSet() 
	{
		ClsLang lang = new ClsLang(pushMsgOffScreenCon);
		// Expects the keys pushMsg and pushMsgTitle; a missing "pushData" extra would make the get
		// calls below throw.
		pushData = (HashMap<String, String>)getIntent().getSerializableExtra("pushData");
		String shortPushMsg = pushData.get("pushMsg");
		String pushMsgTitle = pushData.get("pushMsgTitle");
		
		pushMsgTitleView = (TextView)findViewById(R.id.pushMsgTitle);
		pushMsgBodyView = (TextView)findViewById(R.id.pushMsgBody);
		pushMsgTitleView.setText(pushMsgTitle);
		pushMsgBodyView.setText(shortPushMsg);
		
		pushMsgOpenBtn = (Button)findViewById(R.id.pushMsgOpenBtn);
		pushMsgCloseBtn = (Button)findViewById(R.id.pushMsgCloseBtn);
		pushMsgOpenBtn.setText(lang.getLang("push_offscreen_open"));
		pushMsgCloseBtn.setText(lang.getLang("push_offscreen_close"));
		pushMsgOpenBtn.setOnClickListener(this);
		pushMsgCloseBtn.setOnClickListener(this);
	}

	/**
	 * Runs on the Timer's own thread, not the main thread; it releases the wake lock before
	 * finishing.
	 */
	TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
        	GcmIntentService.offScreen();
	   		finish();
        }
    };

	@Override
	public void onClick(View v) {
		// Open passes the same pushData to FragActMain; any other clicked view, the Close button
		// here, releases the lock and finishes.
		if (v.getId() == pushMsgOpenBtn.getId())
		{
			Intent i = new Intent(this, FragActMain.class); 
			// Opening releases no wake lock here; onDestroy releases it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.putExtra("pushData", pushData);
			startActivity(i);
			finish();
		}
		else
		{
			GcmIntentService.offScreen();
			finish();
		}
	}
}
