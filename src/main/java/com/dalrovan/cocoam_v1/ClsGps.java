/*
 * Starts and stops location updates for the main activity and sends each fix to the server through
 * ClsApi. checkGps is the entry point. If GPS is off it shows a dialog that opens location
 * settings and starts GPS, or falls back to the network provider; otherwise it starts GPS at once.
 * startGps records the provider, registers a listener and keeps the screen on, and stopGps uses
 * that provider to remove the matching listener. Both cast the context to FragActMain to reach its
 * window.
 */
package com.dalrovan.cocoam_v1;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

public class ClsGps {

    /**
     * The last provider given to startGps. stopGps uses it to pick which listener to unregister,
     * so start must come before stop.
     */
    String provider = LocationManager.GPS_PROVIDER;
    /**
     * Minimum time in milliseconds and distance in metres between updates, passed unchanged to
     * requestLocationUpdates.
     */
    public int minTime = 500;
    public int minDistance = 1;
    /**
     * Set true once updates are requested; the listeners' provider callbacks flip it when the
     * provider is turned off or on.
     */
    public Boolean isGps = false;
    public LocationManager locationManager = null;
    public Context clsGpsCon = null;
    public ClsCommon clsCommon = null;
    public ClsDialog clsDialog = null;

    //Listener
    public GPSListener gpsListener = null;
    public NetworkListener networkListener = null;

    public ClsGps(Context c) {
        if(clsGpsCon == null) clsGpsCon = c;
        if(locationManager == null) locationManager = (LocationManager)clsGpsCon.getSystemService(Context.LOCATION_SERVICE);
        if(clsCommon == null) clsCommon = new ClsCommon(clsGpsCon);
    }//생성자 CLOSE

    //gps 켜져있는지 확인을 하는 함수
    public void checkGps(){
        Boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if( !gpsEnabled ){
            // This Handler binds to the calling thread's looper, so checkGps must be called from a
            // thread that has one.
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ClsLang clsLang = new ClsLang(clsGpsCon);
                    clsDialog = new ClsDialog(clsGpsCon);
                    clsDialog.setTitle(clsGpsCon.getString(R.string.app_name));
                    clsDialog.setBtnConfirmText(clsLang.getLang("gps_confirm_text"));
                    clsDialog.setBtnCancelText(clsLang.getLang("gps_cancel_text"));
                    clsDialog.setBody(clsLang.getLang("no_gps_text"));
                    clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent gpsOptionsIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            clsGpsCon.startActivity(gpsOptionsIntent);
                            clsDialog.closeDialog();
                            // Updates are requested right after the settings screen opens, before
                            // the user can switch GPS on; onProviderEnabled later reports when it
                            // comes up.
                            startGps(LocationManager.GPS_PROVIDER);
                        }
                    });
                    clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clsDialog.closeDialog();
                            // Declining falls back to network-based positioning.
                            startGps(LocationManager.NETWORK_PROVIDER);
                        }
                    });
                    clsDialog.showDialog();
                }
            });
        }else{
            startGps(LocationManager.GPS_PROVIDER);
        }
    }//checkGps CLOSE

    //gps 시작
    public void startGps(String isProvider){
        // Any value other than the exact GPS provider string takes the network branch.
        provider=isProvider;
        try{
            if(LocationManager.GPS_PROVIDER.contentEquals(provider)) {
                // Each start creates a new listener and replaces the field, so call stopGps before
                // starting again or the earlier listener cannot be removed.
                gpsListener = new GPSListener();
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsListener);
                isGps=true;
            }else{
                networkListener = new NetworkListener();
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkListener);
                isGps=true;
            }
        }catch(SecurityException ex){
            // Without location permission the request throws. Returning here skips the log and the
            // keep-screen-on flag and leaves isGps unchanged.
            return; // 위치 권한이 없으면 시작하지 않음
        }
        clsCommon.cmLog("startGps","gps_start");
        ((FragActMain) clsGpsCon).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }//startGps CLOSE

    //gps 중단
    public void stopGps(){
        try{
            // Only the listener for the provider last started is removed.
            if(LocationManager.GPS_PROVIDER.contentEquals(provider)) {
                if(gpsListener != null) locationManager.removeUpdates(gpsListener);
            }else{
                if(networkListener != null) locationManager.removeUpdates(networkListener);
            }
        }catch(SecurityException ex){
            /*DONOTHING*/
        }
        clsCommon.cmLog("stopGps","gps_stop");
        ((FragActMain) clsGpsCon).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }//stopGps CLOSE

    private class GPSListener implements LocationListener {
        public GPSListener(){
            // The toast appears each time startGps registers this listener, because it is shown
            // from the constructor.
            clsCommon.showToastThread(clsGpsCon,"Gps가 연결되었습니다.\n이 화면을 유지해 주시기 바랍니다.");
        }

        public void onLocationChanged(Location location) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            // Each fix is sent as decimal strings through a new ClsApi instance.
            ClsApi clsApi = new ClsApi(clsGpsCon);
            clsApi.updateGps(String.valueOf(latitude),String.valueOf(longitude));
        }
        public void onProviderDisabled(String provider) {
            isGps = false;
            clsCommon.showToastThread(clsGpsCon,"GpsDisConnet");
        }
        public void onProviderEnabled(String provider) {
            isGps = true;
            clsCommon.showToastThread(clsGpsCon,"GpsConnet");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes lead to no action in any case.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }
    }//GPSListener CLOSE

    private class NetworkListener implements LocationListener {
        public NetworkListener(){
            // Network-provider counterpart; each fix takes the same upload path as the GPS
            // listener.
            clsCommon.showToastThread(clsGpsCon,"NetworkOn");
        }

        public void onLocationChanged(Location location) {
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            ClsApi clsApi = new ClsApi(clsGpsCon);
            clsApi.updateGps(String.valueOf(latitude),String.valueOf(longitude));
        }
        public void onProviderDisabled(String provider) {
            isGps = false;
            clsCommon.showToastThread(clsGpsCon,"NetworkDisConnet");
        }
        public void onProviderEnabled(String provider) {
            isGps = true;
            clsCommon.showToastThread(clsGpsCon,"NetworkConnet");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    break;
            }
        }

    }//NetworkListener CLOSE

}//ClsGps CLOSE
