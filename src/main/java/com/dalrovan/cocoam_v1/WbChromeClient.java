/*
 * A WebChromeClient base that keeps the owning Activity for subclasses. Its openFileChooser body
 * is empty and ignores the callback it receives.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class WbChromeClient extends WebChromeClient {

    protected Activity wbChromeAct = null;

    public WbChromeClient(Activity act) {
        wbChromeAct = act;
    }

    //파일 선택 (각 웹뷰에서 재정의)
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}//WbChromeClient CLOSE
