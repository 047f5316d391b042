/*
 * Shared helper that each screen or service builds with its own Context to reach app-wide
 * utilities. It covers logging switched by a string resource, screen navigation with a slide
 * animation, one reused custom toast, API base URL selection and network checks. It also matches
 * URLs against internal domains from the stored app data, sends icon badge broadcasts, creates
 * cache folders, shows a camera/album chooser, saves downloaded images and handles WebView
 * cookies. The toast and its view are static and shared by every instance. GPS and exit calls go
 * through the main activity's static reference and do nothing when it is absent.
 */
package com.dalrovan.cocoam_v1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import volley.DnVolleySingleton;

public class ClsCommon {

    /**
     * Static, so every instance reuses one Toast. A new message replaces the text of the current
     * toast instead of queuing another one. Created lazily on first use.
     */
    private static Toast toast = null;
    /**
     * Custom toast view, inflated once and attached to the shared toast; later calls only change
     * its text.
     */
    private static View layout = null;
    /**
     * Suffix added directly to an absolute root path by getCacheFolder. The leading and trailing
     * slashes let it join without a separator, giving "<root>/.cm/".
     */
    public static String tempDir = "/.cm/";
    private Context clsCon = null;
    private ClsSetting clsSetting = null;
    /**
     * Created unconnected; mediaScan connects it for each scan and the scan callback disconnects
     * it.
     */
    public MediaScannerConnection mediaScanner = null;
    /**
     * Set by the chooser's camera option to the file the camera app should write. Whatever handles
     * request code 100 can read the photo location from here.
     */
    public Uri mImageCaptureUri = null;

    CookieManager cookieManager = null;

    public ClsCommon(Context clsCon) {
        if(this.clsCon == null) this.clsCon = clsCon;
        if(clsSetting == null) clsSetting = new ClsSetting(this.clsCon);
        if(mediaScanner == null) mediaScanner = new MediaScannerConnection(this.clsCon, null);

        // Process-wide WebView cookie store, used by clearWebData and setWebViewCookie.
        cookieManager = CookieManager.getInstance();
    }

    //로그 출력 함수
    public void cmLog(String methodName,String logMsg){
        String className = clsCon.getClass().getSimpleName().trim();
        // Logging is on only when the is_log resource is exactly "Y". For example,
        // cmLog("startGps","gps_start") then logs "[<context class>] startGps => gps_start" under
        // the tag cocoaLog.
        Boolean isLog = "Y".contentEquals(clsCon.getString(R.string.is_log));
        if(isLog) { // 개발중일때만 로그 출력됨.
            Log.d ("cocoaLog", "["+ className +"] " + methodName + " => " + logMsg);
        }
    }

    //화면 이동 메서드( 기본 )
    public void moveActivity(Activity con, Class target) {
        Intent i = new Intent(con,target);
        con.startActivity(i);
        // The new screen slides up from the bottom while the current one holds. This must follow
        // startActivity for the animation to apply.
        con.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
    }//moveActivity CLOSE

    public void moveActivityDatas(Activity con, Class target ,HashMap<String, String> datas) {
        Intent i = new Intent(con,target);
        // Each map entry becomes a String extra under the same key; an empty map starts the target
        // with no extras.
        for (Map.Entry<String, String> entry : datas.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            i.putExtra(key, value);
        }
        con.startActivity(i);
        con.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
    }//moveActivityDatas CLOSE

    //토스트 메서드
    @SuppressLint("InflateParams")
    public void showToast(Context con,String msg) {
        //토스트 객체 생성 및 클라스 메소드로 재선언
        if(toast == null) {
            // Built from the application context, so the static toast holds no reference to the
            // activity that first showed it.
            toast = new Toast(con.getApplicationContext());
            // Bottom-centred, raised 200 pixels above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        if(layout == null) {
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
            layout = inflater.inflate(R.layout.custom_toast, null, false);
            toast.setView(layout);
        }
        // Only the text changes per call, so calling again while the toast is visible updates it
        // in place.
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(msg);
        toast.show();
    }//showToast CLOSE

