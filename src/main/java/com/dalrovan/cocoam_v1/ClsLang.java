package com.dalrovan.cocoam_v1;

import android.content.Context;

public class ClsLang {

    private Context clsLangCon = null;

    public ClsLang(Context con) {
        if(clsLangCon == null) clsLangCon = con;
    }

    //이름에 해당하는 문자열 리소스를 가져오는 함수 (없으면 빈 문자열)
    public String getLang(String name) {
        // getIdentifier returns 0 when no string resource has this name.
        int resId = clsLangCon.getResources().getIdentifier(name, "string", clsLangCon.getPackageName());
        if(resId == 0) return "";
        return clsLangCon.getString(resId);
    }//getLang CLOSE
}//ClsLang CLOSE
