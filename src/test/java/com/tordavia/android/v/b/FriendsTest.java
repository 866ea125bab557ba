/*
 * Robolectric tests that drive the app's friend screens against a test server: discovering
 * students, sending, accepting and declining friend requests, the buddies list, friend profiles,
 * profile views and the block list. Each test logs in as a roster student, moves between screens
 * by tapping views and following the activities they start, then checks both the screen and the
 * server, which api() queries over HTTP after its own fresh login. The view helpers at the bottom
 * idle the main Looper after each action, so posted work has run before the next assertion. Tests
 * share state through the "Connect" SharedPreferences file, the ShadowToast record and the local
 * TordaviaDatabase.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tordavia.android.v.b.activity.AllStudentActivity;
import com.tordavia.android.v.b.activity.BlockListActivity;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.activity.SearchCourseBranchActivity;
import com.tordavia.android.v.b.activity.ShowFullProfileImageActivity;
import com.tordavia.android.v.b.activity.ViewProfileScreen;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.chat.SingleGroupchatFragment;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.drawerActivity.DiscoverActivity;
import com.tordavia.android.v.b.drawerActivity.UserProfileDetailTabActivity;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.project.ProjectModel;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.Global;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover students, friend requests, buddies, friend profiles, profile views, blocks. */
public class FriendsTest extends AppTest {

    /**
     * Roll numbers of roster students: id() turns one into its server id, and api() logs in with
     * it and PASSWORD.
     */
    private static final String ASHA = "NIT16001", ROHAN = "NIT16002", PRIYA = "NIT16003", KARAN = "NIT16004",
            MEERA = "NIT16005", RAHUL = "NIT16010";
    private static final String NORTHFIELD = "Northfield Institute of Technology";

    // ---- job 1: discover students ----

    @Test
    public void discoverListsTheStudentsOfACollegeCourseAndBatchAndOpensOne() {
        // From the screen that login returns, the buddies tab and then the discover link lead to
        // DiscoverActivity.
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        tap(main, R.id.txt_discover);
        AllStudentActivity students = discover(follow(main, DiscoverActivity.class), "B.Tech CSE", "2016");
        ListView list = students.findViewById(R.id.list);
        // The B.Tech CSE 2016 filter yields 11 students.
        waitForRows(list, 11);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Student s = (Student) list.getAdapter().getItem(i);
            names.add(s.getFirst_name());
            // Joining course, batch and college with spaces must give the same string for every
            // row, which proves each listed student matches the chosen filter.
            assertEquals("B.Tech CSE 2016 " + NORTHFIELD, s.getCourse() + " " + s.getBatch() + " " + s.getClg());
        }
        // The order is fixed by this assertion, so position 3 is KARAN and position 4 is MEERA in
        // the tests that follow.
        assertEquals("[Ananya, Arjun, Divya, Karan, Meera, Nikhil, Priya, Rahul, Rohan, Sneha, Vikram]", names.toString());
        assertEquals("KARAN SHAH", text(row(list, 3), R.id.text_one));

