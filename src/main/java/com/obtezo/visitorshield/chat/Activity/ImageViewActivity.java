/*
 * Shows one chat image full-screen, taking its location from the "image" intent extra and choosing
 * a loader by scheme. For http or https links with storage access granted, it also queues a system
 * download into the public Pictures/VisitorShield folder. A download-complete receiver then
 * updates the message named by "message_id" in the database to the local file path. The back
 * button returns RESULT_CANCELED, and onDestroy removes the receiver registered in onCreate.
 */
package com.obtezo.visitorshield.chat.Activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.chat.Handlers.AppHandler;
import com.obtezo.visitorshield.chat.Handlers.DatabaseHandler;

import java.io.File;

public class ImageViewActivity extends AppCompatActivity {
    ImageView image;
    DatabaseHandler dbHandler;
    Toolbar toolbar;
    RelativeLayout layout;
    BroadcastReceiver downloadReceiver;
    /**
     * Id of the download queued by downloadFile. The completion receiver compares each broadcast's
     * download id against it.
     */
    long download_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.activity_image_view);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        dbHandler = AppHandler.getInstance().getDBHandler();

        String image_link = getIntent().getStringExtra("image");
        final String message_id = getIntent().getStringExtra("message_id");
        image = findViewById(R.id.image);

        Log.d("Image_link_orginal",image_link);
        if(image_link.startsWith("http://") || image_link.startsWith("https://")){
            boolean external_storage_permission = isStoragePermissionGranted();
            // Without permission the image is still shown from the network, but no copy is saved.
            // Granting access in answer to the request made here does not start the download,
            // because onRequestPermissionsResult only logs.
            if(external_storage_permission){
                Picasso.with(this).load(image_link).fit().into(image);
                // keep a local copy and point the stored message at it
                final String new_image = downloadFile(image_link);
                Log.d("Image_link",new_image);
                // The message is repointed at the local path once the download has saved the file.
                downloadReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The id match ignores other finished downloads. The existence check
                        // leaves the message on its remote link if the file was not written.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == download_id && new File(new_image).exists())
                            dbHandler.updateMessage(message_id,new_image);
                    }
                };
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } else {
                Picasso.with(this).load(image_link).fit().into(image);
            }
        }else if(image_link.startsWith("content://")) {
            Picasso.with(this).load(image_link).fit().into(image);
        }else {
            File imgFile = new  File(image_link.replace("file://",""));
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getPath());
            image.setImageBitmap(myBitmap);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the http/https branch with permission registers the receiver, so this check skips
        // unregistering one that was never registered.
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v("Write Permission","Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
    /**
     * Below API 23 this returns true at once, since storage access is granted at install. From API
     * 23 both read and write must already be granted. Otherwise it requests write only, with code
     * 1, and returns false before the user answers.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                Log.v("Write Permission","Permission is granted");
                return true;
            } else {
                Log.v("Write Permission","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            Log.v("Write Permission","Permission is granted");
            return true;
        }
    }
    public String downloadFile(String url){

        File direct = new File(Environment.getExternalStorageDirectory() + "/Pictures/VisitorShield");

        if (!direct.exists()) {
            direct.mkdirs();
        }
        DownloadManager mgr =(DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // The current millisecond time names the file, so downloads made at different moments get
        // separate names.
        long time = System.currentTimeMillis();
        String image = "";
        // These checks are case-sensitive. At time 12345, a link ending ".jpeg" gives
        // "12345.jpeg", while ".webp" or ".JPG" gives "12345.png".
        if(url.endsWith(".jpg")){
            image = time+".jpg";
        }else if(url.endsWith(".jpeg")){
            image = time+".jpeg";
        }else if(url.endsWith(".png")){
            image = time+".png";
        }else if(url.endsWith(".gif")){
            image = time+".gif";
        }else {
            image = time+".png";
        }
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/VisitorShield/" + image);
        download_id = mgr.enqueue(request);
        // This path is built to match the destination set above and is returned right away, before
        // the download has finished writing the file.
        return Environment.getExternalStorageDirectory()+"/Pictures/VisitorShield/"+image;
    }
}
