/*
 * Robolectric tests of photo upload from a page's photo link, through the album screens or the
 * camera. The image helper writes real JPEG files and lists them in the media store with a taken
 * time, choose follows the link and picks an option in the chooser, and uploads counts the files
 * stored under target/site-uploads. Album uploads run from ActAlbumList to ActAlbumListSub; both
 * screens are expected to close and the first page to receive a board_upload_image_complete call,
 * while the camera path goes through FragActMain's activity result.
 */
package com.dalrovan.cocoam_v1;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    /** A JPEG file that the media store lists, as the camera app would leave it. */
    private File image(String folder, String name, long taken) throws IOException {
        // The result of mkdirs is not checked; a folder that already exists is fine.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // A blank 64 by 48 image is written so the file is a decodable JPEG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ContentValues values = new ContentValues();
        // Columns are given by their raw media-store names; datetaken decides listing order, a
        // larger value counting as newer in the checks below.
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("bucket_display_name", dir.getName());
        values.put("datetaken", taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static int uploads() {
        // list returns null while the folder does not exist yet, which counts as 0 uploads.
        String[] names = new File("target/site-uploads").list();
        return names == null ? 0 : names.length;
    }

    /** Follows a page's photo:// link and picks the album or the camera in the chooser. */
    private Intent choose(FragActMain act, int choice) {
        shadowOf(FragFirst.mainWb).getWebViewClient().shouldOverrideUrlLoading(FragFirst.mainWb, "photo://upload");
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void albumImagesAreUploadedAndGivenToThePage() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Camera gets c1 to c3 taken at 1001 to 1003; Shots gets s1 and s2 at 2001 and 2002.
            image("DCIM/Camera", "c" + i + ".jpg", 1000 + i);
        }
        image("Pictures/Shots", "s1.jpg", 2001);
        image("Pictures/Shots", "s2.jpg", 2002);
        FragActMain act = AppHost.launch();

        Intent started = choose(act, R.id.custom_select_album);
        ActAlbumList list = Robolectric.buildActivity(ActAlbumList.class, started).setup().get();
        ListView folders = list.findViewById(R.id.album_list);
        assertEquals(2, folders.getAdapter().getCount());
        // Folder order is not asserted, so the Camera index is found by title and the other folder
        // is 1 - camera.
        int camera = "Camera".equals(((ClsAlbumListData) folders.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        assertEquals(3L, (long) ((ClsAlbumListData) folders.getAdapter().getItem(camera)).getListFileCnt());
        assertEquals(2L, (long) ((ClsAlbumListData) folders.getAdapter().getItem(1 - camera)).getListFileCnt());
        // The Shots entry's path ends in s2.jpg, the newer of its two images (2002 against 2001).
        assertTrue(((ClsAlbumListData) folders.getAdapter().getItem(1 - camera)).getFilePath().endsWith("s2.jpg"));

        // Clicking the Camera row starts the sub-screen, whose intent is read next.
        folders.getAdapter().getView(camera, null, folders).performClick();
        started = shadowOf(list).getNextStartedActivity();
        ActAlbumListSub sub = Robolectric.buildActivity(ActAlbumListSub.class, started).setup().get();
        ListView grid = sub.findViewById(R.id.album_list_sub_list_grid);
        View row = grid.getAdapter().getView(0, null, grid);
        // Picking the left and center images of the first row selects two, so the counter reads
        // "2" and the upload button appears.
        row.findViewById(R.id.album_list_sub_row_left).performClick();
        row.findViewById(R.id.album_list_sub_row_center).performClick();
        assertEquals("2", ((TextView) sub.findViewById(R.id.album_list_sub_upload_cnt)).getText().toString());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.album_list_sub_upload_bnt).getVisibility());

        int before = uploads();
        sub.findViewById(R.id.album_list_sub_upload_bnt).performClick();
        assertTrue(AppHost.waitFor(() -> list.isFinishing() && sub.isFinishing()));
        // Rows list newest first (c3, c2, c1), so the center pick is c2; the wait ends once the
        // page call names it.
        AppHost.waitFor(() -> FragFirst.mainWb.getUrl().contains("_c2.jpg"));
        // Two picks give two new stored files, and the page call carries the stored name and its
        // URL on the test server.
        assertEquals(before + 2, uploads());
        assertTrue(FragFirst.mainWb.getUrl().startsWith("javascript:board_upload_image_complete('up"));
        assertTrue(FragFirst.mainWb.getUrl().contains("_c2.jpg','http://test-server.example/mobile/upload/up"));
    }

    @Test
    public void gridKeepsBothImagesOfAShortLastRow() throws Exception {
        File folder = null;
        for (int i = 1; i <= 5; i++) {
            // Taken times 1 to 5 make f5 the newest.
            folder = image("Pictures/Five", "f" + i + ".jpg", i).getParentFile();
        }
        Intent intent = new Intent(app, ActAlbumListSub.class).putExtra("listPath", folder.getAbsolutePath() + "/");
        ActAlbumListSub sub = Robolectric.buildActivity(ActAlbumListSub.class, intent).setup().get();
        ListView grid = sub.findViewById(R.id.album_list_sub_list_grid);
        // Worked example: five images at three per row give two rows; the last holds f2 then f1,
        // newest first, with the right slot empty.
        assertEquals(2, grid.getAdapter().getCount());
        ClsAlbumListSubData last = (ClsAlbumListSubData) grid.getAdapter().getItem(1);
        assertTrue(last.getLeftImageFilePath().endsWith("f2.jpg"));
        assertTrue(last.getCenterImageFilePath().endsWith("f1.jpg"));
        assertEquals("", last.getRightImageFilePath());

        // Outside a page's photo link nothing is uploaded: the overlay goes and the screen stays.
        View row = grid.getAdapter().getView(0, null, grid);
        // One image is picked in a screen opened straight from an intent, without going through a
        // page link.
        row.findViewById(R.id.album_list_sub_row_left).performClick();
        sub.findViewById(R.id.album_list_sub_upload_bnt).performClick();
        AppHost.waitFor(() -> true);
        assertEquals(View.GONE, sub.findViewById(R.id.photo_progress).getVisibility());
        assertFalse(sub.isFinishing());
    }

    @Test
    public void cameraPhotoIsUploadedUnlessCancelled() throws Exception {
        FragActMain act = AppHost.launch();
        // The camera choice starts an image-capture intent whose EXTRA_OUTPUT names where the
        // picture is written.
        Intent capture = choose(act, R.id.custom_select_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 3000 by 2000 JPEG is written to that address, as a camera app would write its
            // picture.
            ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }

        // Counted first so that the cancelled result can be shown to add no file.
        int before = uploads();
        act.onActivityResult(100, Activity.RESULT_CANCELED, null);
        AppHost.waitFor(() -> true);
        assertEquals(before, uploads());

        act.onActivityResult(100, Activity.RESULT_OK, null);
        // An OK result for request 100 is expected to upload exactly one file and call the page's
        // completion function.
        assertTrue(AppHost.waitFor(() -> FragFirst.mainWb.getUrl().startsWith("javascript:board_upload_image_complete('up")));
        assertEquals(before + 1, uploads());
    }
}
