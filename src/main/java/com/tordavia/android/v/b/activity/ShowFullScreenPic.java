/*
 * Shows one person's profile picture full screen, using the image URL, name and user id passed in
 * the launching intent. When the logged-in user (the "user" preference) matches that user id, it
 * also lets them replace the picture. The path runs from onClick through selectImage to the camera
 * or gallery. onActivityResult then sends the picture to a square UCrop of at most 1024x1024, and
 * the crop result is uploaded and shown. onCreate must find the views before reading values,
 * because initialize_values hides change_pic_icon.
 */
package com.tordavia.android.v.b.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.Helper_ImageProcess;
import com.tordavia.android.v.b.utils.Utility;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShowFullScreenPic extends AppCompatActivity implements View.OnClickListener {

    private ImageView profile_pic, change_pic_icon,close_icon;
    /**
     * var_user_id is the owner of the shown profile, taken from the intent. profile_id is the
     * logged-in user, taken from preferences. They are compared case-insensitively to decide who
     * owns the profile.
     */
    private String var_profile_name = "", var_img_server = "", var_user_id = "";
    private String profile_id = "";
    private SharedPreferences sharedpreferences;
    private TextView profile_name;

    /**
     * The initial value matches neither label checked in onRequestPermissionsResult, so a
     * permission result starts nothing until a dialog choice has been made.
     */
    private String userChoosenTask = "Choose Action";
    /**
     * These are the request codes that onActivityResult dispatches on once it has ruled out
     * UCrop.REQUEST_CROP.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;


    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The chosen action is recorded even when result is false, so
                // onRequestPermissionsResult can start the same action after the read-storage
                // permission is granted.
                boolean result = Utility.checkPermission(ShowFullScreenPic.this);

                // Items are matched by their label text. Renaming a label means updating these
                // checks and the ones in onRequestPermissionsResult.
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }




    private void cameraIntent() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);

    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults array counts as a refusal, and only the first permission's
                // result is examined.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
        }
    }

    public void setURItoImageView(Uri uri){
        //Writing the bitmap received in the onCrop callback to ImageView
        try {
            // The whole image is decoded from the cropped file. On any failure the error is logged
            // and the view keeps its old picture.
            Bitmap bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
            profile_pic.setImageBitmap(bm);
        } catch (Exception e){
            Log.e("logger - GroupImageAct", "Error setting URI to IV"+e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Activity request was success and is not Cropping request
        if (resultCode == Activity.RESULT_OK && requestCode!= UCrop.REQUEST_CROP) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);

        }

        //Activity request was success and IS cropping request
        else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP){

            // The output URI is the destination that was given to UCrop.of. That is the cache temp
            // file for a gallery pick, or the camera file itself.
            Uri resultUri = UCrop.getOutput(data);
            Log.d("logger - ShowFullScreen", "Crop Success Received. URI: "+resultUri);

            // The upload and the preview both read the same cropped file.
            startUpload(resultUri);
            setURItoImageView(resultUri);


        }

        //Error in UCROP
        else if (resultCode == UCrop.RESULT_ERROR){
            // A UCrop error is handled whatever the requestCode, and here it is only logged.
            Log.d("logger - ShowFullScreen", "Error while cropping: "+data);
            final Throwable cropError = UCrop.getError(data);
        }


    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {


        // Every gallery crop is written to the same cache file name, so each new crop overwrites
        // the previous one. If data is null, the resulting exception is logged and no crop starts.
        try {
            //Initializing an output file to save TEMP UCROP file
            File outputDir = getApplicationContext().getCacheDir();

            //File path to save the output UCrop
            String temp_path = outputDir.toString()+"/temp_group_pic.jpg";
            Log.d("logger - ShowFullScreen", "Temp File will be saved at: "+temp_path);

            //Starting the cropping activity
            UCrop.of(data.getData(), Uri.fromFile(new File(temp_path)))
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(1024, 1024)
                    .start(ShowFullScreenPic.this);

        } catch (Exception e){
            Log.e("logger - ShowFullScreen", "Error: "+e.toString());

        }

    }

    private void onCaptureImageResult(Intent data) {
        // The camera intent sets no output file, so only the small bitmap in the "data" extra is
        // available here.
        final Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 90, in memory, before being written to disk.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The file is named after the current time in milliseconds, for example 1700000000000.jpg,
        // in the external storage root.
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;

        // If the write fails, the stack trace is printed and the code still goes on to start the
        // crop on the same file.
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        Log.d("logger - ShowFullScreen", "Camera data stored @ "+destination.toURI());

        // Source and destination are the same file, so the crop overwrites the saved camera image.
        UCrop.of(Uri.fromFile(destination), Uri.fromFile(destination))
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .start(ShowFullScreenPic.this);
    }

    /**
     * A null URI does nothing. The credentials are read from the "Connect" preferences, and a
     * missing key puts null into params.
     */
    public void startUpload(Uri finaluri_selected) {
        if (finaluri_selected != null) {
            Log.d("logger - ShowFullScreen", "Going to be uploaded: " + finaluri_selected.toString());
            final Map<String, String> params = new HashMap<>();

            String access_key = getSharedPreferences("Connect", Context.MODE_PRIVATE)
                    .getString("accesskey", null);
            String api_token = getSharedPreferences("Connect", Context.MODE_PRIVATE)
                    .getString("token", null);
            String str_my_id = getSharedPreferences("Connect", Context.MODE_PRIVATE)
                    .getString("user", null);

            params.put("accesskey", access_key);
            params.put("apitoken", api_token);

            Helper_ImageProcess helper_imageProcess = new Helper_ImageProcess(ShowFullScreenPic.this, str_my_id, sharedpreferences);

            // The empty array is replaced by the file contents. If reading fails, the exception
            // skips the upload call entirely.
            byte[] fileData = new byte[0];
            try {
                // getPath is used as a file path, which relies on the URI being a file URI like
                // the ones UCrop is given.
                fileData = helper_imageProcess.fileToBytes(new File(finaluri_selected.getPath()));
                Helper_ImageProcess.startrequest_Volley(GlobalConstants.BASE_URL + "/api_mobile/profilepicture", params, fileData, "profilepicture");
            } catch (Exception e) {
                Log.e("logger - ShowFullScreen", "Error parsing file to bytes: " + e.toString());
            }
        }
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_pic_icon:
                selectImage();
                break;
            case R.id.close_view_pic:
                // Closing only does something for the profile owner, who is taken to
                // ProfileSettingActivity. For anyone else the click is ignored.
                if (profile_id.equalsIgnoreCase(var_user_id)) {
                    Intent profileIntent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                    profileIntent.putExtra("user_profile_detail", "1");

                    startActivity(profileIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                break;
        }
    }

    /**
     * Must run before initialize_values, which changes the visibility of change_pic_icon.
     */
    public void initialize_views() {
        profile_pic = findViewById(R.id.profile_pic);
        profile_name = findViewById(R.id.profile_name);
        change_pic_icon = findViewById(R.id.change_pic_icon);
        close_icon = findViewById(R.id.close_view_pic);
        change_pic_icon.setOnClickListener(this);
        close_icon.setOnClickListener(this);

    }

    public void initialize_values() {
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        var_profile_name = getIntent().getExtras().getString("profile_name");
        // Names longer than 22 characters are cut. For example, a 30-character name becomes its
        // first 22 characters followed by " ...".
        if(var_profile_name.length()>22){
            var_profile_name = var_profile_name.substring(0,22);
            var_profile_name = var_profile_name+" ...";
        }
        var_img_server = getIntent().getExtras().getString("img_server");
        var_user_id = getIntent().getExtras().getString("user_id");
        profile_id = sharedpreferences.getString("user", null);
        // Other users' profiles hide the change icon. INVISIBLE keeps the icon's space in the
        // layout.
        if(!profile_id.equalsIgnoreCase(var_user_id)){
            change_pic_icon.setVisibility(View.INVISIBLE);
        }


    }

    public void SetValuesInViews() {
        if (profile_pic != null) {
            try {
                // Picasso loads the image asynchronously. Any exception thrown while setting up
                // the load is ignored, and the name is still shown.
                Picasso.with(getApplicationContext()).load(var_img_server).into(profile_pic);
            } catch (Exception e){
            }
            profile_name.setText(var_profile_name);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_screen_pic);
        initialize_views();
        initialize_values();
        SetValuesInViews();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. The owner is additionally sent to profile
        // settings with a slide transition.
        super.onBackPressed();
        if (profile_id.equalsIgnoreCase(var_user_id)) {
            Intent profileIntent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
            profileIntent.putExtra("user_profile_detail", "1");
            startActivity(profileIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }


}
