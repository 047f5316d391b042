/*
 * Handles image files on disk: it copies them into a folder, decodes them at a reduced size
 * bounded by MAX_SIZE, writes bitmaps out as JPEG files and frees bitmap memory. The file
 * operations return paths and catch IOException instead of throwing. They signal failure by
 * returning null, the input path, or a path that may not have been written.
 */
package com.dalrovan.cocoam_v1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClsImageUtil {

    private static final int MAX_SIZE = 1280;//리사이즈 최대 가로/세로
    private Context clsImageUtilCon = null;

    public ClsImageUtil(Context con) {
        if(clsImageUtilCon == null) clsImageUtilCon = con;
    }

    //이미지를 폴더에 복사하고 복사본 경로를 돌려준다 (실패시 원본 경로)
    public String copyImg(String path, String folder) {
        File src = new File(path);
        File dst = new File(folder, src.getName());
        // Opening an output stream on the source would truncate it before copying, so when source
        // and destination match the original path is returned untouched.
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) return path;
        try {
            InputStream in = new FileInputStream(src);
            // An existing file with the same name in the folder is overwritten.
            OutputStream out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            // Bytes move in 8 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return dst.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }//copyImg CLOSE

    //최대 크기 안으로 줄인 이미지 (읽을 수 없으면 null)
    public Bitmap resizeImg(Uri uri) {
        if (uri == null || uri.getPath() == null) return null;
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. A file that cannot be decoded leaves them at
        // zero or below, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int sample = 1;
        // Doubles the sample until both sides fit. For 4000x3000 the sample goes 1 to 2
        // (2000x1500) to 4 (1000x750), so it ends at 4. Integer division means a width of 2561
        // counts as 1280 at sample 2.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        // Fresh options are needed because the first set still has inJustDecodeBounds, which would
        // return no bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }//resizeImg CLOSE

    //비트맵을 폴더에 JPEG 로 저장하고 경로를 돌려준다
    public String saveBitmapToImg(Bitmap bitmap, String folder) {
        // The file name comes from the millisecond clock, so two saves into one folder within the
        // same millisecond share a name, and the later one replaces the earlier.
        File file = new File(folder, "dn_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // On failure the trace is printed and the same path is still returned.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }//saveBitmapToImg CLOSE

    public static void recycle(Bitmap bitmap) {
        // Skipping null and already recycled bitmaps lets callers call this more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }//recycle CLOSE
}//ClsImageUtil CLOSE
