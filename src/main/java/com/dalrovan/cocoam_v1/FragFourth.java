/*
 * A settings page with switches for alarm, sound, vibration and swipe, and a three-choice alarm
 * popup group. Every change is written straight back through ClsSetting. The page borrows
 * ClsCommon and ClsSetting from its FragActMain host. onCreateView inflates the layout, then
 * setInit loads saved values into the widgets before setEvent colours the title bar and attaches
 * listeners. Because of that order, the initial setChecked and check calls fire no listener and do
 * not re-save the same values.
 */
package com.dalrovan.cocoam_v1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class FragFourth extends Fragment {

    ClsCommon clsCommon = null;
    ClsSetting clsSetting = null;
    View view = null;

    private LinearLayout fragFourthSettingTitleLayout = null;
    private CompoundButton fragFourthSettingAlarm = null;
    private CompoundButton fragFourthSettingSound = null;
    private CompoundButton fragFourthSettingVibration = null;
    private CompoundButton fragFourthSettingSwipe = null;
    private RadioGroup fragFourthSettingAlarmPopup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.frag_fourth, container, false);

        setInit();
        setEvent();

        return view;
    }

    private void setInit() {
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than FragActMain.
        clsCommon = ((FragActMain) getActivity()).clsCommon;
        clsSetting = ((FragActMain) getActivity()).clsSetting;

        fragFourthSettingTitleLayout = (LinearLayout) view.findViewById(R.id.frag_fourth_setting_title_layout);
        fragFourthSettingAlarm = (CompoundButton) view.findViewById(R.id.frag_fourth_setting_alarm);
        fragFourthSettingSound = (CompoundButton) view.findViewById(R.id.frag_fourth_setting_sound);
        fragFourthSettingVibration = (CompoundButton) view.findViewById(R.id.frag_fourth_setting_vibration);
        fragFourthSettingSwipe = (CompoundButton) view.findViewById(R.id.frag_fourth_setting_swipe);
        fragFourthSettingAlarmPopup = (RadioGroup) view.findViewById(R.id.frag_fourth_setting_alarm_popup);

        // 저장된 설정값 표시
        fragFourthSettingAlarm.setChecked(clsSetting.getFragFourthAlarm());
        fragFourthSettingSound.setChecked(clsSetting.getFragFourthSound());
        fragFourthSettingVibration.setChecked(clsSetting.getFragFourthVibration());
        fragFourthSettingSwipe.setChecked(clsSetting.getFragFourthSwipe());
        // The stored key picks the radio button. An unknown key, such as an empty string, falls
        // through to the always-receive button, as does the default.
        String popup = clsSetting.getActFourthAlarmPopup();
        if ("frag_fourth_setting_alarm_popup_off_text".contentEquals(popup)) {
            fragFourthSettingAlarmPopup.check(R.id.frag_fourth_setting_alarm_popup_off);
        } else if ("frag_fourth_setting_alarm_popup_onscreen_receive_text".contentEquals(popup)) {
            fragFourthSettingAlarmPopup.check(R.id.frag_fourth_setting_alarm_popup_onscreen_receive);
        } else {
            fragFourthSettingAlarmPopup.check(R.id.frag_fourth_setting_alarm_popup_always_receive);
        }
    }

    private void setEvent() {
        // The default colour applies when app data has no color_top_point value. Color.parseColor
        // throws IllegalArgumentException for text that is neither a #RRGGBB or #AARRGGBB value
        // nor a colour name it knows.
        String titleBackgroundColor = "#ff0000";
        if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
            titleBackgroundColor = clsCommon.getAppDataByName("color_top_point");
        }
        fragFourthSettingTitleLayout.setBackgroundColor(Color.parseColor(titleBackgroundColor));

        // 스위치가 바뀌면 바로 저장 (화면 넘기기는 pager 에도 바로 반영)
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener serves all four switches and tells them apart by object identity.
                if (buttonView == fragFourthSettingAlarm) {
                    clsSetting.setFragFourthAlarm(isChecked);
                } else if (buttonView == fragFourthSettingSound) {
                    clsSetting.setFragFourthSound(isChecked);
                } else if (buttonView == fragFourthSettingVibration) {
                    clsSetting.setFragFourthVibration(isChecked);
                } else {
                    // Any switch other than the first three lands here, so only the swipe switch
                    // may share this listener. Besides saving, this branch turns the activity's
                    // mPager paging on or off through setEnable.
                    clsSetting.setFragFourthSwipe(isChecked);
                    ((FragActMain) getActivity()).mPager.setEnable(isChecked);
                }
            }
        };
        fragFourthSettingAlarm.setOnCheckedChangeListener(switchListener);
        fragFourthSettingSound.setOnCheckedChangeListener(switchListener);
        fragFourthSettingVibration.setOnCheckedChangeListener(switchListener);
        fragFourthSettingSwipe.setOnCheckedChangeListener(switchListener);
        fragFourthSettingAlarmPopup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps back to the same key strings setInit compares against, so the
                // two lists must change together. An unknown id saves the always-receive key.
                if (checkedId == R.id.frag_fourth_setting_alarm_popup_off) {
                    clsSetting.setActFourthAlarmPopup("frag_fourth_setting_alarm_popup_off_text");
                } else if (checkedId == R.id.frag_fourth_setting_alarm_popup_onscreen_receive) {
                    clsSetting.setActFourthAlarmPopup("frag_fourth_setting_alarm_popup_onscreen_receive_text");
                } else {
                    clsSetting.setActFourthAlarmPopup("frag_fourth_setting_alarm_popup_always_receive_text");
                }
            }
        });
    }
}//FragFourth CLOSE