    //토스트 메서드 ( 일반스레드 용 )
    @SuppressLint("InflateParams")
    public void showToastThread(final Context con,final String msg) {
        // The handler is bound to the main looper, so this variant can be called from worker
        // threads such as the location callbacks. The posted body repeats showToast against the
        // same static toast and view.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //토스트 객체 생성 및 클라스 메소드로 재선언
                if(toast == null) {
                    toast = new Toast(con.getApplicationContext());
                    toast.setGravity(Gravity.BOTTOM, 0, 200);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                if(layout == null) {
                    LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    layout = inflater.inflate(R.layout.custom_toast, null, false);
                    toast.setView(layout);
                }
                TextView text = (TextView) layout.findViewById(R.id.toast_text);
                text.setText(msg);
                toast.show();
            }
        });
    }//showToastThread CLOSE

    //API 호출 url 을 받아오는 메서드
    public String getApiUrl(String server, String serverLang){
        String API_URL = null;
        // Only the exact value "real" selects production; any other server value returns the test
        // URL whatever the language. Within production, "eng" picks the global host and every
        // other language the main host.
        if("real".contentEquals(server)){
            switch (serverLang) {
                case "eng":
                    API_URL = "https://api.global-service.example/api";
                    break;
                default:
                    API_URL = "https://api.main-service.example/api";
                    break;
            }//switch CLOSE
        }else{
            API_URL = "http://test-server.example/api";
        }//else CLOSE
        return API_URL;
    }//getApiUrl CLOSE

    //API 호출 url 을 받아오는 메서드
    public String getApiMobileUrl(String server, String serverLang){
        String API_URL = null;
        // Same selection rules as getApiUrl, but each base ends in the mobile path.
        if("real".contentEquals(server)){
            switch (serverLang) {
                case "eng":
                    API_URL = "https://api.global-service.example/mobile";
                    break;
                default:
                    API_URL = "https://api.main-service.example/mobile";
                    break;
            }//switch CLOSE
        }else{
            API_URL = "http://test-server.example/mobile";
        }//else CLOSE
        return API_URL;
    }//getApiMobileUrl CLOSE

    //네트워크 연결여부 확인
    public Boolean getNetworkConnectionStatus() {

        ConnectivityManager cm = (ConnectivityManager)clsCon.getSystemService(Context.CONNECTIVITY_SERVICE);

        //현재 wifi 연결상태 값
        boolean isWifiConn = false;

        // Only the Wi-Fi and mobile network types are checked. A null NetworkInfo, meaning the
        // device lacks that type, counts as disconnected.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(ni != null) {
            isWifiConn = ni.isConnected();
        }
        //현재 mobile 연결상태 값
        boolean isMobileConn = false;
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(ni != null) {
            isMobileConn = ni.isConnected();
        }
        // Returns true if either network is connected.
        return isWifiConn || isMobileConn;
    }//getNetworkConnectionStatus CLOSE

    //앱 종료
    public void finshApp(){
        FragActMain mainAct = FragActMain.fragActMain;
        // Finishing the main activity through its static reference; if none is alive this does
        // nothing.
        if (mainAct != null) mainAct.finish();  //main 액티비티 종료
    }//finshApp CLOSE

    //로컬 app_data 파싱
    public String getAppDataByName(String name){
        try {
            // Returns the named field of the stored app data as a string. A missing key, a JSON
            // null, absent app data or a parse error all give "", so callers cannot tell empty
            // from absent.
            JSONObject appData = clsSetting.getAppData();
            if(appData != null) {
                if (!appData.isNull(name)){
                    return appData.getString(name);
                }
            }
        } catch (JSONException e) { }
        return "";
    }//getAppDataByName CLOSE

    //받아온 url 이 내부링크인지 아닌지를 판별해주는 함수
    public Boolean checkPrivateDomain(String url) {
        String domainListJsonString;
        JSONArray domainListJsonArray;
        Boolean isPrivate = false;
        // A null url, or one without a host such as "/home", returns false at once. The host is
        // lowercased so matching ignores case.
        String host = (url == null) ? null : Uri.parse(url).getHost();
        if (host == null) return isPrivate;
        host = host.toLowerCase(Locale.ROOT);
        //internal url
        try {
            domainListJsonString = getAppDataByName("domain_list");
            // If domain_list is missing or not a JSON array, parsing throws and the result stays
            // false. The loop does not stop at the first match, so every entry is logged.
            domainListJsonArray = new JSONArray(domainListJsonString);
            for(int i = 0 ; i < domainListJsonArray.length(); i++) {
                String domain = domainListJsonArray.getString(i);
                cmLog("checkPrivateDomain", "PrivateDomain : " + domain + " / currentDoamin : " + url);
                if (hostMatchesDomain(host, domain)) {
                    isPrivate = true;
                }
            }
        }catch (JSONException e) {
            /* DO NOTHING */
        }//catch CLOSE
        return isPrivate;
    }//checkPrivateDomain CLOSE

    //호스트가 도메인과 같거나 그 하위 도메인인지 판별
    private static boolean hostMatchesDomain(String host, String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        String parsedHost = Uri.parse(d).getHost();
        if (parsedHost != null) d = parsedHost;
        int cut = d.indexOf('/');
        if (cut >= 0) d = d.substring(0, cut);
        cut = d.indexOf(':');
        if (cut >= 0) d = d.substring(0, cut);
        // A leading dot is dropped, so ".example.com" and "example.com" match alike.
        if (d.startsWith(".")) d = d.substring(1);
        // An entry that reduces to nothing, such as a blank string or a lone dot, never matches.
        if (d.isEmpty()) return false;
        // Exact match or dot-bounded suffix. With d = "example.com", "m.example.com" matches but
        // "badexample.com" does not, because the dot is required.
        return host.equals(d) || host.endsWith("." + d);
    }//hostMatchesDomain CLOSE

    //디바이스 정보 알아오기 함수
    public HashMap<String,String> getDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        PackageInfo pi = null;
        try {
            // Reads this app's own PackageInfo for the version code and version name added to the
            // map below.
            pi = clsCon.getPackageManager().getPackageInfo(clsCon.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("version", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("version_code",String.valueOf(pi.versionCode));		// 안드로이드 앱 버전코드
        deviceInfo.put("version_name",pi.versionName);						// 안드로이드 앱 버전이름
        return deviceInfo;
    }//getDeviceInfo CLOSE

    //아이콘 뱃지처리 함수
    public void updateIconBadge(Context context, int notiCnt) {
        cmLog("updateIconBadge",String.valueOf(notiCnt));
        // Sent as a plain broadcast carrying the count, package and launcher activity name; only
        // receivers registered for this action act on it.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", notiCnt);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(badgeIntent);
    }//updateIconBadge CLOSE

    /**
     * Finds the app's launcher activity by querying MAIN/LAUNCHER intents limited to this package.
     * It takes the first result, or "" if there is none.
     */
    private String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
        } else {
            return "";
        }
    }//getLauncherClassName CLOSE

    //스캔함수
    public void mediaScan(final File file){
        // Connects the shared scanner, then scans the single file. The listener logs the path and
        // resulting content URI, then disconnects.
        mediaScanner.connect();
        mediaScanner.scanFile(clsCon, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                cmLog("media_scan","Scanned " + path);
                cmLog("media_scan","-> uri=" + uri);
                mediaScanner.disconnect();
            }//onScanCompleted CLOSE
        });
    }

    //캐시폴더 얻기
    @SuppressLint("SdCardPath")
    public String getCacheFolder(){
        String root;
        // Uses the external storage root when it is mounted, otherwise the app's internal cache
        // directory. Both get tempDir appended. mkdir creates only the last folder level, so the
        // root must already exist.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = clsCon.getCacheDir().getAbsolutePath()+tempDir;
        }else{
            root = Environment.getExternalStorageDirectory().getAbsolutePath()+tempDir;
        }
        //만약 지정된 폴더가 없을시 폴더를 만들어준다.
        File rootCheck = new File(root);
        if (!rootCheck.exists()) {
            rootCheck.mkdir();
        }
        return root;
    }//getCacheFolder CLOSE

    //지정한 폴더명 캐시폴더 얻기
    @SuppressLint("SdCardPath")
    public String getCacheFolderByName(String name){
        String root;
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Same as getCacheFolder with a caller-supplied suffix, which should start with a
            // slash because it is joined directly onto the root path.
            root = clsCon.getCacheDir().getAbsolutePath()+name;
        }else{
            root = Environment.getExternalStorageDirectory().getAbsolutePath()+name;
        }
        //만약 지정된 폴더가 없을시 폴더를 만들어준다.
        File rootCheck = new File(root);
        if (!rootCheck.exists()) {
            rootCheck.mkdir();
        }
        return root;
    }//getCacheFolderByName CLOSE

    //카메라, 앨범 선택 다이얼로그 위치설정
    public void showSelCameraAlbumDialog(final Activity act, String type){
        // 앨범타입을 셋팅 해준다
        ClsSetting setting = new ClsSetting(clsCon);
        // The album type is stored in settings before the dialog opens, whether or not the album
        // option is then chosen.
        setting.setAlbumType(type);
        final Dialog dialog = new Dialog(act);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against a throwaway RelativeLayout with attachToRoot false, so the XML root's
        // layout params resolve without being attached to anything.
        View layout = inflater.inflate(R.layout.custom_select_camera_album, new RelativeLayout(act),false);
        LinearLayout customSelectAlbum = (LinearLayout) layout.findViewById(R.id.custom_select_album);
        TextView customSelectAlbumText = (TextView) layout.findViewById(R.id.custom_select_album_text);
        LinearLayout customSelectCamera = (LinearLayout) layout.findViewById(R.id.custom_select_camera);
        TextView customSelectCameraText = (TextView) layout.findViewById(R.id.custom_select_camera_text);
        ClsLang lang = new ClsLang(act);
        // Option labels come from ClsLang lookups, not string resources.
        customSelectAlbumText.setText(lang.getLang("custom_select_album_text"));
        customSelectCameraText.setText(lang.getLang("custom_select_camera_text"));

        customSelectAlbum.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                moveActivity(act, ActAlbumList.class);
                // Reapplies the same slide transition right after moveActivity has already set it.
                act.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_hold);
            }
        });

        customSelectCamera.setOnClickListener(new Button.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Date now = new Date();
                // The timestamp name has one-second resolution and is saved in the cache folder as
                // "dn_<timestamp>.jpg".
                SimpleDateFormat date= new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fname= date.format(now);
                String name= "dn_" +fname+ ".jpg";
                mImageCaptureUri = Uri.fromFile(new File(getCacheFolder(), name));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                // Request code 100 tells the calling activity's result handler that the camera
                // returned; the output file is in mImageCaptureUri.
                act.startActivityForResult(intent,100);
            }
        });

        // Removing the title must happen before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back closes the dialog, so it closes only when one of the
        // two options is tapped.
        dialog.setCancelable(false);
        // A transparent window background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        dialog.show();
    }//showSelCameraAlbumDialog CLOSE

    //이미지 다운받기 실행함수
    public void imgDownload(String imgUrl, final String fileName){
        // Max width and height of 0 make the request decode the bitmap at full size. No error
        // listener is passed, so a failed request shows no toast.
        ImageRequest ir = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                String path = getCacheFolder();
                File fRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                // The image is written to the camera subfolder of the public DCIM directory under
                // the given file name.
                path = fRoot.getPath()+"/camera/"+fileName;
                File file = new File(path);
                try {
                    FileOutputStream filestream = new FileOutputStream(file);
                    // Written as JPEG at quality 100, then scanned so the gallery lists it. A
                    // toast confirms success, while IO errors only print a stack trace.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,filestream);
                    filestream.close();
                    mediaScan(file);
                    ClsLang lang = new ClsLang(clsCon);
                    showToast(clsCon,lang.getLang("photo_save_complete"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 0, null, null);
        //요청 큐에 Request객체를 추가한다.
        DnVolleySingleton.getInstance(clsCon).getRequestQueue().add(ir);
    }//imgDownload CLOSE

    //gps Start함수
    public void gpsStart(){
            FragActMain mainAct = FragActMain.fragActMain;
            if (mainAct != null) {
                // Location tracking belongs to the main activity's ClsGps; with no live main
                // activity this does nothing.
                mainAct.clsGps.checkGps();
            }//if CLOSE
    }//gpsStart CLOSE

    //gps Stop함수
    public void gpsStop(){
        FragActMain mainAct = FragActMain.fragActMain;
        if (mainAct != null) {
            mainAct.clsGps.stopGps();
        }//if CLOSE
    }//gpsStop CLOSE

    //쿠키 지우기
    public void clearWebData() {
        // On API 21 and later, cookies are removed asynchronously and the callback only logs. The
        // accept flag and sync run immediately without waiting for that removal.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean arg0) {
                    cmLog("clearWebData", "removeAllCookies");
                }//onReceiveValue CLOSE
            });
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();
        }else{
            // Older API path: session cookies, then all cookies, are removed synchronously, with
            // cookies still accepted afterwards.
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }//clearWebData CLOSE

    //새로운 메인웹뷰 열기
    public void showNewWebView(Activity con, String url){
        Intent i = new Intent(con,NewWebView.class);
        i.putExtra("url", url);
        con.startActivity(i);
        // Unlike moveActivity, the web view screen slides in from the top.
        con.overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_hold);
    }//showNewWebView CLOSE

    //쿠키값 셋팅하기
    public void setWebViewCookie(String key, String val){
        // The cookie is scoped to the URL stored as "domain" in app data. The pair is written raw
        // as key=val, so the values must already be cookie-safe text.
        cookieManager.setCookie(getAppDataByName("domain"), key+"="+val);
        CookieSyncManager.getInstance().sync();
    }//setWebViewCookie CLOSE
}