        // A student who is not a friend opens a profile that offers add_friend.
        clickRow(list, 3);
        FriendProfileActivity profile = follow(students, FriendProfileActivity.class);
        assertEquals("Karan Shah", text(profile, R.id.txt_name));
        assertEquals("B.Tech CSE 2016", text(profile, R.id.txt_course));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.add_friend).getVisibility());
    }

    @Test
    public void studentsLoadTwentyAtATimeAndNarrowAsTheUserTypes() {
        login(ASHA, PASSWORD);
        // A null course and batch skip the spinners, so the list is unfiltered and fills a first
        // page of 20.
        AllStudentActivity students = discover(start(DiscoverActivity.class), null, null);
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 20);
        assertEquals(20, studentCount(list));
        // The single footer is the load-more button, which is still there while more pages may
        // follow.
        assertEquals(1, list.getFooterViewsCount());
        tap(students, R.id.btnLoadMore);
        // The second page adds only one student, for a total of 21.
        waitUntil("page 2", () -> studentCount(list) == 21);
        tap(students, R.id.btnLoadMore);
        // A load-more tap that finds nothing further removes the footer and leaves the count at
        // 21.
        waitUntil("the footer to go", () -> list.getFooterViewsCount() == 0);
        assertEquals(21, studentCount(list));

        // Typing narrows the loaded list to the one matching student.
        type(students, R.id.edttext_search, "sne");
        waitUntil("the search result", () -> studentCount(list) == 1);
        assertEquals("Sneha", ((Student) list.getAdapter().getItem(0)).getFirst_name());
        type(students, R.id.edttext_search, "zz");
        waitUntil("no result", () -> studentCount(list) == 0);
        // When nothing matches, textView1 becomes visible as the empty message.
        assertEquals(View.VISIBLE, students.findViewById(R.id.textView1).getVisibility());
    }

    // ---- job 2: friend requests ----

    @Test
    public void aRequestGoesFromAStudentRowAndFromAProfile() throws Exception {
        login(ASHA, PASSWORD);
        AllStudentActivity students = discover(start(DiscoverActivity.class), "B.Tech CSE", "2016");
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 11);
        // A request sent from the row itself, without opening the profile.
        tap(row(list, 3), R.id.send_request);
        waitForToast("You sent a friend request to Karan");
        // The row swaps its send button for the pending marker once the server accepts.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.pendingRequest).getVisibility());
        // The check is made from the recipient's side: KARAN's request list must name ASHA as
        // requester_rollnumber.
        assertTrue(api(KARAN, "request/list").contains("\"requester_rollnumber\":\"" + ASHA + "\""));

        clickRow(list, 4);
        FriendProfileActivity profile = follow(students, FriendProfileActivity.class);
        assertEquals("Meera Iyer", text(profile, R.id.txt_name));
        tap(profile, R.id.add_friend);
        waitForToast("You sent a friend request to Meera");
        // On the profile, the button changes its text to "Request Sent" and is disabled, so the
        // request cannot be sent twice.
        assertEquals("Request Sent", text(profile, R.id.add_friend));
        assertFalse(profile.findViewById(R.id.add_friend).isEnabled());
        assertTrue(api(MEERA, "request/list").contains("\"requester_rollnumber\":\"" + ASHA + "\""));
    }

    @Test
    public void aRequestWhereARelationAlreadyExistsIsRefused() throws Exception {
        login(ASHA, PASSWORD);
        AllStudentActivity students = discover(start(DiscoverActivity.class), "B.Tech CSE", "2016");
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 11);
        // While the list still shows no relation, Karan asks Asha, and Asha asks Meera elsewhere.
        api(KARAN, "request/create", "student_id", id(ASHA));
        api(ASHA, "request/create", "student_id", id(MEERA));
        // Tapping the stale row reaches the server, which refuses with the message the toast then
        // shows.
        tap(row(list, 3), R.id.send_request);
        waitForToast("Relation already exists");
        // Clearing the toast record lets the next waitForToast match only the second refusal.
        ShadowToast.reset();
        clickRow(list, 4);
        FriendProfileActivity profile = follow(students, FriendProfileActivity.class);
        tap(profile, R.id.add_friend);
        waitForToast("Relation already exists");
        // KARAN's own request list stays empty: the refused tap added nothing to it.
        assertEquals(0, new JSONObject(api(KARAN, "request/list")).getJSONArray("requests").length());
        assertEquals(1, new JSONObject(api(MEERA, "request/list")).getJSONArray("requests").length());
    }

    // ---- job 3: pending requests ----

    @Test
    public void pendingRequestsAreAcceptedFromTheRowAndFromTheRequestersProfile() throws Exception {
        // The requests exist before login, so the pending screen loads both of them on its first
        // fetch.
        api(KARAN, "request/create", "student_id", id(ASHA));
        api(MEERA, "request/create", "student_id", id(ASHA));
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        tap(main, R.id.rel_pending);
        PendingRequestsActivity pending = follow(main, PendingRequestsActivity.class);
        ListView list = pending.findViewById(R.id.list);
        waitForRows(list, 2);
        // KARAN's request is listed first.
        assertEquals("Karan Shah", ((TextView) row(list, 0).findViewById(R.id.text_one)).getText().toString());
        tap(row(list, 0), R.id.opt_accept);
        waitForToast("Friend Request Accepted");
        // Accepting removes the row, leaving MEERA's request at position 0 for the profile path
        // below.
        waitUntil("the row to go", () -> list.getAdapter().getCount() == 1);
        assertTrue(api(KARAN, "friends").contains(ASHA));

        clickRow(list, 0);
        FriendProfileActivity profile = follow(pending, FriendProfileActivity.class);
        assertEquals("Meera Iyer", text(profile, R.id.txt_name));
        tap(profile, R.id.confirm_friend);
        // The profile's friends line changes only after the server confirms, so the test polls for
        // the new text.
        waitUntil("the friendship", () -> text(profile, R.id.txt_friends).equals("Now You are friend with Meera"));
        assertTrue(api(MEERA, "friends").contains(ASHA));
        // Confirming from the profile also stores the new friend in the local database under the
        // server id.
        AllFriend saved = new TordaviaDatabase(app()).getStudentRecord(id(MEERA));
        assertEquals(MEERA + " Meera", saved.getRoll_no() + " " + saved.getFirst_name());
        // Opening MEERA's profile recorded a view that MEERA's profile/view list shows.
        assertTrue(api(MEERA, "profile/view").contains(ASHA));
    }

    @Test
    public void pendingRequestsAreDeclinedFromTheRowAndFromTheProfile() throws Exception {
        api(KARAN, "request/create", "student_id", id(ASHA));
        api(MEERA, "request/create", "student_id", id(ASHA));
        login(ASHA, PASSWORD);
        // The pending screen is started directly, without going through the buddies tab.
        PendingRequestsActivity pending = start(PendingRequestsActivity.class);
        ListView list = pending.findViewById(R.id.list);
        waitForRows(list, 2);
        tap(row(list, 0), R.id.opt_reject);
        // The declined row leaves KARAN's request gone, and MEERA's request moves up to position
        // 0.
        waitForToast("Friend Request Rejected");
        ShadowToast.reset();
        clickRow(list, 0);
        FriendProfileActivity profile = follow(pending, FriendProfileActivity.class);
        tap(profile, R.id.delete_friend);
        waitForToast("Friend Request Rejected");
        // After both declines, ASHA has no pending requests on the server.
        assertTrue(api(ASHA, "request/list").contains("\"requests\":[]"));
        assertFalse(api(KARAN, "friends").contains(ASHA));
        assertFalse(api(MEERA, "friends").contains(ASHA));
        // Declining adds nothing to the local friend table.
        assertEquals(0, new TordaviaDatabase(app()).getFriendList().size());
    }

    // ---- job 4: buddies tab ----

    @Test
    public void buddiesTabListsFriendsSearchesRecommendsAndOpensAFriend() {
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        ListView list = main.findViewById(R.id.list);
        // ASHA starts with two friends, PRIYA and ROHAN, listed in that order.
        waitForRows(list, 2);
        assertEquals("PRIYA NAIR", text(row(list, 0), R.id.text_one));
        assertEquals("ROHAN MEHTA", text(row(list, 1), R.id.text_one));
        RecyclerView recommended = main.findViewById(R.id.recycle_list);
        // Recommendations load separately from the friend list, so the test waits for all 10 of
        // them.
        waitUntil("recommendations", () -> recommended.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_recomended).getVisibility());

        type(main, R.id.edttext_search, "meh");
        // Filtering the buddies list takes effect at once, with no server round trip, so no wait
        // comes before the assertion.
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        FriendProfileActivity profile = follow(main, FriendProfileActivity.class);
        assertEquals("Rohan Mehta", text(profile, R.id.txt_name));
        // The chat link on the fragment that main is showing leads to MainScreenActivity with the
        // single chat fragment.
        tap(shownFragment(main), R.id.txt_chat);
        assertEquals(SingleGroupchatFragment.class, shownFragment(follow(main, MainScreenActivity.class)).getClass());
    }

    @Test
    public void buddiesComeFromTheCacheUntilPulledToRefreshAndARecommendationOpensItsProfile() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        // This first load fills the buddies cache that the restarted screen reads from.
        waitForRows(main.findViewById(R.id.list), 2);
        // KARAN's request is accepted through the API, so the server now has a third friend that
        // the cache does not have.
        String request = new JSONObject(api(KARAN, "request/create", "student_id", id(ASHA))).getString("request_id");
        api(ASHA, "request/respond", "request_id", request, "verdict", "YAY");

        // The "friend_profile" extra opens the buddies list directly; it still shows 2 rows
        // because they come from the cache.
        main = start(MainScreenActivity.class, new Intent(app(), MainScreenActivity.class).putExtra("main_screen", "friend_profile"));
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        assertEquals(2, list.getAdapter().getCount());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        // The private listener is read by reflection and called directly, which has the same
        // effect as a pull gesture without simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForRows(list, 3);
        // After the refresh KARAN is at the top, ahead of the two friends the cache held.
        assertEquals("KARAN SHAH", text(row(list, 0), R.id.text_one));

        RecyclerView recommended = main.findViewById(R.id.recycle_list);
        waitUntil("recommendations", () -> recommended.getChildCount() > 0);
        View first = recommended.getChildAt(0);
        // Recommendation items react to touch events rather than performClick, so a down and an up
        // are dispatched inside the first child.
        touch(recommended, first, MotionEvent.ACTION_DOWN);
        touch(recommended, first, MotionEvent.ACTION_UP);
        FriendProfileActivity profile = follow(main, FriendProfileActivity.class);
        assertEquals("Ananya Gupta", text(profile, R.id.txt_name));
        // The first recommendation is a non-friend, so the profile offers add_friend.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.add_friend).getVisibility());
    }

    // ---- job 5: friend profile ----

    @Test
    public void aFriendsProfileShowsTheFriendAndItsTabsOpensThePictureAndChatAndRemovesTheFriend() throws Exception {
        // The project is created before the profile loads, so the Projects tab has exactly one
        // entry.
        api(ROHAN, "projects/create", "project", "Bus routes", "description", "Maps the city buses", "language", "Java");
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        clickRow(list, 1);
        Intent open = waitForStart(main);
        FriendProfileActivity profile = start(FriendProfileActivity.class, open);
        assertEquals("Rohan Mehta", text(profile, R.id.txt_name));
        assertEquals("B.Tech CSE 2016", text(profile, R.id.txt_course));
        assertEquals(NORTHFIELD, text(profile, R.id.txt_collge));
        TabLayout tabs = profile.findViewById(R.id.tabs);
        assertEquals("Skills Projects Basics", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        ListView skills = profile.findViewById(R.id.list_skill);
        // ROHAN has 5 skills, with Java first.
        waitForRows(skills, 5);
        assertEquals("Java", ((SkillEndorsements) skills.getAdapter().getItem(0)).getSkill());
        ListView projects = profile.findViewById(R.id.list_projects);
        waitForRows(projects, 1);
        assertEquals("Bus routes", ((ProjectModel) projects.getAdapter().getItem(0)).getName());
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Roll # " + ROHAN, text(profile, R.id.txt_roll));

        tap(profile, R.id.img_profile);
        follow(profile, ShowFullProfileImageActivity.class);
        tap(profile, R.id.fab_chat);
        ChatActivity chat = follow(profile, ChatActivity.class);
        // Chat is opened with the friend's server id, not the roll number.
        assertEquals(id(ROHAN), chat.getIntent().getStringExtra("friend_id"));
        assertEquals("Rohan Mehta", text(chat, R.id.txt_chat_title));

        profile = start(FriendProfileActivity.class, open);
        tap(profile, R.id.txt_remove_friend);
        // Removal waits for a confirmation dialog whose positive button reads REMOVE.
        confirm("REMOVE");
        waitForToast("Now You are not friend with Rohan Mehta !");
        assertFalse(api(ASHA, "friends").contains(ROHAN));
        // Removing ROHAN leaves one of ASHA's two friends in the local table.
        assertEquals(1, new TordaviaDatabase(app()).getFriendList().size());
        // After removal the profile moves on to MainScreenActivity.
        follow(profile, MainScreenActivity.class);
    }

    // ---- job 6: who viewed my profile ----

    @Test
    public void theProfileTabShowsWhoViewedMyProfile() {
        Activity main = login(ROHAN, PASSWORD);
        tap(main, R.id.text_buddies);
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        // Row 0 of ROHAN's buddies is ASHA; opening her profile records ROHAN as a viewer.
        clickRow(list, 0);
        follow(main, FriendProfileActivity.class);
        // The view is recorded on the server asynchronously, so the test polls ASHA's list.
        waitUntil("the view", () -> api(ASHA, "profile/view").contains(ROHAN));

        // Logging in again switches the app to ASHA, whose viewers list should hold ROHAN alone.
        main = login(ASHA, PASSWORD);
        tap(main, R.id.user_profile);
        tap(main, R.id.text_eye_viewProfile);
        ViewProfileScreen views = follow(main, ViewProfileScreen.class);
        ListView viewers = views.findViewById(R.id.list);
        waitForRows(viewers, 1);
        assertEquals("1 People view your profile!", text(views, R.id.text_view_count));
        assertEquals("ROHAN MEHTA", text(row(viewers, 0), R.id.text_one));
    }

    // ---- job 7: block list ----

    @Test
    public void theBlockListShowsBlockedStudentsAndUnblocks() throws Exception {
        Activity main = login(ROHAN, PASSWORD);
        tap(main, R.id.user_profile);
        // The txt_logout link opens ProfileSettingActivity rather than logging out.
        tap(main, R.id.txt_logout);
        ProfileSettingActivity settings = follow(main, ProfileSettingActivity.class);
        tap(settings, R.id.rel_block);
        BlockListActivity blocks = follow(settings, BlockListActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        // The fixture has ROHAN blocking RAHUL, which is the only row.
        waitForRows(list, 1);
        assertEquals("Rahul Verma", text(row(list, 0), R.id.text_name));
        tap(row(list, 0), R.id.relUnblock);
        waitUntil("the row to go", () -> list.getAdapter().getCount() == 0);
        assertTrue(api(ROHAN, "profile/block/list").contains("\"friends\":[]"));
        // Once unblocked, RAHUL appears in ROHAN's discover search again.
        assertTrue(api(ROHAN, "discover", "searchterm", "rahul").contains(RAHUL));
    }

    // ---- job 8: user profile detail ----

    @Test
    public void theProfileDetailShowsMyOwnProfileAndAFriendsWhichCanBeRemovedOrChatted() throws Exception {
        login(ASHA, PASSWORD);
        // Started without extras, the detail screen shows the logged-in user's own profile.
        UserProfileDetailTabActivity mine = start(UserProfileDetailTabActivity.class);
        assertEquals("ASHA RAO", text(mine, R.id.name_dr));
        assertEquals("B.TECH CSE, 2016", text(mine, R.id.course));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txt_edit_profile).getVisibility());
        // On the user's own profile, editing is offered and removing is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.txt_remove_friend).getVisibility());
        waitForRows(mine.findViewById(R.id.list_skill), 5);

        // Opening the buddies list and clicking row 0 comes before starting the detail screen in
        // friend mode.
        Activity main = start(MainScreenActivity.class, new Intent(app(), MainScreenActivity.class).putExtra("main_screen", "friend_profile"));
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        clickRow(list, 0);
        waitForStart(main);
        // buddies_profile "0" together with a friend's id in profile_intent puts the screen into
        // friend mode for PRIYA.
        Intent open = new Intent(app(), UserProfileDetailTabActivity.class).putExtra("buddies_profile", "0")
                .putExtra("profile_intent", id(PRIYA));
        UserProfileDetailTabActivity friend = start(UserProfileDetailTabActivity.class, open);
        assertEquals("PRIYA NAIR", text(friend, R.id.name_dr));
        ListView skills = friend.findViewById(R.id.list_skill);
        waitForRows(skills, 3);
        tap(friend, R.id.fab_chat);
        ChatActivity chat = follow(friend, ChatActivity.class);
        assertEquals(id(PRIYA), chat.getIntent().getStringExtra("friend_id"));
        assertEquals("Priya Nair", text(chat, R.id.txt_chat_title));

        // A fresh screen is started from the same Intent, because the earlier one has moved on to
        // chat.
        friend = start(UserProfileDetailTabActivity.class, open);
        tap(friend, R.id.txt_remove_friend);
        confirm("REMOVE");
        waitForToast("Now You are not friend with Priya Nair !");
        assertFalse(api(ASHA, "friends").contains(PRIYA));
        // After removal the same screen offers add_friend in place of the friend actions.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.add_friend).getVisibility());
    }

    // ---- error paths ----

    @Test
    public void staleScreensShowTheServersRefusal() throws Exception {
        login(ROHAN, PASSWORD);
        BlockListActivity blocks = start(BlockListActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        waitForRows(list, 1);
        // RAHUL is unblocked through the API first, so the row the screen shows is stale.
        api(ROHAN, "profile/unblock", "student_id", id(RAHUL));
        tap(row(list, 0), R.id.relUnblock);
        waitForToast("Student is not blocked");
        // The server's refusal is shown as a toast, and the row stays in the list.
        assertEquals(1, list.getAdapter().getCount());

        Activity main = start(MainScreenActivity.class, new Intent(app(), MainScreenActivity.class).putExtra("main_screen", "friend_profile"));
        ListView buddies = main.findViewById(R.id.list);
        waitForRows(buddies, 2);
        clickRow(buddies, 0);
        FriendProfileActivity profile = follow(main, FriendProfileActivity.class);
        // The friendship is removed on the server before the UI tries to remove it.
        api(ASHA, "friends/remove", "friend_id", id(ROHAN));
        tap(profile, R.id.txt_remove_friend);
        confirm("REMOVE");
        waitForToast("Relation does not exist");
    }

    @Test
    public void anExpiredSessionLogsOut() {
        Activity main = login(ASHA, PASSWORD);
        // Overwriting the stored token makes the next authenticated call fail.
        app().getSharedPreferences("Connect", 0).edit().putString("token", "expired").commit();
        tap(main, R.id.text_buddies);
        waitForToast("Authentication Failed");
        // The failure sends the app back to MainActivity and removes "user" from preferences.
        follow(main, MainActivity.class);
        assertFalse(app().getSharedPreferences("Connect", 0).contains("user"));
    }

    // ---- helpers ----

    /** From the college search through course and batch (null: none picked) to the student list. */
    private AllStudentActivity discover(DiscoverActivity discover, String course, String batch) {
        // The college search needs at least the text "north" to list the NORTHFIELD row.
        type(discover, R.id.edttext_search, "north");
        ListView colleges = discover.findViewById(R.id.discover_list);
        waitForRows(colleges, 1);
        assertEquals(NORTHFIELD, text(row(colleges, 0), R.id.colege_name));
        clickRow(colleges, 0);
        SearchCourseBranchActivity branch = follow(discover, SearchCourseBranchActivity.class);
        Spinner courses = branch.findViewById(R.id.spin_course);
        // Waits until the course adapter holds more than two entries, which is treated as the
        // course list having loaded.
        waitUntil("courses", () -> courses.getAdapter() != null && courses.getAdapter().getCount() > 2);
        Spinner batches = branch.findViewById(R.id.spin_batch);
        waitUntil("the screen to settle", () -> batches.getAdapter() != null);
        if (course != null) {
            // The counter rises on each QUEUED event and falls on each FINISHED event of the
            // screen's private Volley queue, so zero means no batch reply is outstanding.
            AtomicInteger pending = new AtomicInteger();
            try {
                Field queue = SearchCourseBranchActivity.class.getDeclaredField("queue");
                queue.setAccessible(true);
                ((RequestQueue) queue.get(branch)).addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
                    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
                });
            } catch (ReflectiveOperationException e) {
                // A reflection failure is rethrown unchecked so the test stops at once.
                throw new RuntimeException(e);
            }
            // Spinner entries are compared in upper case, so "B.Tech CSE" is looked up as "B.TECH
            // CSE".
            pick(courses, course.toUpperCase());
            View batchRow = branch.findViewById(R.id.rela_batch);
            // The spinner may report the course pick twice, and each report reloads the batches:
            // the batch is picked once every batch reply is in.
            do {
                waitUntil("batches", () -> pending.get() == 0 && batchRow.getVisibility() == View.VISIBLE);
                // Idling a further 100 ms gives a second course report time to queue its request
                // before the loop checks the counter again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } while (pending.get() != 0);
            pick(batches, batch);
        }
        tap(branch, R.id.text_next);
        return follow(branch, AllStudentActivity.class);
    }

    /**
     * Finds an entry by rendering each item view and comparing its text exactly, selects it, and
     * idles so the selection listener runs; if no entry matches, an AssertionError names the
     * missing text.
     */
    private static void pick(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            TextView item = (TextView) spinner.getAdapter().getView(i, null, spinner);
            if (item.getText().toString().equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    private static int studentCount(ListView list) {
        // Returns -1 until an adapter exists, so a wait for 0 cannot pass before loading; footers
        // are subtracted because the wrapped adapter counts them, e.g. 21 students plus the
        // load-more footer is 22 - 1 = 21.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The row view at a list position, scrolled into sight. */
    private static View row(ListView list, int position) {
        // Scrolling the position into view is needed because only visible rows exist as children.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes are offset by the first visible position, e.g. position 4 with position 2
        // at the top is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(ListView list, int position) {
        // Calls the item-click listener with the row view, its position and its adapter id, just
        // as a real tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View row, int id) {
        // Used with list rows, so a button is looked up inside the row rather than across the
        // whole screen.
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(RecyclerView list, View child, int action) {
        long now = SystemClock.uptimeMillis();
        // The event lands 5 px inside the child's top-left corner, in the RecyclerView's
        // coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, child.getLeft() + 5, child.getTop() + 5, 0);
        list.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(String button) {
        // Only the most recently shown dialog is used; its positive label is asserted so the wrong
        // dialog is never confirmed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a TextView's text on a screen; a missing id or a view that is not a TextView fails the
     * test.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String id(String roll) {
        // Looks up the server id that the fixture holds for a roll number.
        return server.student(roll).id;
    }

    /** What the server holds, asked over its HTTP API as the given roster student. */
    private String api(String roll, String path, String... params) {
        try {
            // Each call logs in afresh as the given student, so its credentials never depend on
            // the app's session.
            JSONObject login = new JSONObject(post("login/credentials", "username", roll, "password", PASSWORD));
            // The caller's name/value pairs are followed by apitoken and accesskey pairs, e.g.
            // ("student_id", x) becomes six entries.
            String[] all = new String[params.length + 4];
            System.arraycopy(params, 0, all, 0, params.length);
            all[params.length] = "apitoken";
            all[params.length + 1] = login.getString("apitoken");
            all[params.length + 2] = "accesskey";
            all[params.length + 3] = login.getString("accesskey");
            return post(path, all);
        } catch (Exception e) {
            // Checked exceptions from the HTTP or JSON calls are rethrown unchecked so tests need
            // not declare them.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void nextWithoutAChoiceSavesNoFilterShowsTheTopRowAndTwoQuickLoadMoreTapsLoseNoPage() {
        login(ASHA, PASSWORD);
        AllStudentActivity students = discover(start(DiscoverActivity.class), null, null);
        SharedPreferences prefs = app().getSharedPreferences("Connect", 0);
        // Printing "[|]" means both keys hold empty strings, since a missing key would print
        // "null".
        assertEquals("[|]", "[" + prefs.getString("scourse", null) + "|" + prefs.getString("sbatch", null) + "]");
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 20);
        // The list starts at its top row.
        assertEquals(0, list.getFirstVisiblePosition());
        View more = students.findViewById(R.id.btnLoadMore);
        // Two taps in a row, before either reply arrives, must still end with exactly the 21
        // students: no page is lost and none is repeated.
        more.performClick();
        more.performClick();
        waitUntil("page 2", () -> studentCount(list) == 21);
    }

    @Test
    public void editingTheCollegeSearchOfflineEmptiesTheShownList() {
        login(ASHA, PASSWORD);
        DiscoverActivity discover = start(DiscoverActivity.class);
        type(discover, R.id.edttext_search, "north");
        ListView colleges = discover.findViewById(R.id.discover_list);
        waitForRows(colleges, 1);
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(discover, R.id.edttext_search, "nort");
        waitForToast("Not connected to internet !");
        long now = SystemClock.uptimeMillis();
        // A tap on the list after the offline edit is dispatched to check that no stale row
        // remains.
        colleges.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        colleges.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The college list has been emptied, so no child views are left.
        assertEquals(0, colleges.getChildCount());
    }

    @Test
    public void twoQuickRequestsWhileASearchLoadsGoToTheirOwnStudents() throws Exception {
        login(ASHA, PASSWORD);
        AllStudentActivity students = discover(start(DiscoverActivity.class), "B.Tech CSE", "2016");
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 11);
        // MEERA's row is read from the same layout without scrolling again, so both views belong
        // to the list as it was before the search.
        View karan = row(list, 3), meera = list.getChildAt(4 - list.getFirstVisiblePosition());
        CountDownLatch searched = new CountDownLatch(1); // the search result waits on the main thread
        Object[] search = new Object[1];
        Global.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only the most recently queued request, the search, is tracked, and its latch opens
            // once its network dispatch is done.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) search[0] = request;
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request == search[0]) searched.countDown();
        });
        type(students, R.id.edttext_search, "sne");
        // The clicks are made while the search reply is still waiting to be delivered, which is
        // the race this test covers.
        assertTrue(searched.await(15, TimeUnit.SECONDS));
        karan.findViewById(R.id.send_request).performClick();
        meera.findViewById(R.id.send_request).performClick();
        // Each click ends in its own toast, so two toasts mean both replies have arrived.
        waitUntil("both replies", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Sneha", ((Student) list.getAdapter().getItem(0)).getFirst_name());
        // Each request reached the student whose row was clicked, even though the list had changed
        // in between.
        assertTrue(api(KARAN, "request/list").contains("\"requester_rollnumber\":\"" + ASHA + "\""));
        assertTrue(api(MEERA, "request/list").contains("\"requester_rollnumber\":\"" + ASHA + "\""));
    }

    @Test
    public void aRequestOrAnswerThatFailsGivesTheRowItsButtonsBack() {
        // KARAN's pending request makes row 3 offer confirm_friend instead of send_request.
        api(KARAN, "request/create", "student_id", id(ASHA));
        login(ASHA, PASSWORD);
        AllStudentActivity students = discover(start(DiscoverActivity.class), "B.Tech CSE", "2016");
        ListView list = students.findViewById(R.id.list);
        waitForRows(list, 11);
        // With the server stopped, both calls fail.
        server.stop();
        tap(row(list, 3), R.id.confirm_friend);
        waitForToast("Something went wrong! Please try again.");
        // After the failure the row shows its original button again, so the user can retry.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.confirm_friend).getVisibility());
        ShadowToast.reset();
        tap(row(list, 4), R.id.send_request);
        waitForToast("Something went wrong! Please try again.");
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.send_request).getVisibility());
    }

    @Test
    public void aSecondUnblockWhileTheFirstIsQueuedUnblocksBothStudents() {
        // A second block is added so the list has two rows to unblock.
        server.block(ROHAN, KARAN);
        login(ROHAN, PASSWORD);
        BlockListActivity blocks = start(BlockListActivity.class);
        ListView list = blocks.findViewById(R.id.list);
        waitForRows(list, 2);
        View first = row(list, 0), second = list.getChildAt(1 - list.getFirstVisiblePosition());
        synchronized (Global.getInstance().getRequestQueue().getCache()) { // holds the first unblock in the queue
            tap(first, R.id.relUnblock);
            // Both taps happen while the lock is held, so the second unblock is made while the
            // first is still queued.
            tap(second, R.id.relUnblock);
        }
        waitUntil("both rows to go", () -> list.getAdapter().getCount() == 0);
        // Both unblocks reached the server.
        assertTrue(api(ROHAN, "profile/block/list").contains("\"friends\":[]"));
    }

    @Test
    public void backOnAFriendsProfileDetailLeavesTheScreen() {
        login(ASHA, PASSWORD);
        Activity main = start(MainScreenActivity.class, new Intent(app(), MainScreenActivity.class).putExtra("main_screen", "friend_profile"));
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        clickRow(list, 0);
        UserProfileDetailTabActivity friend = start(UserProfileDetailTabActivity.class, new Intent(app(), UserProfileDetailTabActivity.class)
                .putExtra("buddies_profile", "0").putExtra("profile_intent", id(PRIYA)));
        // Waiting for PRIYA's 3 skills ensures the screen has loaded before back is pressed.
        waitForRows(friend.findViewById(R.id.list_skill), 3);
        friend.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back finishes the friend's detail screen.
        assertTrue(friend.isFinishing());
    }

    @Test
    public void aBuddyTappedJustAfterAPullOpensNothingAndTheListComesBack() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        ListView list = main.findViewById(R.id.list);
        waitForRows(list, 2);
        tapFirstRowWhileRefreshing(main.findViewById(R.id.swipeContainer), list);
        waitForRows(list, 2);
        // After the interrupted tap, the list shows both friends again with the same first row.
        assertEquals("PRIYA NAIR", text(row(list, 0), R.id.text_one));
    }

}
