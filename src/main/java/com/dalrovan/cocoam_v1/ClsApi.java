/*
 * Sends the app's requests to its server and passes the replies on to the settings store or to the
 * open screens. Each request posts form fields to a path under one of two base URLs, and every
 * request carries the site number. Most methods queue a Volley request on the shared singleton
 * queue and handle the JSON reply in callbacks. getPushCnt instead waits on the calling thread for
 * its reply. Image uploads run in an AsyncTask that makes multipart HTTP posts and then closes the
 * album screens.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import volley.DnVolleyRequest;
import volley.DnVolleySingleton;

public class ClsApi {
	private Context clsApiCon = null;
	private ClsCommon clsCommon = null;
	/**
	 * API base URL, derived from the server and language resource strings when the object is
	 * built; every Volley request path is appended to it.
	 */
	private String ApiUrl = "";
	/**
	 * Base URL for image uploads, derived from the same two resource strings by a different
	 * ClsCommon method.
	 */
	private String mobileUrl = "";
	private ClsSetting clsSetting = null;
	private ClsImageUtil imageUtil = null;

	/**
	 * The fields are still at their initial values here, so each check passes and every instance
	 * builds its own helpers and URLs. clsCommon must be created before the URL lines, because
	 * they call it.
	 */
	public ClsApi(Context con) {
		if (clsApiCon == null) {
			clsApiCon = con;
		}

		if (clsCommon == null) {
			clsCommon = new ClsCommon(clsApiCon);
		}

		if ("".contentEquals(ApiUrl)) {
			ApiUrl = clsCommon.getApiUrl(clsApiCon.getString(R.string.app_server), clsApiCon.getString(R.string.app_server_lang));
		}

		if ("".contentEquals(mobileUrl)) {
			mobileUrl = clsCommon.getApiMobileUrl(clsApiCon.getString(R.string.app_server), clsApiCon.getString(R.string.app_server_lang));
		}

		if (imageUtil == null) {
			imageUtil = new ClsImageUtil(clsApiCon);
		}

		if (clsSetting == null) {
			clsSetting = new ClsSetting(clsApiCon);
		}
	}

	/**
	 * Fetches the app data for this site and device. A non-empty reply is stored as JSON text and
	 * moves the main screen to its next init step. An empty object ends the app, and a network
	 * error shows a toast and closes the activity.
	 */
	public void getAndroidData() {
		clsCommon.cmLog("getAndroidData", "start");
		String REQUEST_URL = ApiUrl + "/android/get_app_data.cm";
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("site_no", clsApiCon.getString(R.string.site_no));
		postData.put("gcm_id", clsSetting.getGcmId());

		DnVolleyRequest jsonRequest = new DnVolleyRequest(Request.Method.POST, REQUEST_URL, postData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jobj) {
				try {
					// Read from the static field when the reply arrives, so if the main screen is
					// gone at that moment the reply is still stored but no step runs.
					final FragActMain mainAct = FragActMain.fragActMain;
					if (jobj.length() > 0) {
						clsCommon.cmLog("getAndroidData", jobj.toString());
						clsSetting.setAppData(jobj.toString());
						if (mainAct != null) {
							mainAct.initMainStep2();
						}
					}
					else {
						clsCommon.finshApp();
					}
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The cast on the finish line requires the context passed to the constructor to be
				// an Activity; any other context would throw ClassCastException here.
				clsCommon.cmLog("getAndroidData", "ErrorListener : " + error);
				ClsLang clsLang = new ClsLang(clsApiCon);
				clsCommon.showToast(clsApiCon, clsLang.getLang("network_error"));
				((Activity)clsApiCon).finish();
			}
		});

		DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Registers the given push id together with device model, OS version and app version codes.
	 * The id that is saved comes from the server's reply, not from the argument.
	 */
	public void initGcmId(String _gcmId) {
		String REQUEST_URL = ApiUrl + "/android/set_gcm_id.cm";
		HashMap<String, String> deviceInfo = clsCommon.getDeviceInfo();
		HashMap<String, String> postData = new HashMap<String, String>();

		postData.put("site_no", clsApiCon.getString(R.string.site_no));
		postData.put("gcm_id", _gcmId);
		postData.put("device_model", deviceInfo.get("model"));
		postData.put("device_version", deviceInfo.get("version"));
		postData.put("version_code", deviceInfo.get("version_code"));
		postData.put("version_name", deviceInfo.get("version_name"));

		clsCommon.cmLog("initGcmId", postData.toString());

		DnVolleyRequest jsonRequest = new DnVolleyRequest(Request.Method.POST, REQUEST_URL, postData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jobj) {
				try {
					clsCommon.cmLog("init_gcm SUCCESS", jobj.toString());
					// If the reply lacks "gcm_id", the JSONException is swallowed and the stored
					// id stays as it was.
					clsSetting.setGcmId(jobj.getString("gcm_id"));
					}
					catch(JSONException e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clsCommon.cmLog("init_gcm ErrorListener", error.toString());
			}
		});
		DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Reports a login for the member number and stores the "member_no" echoed by the server as a
	 * string. A reply without it changes nothing.
	 */
	public void setLogin(int memberNo) {
		String REQUEST_URL = ApiUrl + "/android/set_login.cm";
		HashMap<String, String> postData = new HashMap<String, String>();

		postData.put("site_no", clsApiCon.getString(R.string.site_no));
		postData.put("gcm_id", clsSetting.getGcmId());
		postData.put("member_no", String.valueOf(memberNo));

		DnVolleyRequest jsonRequest = new DnVolleyRequest(Request.Method.POST, REQUEST_URL, postData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jobj) {
				clsCommon.cmLog("setLogin SUCCESS", jobj.toString());
				try {
					clsSetting.setMemberNo(jobj.getString("member_no"));
				}
				catch(JSONException e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clsCommon.cmLog("setLogin ErrorListener", error.toString());
			}
		});
		DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Sends the coordinates as strings exactly as given. The reply and any error are only logged,
	 * so callers get no result.
	 */
	public void updateGps(String lat, String lon) {
		String REQUEST_URL = ApiUrl + "/android/app_update_gps.cm";
		HashMap<String, String> postData = new HashMap<String, String>();

		postData.put("site_no", clsApiCon.getString(R.string.site_no));
		postData.put("gcm_id", clsSetting.getGcmId());
		postData.put("latitude", lat);
		postData.put("longitude", lon);

		clsCommon.cmLog("updateGps", lat + " / " + lon);

		DnVolleyRequest jsonRequest = new DnVolleyRequest(Request.Method.POST, REQUEST_URL, postData, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject jobj) {
				clsCommon.cmLog("updateGps SUCCESS", jobj.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clsCommon.cmLog("updateGps ErrorListener", error.toString());
			}
		});
		DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(jsonRequest);
	}

	/**
	 * Returns the unread push count for this device, using a RequestFuture as the success listener
	 * so the call can wait for the reply.
	 */
	public int getPushCnt() {
		String REQUEST_URL = ApiUrl + "/android/get_push_cnt.cm";
		String gcmId = clsSetting.getGcmId();
		HashMap<String, String> postData = new HashMap<String, String>();
		int pushCnt = 0;

		postData.put("site_no", clsApiCon.getString(R.string.site_no));
		postData.put("gcm_id", gcmId);

		clsCommon.cmLog("getPushCnt", "gcm_id : " + gcmId);
		clsCommon.cmLog("site_no", "site_no : " + clsApiCon.getString(R.string.site_no));

		RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();
		DnVolleyRequest jsonRequest = new DnVolleyRequest(Request.Method.POST, REQUEST_URL, postData, futureRequest, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				clsCommon.cmLog("getPushCnt ErrorListener", error.toString());
			}
		});
		// Linking the queued request to the future lets cancelling the future cancel the Volley
		// request.
		futureRequest.setRequest(DnVolleySingleton.getInstance(clsApiCon).getRequestQueue().add(jsonRequest));

		try {
			// get() has no timeout, so the calling thread blocks until the future completes.
			JSONObject jobj = futureRequest.get();
			if (jobj.length() > 0) {
				if (!jobj.isNull("push_cnt")) {
					// A "push_cnt" of "7" yields 7, and a non-numeric value throws
					// NumberFormatException, which is caught. Any failure leaves pushCnt at 0, so
					// 0 covers both "no pushes" and "no answer".
					pushCnt = Integer.valueOf(jobj.getString("push_cnt"));
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch(NumberFormatException e) {
			e.printStackTrace();
		} catch(JSONException e) {
			e.printStackTrace();
		}

		clsCommon.cmLog("getPushCnt", "pushCnt : " + pushCnt);

		return pushCnt;
	}

	/**
	 * An empty list starts no task. Otherwise the list is handed to a background task and this
	 * method returns at once.
	 */
	public void postImgeMultUpload(ArrayList<String> imgList) {
		if (imgList.size() > 0) {
			new postImgeMultUploadTask().execute(imgList);
		}
	}

	private class postImgeMultUploadTask extends AsyncTask<ArrayList<String>, Void, String> {
		String siteNo = "";
		String unitCode = "";
		FragActMain mainAct = null;
		ActAlbumListSub albumListSub = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the UI thread, so the static screen references are taken before
			// the background work starts.
			siteNo = clsApiCon.getString(R.string.site_no);
			if (mainAct == null) {
				mainAct = FragActMain.fragActMain;
			}

			if (albumListSub == null) {
				albumListSub = ActAlbumListSub.albumListSubAct;
			}
		}

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			String result = "";
			ArrayList<String> imgList = params[0];

			if (imgList.size() > 0) {
				for(int imgCnt = 0; imgCnt < imgList.size(); imgCnt++) {
					String _imgPath = imgList.get(imgCnt);

					clsCommon.cmLog("postImgeUploadTask", _imgPath);

					File imgFile = null;
					// The image is first copied into the cache folder, and it is the copy that
					// gets uploaded.
					String imgPath = imageUtil.copyImg(_imgPath, clsCommon.getCacheFolder());
					String targetUrl = mobileUrl + "/android_img_up.cm";
					imgFile = new File(imgPath);
					// The multipart boundary is made unique per request from the current time in
					// milliseconds.
					String boundary = "-------------" + System.currentTimeMillis();
					MultipartEntityBuilder meb = MultipartEntityBuilder.create();
					meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
					meb.setCharset(Charset.forName("UTF-8"));
					meb.setBoundary(boundary);
					meb.addPart("file", new FileBody(imgFile));
					// A new client is made for each image and shut down in the finally block
					// below.
					HttpClient client = new DefaultHttpClient();
					try{
						HttpPost post = new HttpPost(targetUrl);
						HttpEntity entity = meb.build();
						post.setEntity(entity);
						HttpResponse response = client.execute(post);

						HttpEntity httpEntity = response.getEntity();
						InputStream is = httpEntity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
						StringBuilder sb= new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							// Every line gets a trailing newline, so a reply of "a,b" becomes
							// "a,b\n". Split on commas, that gives ["a", "b\n"], and the newline
							// stays on the second value passed to the main screen.
							sb.append(line + "\n");
						}

						is.close();
						result = sb.toString();

						if (!"".contentEquals(result)) {
							final String[] imgDataArray = result.split(",");
							clsCommon.cmLog("postImgeUploadTask", "result : " + result);

							if (mainAct != null) {
								// The extra thread only posts a Runnable to the main screen's UI
								// thread, where the upload completion callback then runs.
								new Thread(new Runnable() {
									public void run() {
										mainAct.runOnUiThread(new Runnable() {
											public void run() {
												clsCommon.cmLog("postImgeUploadTask", "ok");
												mainAct.PostImageUploadComplete(imgDataArray[0], imgDataArray[1]);
											}
										});
									}
								}).start();
							}
						}
					}
					catch(MalformedURLException e)
					{
					}
					catch(IOException e)
					{
					}
					finally
					{
						// Runs after each image whether the post worked or not.
						// MalformedURLException and IOException are ignored, so the loop goes on
						// to the next image.
						client.getConnectionManager().shutdown();
					}
				}
			}

			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread once all images are done. It closes both album screens if they
			// exist, without looking at the upload result.
			super.onPostExecute(result);

			ActAlbumList actAlbumList = (ActAlbumList)ActAlbumList.albumListAct;
			ActAlbumListSub actAlbumListSub = ActAlbumListSub.albumListSubAct;

			if (actAlbumList != null) {
				actAlbumList.finish();
			}

			if (actAlbumListSub != null) {
				actAlbumListSub.finish();
			}
		}
	}

}
