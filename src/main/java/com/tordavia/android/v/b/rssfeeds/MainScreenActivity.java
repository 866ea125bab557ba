/*
 * Hosts a tab bar of five icon text views and one container, frame_layout, that shows the chosen
 * tab's screen. onCreate inflates the layout and calls initial, which sets the icon font,
 * registers this activity as the click listener and then reads the "main_screen" intent extra to
 * pick the first screen. Each tab method swaps in a new fragment and recolors all five icons so
 * that only the chosen one uses tab_checked. No fragment change here goes on the back stack, and
 * onBackPressed asks for a second press within two seconds before leaving.
 */
package com.tordavia.android.v.b.rssfeeds;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavia.android.v.b.NotificationTab.EndoresementFragment;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.chat.SingleGroupchatFragment;
import com.tordavia.android.v.b.fragments.BuddiesFragment;
import com.tordavia.android.v.b.fragments.ProfileScreenFragment;

public class MainScreenActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * The five tab icons; every tab method sets all five colors, so adding a tab means adding a
     * line to each of those methods.
     */
    private TextView txt_fa_bookmark, txt_buddies, txt_fa_chat, txt_fa_notification, txt_fa_user;
    private Typeface fontAwesomeFont;
    /**
     * Reassigned by every tab method and committed at once, so no transaction state carries from
     * one call to the next.
     */
    private FragmentTransaction transection;
    private Intent intent ;

    /**
     * Set by the first Back press and cleared by a posted task two seconds later; a Back press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        // initial must run after setContentView, since it finds the tab views in the inflated
        // layout.
        initial();
    }

    /**
     * Picks the start screen from the "main_screen" string extra, compared without case:
     * "group_create" opens the chat tab, "search_skill" the profile tab, "friend_profile" buddies
     * and "notification" notifications. For example "Group_Create" still matches the first branch.
     * Any other value, or no extra at all, adds the feed fragment through addFragment. The four
     * tab branches use replace, so they skip addFragment's check for a fragment already in the
     * container.
     */
    public void showMessageFragmentAfterCreateGroup() {
        intent = getIntent();
        String str_group = intent.getStringExtra("main_screen");
        if (str_group != null) {
            if (str_group.equalsIgnoreCase("group_create")) {
                tabConversation();
            } else if (str_group.equalsIgnoreCase("search_skill")) {
                tabProfile();
            } else if (str_group.equalsIgnoreCase("friend_profile")) {
                tabBuddies();
            } else if (str_group.equalsIgnoreCase("notification")) {
                tabNotification();
            } else {
                addFragment(R.id.frame_layout, new RssFeedFragment(), RssFeedFragment.FRAGMENT_TAG);
            }
        } else {
            addFragment(R.id.frame_layout, new RssFeedFragment(), RssFeedFragment.FRAGMENT_TAG);
        }
    }

    public void initial(){
        // The five tab labels are drawn in this icon font loaded from the app's assets.
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        txt_fa_bookmark = findViewById(R.id.txt_bookmark);
        txt_buddies = findViewById(R.id.text_buddies);
        txt_fa_chat = findViewById(R.id.txt_chat);
        txt_fa_notification = findViewById(R.id.txt_notification);
        txt_fa_user = findViewById(R.id.user_profile);

        txt_fa_bookmark.setTypeface(fontAwesomeFont);
        txt_buddies.setTypeface(fontAwesomeFont);
        txt_fa_chat.setTypeface(fontAwesomeFont);
        txt_fa_notification.setTypeface(fontAwesomeFont);
        txt_fa_user.setTypeface(fontAwesomeFont);

        // All five share this activity's onClick, which dispatches on the view id.
        txt_fa_bookmark.setOnClickListener(this);
        txt_buddies.setOnClickListener(this);
        txt_fa_chat.setOnClickListener(this);
        txt_fa_notification.setOnClickListener(this);
        txt_fa_user.setOnClickListener(this);

        // Runs last because the tab methods it may call set colors on the views looked up above.
        showMessageFragmentAfterCreateGroup();
    }

    /**
     * Uses add, not replace, and never touches the back stack. Back therefore goes straight to
     * onBackPressed instead of popping this fragment. Nothing is added over a fragment that the
     * container already holds, such as one restored when the activity is recreated.
     */
    protected void addFragment(@IdRes int containerViewId,
                               @NonNull Fragment fragment,
                               @NonNull String fragmentTag) {
        if (getSupportFragmentManager().findFragmentById(containerViewId) != null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commit();
    }

    @Override
    public void onClick(View view) {
        // A click from a view whose id has no case here is ignored.
        switch (view.getId()){
            case R.id.txt_chat:
                tabConversation();
                break ;
            case R.id.txt_bookmark:
                tabBookmark();
                break ;
            case R.id.text_buddies:
                tabBuddies();
                break ;
            case R.id.txt_notification:
                tabNotification();
                break ;
            case R.id.user_profile:
                tabProfile();
                break ;
        }
    }

    /**
     * Shows EndoresementFragment and checks the notification icon. Every tab method follows this
     * pattern: a new fragment instance on each call, a replace that is not added to the back
     * stack, then all five colors.
     */
    public void tabNotification() {
        transection = getSupportFragmentManager().beginTransaction();
        EndoresementFragment endoresementFragment = new EndoresementFragment();
        // replace removes whatever the container holds, including a fragment added by addFragment;
        // with no back stack entry, Back does not return to the previous tab.
        transection.replace(R.id.frame_layout, endoresementFragment);
        transection.commit();

        txt_fa_bookmark.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_notification.setTextColor(getResources().getColor(R.color.tab_checked));
        txt_fa_chat.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_buddies.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_user.setTextColor(getResources().getColor(R.color.tab_unchecked));
    }

    /**
     * A new RssFeedFragment is created on each tap, so choosing this tab again starts a new feed
     * load.
     */
    public void tabBookmark() {
        transection = getSupportFragmentManager().beginTransaction();
        RssFeedFragment mfragment = new RssFeedFragment();
        transection.replace(R.id.frame_layout, mfragment);
        transection.commit();

        txt_fa_notification.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_chat.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_buddies.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_user.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_bookmark.setTextColor(getResources().getColor(R.color.tab_checked));
    }

    /**
     * Shows BuddiesFragment and checks the buddies icon; also reached from the "friend_profile"
     * start extra.
     */
    public void tabBuddies() {
        transection = getSupportFragmentManager().beginTransaction();
        BuddiesFragment buddiesFragment = new BuddiesFragment();
        transection.replace(R.id.frame_layout, buddiesFragment);
        transection.commit();

        txt_fa_bookmark.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_notification.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_chat.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_buddies.setTextColor(getResources().getColor(R.color.tab_checked));
        txt_fa_user.setTextColor(getResources().getColor(R.color.tab_unchecked));
    }

    /**
     * Shows SingleGroupchatFragment and checks the chat icon; also reached from the "group_create"
     * start extra.
     */
    public void tabConversation() {
        transection = getSupportFragmentManager().beginTransaction();
        SingleGroupchatFragment singleGroupchatFragment = new SingleGroupchatFragment();
        transection.replace(R.id.frame_layout, singleGroupchatFragment);
        transection.commit();

        txt_fa_bookmark.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_notification.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_chat.setTextColor(getResources().getColor(R.color.tab_checked));
        txt_buddies.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_user.setTextColor(getResources().getColor(R.color.tab_unchecked));
    }

    /**
     * Shows ProfileScreenFragment and checks the profile icon; also reached from the
     * "search_skill" start extra.
     */
    public void tabProfile() {
        transection = getSupportFragmentManager().beginTransaction();
        ProfileScreenFragment profileScreenFragment = new ProfileScreenFragment();
        transection.replace(R.id.frame_layout, profileScreenFragment);
        transection.commit();

        txt_fa_bookmark.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_notification.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_chat.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_buddies.setTextColor(getResources().getColor(R.color.tab_unchecked));
        txt_fa_user.setTextColor(getResources().getColor(R.color.tab_checked));
    }

    /**
     * With nothing on the back stack, every Back press reaches this method. The first press shows
     * a toast and sets the flag; a second press within 2000 ms calls the default handler, which
     * finishes the activity. Once the posted task clears the flag, the next press counts as a
     * first press again.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // A Handler made with no arguments uses the calling thread's looper, here the main thread,
        // so the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
