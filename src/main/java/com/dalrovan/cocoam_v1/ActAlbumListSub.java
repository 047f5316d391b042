/*
 * Lists the device images whose file path contains a folder path from the launching intent, three
 * to a row, and lets the user upload the images chosen in the list. onCreate runs initSetting,
 * which builds the language texts, then the rows, then the click handlers, in that order.
 * getAlbumList queries MediaStore, setAlbumListSub packs its result three per row into rowList for
 * ClsAlbumListSubAdapter, and setEvent wires the back and upload buttons. The static listGridView
 * and albumListSubAct, and the adapter's static image arrays, are shared beyond this instance and
 * are cleared or unbound on finish. Most methods catch their own exceptions and report them as a
 * toast instead of crashing.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActAlbumListSub extends Activity {
    /**
     * Static so code outside this instance can reach the list. finish and onDestroy unbind its
     * drawables, but the field itself is never reset to null.
     */
    public static ListView listGridView = null;

    /**
     * Set to the running instance in onCreate, giving public static access to updateUploadCnt. It
     * is never cleared when the activity ends.
     */
    public static ActAlbumListSub albumListSubAct = null;

    private TextView[] setLangText = null;
    private ClsLang lang = null;

    private LinearLayout albumListSubNavigationBar = null;

    private TextView albumListSubUploadCnt = null;
    private FrameLayout  albumListSubUploadCntBack = null;
    private TextView albumListSubUploadBnt = null;

    private ImageView albumListSubBack = null;

    private Context albumListSubCon = null;

    /**
     * Each entry holds up to three images (left, center, right). The adapter is given this same
     * list object, so rows added here are the ones it displays.
     */
    private List<ClsAlbumListSubData> rowList = new ArrayList<>();
    private ClsAlbumListSubAdapter adapter = null;

    private LinearLayout photoProgress = null;
    /**
     * Hides the progress overlay. It is assigned near the end of setEvent, after the upload
     * listener is attached, and is only used when that listener runs later, by which point it is
     * set.
     */
    private Runnable mRunnable;

    private ClsCommon clsCommon = null;
    private ClsApi clsApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.act_album_list_sub);

            try {
                if (null == albumListSubCon) {
                    albumListSubCon = this;
                }
                // Publishes this instance through the static field before the list is built, so
                // updateUploadCnt can be reached as soon as setup is underway.
                albumListSubAct = this;

                if (null == lang) {
                    lang = new ClsLang(albumListSubCon);
                }

                if (null == photoProgress) {
                    photoProgress = (LinearLayout)findViewById(R.id.photo_progress);
                }

                if (null == clsCommon) {
                    clsCommon = new ClsCommon(albumListSubCon);
                }
                if (null == clsApi) {
                    clsApi = new ClsApi(albumListSubCon);
                }

                // Must come after lang, clsCommon, clsApi and photoProgress are set, because
                // setLang, setEvent and the upload handler use them without their own null checks.
                initSetting();
            } catch (NullPointerException e) {
                Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub onCreate NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub onCreate Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Besides closing, plays the slide-out animation and releases image memory. It unbinds the
     * list's drawables and empties the adapter's three static image arrays, so a later instance
     * does not start with stale bitmaps.
     */
    @Override
    public void finish() {
        super.finish();

        try {
            overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_out_left);

            unbindDrawables(listGridView);
            System.gc();

            if (ClsAlbumListSubAdapter.leftImgArray.size() > 0) {
                ClsAlbumListSubAdapter.leftImgArray.clear();
            }
            if (ClsAlbumListSubAdapter.centerImgArray.size() > 0) {
                ClsAlbumListSubAdapter.centerImgArray.clear();
            }
            if (ClsAlbumListSubAdapter.rightImgArray.size() > 0) {
                ClsAlbumListSubAdapter.rightImgArray.clear();
            }
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub finish NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub finish Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindDrawables(listGridView);
        System.gc();
    }

    /**
     * Walks the view tree depth first. It clears each ImageView's drawable and detaches every
     * background's callback, so the drawables no longer hold a reference back to the views. For
     * groups, the background resource is reset only after all children are done. A null view does
     * nothing.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            try {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                }
                if (view.getBackground() != null) {
                    view.getBackground().setCallback(null);
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    view.setBackgroundResource(0);
                }
            } catch (NullPointerException e) {
                Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub unbindDrawables NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            } catch (Exception e) {
                Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub unbindDrawables Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * The order matters: setEvent looks up the upload count views that updateUploadCnt needs. If
     * updateUploadCnt ran before this point, it would hit a NullPointerException and show a toast.
     */
    private void initSetting() {
        setLang();
        setAlbumListSub();
        setEvent();
    }

    private void setEvent() {
        try {
            if (null == albumListSubUploadCnt) {
                albumListSubUploadCnt = (TextView)findViewById(R.id.album_list_sub_upload_cnt);
            }
            if (null == albumListSubUploadCntBack) {
                albumListSubUploadCntBack = (FrameLayout)findViewById(R.id.album_list_sub_upload_cnt_back);
            }
            if (null == albumListSubUploadBnt) {
                albumListSubUploadBnt = (TextView)findViewById(R.id.album_list_sub_upload_bnt);
            }

            // Read at click time, so the album type is checked each time upload is pressed, not
            // only once at setup.
            final ClsSetting setting = new ClsSetting(albumListSubCon);

            // Red is the fallback when the stored "color_top_point" value is empty. A malformed
            // stored value makes Color.parseColor throw, which the catch below reports, and the
            // later handlers are then never attached.
            String colorStr = "#ff0000";
            if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
                colorStr = clsCommon.getAppDataByName("color_top_point");
            }

            if (null == albumListSubNavigationBar) {
                albumListSubNavigationBar = (LinearLayout)findViewById(R.id.album_list_sub_back_navigation_bar);
            }
            albumListSubNavigationBar.setBackgroundColor(Color.parseColor(colorStr));

            if (null == albumListSubBack) {
                albumListSubBack = (ImageView)findViewById(R.id.album_list_sub_back_close);
            }
            // Tints the back icon's background drawable white. It assumes the view has a
            // background; without one this throws and the rest of setEvent is skipped.
            albumListSubBack.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));
            albumListSubBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            albumListSubUploadBnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoProgress.setVisibility(View.VISIBLE);

                    // Copies the keys first so the loop reads a fixed snapshot, even if the
                    // adapter's map changes during the scan.
                    ArrayList<String> keys = new ArrayList<>(adapter.uploadCntLinkedListImagePath.keySet());

                    ArrayList<String> imgList = new ArrayList<>();
                    for (int i = 0; i < keys.size(); i++) {
                        String imgPath = adapter.uploadCntLinkedListImagePath.get(keys.get(i));

                        // Every selected path is media-scanned whatever the album type. Only the
                        // "post" type also collects paths for upload.
                        clsCommon.mediaScan(new File(imgPath));

                        if ("post".contentEquals(setting.getAlbumType())) {
                            imgList.add(imgPath);
                        }
                    }
                    if ("post".contentEquals(setting.getAlbumType())) {
                        // With two selected images and type "post", both paths go to the API in
                        // one call. Any other type uploads nothing, and imgList stays empty.
                        clsApi.postImgeMultUpload(imgList);
                    }
                    // With nothing to upload no screen closes, so the overlay is hidden here.
                    if (imgList.isEmpty()) {
                        photoProgress.post(mRunnable);
                    }

                    // Rescans the whole cache folder after the per-file scans, so files written
                    // there show up in the media store.
                    File file = new File(clsCommon.getCacheFolder());
                    clsCommon.mediaScan(file);
                }
            });

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    photoProgress.setVisibility(View.GONE);
                }
            };
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setEvent NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setEvent Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void setAlbumListSub() {
        try {
            // Always gets an array back, possibly empty. With zero items the loop below adds no
            // rows and the list shows empty.
            JSONArray jsonArray = getAlbumList(albumListSubCon);

            String leftImageName = "";
            String leftImageFilePath = "";
            String leftImageFileId = "";
            String rightImageName = "";
            String rightImageFilePath = "";
            String rightImageFileId = "";
            String centerImageName = "";
            String centerImageFilePath = "";
            String centerImageFileId = "";

            // Slot counters give the next 1-based position for each column. Each counter moves up
            // by 3 once its slot is used, so left takes 1, 4, 7…, center 2, 5, 8…, and right 3, 6,
            // 9….
            int leftCnt = 1;
            int centerCnt = 2;
            int rightCnt = 3;

            int dataLength = jsonArray.length();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int position = i + 1;

                    // The slots are filled in order; they are cleared once a row is emitted (below),
                    // so a short final row carries only its own items. With 5 items, the rows are
                    // (1,2,3) and (4,5).
                    if (position == leftCnt) {
                        leftImageName = jsonObject.getString("imageName");
                        leftImageFilePath = jsonObject.getString("imageFilePath");
                        leftImageFileId = jsonObject.getString("imageFileId");
                    } else if (position == centerCnt) {
                        centerImageName = jsonObject.getString("imageName");
                        centerImageFilePath = jsonObject.getString("imageFilePath");
                        centerImageFileId = jsonObject.getString("imageFileId");
                    } else if (position == rightCnt) {
                        rightImageName = jsonObject.getString("imageName");
                        rightImageFilePath = jsonObject.getString("imageFilePath");
                        rightImageFileId = jsonObject.getString("imageFileId");
                    }

                    // A row is emitted when the right slot fills or the last item is reached. With
                    // 4 items, positions 3 and 4 emit rows (1,2,3) and (4).
                    if (position == dataLength || position == rightCnt) {
                        ClsAlbumListSubData row = new ClsAlbumListSubData();
                        // A slot is set only when all three of its strings are non-empty.
                        // Otherwise the row keeps that side unset, and the adapter is left to deal
                        // with the gap.
                        if (!"".contentEquals(leftImageName) && !"".contentEquals(leftImageFilePath) && !"".contentEquals(leftImageFileId)) {
                            row.setLeftImageName(leftImageName);
                            row.setLeftImageFilePath(leftImageFilePath);
                            row.setLeftImageFileId(leftImageFileId);
                        }

                        if (!"".contentEquals(centerImageName) && !"".contentEquals(centerImageFilePath) && !"".contentEquals(centerImageFileId)) {
                            row.setCenterImageName(centerImageName);
                            row.setCenterImageFilePath(centerImageFilePath);
                            row.setCenterImageFileId(centerImageFileId);
                        }

                        if (!"".contentEquals(rightImageName) && !"".contentEquals(rightImageFilePath) && !"".contentEquals(rightImageFileId)) {
                            row.setRightImageName(rightImageName);
                            row.setRightImageFilePath(rightImageFilePath);
                            row.setRightImageFileId(rightImageFileId);
                        }

                        rowList.add(row);

                        leftImageName = "";
                        leftImageFilePath = "";
                        leftImageFileId = "";
                        centerImageName = "";
                        centerImageFilePath = "";
                        centerImageFileId = "";
                        rightImageName = "";
                        rightImageFilePath = "";
                        rightImageFileId = "";
                    }

                    // Only the counter of the slot just used advances. This keeps the three
                    // counters one apart, so the next position always matches exactly one slot.
                    if (position == leftCnt) {
                        leftCnt += 3;
                    } else if (position == centerCnt) {
                        centerCnt += 3;
                    } else if (position == rightCnt) {
                        rightCnt += 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            listGridView = (ListView)findViewById(R.id.album_list_sub_list_grid);
            // The adapter is created only once per instance and takes the same rowList reference
            // that was filled above.
            if (adapter == null) {
                adapter = new ClsAlbumListSubAdapter(this, rowList);
            }
            listGridView.setAdapter(adapter);

            // On a fling, the adapter's static image arrays are emptied, dropping cached images
            // while rows move quickly. Idle and touch-scroll states do nothing.
            listGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_FLING:
                            if (ClsAlbumListSubAdapter.leftImgArray.size() > 0) {
                                ClsAlbumListSubAdapter.leftImgArray.clear();
                            }
                            if (ClsAlbumListSubAdapter.centerImgArray.size() > 0) {
                                ClsAlbumListSubAdapter.centerImgArray.clear();
                            }
                            if (ClsAlbumListSubAdapter.rightImgArray.size() > 0) {
                                ClsAlbumListSubAdapter.rightImgArray.clear();
                            }
                            break;
                        case SCROLL_STATE_IDLE:
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setAlbumListSub NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setAlbumListSub Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Shows the badge and upload button with the count when it is positive, for example "3". At
     * zero or below both are hidden, and the badge text is left as it was.
     */
    public void updateUploadCnt(int cnt) {
        try {
            if (cnt > 0) {
                albumListSubUploadCntBack.setVisibility(View.VISIBLE);
                albumListSubUploadCnt.setText(String.valueOf(cnt));
                albumListSubUploadBnt.setVisibility(View.VISIBLE);
            } else {
                albumListSubUploadCntBack.setVisibility(View.GONE);
                albumListSubUploadBnt.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub updateUploadCnt NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub updateUploadCnt Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Returns a JSONArray of objects with imageName (the bucket display name), imageFilePath (the
     * file path) and imageFileId (the media id), newest DATE_TAKEN first. A missing "listPath"
     * extra makes contentEquals throw, which is caught, and the empty array is returned.
     */
    public JSONArray getAlbumList(Context c) {
        JSONArray result = null;

        try {
            Intent intent = getIntent();
            String listPath = intent.getStringExtra("listPath");

            result = new JSONArray();

            if (!"".contentEquals(listPath)) {
                // The condition is a substring match: DATA LIKE '%path%'. Any image whose stored
                // path contains listPath anywhere is included.
                String queryStartStr = MediaStore.Images.ImageColumns.DATA + " like '%";
                String queryEndStr = "%' ";

                String addQuery = "";

                String[] projection = new String[]{ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID };

                // Escape quotes and LIKE special characters, using '#' as the escape character
                listPath = listPath.replace("'", "''");
                // Runs after the quote doubling and before the other escapes. Doubling '#' first
                // keeps the '#' characters added next from being doubled again.
                listPath = listPath.replace("#", "##");
                listPath = listPath.replace("%", "#%");
                listPath = listPath.replace("_", "#_");
                listPath = listPath.replace("-", "#-");
                listPath = listPath.replace("@", "#@");
                listPath = listPath.replace("$", "#$");
                // The ESCAPE clause is added only when a '#' was inserted. For example, "my_pics"
                // becomes "my#_pics" with ESCAPE '#', so the underscore matches literally instead
                // of any single character.
                if (listPath.contains("#")) {
                    addQuery = " ESCAPE '#'";
                }

                String queryStr = queryStartStr + listPath + queryEndStr + addQuery;

                Cursor mCursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        queryStr, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

                // A null cursor or zero rows gives an empty array. The cursor is closed in both
                // non-null branches.
                if (null != mCursor && mCursor.getCount() > 0) {
                    mCursor.moveToFirst();

                    while (mCursor.isAfterLast() == false) {
                        // Columns follow the projection order: 0 bucket name, 1 file path, 2 id. A
                        // row with any null or empty column is skipped, so every object in the
                        // result has all three fields non-empty.
                        if (null != mCursor.getString(0) && null != mCursor.getString(1) && null != mCursor.getString(2)) {
                            if (!"".contentEquals(mCursor.getString(0)) && !"".contentEquals(mCursor.getString(1))
                                    && !"".contentEquals(mCursor.getString(2))) {
                                try {
                                    JSONObject jsonObj = new JSONObject();

                                    jsonObj.put("imageName", mCursor.getString(0));
                                    jsonObj.put("imageFilePath", mCursor.getString(1));
                                    jsonObj.put("imageFileId", mCursor.getString(2));

                                    result.put(jsonObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        mCursor.moveToNext();
                    }

                    mCursor.close();
                }
                else if (null != mCursor) {
                    mCursor.close();
                }
            }
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub getAlbumList NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub getAlbumList Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        return result;
    }

    private void setLang() {
        try {
            // Each entry is used both as a view id name, resolved at run time with getIdentifier,
            // and as the key for its translated text. A name with no matching view gives a null
            // view, and the resulting NullPointerException stops the remaining entries.
            String[] langTextViewList = {
                    "album_list_sub_back",
                    "album_list_sub_upload_bnt"
            };

            setLangText = new TextView[langTextViewList.length];
            for (int i = 0; i < langTextViewList.length; i++) {
                setLangText[i] = (TextView)findViewById(this.getResources().getIdentifier(langTextViewList[i], "id", albumListSubCon.getPackageName()));
                setLangText[i].setText(lang.getLang(langTextViewList[i]));
            }
        } catch (NullPointerException e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setLang NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(albumListSubCon, "ActAlbumListSub setLang Exception => " + e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
