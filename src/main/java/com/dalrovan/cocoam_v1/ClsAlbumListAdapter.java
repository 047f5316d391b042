/*
 * Binds a list of album folders to list rows. Each row shows a heavily downsampled image from the
 * folder, the folder title and its file count. Tapping a row opens ActAlbumListSub through
 * ClsCommon.moveActivityDatas, passing the folder path under the key listPath.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

//앨범 폴더 목록 어댑터 : 폴더 한 줄에 최신 이미지, 이름, 개수
public class ClsAlbumListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and also as the starting activity when a tapped row switches screens.
     */
    private Activity albumListAct = null;
    private List<ClsAlbumListData> albumList = null;
    private ClsCommon clsCommon = null;

    public ClsAlbumListAdapter(Activity act, List<ClsAlbumListData> list) {
        albumListAct = act;
        albumList = list;
        clsCommon = new ClsCommon(act);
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
            // Inflating with attachToRoot false lets the list attach the row itself. A non-null
            // convertView is a recycled row, and every view in it is overwritten below.
            convertView = LayoutInflater.from(albumListAct).inflate(R.layout.album_list_row, parent, false);
        }
        final ClsAlbumListData data = albumList.get(position);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 keeps every eighth pixel in each direction, so a 4000x3000 photo
        // decodes to 500x375. The file is decoded again on every bind. An unreadable file gives
        // null, which leaves the image empty.
        options.inSampleSize = 8;
        ((ImageView) convertView.findViewById(R.id.album_list_row_image)).setImageBitmap(BitmapFactory.decodeFile(data.getFilePath(), options));
        ((TextView) convertView.findViewById(R.id.album_list_row_title)).setText(data.getTitle());
        ((TextView) convertView.findViewById(R.id.album_list_row_cnt)).setText(String.valueOf(data.getListFileCnt()));

        //폴더를 누르면 해당 폴더의 이미지 목록으로 이동
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled row always opens the
                // folder it now shows.
                HashMap<String, String> datas = new HashMap<String, String>();
                datas.put("listPath", data.getPath());
                clsCommon.moveActivityDatas(albumListAct, ActAlbumListSub.class, datas);
            }
        });
        return convertView;
    }
}//ClsAlbumListAdapter CLOSE
