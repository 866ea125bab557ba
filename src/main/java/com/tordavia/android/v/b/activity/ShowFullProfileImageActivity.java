/*
 * Shows the image whose URL is stored as "full_img" in the "Connect" preferences, under a toolbar
 * with an Up arrow and no title. onCreate reads the URL first, then sets up the toolbar, then
 * initialises the shared Universal Image Loader with its default configuration. It then displays
 * the image with memory and disk caching. Up and Back both simply finish the activity.
 */
package com.tordavia.android.v.b.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.utils.FontClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ShowFullProfileImageActivity extends AppCompatActivity {
    ImageView img_profile;
    String str_full_image;
    SharedPreferences sharedPreferences;
    TextView txt_top;
    private ImageView imge_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_full_profile_image);
        initial();
    }


    /**
     * getSharedPrecesValue must run before displayImage so that str_full_image holds the URL.
     */
    public void initial() {
        getSharedPrecesValue();
        ShowToolbar();
        img_profile=findViewById(R.id.img_profile);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, and init is called each time this screen opens,
        // always with the default configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        imageLoader.displayImage(str_full_image, img_profile, displayImageOptions);
    }

    public void getSharedPrecesValue() {
        sharedPreferences = getSharedPreferences("Connect", MODE_PRIVATE);
        // Null when nothing is stored under full_img.
        str_full_image= sharedPreferences.getString("full_img", null);
    }

    public void ShowToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id==android.R.id.home)
        {
          // Up only closes this screen, returning to whichever activity opened it.
          finish();

        }

        return onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }



}
