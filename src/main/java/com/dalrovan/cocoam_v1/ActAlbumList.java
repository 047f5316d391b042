/*
 * Lists the device's image folders as albums, each with a thumbnail id, a path and a file count,
 * and closes itself with a slide-down animation. In onCreate the layout, context, ClsLang and the
 * static instance reference are set up, and then initSetting runs setLang, setAlbumList and
 * setEvent in that order. getAlbumList asks MediaStore once for the distinct folder paths, then
 * asks again for each folder to get its newest image and image count, and collects them as a
 * JSONArray. setAlbumList turns that array into ClsAlbumListData items and binds them to the
 * ListView through ClsAlbumListAdapter. Errors are shown as short toasts.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static albumListAct is assigned only in onCreate, and nothing in this class clears it, so it
 * keeps pointing at the last instance that was created.
 */
public class ActAlbumList extends Activity {

    //엑티비티
    public static Activity albumListAct = null;

    //언어설정 TextView
    private TextView[] setLangText = null;
    //언어설정 클래스
    private ClsLang lang = null;

    //네비게이션 바 레이아웃
    private LinearLayout albumListCameraRollNavigationBar = null;

    //네비게이션 바 닫기 버튼
    private ImageView albumListCameraRollClose = null;

    //콘텍스트
    private Context albumListCon = null;

    //앨범 목록 리스트
    private List<ClsAlbumListData> albumList = new ArrayList<ClsAlbumListData>();

    //앨범 목록 리스트뷰
    private ListView listView = null;

    //앨범 목록 리스트에 적용할 어댑터
    private ClsAlbumListAdapter adapter = null;

    
    //##### 기본 함수 #####

    //생성될 때
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When savedInstanceState is not null, the recreated instance finishes at once and is not
        // rebuilt, so no layout is set and no album query runs for it.
        super.onCreate(savedInstanceState);

