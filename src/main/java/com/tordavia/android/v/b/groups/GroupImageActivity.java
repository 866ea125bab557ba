/*
 * Lets the user take or pick a picture for a new group, crop it square with uCrop, preview it, and
 * then post it with the group name and member IDs to the group-create endpoint. Tapping the image
 * opens a choice dialog that starts the camera or a gallery chooser. onActivityResult sends that
 * result to onCaptureImageResult or onSelectFromGalleryResult, and each of those starts a uCrop
 * activity. The crop result comes back to onActivityResult and reaches setURItoImageView, which
 * shows the image and sets isset_image and finaluri_selected. The Next icon calls
 * uploadSelectedImage, which refuses to send until both of those are set.
 */
package com.tordavia.android.v.b.groups;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.Helper_ImageProcess;
import com.tordavia.android.v.b.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupImageActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which started activity has returned.
     * onActivityResult first compares against UCrop.REQUEST_CROP, so a code equal to that value
     * would be handled as a crop result.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Holds the last dialog choice so onRequestPermissionsResult can resume it after a grant. The
     * default value matches neither branch there, so nothing resumes before a choice has been
     * made.
     */
    private String userChoosenTask = "Choose Action";
    private TordaviaDatabase connect_database;
    private SharedPreferences sharedPreferences;
    private RequestQueue queue;

    private ImageView img_group;
    private String access_key, api_token;

    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set to the application context in initial and used by onSelectFromGalleryResult to find the
     * cache directory.
     */
    public static Context context;
    /**
     * This flag and finaluri_selected are set together only in setURItoImageView, after the bitmap
     * has loaded, and uploadSelectedImage requires both.
     */
    private boolean isset_image;
    private Uri finaluri_selected;

    Typeface fontAwesomeFont;
    TextView next_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_image);
        initial();
    }

    public void initial()
    {
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // The access key and token are read once from the "Connect" preferences and sent with the
        // upload. Either one is null if it was never stored.
        sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);

        context = getApplicationContext();

        connect_database = new TordaviaDatabase(context);

        queue = Volley.newRequestQueue(this);

        LinearLayout outer_layout = findViewById(R.id.main_outer);
        FontClass.overrideFonts(this, outer_layout);

        // These are cleared so the Next icon refuses to upload until a cropped image is shown.
        isset_image = false;
        finaluri_selected = null;

        img_group = findViewById(R.id.image_group);
        img_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        next_icon = findViewById(R.id.next_icon);
        next_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadSelectedImage();
            }
        });

        // The Next icon's text is drawn with the Font Awesome font, so this typeface must be set
        // for the glyph to render.
        next_icon.setTypeface(fontAwesomeFont);
    }

    /**
     * Builds the form fields and hands the cropped file's bytes to Helper_ImageProcess to post to
     * BASE_URL + "/api_mobile/group/create" under the field "group_image". The fields are
     * accesskey, apitoken, group_name and one member_ids[i] per ID. For example, a "friend_id"
     * extra of "4,9" gives member_ids[0]=4 and member_ids[1]=9. Any exception while reading or
     * sending is only logged.
     */
    public void uploadSelectedImage()
    {

        //validate first
        if(!isset_image || finaluri_selected == null)
        {
            Toast.makeText(this, "Please select an image first", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("logger - GroupImageAct", "Going to be uploaded: " + finaluri_selected.toString());

        Map<String, String> params = new HashMap<String, String>();
        String token = getSharedPreferences("Connect", Context.MODE_PRIVATE).getString("token", null);
        String members = getIntent().getStringExtra("friend_id");
        String str_my_id = getSharedPreferences("Connect", Context.MODE_PRIVATE).getString("user", null);

        // Requires the "friend_id" extra to be present. The split is on bare commas with no
        // trimming, so "4, 9" yields " 9".
        List<String> memIDList = Arrays.asList(members.split(","));

        for(int i = 0; i<memIDList.size(); i++)
            params.put("member_ids["+i+"]", memIDList.get(i));

        params.put("accesskey", access_key);
        params.put("apitoken", api_token);
        params.put("group_name", getIntent().getStringExtra("group_name"));

        Helper_ImageProcess helper_imageProcess = new Helper_ImageProcess(GroupImageActivity.this, str_my_id);

        try {

            // The URI comes from the crop output, which was built with Uri.fromFile, so getPath
            // gives a filesystem path.
            byte[] fileData = helper_imageProcess.fileToBytes(new File(finaluri_selected.getPath()));

            helper_imageProcess.startrequest_Volley(GlobalConstants.BASE_URL + "/api_mobile/group/create", params,
                    fileData, "group_image");
        }
        catch (Exception e)
        {
            Log.e("logger - GroupImage", "Error parsing file to bytes: " + e.toString());

        }

    }

    /**
     * Shows a three-item dialog. The permission check runs on every tap, including Cancel.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library",
                "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupImageActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // When the check fails, the chosen task is still recorded, so
                // onRequestPermissionsResult can start it once the read-storage request is
                // granted.
                boolean result= Utility.checkPermission(GroupImageActivity.this);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask="Take Photo";
                    if(result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask="Choose from Library";
                    if(result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent()
    {
        // No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra,
        // which onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        // The chosen image's URI comes back in data.getData(), which onSelectFromGalleryResult
        // passes to uCrop.
        intent.setAction(Intent.ACTION_GET_CONTENT); //get content can be used to open OTHER archives too

        //the requestCode is a number to uniquely identify from which view this has request from. We can specify this to whatever
        startActivityForResult(Intent.createChooser(intent ,"Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the read-storage request code is handled. The remembered choice is resumed only if
        // the first result is granted.
        switch (requestCode) {
            case Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(userChoosenTask.equals("Take Photo"))
                    cameraIntent();
                else if(userChoosenTask.equals("Choose from Library"))
                    galleryIntent();
            }
            break;
        }
    }

    //universal setter for the image_view
    public void setURItoImageView(Uri uri)
    {
        try {
            Bitmap bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
            img_group.setImageBitmap(bm); //go set the image_view here

            isset_image = true;
            finaluri_selected = uri;
        }
        catch (Exception e)
        {
            Log.e("logger - GroupImageAct", "Error setting URI to IV" + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // uCrop reports back to this same callback with REQUEST_CROP, so crop results must be
        // separated from camera and gallery results here.
        if (resultCode == RESULT_OK && requestCode != UCrop.REQUEST_CROP) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
        }

        //after getting the result, we have to setImage again to the image_view
        else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){

            final Uri resultUri = UCrop.getOutput(data);
            Log.d("logger - GroupImageAct", "Crop Success Received. URI: " + resultUri);

            setURItoImageView(resultUri);
        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            Log.d("logger - GroupImageAct", "Error while cropping: " + data);
            final Throwable cropError = UCrop.getError(data);
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        try {

            //pass a temp file for storing the new stuff we will create and implement it in UCROP
            File outputDir = context.getCacheDir(); //cache directory holds the temporary crop output
            // The fixed name in the cache directory means each gallery crop overwrites the
            // previous temporary output.
            String temp_path = outputDir.toString() + "/" + "temp_group_pic" + ".jpg";

            Log.d("logger - GroupImageAct", "Temp File will be saved at: " + temp_path);

            // The crop is forced to a 1:1 aspect ratio and capped at 1024×1024 pixels.
            UCrop.of(data.getData(), Uri.fromFile(new File(temp_path)))
                    .withAspectRatio(1,1)
                    .withMaxResultSize(1024, 1024)
                    .start(GroupImageActivity.this);

        }
        catch (Exception e){
            Log.e("logger - GroupImageAct", "Error: " + e.toString());
        }
    }

    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The thumbnail is re-encoded as JPEG at quality 90 before it is written to disk.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        // The file is named by the current time in milliseconds in the external storage root. IO
        // errors below are only printed, and the crop is still started on this file.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        try {
            destination.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(destination)) {
                fo.write(bytes.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("logger - GroupImageAct", "Camera data stored @ " + destination.toURI());

        // The source and destination are the same file, so the cropped result overwrites the
        // captured photo.
        UCrop.of(Uri.fromFile(destination), Uri.fromFile(destination))
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .start(GroupImageActivity.this);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent a = new Intent(getApplicationContext(), GroupDescriptionActivity.class);
        a.putExtra("friend_id", getIntent().getStringExtra("friend_id"));
        a.putExtra("member_prof", getIntent().getStringExtra("member_prof"));
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


}
