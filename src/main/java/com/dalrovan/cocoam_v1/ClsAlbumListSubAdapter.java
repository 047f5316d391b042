/*
 * Shows one folder's images as rows of up to three thumbnails, and lets the user toggle each image
 * in or out of a selection. Thumbnails are cached in three static maps, one per column, keyed by
 * row position. The selection is a static LinkedHashMap from file id to path, shared by every
 * instance and reset whenever an adapter is built. After each toggle, the new count is sent to
 * ActAlbumListSub through its static albumListSubAct field.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

//앨범 상세 어댑터 : 한 줄에 이미지 3개, 누르면 선택/해제
public class ClsAlbumListSubAdapter extends BaseAdapter {

    //줄 위치별로 읽어둔 썸네일 (스크롤 fling, 종료시 비움)
    public static HashMap<Integer, Bitmap> leftImgArray = new HashMap<Integer, Bitmap>();
    public static HashMap<Integer, Bitmap> centerImgArray = new HashMap<Integer, Bitmap>();
    public static HashMap<Integer, Bitmap> rightImgArray = new HashMap<Integer, Bitmap>();
    //선택한 이미지 (파일 id -> 파일 경로, 선택 순서)
    public static LinkedHashMap<String, String> uploadCntLinkedListImagePath = new LinkedHashMap<String, String>();

    private Activity albumListSubAct = null;
    private List<ClsAlbumListSubData> albumList = null;

    public ClsAlbumListSubAdapter(Activity act, List<ClsAlbumListSubData> list) {
        albumListSubAct = act;
        albumList = list;
        // Because the map is static, clearing it here means each new adapter starts with nothing
        // selected.
        uploadCntLinkedListImagePath.clear();
    }

    @Override
    public int getCount() { return albumList.size(); }

    @Override
    public Object getItem(int position) { return albumList.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(albumListSubAct).inflate(R.layout.album_list_sub_row, parent, false);
        }
        ClsAlbumListSubData data = albumList.get(position);
        setImage((ImageView) convertView.findViewById(R.id.album_list_sub_row_left), leftImgArray, position, data.getLeftImageFileId(), data.getLeftImageFilePath());
        setImage((ImageView) convertView.findViewById(R.id.album_list_sub_row_center), centerImgArray, position, data.getCenterImageFileId(), data.getCenterImageFilePath());
        setImage((ImageView) convertView.findViewById(R.id.album_list_sub_row_right), rightImgArray, position, data.getRightImageFileId(), data.getRightImageFilePath());
        return convertView;
    }

    /**
     * Binds one column slot. An empty fileId marks an empty slot. Otherwise the method loads or
     * reuses the thumbnail, shows the current selection state and installs a toggle listener.
     */
    private void setImage(final ImageView imageView, HashMap<Integer, Bitmap> imgArray, int position, final String fileId, final String filePath) {
        if ("".contentEquals(fileId)) {
            // INVISIBLE keeps the slot's space, so the other images stay in their columns.
            // Clearing the listener stops a recycled view from toggling the image it showed
            // before.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setOnClickListener(null);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // The cache key is the row position alone, so whatever bitmap was stored for that position
        // and column is reused. A failed decode stores null, which reads as a miss and is decoded
        // again next time.
        Bitmap thumb = imgArray.get(position);
        if (thumb == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 keeps a quarter of the width and height, for example 3000x2000 becomes
            // 750x500.
            options.inSampleSize = 4;
            thumb = BitmapFactory.decodeFile(filePath, options);
            imgArray.put(position, thumb);
        }
        imageView.setImageBitmap(thumb);
        // Set on every bind because the view may be recycled from a row with a different selection
        // state.
        setSelected(imageView, uploadCntLinkedListImagePath.containsKey(fileId));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling through the LinkedHashMap keeps the order of selection, so deselecting
                // and reselecting an image moves it to the end.
                if (uploadCntLinkedListImagePath.containsKey(fileId)) {
                    uploadCntLinkedListImagePath.remove(fileId);
                } else {
                    uploadCntLinkedListImagePath.put(fileId, filePath);
                }
                setSelected(imageView, uploadCntLinkedListImagePath.containsKey(fileId));
                ActAlbumListSub.albumListSubAct.updateUploadCnt(uploadCntLinkedListImagePath.size());
            }
        });
    }

    //선택된 이미지는 테두리 색으로 표시
    private void setSelected(ImageView imageView, boolean isSelected) {
        imageView.setSelected(isSelected);
        imageView.setBackgroundColor(isSelected ? Color.parseColor("#ff0000") : Color.TRANSPARENT);
    }
}//ClsAlbumListSubAdapter CLOSE
