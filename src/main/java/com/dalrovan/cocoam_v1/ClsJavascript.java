/*
 * Exposes five methods to page JavaScript through @JavascriptInterface. Each one only schedules
 * the matching ClsCommon or ClsApi call on the activity's UI thread and returns at once. The work
 * runs after the JavaScript call has returned, so no result or error reaches the page.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 웹페이지에서 "android" 로 호출하는 함수들. 웹뷰는 백그라운드 스레드에서 호출하므로 모두 UI 스레드로 넘긴다.
 */
public class ClsJavascript {

    private Activity clsJsAct = null;
    private ClsCommon clsCommon = null;
    private ClsApi clsApi = null;

    public ClsJavascript(Context con) {
        // The context must be an Activity because runOnUiThread is needed. Any other context fails
        // this cast with ClassCastException.
        clsJsAct = (Activity) con;
        clsCommon = new ClsCommon(con);
        clsApi = new ClsApi(con);
    }

    //로그인 회원번호 전달
    @JavascriptInterface
    public void setLogin(final int memberNo) {
        // Parameters are final so the anonymous Runnable can capture them for the later run.
        clsJsAct.runOnUiThread(new Runnable() {
            public void run() {
                clsApi.setLogin(memberNo);
            }
        });
    }//setLogin CLOSE

    @JavascriptInterface
    public void gpsStart() {
        clsJsAct.runOnUiThread(new Runnable() {
            public void run() {
                clsCommon.gpsStart();
            }
        });
    }//gpsStart CLOSE

    @JavascriptInterface
    public void gpsStop() {
        clsJsAct.runOnUiThread(new Runnable() {
            public void run() {
                clsCommon.gpsStop();
            }
        });
    }//gpsStop CLOSE

    @JavascriptInterface
    public void imgDownload(final String imgUrl, final String fileName) {
        clsJsAct.runOnUiThread(new Runnable() {
            public void run() {
                clsCommon.imgDownload(imgUrl, fileName);
            }
        });
    }//imgDownload CLOSE

    @JavascriptInterface
    public void setWebViewCookie(final String key, final String val) {
        clsJsAct.runOnUiThread(new Runnable() {
            public void run() {
                clsCommon.setWebViewCookie(key, val);
            }
        });
    }//setWebViewCookie CLOSE
}//ClsJavascript CLOSE
