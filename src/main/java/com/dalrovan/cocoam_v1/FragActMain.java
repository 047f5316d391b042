/*
 * Main activity that hosts four pages in a CustomViewPager with a bottom button bar, and gates
 * start-up behind a permission check, a network check and an optional privacy-consent panel.
 * Start-up runs onCreate, then checkPermission, then initStep1, which builds the helper objects
 * and requests app data; the rest of setup is in the public initMainStep2, which nothing in this
 * class calls. The fields currentFragment, prevFragment and pushCount are shared by the page
 * listener, the button clicks, the push badge and the back key. The static fragActMain lets other
 * classes reach the running instance.
 */
package com.dalrovan.cocoam_v1;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnevan.GcmMethod;

import java.util.ArrayList;
import java.util.HashMap;

public class FragActMain extends FragmentActivity implements View.OnClickListener {
	/**
	 * Assigned only in setInit, so it stays null until initStep1 has run once.
	 */
	public static FragActMain fragActMain = null;//현재 클래스 hold 변수
	/**
	 * These indices are ViewPager positions, and they also index the three resource-name arrays
	 * below in the same order.
	 */
	public final int FRAGFIRST = 0;
	public final int FRAGSECOND = 1;
	public final int FRAGTHIRD = 2;
	public final int FRAGFOURTH = 3;
	/**
	 * Used as the offscreen page limit, so all four pages stay alive once created.
	 */
	private final int FRAGCNT = 4;//총 프래그먼트 개수
	/**
	 * Written only by the page-change listener, which is registered only in plus mode, so outside
	 * plus mode it stays 0. The back key reads it to pick which page's WebView to step back in.
	 */
	private int currentFragment = 0;//현재 프래그먼트 위치
	/**
	 * Compared by onClick: tapping the button of the page already shown reloads that page's start
	 * URL instead of switching.
	 */
	private int prevFragment = 0;
	/**
	 * Matched in onActivityResult; any other request code is ignored there.
	 */
	private int CAMERA = 100;//카메라 촬영시 requestCode

	public ClsCommon clsCommon = null;//공통메소드 선언
	public ClsDialog clsDialog = null;//다이얼로그 선언
	private Context fragActMainCon = null;//context 선언
	public ClsLang clsLang = null;//app 언어 선언
	public ClsSetting clsSetting = null;//app 설정 선언
	public ClsApi clsApi = null;//app api 선언
	/**
	 * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
	 */
	public int MY_PERMISSION_REQUEST_STORAGE = 10; //권한 처리시 사용
	/**
	 * Overwritten in initMainStep2 from the "plus_version" app data before the pager and button
	 * bar are built.
	 */
	public Boolean isPlus = true;//플러스 버전인지 아닌지 설정
	private NetworkStatusCheck receiver = null;//네트워크 브로드 캐스트 리시버
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
	 * finishes the activity.
	 */
	private long backKeyPressedTime = 0;//백버튼 사용시간
	private int pushCount = 0;//푸시 카운트
	public ClsGps clsGps = null;//gps 설정

	//frag_btn add
	private LinearLayout fragBtnLayoutWrap = null;
	/**
	 * Filled in setPlusInit by looking each id up by name; slot i belongs to page i.
	 */
	private LinearLayout[] fragBtnLayoutList = null;
	private String[] fragBtnLayoutResource = {"frag_btn_layout_first", "frag_btn_layout_second", "frag_btn_layout_third", "frag_btn_layout_fourth"};//버튼 리소스 배열
	private TextView[] fragBtnTextList = null;
	private String[] fragBtnTextResource = {"frag_btn_text_first", "frag_btn_text_second", "frag_btn_text_third", "frag_btn_text_fourth", };//타이틀 리소스 배열
	private ImageView[] fragBtnImageList = null;
	private String[] fragBtnImageResource = {"frag_btn_image_first", "frag_btn_image_second", "frag_btn_image_third", "frag_btn_image_fourth", };//이미지 리소스 배열
	private TextView fragBtnPushCountThird = null;//푸시 카운트 설정
	public CustomViewPager mPager = null;

	//launch
	private ImageView launchImage = null;
	private LinearLayout launchDialog = null;

