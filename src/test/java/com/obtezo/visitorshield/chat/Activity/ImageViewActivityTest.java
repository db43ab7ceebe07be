/*
 * Opens ImageViewActivity with an image extra and message id m1 and checks three paths. A file
 * image is drawn from disk, and the toolbar's first control cancels. A remote image with storage
 * permission is queued on DownloadManager, and once the file exists the stored message is pointed
 * at the saved file. Without permission the activity asks for WRITE_EXTERNAL_STORAGE and leaves
 * both the download queue and the message alone.
 */
package com.obtezo.visitorshield.chat.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.chat.Handlers.AppHandler;
import com.obtezo.visitorshield.chat.Handlers.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The link is only recorded by the shadow DownloadManager and compared as text.
     */
    private static final String LINK = "http://127.0.0.1:9/uploads/photo.jpg";

    private ImageViewActivity open(String image) {
        // message_id tells the activity which stored message to rewrite; every helper here uses
        // m1.
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("image", image).putExtra("message_id", "m1");
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    /**
     * Reads m1 straight from the table with SQL; stringForQuery throws when no row matches, so
     * storeMessage must run first.
     */
    private String storedMessage() {
        DatabaseHandler db = AppHandler.getInstance().getDBHandler();
        return DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT message FROM messages WHERE message_id = ?", new String[]{"m1"});
    }

    /**
     * Inserts m1 holding the remote link, the state that the download later rewrites.
     */
    private void storeMessage() {
        ContentValues row = new ContentValues();
        row.put(DatabaseHandler.KEY_MESSAGE_ID, "m1");
        row.put(DatabaseHandler.KEY_MESSAGE, LINK);
        AppHandler.getInstance().getDBHandler().getWritableDatabase().insert(DatabaseHandler.TABLE_MESSAGES, null, row);
    }

    @Test
    public void showsLocalFileAndBackCancels() throws Exception {
        File file = folder.newFile("local.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 7 by 5 PNG, so the shown bitmap's size proves this file was decoded.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewActivity activity = open("file://" + file.getPath());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's first child is clicked as its back control.
        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void remoteImageWithPermissionIsDownloadedAndMessageRepointed() throws Exception {
        storeMessage();
        // Both storage permissions are granted up front, so the activity downloads instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opening the activity is enough to queue the download; no click is needed.
        open(LINK);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request, for the link itself.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(LINK, request.getUri().toString());
        // A download that ends without the file leaves the link in place.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId());
        // The completion broadcast carries this request's id, as DownloadManager would send it.
        app.sendBroadcast(complete);
        // Idling delivers the broadcast to the activity's receiver; no file exists yet, so the
        // message must stay unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LINK, storedMessage());

        // The expected file is Pictures/VisitorShield under external storage, named by the
        // destination's last path segment; it is created by hand because the shadow downloads
        // nothing.
        File saved = new File(Environment.getExternalStorageDirectory() + "/Pictures/VisitorShield/" + request.getDestination().getLastPathSegment());
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        // The same broadcast again, now with the file present, must repoint the message.
        app.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        String stored = storedMessage();
        // The stored text must end with Pictures/VisitorShield/, digits and .jpg; the text is
        // passed as the failure message.
        assertTrue(stored, stored.matches(".*/Pictures/VisitorShield/\\d+\\.jpg"));
    }

    @Test
    public void remoteImageWithoutPermissionAsksAndKeepsMessage() {
        storeMessage();
        ImageViewActivity activity = open(LINK);

        // No request is queued while the permission is missing.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(LINK, storedMessage());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1, with WRITE_EXTERNAL_STORAGE first in the requested list.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }
}
