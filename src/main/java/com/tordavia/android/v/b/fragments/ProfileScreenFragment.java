/*
 * Shows the signed-in user's header (name, course with batch, college and profile picture) from
 * the "Connect" preferences, and hosts a tab pager of Skills, Projects and Basics pages.
 * getSharedPrecesValue copies the "user" id into "skill_id" before the pages are created.
 * SkillsFragment compares that value with "user" to decide it is listing the user's own skills.
 * The settings and view-profile icons each start an activity and finish the host activity. A
 * "project_screen" extra of "1" on the host activity's intent opens the Projects tab.
 */
package com.tordavia.android.v.b.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.activity.ViewProfileScreen;
import com.tordavia.android.v.b.adapter.Adapter;
import com.tordavia.android.v.b.project.ProjectFragment;
import com.tordavia.android.v.b.utils.FontClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ProfileScreenFragment extends Fragment{

    private View rootview;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView text_name,text_course,text_college;
    RelativeLayout relativeLayout_main;

    private ImageView img_background;
    private Typeface fontAwesomeFont;
    private SharedPreferences sharedPreferences;

    private TextView text_viewProfile,text_logout;
    private String userChoosenTask="Choose Action";
    private int REQUEST_CAMERA = 0,SELECT_FILE=1;
    private String str_my_id,str_profile_pic,str_first_name,str_last_nmae,str_course,str_college,str_batch;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview=inflater.inflate(R.layout.fragment_profile_screen, container, false);
        initial(rootview);

        return rootview;
    }

    /**
     * Loads the icon typeface and writes skill_id = own user id. commit is synchronous, so the
     * value is stored before the child pages read it.
     */
    public void getSharedPrecesValue()
    {
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        sharedPreferences=getActivity().getSharedPreferences("Connect",Context.MODE_PRIVATE);
        str_my_id=sharedPreferences.getString("user",null);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("skill_id",str_my_id);
        editor.commit();

    }

    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        // Page order matters: index 0 is Skills, 1 is Projects and 2 is Basics. The
        // "project_screen" check at the end of initial selects index 1.
        adapter.addFragment(new AddSkillsFragment(), "Skills");//add skill
        adapter.addFragment(new ProjectFragment(), "Projects");
        adapter.addFragment(new BasicFragment(),"Basics");
        viewPager.setAdapter(adapter);

    }

    public void initial(View v){


        relativeLayout_main=v.findViewById(R.id.relative_main);
        FontClass.overrideFonts(getActivity(),relativeLayout_main);

        // Must run before the view setup below, because it fills fontAwesomeFont and
        // sharedPreferences, which the typeface calls and preference reads use.
        getSharedPrecesValue();
        text_name=v.findViewById(R.id.txt_name);
        text_course=v.findViewById(R.id.txt_course);
        text_college=v.findViewById(R.id.txt_collge);

        text_viewProfile=v.findViewById(R.id.text_eye_viewProfile);
        text_logout=v.findViewById(R.id.txt_logout);
        text_logout.setTypeface(fontAwesomeFont);


        str_profile_pic = sharedPreferences.getString("server", "");
        str_first_name = sharedPreferences.getString("first", null);
        str_last_nmae = sharedPreferences.getString("last", null);
        str_course=sharedPreferences.getString("course",null);
        str_batch = sharedPreferences.getString("batch", null);
        str_college=sharedPreferences.getString("clg",null);



            // Missing preference values are null and concatenate as the text "null". For example,
            // a stored first name with no last name shows as "<first> null".
            text_name.setText(str_first_name+" "+str_last_nmae);
            text_course.setText(str_course+" "+str_batch);
            text_college.setText(str_college);




        text_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the picture URL, the full name and the user id to the settings screen as
                // extras.
                Intent intent=new Intent(getActivity(),ProfileSettingActivity.class);
                intent.putExtra("img_server", str_profile_pic);
                intent.putExtra("profile_name", str_first_name + " " + str_last_nmae);
                intent.putExtra("user_id", str_my_id);
                startActivity(intent);
                getActivity().finish();


            }
        });
        text_viewProfile.setTypeface(fontAwesomeFont);

        text_viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(getActivity(),ViewProfileScreen.class);
                startActivity(intent);
                getActivity().finish();



            }
        });


        //Load the profile picture
        try {
            img_background = v.findViewById(R.id.img_profile);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialises the shared ImageLoader singleton with a default configuration, and the
            // options cache the picture in memory and on disk. Any exception while loading is
            // printed, and the rest of initial still runs.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
                    .cacheOnDisc().build();
            imageLoader.displayImage(str_profile_pic, img_background, options);
        } catch (Exception e) {
            System.out.println("exception in drawable do in background--" + e);
        }


        // img_background is assigned inside the try block above, and the click listener attached
        // here has an empty body.
        img_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        viewPager = v.findViewById(R.id.viewpager);
       tabLayout=v.findViewById(R.id.tabs);
        setupViewPager(viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // The tabs take their titles from the adapter's page titles ("Skills", "Projects",
        // "Basics").
        tabLayout.setupWithViewPager(viewPager);

            try {
                // When the extra is absent it is null, equalsIgnoreCase throws, and the empty
                // catch leaves the pager on the first tab.
                String str_project_screen=getActivity().getIntent().getStringExtra("project_screen");
                if(str_project_screen.equalsIgnoreCase("1"))
                {
                    viewPager.setCurrentItem(1);
                }

            }catch (Exception e)
            {

            }



    }








}