	/**
	 * Read from the launching intent in initMainStep2 and only stored here.
	 */
	public HashMap<String, String> pushData = null;//푸시정보 해쉬

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 저장된 상태에서 재생성되는 경우는 실행하지 않음
		if (savedInstanceState != null) {
			// A restore from saved state finishes the activity instead of rebuilding it, so
			// start-up always begins with a fresh launch.
			finish();
		} else {
			//프래그먼트용 컨텐츠
			setContentView(R.layout.frag_act_main);
			// Starts the start-up chain; initStep1 runs either right away or after the permission
			// result arrives.
			this.checkPermission();

			CookieSyncManager.createInstance(this);
		}
	}

	private void initStep1() {
		// Must run first, because every step after it uses the helper objects and views it sets.
		setInit();
		setLaunchImage(); // 앱 실행중 이미지

		// With a connection, the app-data request is made, and ClsApi calls initMainStep2 once
		// that data arrives. Without a connection the retry dialog is shown, and its retry button
		// calls initStep1 again, which repeats setInit.
		if (clsCommon.getNetworkConnectionStatus()) {
			clsCommon.cmLog("onCreate", "networkOK");
			clsApi.getAndroidData();
		} else {
			showNetworkCheckDialog();
			clsCommon.cmLog("onCreate", "showNetworkCheckDialogOK");
		}
	}

	/**
	 * Second start-up stage. The privacy panel is only an overlay, so setup continues behind it.
	 * Everything after it depends on initGcm returning true; otherwise only an error is logged and
	 * the pager is never built.
	 */
	public void initMainStep2() {
		Boolean isPrivacyPolicy = clsSetting.getPrivacyPolicy();
		Boolean isUseInfo = "Y".contentEquals(clsCommon.getAppDataByName("is_use_info"));
		// The panel appears only while consent has not been stored and the app data flag
		// "is_use_info" is "Y".
		if (!isPrivacyPolicy && isUseInfo) {
			showPrivacyPolicy();
		}

		// gcm 설정
		GcmMethod gcmMethod = new GcmMethod(fragActMainCon);

		if (gcmMethod.initGcm()) {
			String gcmId = clsSetting.getGcmId();
			// A stored id is sent through clsApi only when it is non-empty.
			if (!"".equals(gcmId)) {
				this.clsApi.initGcmId(gcmId);
			}

			clsCommon.cmLog("initMainStep2", "gcmOK");

			//백그라운드 네트워크 상태 체크
			setBackgroundNetworkStatus();

			//플러스버전일경우 데이터 설정 초기화
			isPlus = "Y".equals(clsCommon.getAppDataByName("plus_version"));

			// 푸시 데이터 로딩
			pushData = (HashMap<String, String>) getIntent().getSerializableExtra("pushData");
			// Order matters: setPlusInit fills the button arrays and loads pushCount, and
			// setViewPager then reads both through setFragBtn and its pushCount check.
			this.setPlusInit();
			this.setViewPager();

			// 회원 바꿔치기
			this.changeMemberInit();

			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); // 하드웨어 가속을 위한 코드
		} else {
			clsCommon.cmLog("initMainStep2", "gcmError");
		}
	}

	/**
	 * The adapter receives isPlus, so the page set follows the same flag as the button bar.
	 */
	private void setViewPager() {
		FragPagerAdapter adapter = new FragPagerAdapter(getSupportFragmentManager(), isPlus);

		this.mPager.setAdapter(adapter);
		if (this.isPlus) {
			// Calls setEnable(false) only in plus mode, and only when the stored setting is false.
			if (!this.clsSetting.getFragFourthSwipe()) {
				this.mPager.setEnable(false);
			}

			this.mPager.setOffscreenPageLimit(this.FRAGCNT);
			this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Both indices follow the swipe, so a later button tap compares against the
					// page actually shown.
					FragActMain.this.currentFragment = position;
					FragActMain.this.prevFragment = position;
					FragActMain.this.setFragBtn(FragActMain.this.currentFragment);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// Highlights the first button. If unread pushes were loaded, for example pushCount 3,
			// the pager jumps to the third page and that button is highlighted instead.
			this.setFragBtn(this.FRAGFIRST); // 첫번째 버튼 초기화
			if (this.pushCount > 0) {
				this.changeViewPager(this.FRAGTHIRD);
				this.setFragBtn(this.FRAGTHIRD);
			}
		}
	}

	public void changeViewPager(int currentFragment) {
		// The parameter shadows the field of the same name; the field changes only through the
		// page listener when setCurrentItem actually changes the page.
		this.mPager.setCurrentItem(currentFragment);
		// prevFragment is also updated when the user swipes. So a button tap compares against the
		// page shown.
		this.prevFragment = currentFragment; // 이전 페이지 관리
	}

	public void changeMemberInit() {
		// Integer.valueOf throws NumberFormatException when the stored value is not a decimal
		// integer.
		int memberNo = Integer.valueOf(this.clsCommon.getAppDataByName("login_member"));

		// 로그인 회원이 없으면 회원번호 초기화
		if (memberNo == 0) {
			// Only a value of 0 resets the stored member number; any other value leaves it as it
			// is.
			this.clsSetting.setMemberNo("0");
		}
	}

	/* Setting 함수들 */
	private void setInit() {//초기 설정 셋팅값
		// Runs again on each network retry, so the helper objects are rebuilt each time. The views
		// exist because setContentView ran in onCreate.
		FragActMain.fragActMain = this;
		this.fragActMainCon = this;
		this.clsCommon = new ClsCommon(fragActMainCon);
		this.clsLang = new ClsLang(fragActMainCon);
		this.clsSetting = new ClsSetting(fragActMainCon);
		this.clsApi = new ClsApi(fragActMainCon);

		mPager = (CustomViewPager) findViewById(R.id.frag_act_main_frag_layout);
		fragBtnLayoutWrap = (LinearLayout) findViewById(R.id.frag_btn_layout_wrap);

		clsDialog = new ClsDialog(this.fragActMainCon);

		launchImage = (ImageView) findViewById(R.id.frag_act_main_launch_image);
		launchDialog = (LinearLayout) findViewById(R.id.frag_act_main_launch_progress_layout);

		clsGps = new ClsGps(fragActMainCon);
	}

	private void setLaunchImage() {
		// getIdentifier returns 0 when there is no drawable named "launch"; the progress layout is
		// then shown instead of the image.
		int launchImgResource = getResources().getIdentifier("launch", "drawable", getPackageName());
		boolean launchImgExist = launchImgResource != 0;

		if (launchImgExist) {
			launchImage.setVisibility(View.VISIBLE);
			launchImage.setImageResource(launchImgResource);
		} else {
			launchDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides whichever launch view is visible. The null checks allow calls before setInit has found
	 * the views.
	 */
	public void hideLaunch() {
		if (launchImage != null && launchImage.getVisibility() == View.VISIBLE) {
			launchImage.setVisibility(View.GONE);
		}
		if (launchDialog != null && launchDialog.getVisibility() == View.VISIBLE) {
			launchDialog.setVisibility(View.GONE);
		}
	}

	private void setPlusInit() {
		if (this.isPlus) {
			this.fragBtnLayoutWrap.setVisibility(View.VISIBLE);
			// Each array is allocated once and refilled on every call.
			if (this.fragBtnLayoutList == null) {
				this.fragBtnLayoutList = new LinearLayout[this.fragBtnLayoutResource.length];
			}
			int i = 0;
			for (i = 0; i < this.fragBtnLayoutResource.length; i++) {
				this.fragBtnLayoutList[i] = (LinearLayout) findViewById(getResources().getIdentifier(this.fragBtnLayoutResource[i], "id", getPackageName()));
				// Every button layout routes its taps to this activity's onClick.
				this.fragBtnLayoutList[i].setOnClickListener(this);
			}

			if (this.fragBtnTextList == null) {
				this.fragBtnTextList = new TextView[this.fragBtnTextResource.length];
			}
			for (i = 0; i < this.fragBtnTextResource.length; i++) {
				this.fragBtnTextList[i] = (TextView) findViewById(getResources().getIdentifier(this.fragBtnTextResource[i], "id", getPackageName()));
			}

			if (this.fragBtnImageList == null) {
				this.fragBtnImageList = new ImageView[this.fragBtnImageResource.length];
			}
			for (i = 0; i < this.fragBtnImageResource.length; i++) {
				this.fragBtnImageList[i] = (ImageView) findViewById(getResources().getIdentifier(this.fragBtnImageResource[i], "id", getPackageName()));
			}
		} else {
			// Outside plus mode the bar is hidden and the arrays stay null, so setFragBtn must not
			// be called then.
			this.fragBtnLayoutWrap.setVisibility(View.GONE);
		}
		// Runs in both modes; passing 0 makes setPushCount reload the count from app data.
		this.setPushCount(0, false);
	}

	public void checkPermission() {
		// Below API 23 permissions are granted at install time, so start-up goes straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// All five permissions must already be granted to skip the request.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				this.initStep1();
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {

				}
				// The answer arrives in onRequestPermissionsResult with this request code; the
				// order of this array sets the order of grantResults there.
				requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_REQUEST_STORAGE);
			}
		} else { //미만일경우 바로이니셜 스탭 실행
			this.initStep1();
		}
	}

	public void setPushCount(int cnt, Boolean isClear) {
		// The badge view is looked up again on every call.
		fragBtnPushCountThird = (TextView) findViewById(R.id.frag_btn_gcm_count_third);
		String pushCountString = "";
		// A cnt of 0 means reload from the "push_count" app data; any other value is used as
		// given.
		if (cnt == 0) {
			pushCount = Integer.valueOf(this.clsCommon.getAppDataByName("push_count"));
		} else {
			pushCount = cnt;
		}
		pushCountString = String.valueOf(pushCount);
		// Padding depends on digit count: 1 to 9 uses 15/5, 10 to 99 uses 10/7, and 100 or more
		// shows "99+", so 150 is shown as "99+". A count of 0 or less hides the badge.
		if (pushCount > 0 && pushCount < 10) {
			fragBtnPushCountThird.setText(pushCountString);
			fragBtnPushCountThird.setPadding(15, 5, 15, 5);
			fragBtnPushCountThird.setVisibility(View.VISIBLE);
		} else if (pushCount >= 10 && pushCount < 100) {
			fragBtnPushCountThird.setText(pushCountString);
			fragBtnPushCountThird.setPadding(10, 7, 10, 7);
			fragBtnPushCountThird.setVisibility(View.VISIBLE);
		} else if (pushCount >= 100) {
			fragBtnPushCountThird.setText("99+");
			fragBtnPushCountThird.setPadding(9, 12, 9, 12);
			fragBtnPushCountThird.setVisibility(View.VISIBLE);
		} else {
			fragBtnPushCountThird.setVisibility(View.GONE);
		}
		// Any positive count resets the launcher icon badge to 0.
		if (pushCount > 0) {
			//아이콘 배지 삭제
			clsCommon.updateIconBadge(fragActMainCon, 0);
		}
		// isClear hides the badge after it has been drawn, but pushCount keeps the loaded value.
		if (isClear) {
			fragBtnPushCountThird.setVisibility(View.GONE);
		}
	}

	private void setFragBtn(int currentFragment) {
		String colorTopPoint = "";
		// Falls back to red when the "color_top_point" app data is empty. Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
			colorTopPoint = clsCommon.getAppDataByName("color_top_point");
		} else {
			colorTopPoint = "#ff0000";
		}
		int currentColor = Color.parseColor(colorTopPoint);
		int defaultColor = Color.parseColor("#929292");

		for (int i = 0; i < this.fragBtnImageList.length; i++) {
			int color = i == currentFragment ? currentColor : defaultColor;
			// LightingColorFilter(c, c) multiplies each channel by c/255 and then adds c, so the
			// icon is tinted toward the chosen color: the selected page gets the point color and
			// the rest get gray.
			this.fragBtnImageList[i].getDrawable().setColorFilter(new LightingColorFilter(color, color));
		}

		for (int i = 0; i < this.fragBtnTextList.length; i++) {
			int textColor = i == currentFragment ? currentColor : defaultColor;
			this.fragBtnTextList[i].setTextColor(textColor);
		}
	}
	// end

	/* dialog */
	// 네트워크 재시도 다이얼로그
	private void showNetworkCheckDialog() {
		// The dialog cannot be cancelled by touch or back, so only its two buttons close it.
		final Dialog dialog = new Dialog(fragActMainCon);

		LayoutInflater inflater = (LayoutInflater) fragActMainCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.network_check, new RelativeLayout(fragActMainCon), false);

		TextView pushMsgTitle = (TextView) layout.findViewById(R.id.pushMsgTitle);
		TextView networkStatusRestartBtn = (TextView) layout.findViewById(R.id.networkStatusRestartBtn);
		TextView networkStatusEndBtn = (TextView) layout.findViewById(R.id.networkStatusEndBtn);

		pushMsgTitle.setText(clsLang.getLang("network_status_check"));
		networkStatusRestartBtn.setText(clsLang.getLang("network_status_restart"));
		networkStatusEndBtn.setText(clsLang.getLang("network_status_end"));

		//재시도 버튼
		networkStatusRestartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Retry reruns the whole first stage, which can show this dialog again if the
				// network is still down.
				initStep1();
			}
		});

		//종료 버튼
		networkStatusEndBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
	}

	private void setBackgroundNetworkStatus() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is created once and reused; it is registered each time this runs and
		// unregistered in onDestroy.
		if (this.receiver == null) {
			this.receiver = new NetworkStatusCheck();
		}
		registerReceiver(this.receiver, filter);
	}
	// end //

	/* 개인 정보 보호 함수 */
	private void showPrivacyPolicy() {
		// The consent UI is a layout inside the activity, not a dialog; its texts come from
		// clsLang and the app data.
		final LinearLayout privacyPolicy = (LinearLayout) findViewById(R.id.frag_act_main_launch_privacy_layout);
		final TextView fragActMainLaunchPrivacyTitleText = (TextView) findViewById(R.id.frag_act_main_launch_privacy_title_text);
		fragActMainLaunchPrivacyTitleText.setText(clsLang.getLang("frag_act_main_launch_privacy_title_text"));

		final CheckBox personalCheckBox = (CheckBox) findViewById(R.id.personalCheckBox);
		personalCheckBox.setText(clsLang.getLang("privacy_policy_personal_confirm_text"));
		final CheckBox locationCheckBox = (CheckBox) findViewById(R.id.locationCheckBox);
		locationCheckBox.setText(clsLang.getLang("privacy_policy_location_confirm_text"));

		TextView policyCancleButton = (TextView) findViewById(R.id.policyCancleButton);
		TextView policyConfirmButton = (TextView) findViewById(R.id.policyConfirmButton);
		TextView personalText = (TextView) findViewById(R.id.personalText);
		personalText.setText(clsCommon.getAppDataByName("personal_text"));
		TextView locationText = (TextView) findViewById(R.id.locationText);
		locationText.setText(clsCommon.getAppDataByName("location_text"));


		policyCancleButton.setText(clsLang.getLang("privacy_policy_cancle"));
		policyConfirmButton.setText(clsLang.getLang("privacy_policy_confirm"));

		policyCancleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Declining shows the consent message and closes the app.
				clsCommon.showToast(fragActMainCon, clsLang.getLang("privacy_policy_confirm_msg"));
				finish();
			}
		});

		policyConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Boolean personalCheck = personalCheckBox.isChecked();
				Boolean locationCheck = locationCheckBox.isChecked();

				// Both boxes must be checked. Only then is consent stored as "Y", through a new
				// ClsSetting, and the panel hidden.
				if (!personalCheck || !locationCheck) {
					clsCommon.showToast(fragActMainCon, clsLang.getLang("privacy_policy_confirm_msg"));
				} else {
					new ClsSetting(fragActMainCon).setPrivacyPolicy("Y");
					privacyPolicy.setVisibility(View.GONE);
				}
			}
		});

		privacyPolicy.setVisibility(View.VISIBLE);
	}
	// end //

	// 이미지 업로드시 플로우
	public void PostImageUploadComplete(final String fileName, final String thumbSrc) {
		// Runs a page function in the first page's WebView; each argument is escaped because it
		// sits inside single quotes.
		FragFirst.mainWb.loadUrl("javascript:board_upload_image_complete('" + escapeJs(fileName) + "','" + escapeJs(thumbSrc) + "')");
	}

	// 자바스크립트 문자열 인자용 이스케이프
	private String escapeJs(String value) {
		// A null value stays null, and the concatenation above then inserts the text "null".
		if (value == null) {
			return null;
		}
		// Backslashes are replaced first so the ones added later are not doubled, for example
		// O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if initMainStep2 got past the GCM check.
		if (this.receiver != null) {
			unregisterReceiver(this.receiver);
		}
	}

	// 버튼 클릭시 액션
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.frag_btn_layout_first:
				// A second tap on the page already shown reloads its start URL; the fourth page
				// has no reload.
				if (this.prevFragment == this.FRAGFIRST) {
					FragFirst.mainWb.loadUrl(FragFirst.siteDomain);
				}
				this.changeViewPager(this.FRAGFIRST);

				break;

			case R.id.frag_btn_layout_second:
				if (this.prevFragment == this.FRAGSECOND) {
					FragSecond.mainWb.loadUrl(FragSecond.allAticle);
				}
				this.changeViewPager(this.FRAGSECOND);
				break;

			case R.id.frag_btn_layout_third:
				if (this.prevFragment == this.FRAGTHIRD) {
					FragThird.mainWb.loadUrl(FragThird.alarmDomain);
				}
				// Opening the third page hides the badge; setPushCount rereads the count from app
				// data before hiding it.
				if (this.pushCount > 0) {
					this.setPushCount(0, true);
				}
				this.changeViewPager(this.FRAGTHIRD);
				break;

			case R.id.frag_btn_layout_fourth:
				this.changeViewPager(this.FRAGFOURTH);
				break;

		}
	}

	/* 권한 처리 정의 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_STORAGE) {
			// Indices 0 to 4 follow the array order in checkPermission: GET_ACCOUNTS, READ, WRITE,
			// FINE and COARSE location.
			if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED) &&
					(grantResults[2] == PackageManager.PERMISSION_GRANTED) && (grantResults[3] == PackageManager.PERMISSION_GRANTED)
					&& (grantResults[4] == PackageManager.PERMISSION_GRANTED)) {
				// Permission is granted
				this.initStep1();
			} else {
				// Permission is revoked: asked again, unless a denied one may no longer be asked
				for (int i = 0; i < permissions.length; i++) {
					// A denied permission whose rationale check returns false can no longer be
					// requested, so the activity finishes. Otherwise checkPermission asks again,
					// and this repeats until every permission is granted or the app closes.
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
						finish();
						return;
					}
				}
				this.checkPermission();
			}
		}
	}

	// 안드로이드 하드웨어 백버튼 설정
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true;
		// On the first three pages, back first steps through WebView history, but only while the
		// page is not at its start URL and history exists.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.currentFragment == this.FRAGFIRST &&
				!FragFirst.mainWb.getUrl().contentEquals(FragFirst.siteDomain) && FragFirst.mainWb.canGoBack()) {//첫번째일 경우
			FragFirst.mainWb.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && this.currentFragment == this.FRAGSECOND &&
				!FragSecond.mainWb.getUrl().contentEquals(FragSecond.allAticle) && FragSecond.mainWb.canGoBack()) {//두번째일 경우
			FragSecond.mainWb.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && this.currentFragment == this.FRAGTHIRD &&
				!FragThird.mainWb.getUrl().contentEquals(FragThird.alarmDomain) && FragThird.mainWb.canGoBack()) {//세번째 일경우
			FragThird.mainWb.goBack();
		} else {//백버튼 관리
			// Double-press exit: a press at 10000 ms shows the toast, a press at 11500 ms (at most
			// 12000) finishes, and a press at 13000 ms shows the toast again. Non-back keys go
			// straight to super.
			if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() > (this.backKeyPressedTime + 2000)) {
				this.backKeyPressedTime = System.currentTimeMillis();
				this.clsCommon.showToast(this.fragActMainCon, clsLang.getLang("back_finsh_msg"));
			} else {
				if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() <= (this.backKeyPressedTime + 2000)) {
					finish();
				}
				isKeyDown = super.onKeyDown(keyCode, event);
			}
		}

		return isKeyDown;
	}

	//카메라에서 이미지를 넣었을경우 처리 정의 [이미지 처리]
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a camera result that was not cancelled is handled. The image URI comes from
		// clsCommon, where the capture was set up.
		if (requestCode == CAMERA && resultCode != RESULT_CANCELED) {
			Uri imgUri = this.clsCommon.mImageCaptureUri;
			ClsImageUtil imageUtil = new ClsImageUtil(fragActMainCon);

			Bitmap bit = imageUtil.resizeImg(imgUri);
			// If resizing returns null, nothing is saved or uploaded.
			if (bit != null) {
				String imgPath = imageUtil.saveBitmapToImg(bit, this.clsCommon.getCacheFolder());
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(imgPath);
				this.clsApi.postImgeMultUpload(imgList);
				// The bitmap is recycled after the upload call returns, so the upload uses the
				// saved file path rather than the bitmap.
				ClsImageUtil.recycle(bit);
			}
		}
	}
	// end //

	@Override
	protected void onResume() {
		super.onResume();

		// clsGps is null until setInit has run. Updates restart with the stored provider only
		// while isGps is true.
		if (clsGps != null) {
			if (clsGps.isGps) {
				clsGps.startGps(clsGps.provider);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume: updates stop only while isGps is true.
		if (clsGps != null) {
			if (clsGps.isGps) {
				clsGps.stopGps();
			}
		}
	}
}
