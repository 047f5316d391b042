package com.dalrovan.cocoam_v1;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off with setEnable. Page changes made in code still
 * work.
 */
public class CustomViewPager extends ViewPager{

    private Boolean isSwipe = true;
    public CustomViewPager(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    //터치 이벤트를 가로채는 경우 슬라이드 안되게->취소하는 함수
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Exceptions from the base handler are swallowed, and the event is reported as not
        // handled.
        try {
            if(isSwipe) {
                return super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            /* DO NOTHING */
        }
        return false;
    }

    //터치 이벤트가 전달되었을 때 가로챌지 아닌지 -> 가로채면 슬라이드 동작안됨.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While swiping is disabled, touches are never intercepted, so child views still receive
        // them.
        boolean isIntercepted = false;
        if(isSwipe) {
            isIntercepted = super.onInterceptTouchEvent(ev);
        }
        return isIntercepted;
    }
    //isSwipe 셋팅을 해주는 함수
    public void setEnable(Boolean isSwipe) {
        this.isSwipe = isSwipe;
    }
    //지원 라이브러리 19.1.0 에는 setOnPageChangeListener 만 있어서 넘겨준다
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }
}//CustomViewPager CLOSE
