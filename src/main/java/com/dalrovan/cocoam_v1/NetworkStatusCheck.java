/*
 * Reacts to connectivity broadcasts only while the app's process is in the foreground. When
 * ClsCommon reports no connection, it shows a dialog that the user must answer with a button.
 * Retry re-runs the same check, which shows a fresh dialog if still offline and nothing otherwise;
 * End finishes the app through ClsCommon. Each check is posted to a Handler, so the dialog is
 * built after the current callback returns.
 */
package com.dalrovan.cocoam_v1;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class NetworkStatusCheck extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Broadcasts are ignored unless this package's process is in the foreground, so no
            // dialog appears while the app is in the background.
            if (isRunningProcess(context, context.getPackageName())) {
                try {
                    // Any exception here is silently swallowed, including a NullPointerException
                    // from a broadcast without an action.
                    if (intent.getAction().equals(
                            ConnectivityManager.CONNECTIVITY_ACTION)) {

                        networkCheck(context);

                    }
                }catch (Exception e){

                }
            }
        }

        private void networkCheck(final Context context){

            // new Handler() binds to the calling thread's looper. That is the main thread both in
            // onReceive and in the retry click, so the dialog is built on the UI thread.
            Handler mHandler =new Handler();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final ClsCommon clsCommon = new ClsCommon(context);
                    clsCommon.cmLog("onReceive", "networkChange");

                    boolean networkStatus = clsCommon.getNetworkConnectionStatus();

                    if (!networkStatus){
                        final Dialog dialog = new Dialog(context);
                        ClsLang lang = new ClsLang(context);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A throwaway RelativeLayout serves as parent only so the root's layout
                        // parameters are resolved; attachToRoot is false.
                        View layout = inflater.inflate(R.layout.network_check, new RelativeLayout(context),false);

                        TextView pushMsgTitle = (TextView) layout.findViewById(R.id.pushMsgTitle);
                        TextView networkStatusRestartBtn = (TextView) layout.findViewById(R.id.networkStatusRestartBtn);
                        TextView networkStatusEndBtn = (TextView) layout.findViewById(R.id.networkStatusEndBtn);

                        pushMsgTitle.setText(lang.getLang("network_status_check"));
                        networkStatusRestartBtn.setText(lang.getLang("network_status_restart"));
                        networkStatusEndBtn.setText(lang.getLang("network_status_end"));

                        networkStatusRestartBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Re-runs the whole check: while still offline, a new dialog
                                // replaces the dismissed one.
                                networkCheck(context);
                            }
                        });

                        networkStatusEndBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                clsCommon.finshApp();
                            }
                        });

                        // requestWindowFeature must be called before setContentView, or Android
                        // throws an exception.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Neither outside touches nor the back key close the dialog, so retry and
                        // end are the only ways out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // A transparent window background lets only the inflated layout's own
                        // drawing show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        dialog.setContentView(layout);

                        dialog.show();
                    }
                }
            });

        }

        //Start_프로세스의 포그라운드 실행여부 확인---------------------------------------------------------------
        /**
         * 어플의 프로세스가 포그라운드 실행 중인가 확인
         */
        public static boolean isRunningProcess(Context context, String packageName) {
            boolean isRunning = false;

            ActivityManager actMng =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();

            // Returns true only when a process named exactly packageName has
            // IMPORTANCE_FOREGROUND. A foreground process under any other name does not count, and
            // an empty list gives false.
            for(ActivityManager.RunningAppProcessInfo rap : list) {
                if(rap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if(rap.processName.equals(packageName)) {
                        isRunning = true;
                        break;
                    }
                }
            }

            return isRunning;
        }
        //End_프로세스의 포그라운드 실행여부 확인-------------------------------------------------------------
    }