        //저장된 상태에서 복원되는 경우 처리
        if (savedInstanceState != null) {
            //엑티비티 제거
            finish();
        }
        else {
            // The layout must be set before initSetting, because each setup step looks its views
            // up with findViewById.
            setContentView(R.layout.act_album_list);

            try {
                if (this.albumListCon == null) {
                    // The activity serves as its own context, and the toasts in every catch block
                    // use this field.
                    this.albumListCon = this;
                }

                if (this.lang == null) {
                    // setLang reads its strings from this object, so it must exist before
                    // initSetting runs.
                    this.lang = new ClsLang(this.albumListCon);
                }

                albumListAct = this;

                initSetting();
            }
            catch (NullPointerException e) {
                // A failure is reported only as a toast with the exception message, and the
                // activity stays open.
                Toast.makeText(this.albumListCon, "ActAlbumList onCreate NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
                Toast.makeText(this.albumListCon, "ActAlbumList onCreate Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //엑티비티 제거될 때
    @Override
    public void finish() {
        super.finish();
        // The 0 means no enter animation for the screen underneath. Because this override runs for
        // every finish call, including the close button, the list always slides out toward the
        // bottom.
        overridePendingTransition(0, R.anim.anim_slide_out_bottom);
    }


    //##### 앨범 목록 세팅 함수 #####

    //초기환경 세팅
    private void initSetting() {
        // Each step catches its own exceptions, so a failure in one step still lets the later
        // steps run.
        setLang();
        setAlbumList();
        setEvent();
    }

    //이벤트 관리
    private void setEvent() {
        try {
            ClsCommon common = new ClsCommon(this.albumListCon);

            // An empty stored value falls back to red. If the stored value is not a format
            // Color.parseColor accepts, it throws before the close listener is attached, and the
            // generic catch reports it.
            String color_top_point = !"".contentEquals(common.getAppDataByName("color_top_point")) ? common.getAppDataByName("color_top_point") : "#ff0000";

            //네비게이션 바 레이아웃 가져오기
            if (this.albumListCameraRollNavigationBar == null) {
                this.albumListCameraRollNavigationBar = (LinearLayout) findViewById(R.id.album_list_camera_roll_navigation_bar);
            }

            //네비게이션 바 색상 변경
            this.albumListCameraRollNavigationBar.setBackgroundColor(Color.parseColor(color_top_point));

            //네비게이션 바 닫기 버튼
            if (this.albumListCameraRollClose == null) {
                this.albumListCameraRollClose = (ImageView) findViewById(R.id.album_list_camera_roll_close);
            }

            //네비게이션 바 닫기 버튼 색상
            Drawable closeImage = this.albumListCameraRollClose.getBackground();
            // A multiply of white keeps each channel, and an add of white pushes it to the maximum
            // (c*255/255 + 255, clamped to 255), so the close icon is drawn fully white.
            closeImage.setColorFilter(new LightingColorFilter(Color.WHITE, Color.WHITE));

            //네비게이션 바 닫기 버튼 클릭시
            this.albumListCameraRollClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This calls the overridden finish, so the slide-down exit applies here too.
                    finish();
                }
            });
        }
        catch (NullPointerException e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setEvent NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setEvent Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //앨범 리스트 세팅
    private void setAlbumList() {
        try {
            // On error getAlbumList has already shown a toast and returns null, in which case no
            // adapter is bound.
            JSONArray albumArray = getAlbumList(this.albumListCon);

            if (albumArray != null) {
                //디렉터리 정보 가져오기
                for (int i = 0; i < albumArray.length(); i++) {
                    //디렉터리 정보
                    JSONObject object = null;
                    String albumTitle = "";
                    // getAlbumList stores every value as a string, and getLong parses numeric
                    // strings, so "42" becomes 42L.
                    Long albumThumbnailUri = 0L;
                    String albumPath = "";
                    String albumFilePath = "";
                    Long albumFileCnt = 0L;

                    try {
                        object = albumArray.getJSONObject(i);

                        albumTitle = object.getString("imageListName");
                        albumThumbnailUri = object.getLong("imageLastID");
                        albumPath = object.getString("imageListPath");
                        albumFilePath = object.getString("imageListFilePath");
                        albumFileCnt = object.getLong("imageListFileCnt");

                        ClsAlbumListData album = new ClsAlbumListData();
                        album.setTitle(albumTitle);
                        album.setThumbnailUri(albumThumbnailUri);
                        album.setPath(albumPath);
                        album.setFilePath(albumFilePath);
                        album.setListFileCnt(albumFileCnt);

                        this.albumList.add(album);
                    }
                    catch (JSONException e) {
                        // An entry with a missing or unparsable key is skipped, and the remaining
                        // entries are still added.
                        e.printStackTrace();
                    }
                }

                //앨범 목록 리스트뷰
                if (this.listView == null) {
                    this.listView = (ListView) findViewById(R.id.album_list);
                }

                //앨범 목록 리스트에 적용할 어댑터
                if (this.adapter == null) {
                    // The adapter keeps the albumList reference, so it is built once after all
                    // entries have been added.
                    this.adapter = new ClsAlbumListAdapter(this, this.albumList);
                }

                // This is also called when the list is empty, so the ListView then shows no rows.
                this.listView.setAdapter(this.adapter);
            }
        }
        catch (NullPointerException e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setAlbumList NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setAlbumList Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //##### 결과 가져오는 함수 #####

    /**
     * 미디어 리스트 가져오기
     *
     * 디바이스 저장소에서 저장된 디렉터리 리스트 가져오기
     *
     * @param c 콘텍스트
     *
     * @return JSON, 오류시 null
     */
    public JSONArray getAlbumList(Context c) {
        //디렉터리 리스트 저장
        JSONArray directories = new JSONArray();

        // Queries use the context passed in as c, while error toasts use albumListCon.
        try {
            //중복 없는 디렉터리 경로 조회 컬럼
            String[] no_overlap = {
                "distinct replace(" + MediaStore.Images.Media.DATA + ", " + MediaStore.Images.Media.DISPLAY_NAME + ", '')",
            };

            // A null selection covers every image in external storage.
            String selection = null;

            // replace(DATA, DISPLAY_NAME, '') removes the file name from the full path. For
            // example, "/sdcard/DCIM/Camera/IMG_1.jpg" becomes "/sdcard/DCIM/Camera/", and
            // distinct then leaves one row per folder.
            Cursor mCursor = c.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                no_overlap,
                selection,
                null,
                null
            );

            //디렉터리 루프
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();

                // Each pass handles one folder and ends with moveToNext.
                while (! mCursor.isAfterLast()) {
                    //현재 디렉터리 경로
                    String list_path = "";

                    if (mCursor.getString(0) != null && ! "".contentEquals(mCursor.getString(0))) {
                        // The path is embedded in a SQL literal. ' is doubled to stay inside the
                        // quotes, the escape character # is doubled, and _ and % are LIKE
                        // wildcards, so they and the other listed characters get a # prefix. For
                        // example, "my_pics" becomes "my#_pics".
                        list_path = mCursor.getString(0).replace("'", "''").replace("#", "##").replace("%", "#%").replace("_", "#_").replace("-", "#-").replace("@", "#@").replace("$", "#$");
                    }
                    else {
                        // Rows with a null or empty path are skipped. The move has to happen
                        // before continue, or the loop would read the same row forever.
                        mCursor.moveToNext();
                        continue ;
                    }

                    //임시 조회시 필요한 특수 쿼리
                    String read_temp_query = list_path.contains("#") ? " ESCAPE '#'" : "";

                    //읽은 이미지 임시 조회
                    String[] overlap_off_col = {
                        "distinct replace(" + MediaStore.Images.Media.DATA + ", " + MediaStore.Images.Media.DISPLAY_NAME + ", '')",
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        "count(" + MediaStore.Images.Media.DATA + ")",
                        "max(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ")"
                    };

                    // count(DATA) makes this one row for all images whose path contains the folder
                    // path; with max(DATE_TAKEN) beside it, SQLite takes the other columns from the
                    // newest of those images. Its _ID becomes the thumbnail id and count(DATA) the
                    // file count. Because the match is a substring match, images in subfolders are
                    // counted as well.
                    Cursor mOverlapOffCursor = c.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        overlap_off_col,
                        MediaStore.Images.Media.DATA + " like '%" + list_path + "%'" + read_temp_query,
                        null,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC limit 1"
                    );

                    //해당 디렉터리의 마지막 날짜 이미지 읽기
                    if (mOverlapOffCursor != null && mOverlapOffCursor.getCount() > 0) {
                        mOverlapOffCursor.moveToFirst();

                        // Because of "limit 1", this loop runs at most once per folder.
                        while (! mOverlapOffCursor.isAfterLast()) {
                            // A folder is added only if the path, id, bucket name, file path and
                            // count are all non-null and non-empty. The max(DATE_TAKEN) column is
                            // not checked.
                            if (
                                mOverlapOffCursor.getString(0) != null &&
                                mOverlapOffCursor.getString(1) != null &&
                                mOverlapOffCursor.getString(2) != null &&
                                mOverlapOffCursor.getString(3) != null &&
                                mOverlapOffCursor.getString(4) != null &&
                                ! "".contentEquals(mOverlapOffCursor.getString(0)) &&
                                ! "".contentEquals(mOverlapOffCursor.getString(1)) &&
                                ! "".contentEquals(mOverlapOffCursor.getString(2)) &&
                                ! "".contentEquals(mOverlapOffCursor.getString(3)) &&
                                ! "".contentEquals(mOverlapOffCursor.getString(4))
                            ) {
                                //JSON 객체
                                JSONObject imageJsData;

                                try {
                                    imageJsData = new JSONObject();

                                    imageJsData.put("imageListPath", mOverlapOffCursor.getString(0));
                                    // The id and the count are stored as strings. setAlbumList
                                    // reads them back with getLong.
                                    imageJsData.put("imageLastID", mOverlapOffCursor.getString(1));
                                    imageJsData.put("imageListName", mOverlapOffCursor.getString(2));
                                    imageJsData.put("imageListFilePath", mOverlapOffCursor.getString(3));
                                    imageJsData.put("imageListFileCnt", mOverlapOffCursor.getString(4));

                                    directories.put(imageJsData);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The cursor is advanced so that isAfterLast ends the loop.
                            mOverlapOffCursor.moveToNext();
                        }

                        mOverlapOffCursor.close();
                    }

                    mCursor.moveToNext();
                }

                // The outer cursor is closed both when it has rows and, in the else branch, when
                // it is empty.
                mCursor.close();
            }
            else if (mCursor != null) {
                mCursor.close();
            }

            // The result can be an empty array when no image has a usable folder path. That
            // differs from the null returned on failure.
            return directories;
        }
        catch (NullPointerException e) {
            Toast.makeText(this.albumListCon, "ActAlbumList getAlbumList NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(this.albumListCon, "ActAlbumList getAlbumList Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // This is reached only after an exception toast.
        return null;
    }


    //##### 언어설정 관련 함수 #####

    //텍스트에 언어 세팅하기
    private void setLang() {
        try {
            // Each name serves both as a view id name in the layout and as the key passed to
            // lang.getLang.
            String[] langTextViewList = new String[] {
                "album_list_camera_roll"
            };

            // The array is sized to match the name list, one TextView per name.
            setLangText = new TextView[langTextViewList.length];

            for (int i = 0; i < langTextViewList.length; i++) {
                // getIdentifier resolves the id name at runtime. An unknown name gives 0,
                // findViewById then returns null, and the setText call throws a
                // NullPointerException that is caught below.
                setLangText[i] = (TextView) findViewById(getResources().getIdentifier(langTextViewList[i], "id", this.albumListCon.getPackageName()));
                setLangText[i].setText(lang.getLang(langTextViewList[i]));
            }
        }
        catch (NullPointerException e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setLang NullPointerException => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(this.albumListCon, "ActAlbumList setLang Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
