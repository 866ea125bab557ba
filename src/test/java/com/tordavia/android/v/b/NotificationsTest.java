/*
 * Robolectric tests that run the app's screens against a local HTTP server while other students
 * act on that server from their own sessions. Peer logs in or reuses stored credentials, then
 * sends form or multipart requests through post and send. Each action is followed by
 * deliverPushes, and the tests then check the posted notifications, the "Connect" preferences, the
 * local database and the views. Those preferences, the database and the server's state are shared
 * between the helpers. login must run before mine(), because mine() reads the token and access key
 * that login stores in those preferences.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.android.v.b.NotificationTab.EndoresementFragment;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.activity.LoginActivity;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.NotificationDescriptionActivity;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.chat.SingleGroupchatFragment;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.drawerActivity.MySkillActivity;
import com.tordavia.android.v.b.drawerActivity.NotificationActivity;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.fragments.BuddiesFragment;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes, college notifications, endorsement notifications and the dashboard drawer. */
public class NotificationsTest extends AppTest {

    /**
     * Roll numbers that the server's seeded students log in with; the roll ending in 16004 is
     * written out inline where it is used.
     */
    private static final String ASHA = "NIT16001", ROHAN = "NIT16002", PRIYA = "NIT16003", MEERA = "NIT16005";
    private static final String NORTHFIELD = "Northfield Institute of Technology";

    // ---- job 1: pushes ----

    @Test
    public void friendRequestPushNotifiesAndRaisesThePendingCount() throws Exception {
        // Another student's request is sent before login, so the badge already reads "1" and the
        // pushed request can raise it to "2".
        new Peer("NIT16004").call("request/create", "student_id", server.student(ASHA).id);
        MainScreenActivity main = login(ASHA, PASSWORD);
        TextView pending = main.findViewById(R.id.request_count);
        assertEquals("1", pending.getText().toString());

        new Peer(MEERA).call("request/create", "student_id", server.student(ASHA).id);
        // Exactly one push is expected from one server action; a stray extra push would fail here
        // before the notification is inspected.
        assertEquals(1, deliverPushes());

        // Friend-request, accepted-request and college notifications are all read under id 2,
        // while endorsements and group invitations use GCM_CHAT (1), so the two kinds do not
        // replace each other.
        Notification shown = notification(2);
        assertEquals("Meera Iyer", title(shown));
        assertEquals(" Sent you Friend Request", text(shown));
        assertEquals(PendingRequestsActivity.class.getName(), target(shown).getComponent().getClassName());
        // The pending count is kept as a string preference, and the drawer badge shows the same
        // value.
        assertEquals("2", prefs().getString("pending_Request", null));
        assertEquals("2", pending.getText().toString());
    }

    @Test
    public void acceptedRequestPushStoresTheFriendAndOpensTheirProfile() throws Exception {
        login(ASHA, PASSWORD);
        Peer meera = new Peer(MEERA);
        // The logged-in student sends the request, and the peer accepts it with the "YAY" verdict,
        // so the push reaches the logged-in student.
        mine().call("request/create", "student_id", meera.id);
        meera.answerRequest("YAY");
        assertEquals(1, deliverPushes());

        // The push itself must store the friend, because nothing in this test opens a friends list
        // first.
        assertEquals("Meera", db().getStudentRecord(meera.id).getFirst_name());
        Notification shown = notification(2);
        assertEquals("Meera Iyer", title(shown));
        assertEquals("Accepted your friend request!", text(shown));
        Intent open = target(shown);
        assertEquals(meera.id, open.getStringExtra("profile_intent"));
        FriendProfileActivity profile = start(FriendProfileActivity.class, open);
        assertEquals("Meera Iyer", text(profile.findViewById(R.id.txt_name)));
        assertEquals(NORTHFIELD, text(profile.findViewById(R.id.txt_collge)));
    }

    @Test
    public void endorsementPushNotifiesAndRaisesTheEndorsementCount() throws Exception {
        MainScreenActivity main = login(ASHA, PASSWORD);
        TextView endorsements = main.findViewById(R.id.endo_count);
        // A zero count is shown as the word "No" rather than "0".
        assertEquals("No", endorsements.getText().toString());

        new Peer(ROHAN).endorse(ASHA, "Java");
        assertEquals(1, deliverPushes());

        Notification shown = notification(GCM_CHAT);
        assertEquals("New Endorsement", title(shown));
        assertEquals("Rohan Mehta endorse you for skill Java", text(shown));
        assertEquals(MainScreenActivity.class.getName(), target(shown).getComponent().getClassName());
        assertEquals("1", endorsements.getText().toString());
    }

    @Test
    public void groupInvitationPushStoresTheGroupAndOpensItsChat() throws Exception {
        login(ASHA, PASSWORD);
        // The creator adds two members, which gives three members in total; the count check on the
        // local group relies on this.
        String group = new JSONObject(new Peer(ROHAN).call("group/create", "group_name", "Placement Prep",
                "member_ids[0]", server.student(ASHA).id, "member_ids[1]", server.student("NIT16004").id))
                .getString("group_id");
        assertEquals(1, deliverPushes());

        assertTrue(db().getGroupIDFromConversationID(group) > 0);
        assertEquals("Placement Prep", db().getGroupName(group));
        assertEquals(3, db().getGroupMember(group).size());
        assertTrue(db().CheckRecentChatExists(group));
        Notification shown = notification(GCM_CHAT);
        assertEquals("Placement Prep", title(shown));
        assertEquals("You are added in this group!", text(shown));
        Intent open = target(shown);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group, open.getStringExtra("friend_id"));
        // recent_type "2" marks the chat as a group chat, and friend_id carries the group id
        // rather than a student id.
        assertEquals("2", open.getStringExtra("recent_type"));
    }

    @Test
    public void friendsPictureBlockAndRemovalReachTheLocalCopy() throws Exception {
        MainScreenActivity main = login(ASHA, PASSWORD);
        tap(main, R.id.text_buddies);
        // Opening the buddies tab makes the app store both friends locally, so the later pushes
        // have local records to update or delete.
        waitUntil("friends stored", () -> db().getFriendList().size() == 2);
        Peer rohan = new Peer(ROHAN);

        // The upload reply's "status" field is taken as the new picture value, and the push must
        // store that same value on the friend's record.
        String picture = new JSONObject(rohan.upload("profilepicture", "profilepicture", "rohan.png"))
                .getString("status");
        assertEquals(1, deliverPushes());
        assertEquals(picture, db().getStudentRecord(rohan.id).getProfile_pic());

        server.block(PRIYA, ASHA);
        assertEquals(1, deliverPushes());
        // After the block, the blocker's local record is gone, so reading it gives a null first
        // name.
        assertNull(db().getStudentRecord(server.student(PRIYA).id).getFirst_name());

        // A message is sent first so that there is an unread count and a recent chat for the
        // removal to clear.
        rohan.call("message/send", "student_id", server.student(ASHA).id, "message", "See you at the lab");
        assertEquals(1, deliverPushes());
        assertEquals("1", text(main.findViewById(R.id.unread_count)));
        rohan.call("friends/remove", "friend_id", server.student(ASHA).id);
        assertEquals(1, deliverPushes());
        assertNull(db().getStudentRecord(rohan.id).getFirst_name());
        assertEquals(0, db().getTotalUnreadMsg());
        assertFalse(db().CheckRecentChatExists(rohan.id));
    }

    @Test
    public void collegeNotificationPushIsStoredAndOpensTheList() throws Exception {
        login(ASHA, PASSWORD);
        server.postNotification(NORTHFIELD, "Normal", "Library closed", "The library is closed on Friday.", "Librarian");
        assertEquals(1, deliverPushes());

        assertEquals("Library closed", db().FetchNotification().get(0).getTitle());
        // "1" marks unseen college notifications; opening the list sets the preference to "" and
        // cancels notification 2.
        assertEquals("1", prefs().getString("new_notification", null));
        Notification shown = notification(2);
        assertEquals("New Notification from college", title(shown));
        assertEquals("The library is closed on Friday.", text(shown));

        NotificationActivity list = start(NotificationActivity.class, target(shown));
        ListView rows = list.findViewById(R.id.list_notification);
        // Three rows are expected: the two notifications the server starts with plus the one just
        // posted.
        waitForRows(rows, 3);
        assertEquals("Library closed", text(row(rows, 0).findViewById(R.id.txt_title)));
        assertEquals("", prefs().getString("new_notification", null));
        assertNull(notification(2));
    }

    // ---- job 2: college notifications ----

    @Test
    public void studentOpensAPollMarksItReadAndRepliesYes() throws Exception {
        login(ASHA, PASSWORD);
        NotificationActivity list = start(NotificationActivity.class);
        ListView rows = list.findViewById(R.id.list_notification);
        // Two notifications are seeded, and the poll is listed first.
        waitForRows(rows, 2);
        assertEquals("Annual fest volunteers", text(row(rows, 0).findViewById(R.id.txt_title)));
        assertEquals("Mid-semester exams", text(row(rows, 1).findViewById(R.id.txt_title)));
        click(rows, 0);

        NotificationDescriptionActivity poll = follow(list, NotificationDescriptionActivity.class);
        assertEquals("Annual fest volunteers", text(poll.findViewById(R.id.title)));
        assertEquals("Will you volunteer for the annual fest on 5 April?", text(poll.findViewById(R.id.content)));
        assertEquals("Received at 2024-03-04 16:30:00", text(poll.findViewById(R.id.receive_datetime)));
        assertEquals("From : Student Council", text(poll.findViewById(R.id.notification_designation)));
        // Only opening the detail screen marks the notification read, and the server's "pixel"
        // field turns to "1" asynchronously, so the test polls for it.
        waitUntil("read on the server", () -> "1".equals(myNote("Annual fest volunteers", "pixel")));

        // Answering returns to the list, where the server now holds "YES" and the row shows "Y".
        tap(poll, R.id.yes_button);
        NotificationActivity back = follow(poll, NotificationActivity.class);
        assertEquals("YES", myNote("Annual fest volunteers", "existing_reply"));
        ListView again = back.findViewById(R.id.list_notification);
        waitForRows(again, 2);
        assertEquals("Y", text(row(again, 0).findViewById(R.id.txt_fa_notification)));
    }

    @Test
    public void readOnlyNotificationsTakeNoReplyAndPullingRefreshesTheList() throws Exception {
        login(ASHA, PASSWORD);
        NotificationActivity list = start(NotificationActivity.class);
        ListView rows = list.findViewById(R.id.list_notification);
        waitForRows(rows, 2);

        server.postNotification(NORTHFIELD, "Normal", "Fee deadline", "Pay the fees by 30 March.", "Accounts");
        // A real pull gesture is used so that the refresh listener fires; the new notice then
        // lands at the top, which pushes the read-only notice down to position 2.
        pullDown(list, R.id.swipeContainer);
        waitForRows(rows, 3);
        assertEquals("Fee deadline", text(row(rows, 0).findViewById(R.id.txt_title)));

        click(rows, 2);
        NotificationDescriptionActivity normal = follow(list, NotificationDescriptionActivity.class);
        assertEquals("Mid-semester exams", text(normal.findViewById(R.id.title)));
        assertEquals(View.GONE, normal.findViewById(R.id.yes_button).getVisibility());
        assertEquals(View.GONE, normal.findViewById(R.id.no_button).getVisibility());
    }

    @Test
    public void aRowTappedJustAfterAPullOpensNothingAndTheListComesBack() throws Exception {
        login(ASHA, PASSWORD);
        NotificationActivity list = start(NotificationActivity.class);
        ListView rows = list.findViewById(R.id.list_notification);
        waitForRows(rows, 2);
        // A row tapped while a refresh is running must start no screen, and the list must reload
        // its two rows.
        tapFirstRowWhileRefreshing(list.findViewById(R.id.swipeContainer), rows);
        waitForRows(rows, 2);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void replyAlreadyGivenElsewhereIsRefusedWithTheServersMessage() throws Exception {
        login(ASHA, PASSWORD);
        NotificationActivity list = start(NotificationActivity.class);
        ListView rows = list.findViewById(R.id.list_notification);
        waitForRows(rows, 2);
        // The reply goes straight to the server with "NAY", which the server reports as "NO"; the
        // app's later "YES" must be refused and leave that answer in place.
        mine().call("notification/reply", "notification", myNote("Annual fest volunteers", "id"), "answer", "NAY");

        click(rows, 0);
        NotificationDescriptionActivity poll = follow(list, NotificationDescriptionActivity.class);
        tap(poll, R.id.yes_button);
        waitForToast("Already replied");
        assertNull(shadowOf(poll).getNextStartedActivity());
        assertEquals("NO", myNote("Annual fest volunteers", "existing_reply"));
    }

    @Test
    public void expiredSessionWipesTheStudentAndSendsThemBack() throws Exception {
        login(ASHA, PASSWORD);
        // Logging out on the server makes the stored token stale, and the next request from the
        // app must fail authentication.
        mine().call("logout");
        NotificationActivity list = start(NotificationActivity.class);
        // The notification screen goes to LoginActivity and clears the token, while the main
        // screen's notification link goes to MainActivity instead.
        assertEquals(LoginActivity.class.getName(), waitForStart(list).getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("Authentication Failed"));
        assertNull(prefs().getString("token", null));

        MainScreenActivity main = login(ASHA, PASSWORD);
        mine().call("logout");
        tap(main, R.id.txt_notification);
        assertEquals(MainActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertNull(prefs().getString("token", null));
    }

    // ---- job 3: endorsement notifications ----

    @Test
    public void endorsementNotificationsListWhoDidWhatAndDeleteAfterConfirming() throws Exception {
        MainScreenActivity main = login(ASHA, PASSWORD);
        Peer meera = new Peer(MEERA);
        mine().call("request/create", "student_id", meera.id);
        meera.answerRequest("YAY");
        new Peer(ROHAN).endorse(ASHA, "Java");

        tap(main, R.id.txt_notification);
        // The notifications link swaps this fragment into frame_layout instead of starting a new
        // activity.
        EndoresementFragment alerts = (EndoresementFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ListView rows = alerts.getView().findViewById(R.id.list_notification);
        waitForRows(rows, 2);
        View endorsed = row(rows, 0), accepted = row(rows, 1);
        assertEquals("Rohan Mehta", text(endorsed.findViewById(R.id.txt_endorser_name)));
        assertEquals("endorsed you for skill", text(endorsed.findViewById(R.id.txt_endorser)));
        assertEquals("Java", text(endorsed.findViewById(R.id.txt_endorser_skill)));
        assertEquals("Meera Iyer", text(accepted.findViewById(R.id.txt_endorser_name)));
        assertEquals("accepted your friend request.", text(accepted.findViewById(R.id.txt_endorser)));
        // Opening the list resets the unseen-endorsement preference to "0".
        assertEquals("0", prefs().getString("new_Endorsement", null));

        tap(alerts, R.id.txt_delete);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation must leave both notices on the server.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, myEndorsementNotices());
        tap(alerts, R.id.txt_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View empty = alerts.getView().findViewById(R.id.textView1);
        waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(0, myEndorsementNotices());
    }

    @Test
    public void noEndorsementsShowTheEmptyTextAndTheSkillsLinkOpensTopSkills() throws Exception {
        MainScreenActivity main = login(ASHA, PASSWORD);
        tap(main, R.id.txt_notification);
        EndoresementFragment alerts = (EndoresementFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        View empty = alerts.getView().findViewById(R.id.textView1);
        waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        // With nothing to delete, the delete link is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, alerts.getView().findViewById(R.id.txt_delete).getVisibility());

        tap(alerts, R.id.txt_skills);
        assertEquals(TopSkillActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // Opening the skills screen also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    // ---- job 4: the dashboard drawer ----

    @Test
    public void dashboardOpensFromTheEdgeWithTheCountsAndItsRowsOpenScreens() throws Exception {
        MainScreenActivity main = login(ASHA, PASSWORD);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The drawer is opened with an edge drag rather than a direct call, so the drag handling
        // itself is exercised.
        swipeFromLeftEdge(main, R.id.drawer_layout);
        waitUntil("the drawer open", () -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("No", text(main.findViewById(R.id.unread_count)));
        assertEquals("No", text(main.findViewById(R.id.endo_count)));
        // Every count reads "No" except skills, where the student starts with five seeded skills.
        assertEquals("5", text(main.findViewById(R.id.skil_count)));
        assertEquals("No", text(main.findViewById(R.id.request_count)));

        tap(main, R.id.rel_skill_count);
        assertEquals(MySkillActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        tap(main, R.id.rel_pending_req);
        assertEquals(PendingRequestsActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        tap(main, R.id.rel_jobs);
        assertEquals(TopSkillActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        tap(main, R.id.rel_profile);
        assertEquals(ProfileSettingActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // Opening profile settings from the drawer records "Dashboard" so that the settings screen
        // knows where to return.
        assertEquals("Dashboard", prefs().getString("BackProfile", null));
        tap(main, R.id.rel_new_endorsement);
        // These three rows reopen MainScreenActivity, and the fragment it shows identifies which
        // row was tapped.
        assertEquals(EndoresementFragment.class, shownFragment(follow(main, MainScreenActivity.class)).getClass());
        tap(main, R.id.rel_unread_msg);
        assertEquals(SingleGroupchatFragment.class, shownFragment(follow(main, MainScreenActivity.class)).getClass());
        tap(main, R.id.rel_buddies);
        assertEquals(BuddiesFragment.class, shownFragment(follow(main, MainScreenActivity.class)).getClass());
    }

    // ---- helpers ----

    /** Id of the chat and endorsement notification (GCMIntentService.NOTIFICATION_ID). */
    private static final int GCM_CHAT = 1;

    /**
     * The app's preferences file, "Connect", where it keeps counts, flags and login credentials.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Connect", Context.MODE_PRIVATE);
    }

    /**
     * A new database helper on each call, so every check reads what is currently stored.
     */
    private static TordaviaDatabase db() {
        return new TordaviaDatabase(app());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when no notification with this id is posted; the check after the list opens
        // relies on that.
        return shadowOf(manager).getNotification(id);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so the
        // assertion reports the mismatch.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The screen a tap on the notification opens. */
    private static Intent target(Notification n) {
        // The Intent saved inside the notification's PendingIntent, which is the screen a tap
        // would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static View row(ListView list, int position) {
        // A fresh row is built from the adapter with no recycled view, so any position can be read
        // whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // The id passed equals the position; idling the main looper then runs whatever the click
        // posted, such as an activity start.
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger pulls the list down from its top and lets go. The spinner's view animation must
     * run for real: Robolectric's stand-in animation never calls View.onAnimationEnd, which is
     * where SwipeRefreshLayout tells its listener.
     */
    private static void pullDown(Activity screen, int id) {
        View swipe = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // This switch is global to Robolectric, so the finally block turns it off again even if a
        // touch or a frame throws.
        ShadowView.setUseRealViewAnimations(true);
        try {
            // The finger goes down near the top (y 20) and moves down in 40-pixel steps to y 600,
            // which is 15 moves, before lifting at t+640 ms.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
            for (int y = 40; y <= 600; y += 40) {
                swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 640, MotionEvent.ACTION_UP, 100, 600, 0));
            render(screen);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** A finger drags from the left edge of the screen towards the middle. */
    private static void swipeFromLeftEdge(Activity screen, int id) {
        View drawer = screen.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 1, on the very edge, and moves right in 20-pixel steps to x
        // 260, which is 13 moves, before lifting at t+280 ms.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 200, 0));
        for (int x = 20; x <= 260; x += 20) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 280, MotionEvent.ACTION_UP, 260, 200, 0));
        render(screen);
    }

    /**
     * Draws a second of frames as the display would, each stamped with its time as ViewRootImpl
     * does: Robolectric draws none, and a settling drawer or a pulled list's spinner runs from draw.
     */
    private static void render(Activity screen) {
        // Frames are drawn on the decor view so that the whole window, drawer and spinner
        // included, is drawn.
        View window = screen.getWindow().getDecorView();
        // Internal view fields are reached by reflection because there is no public way to set a
        // view's drawing time.
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each add up to 960 ms of clock time, and each frame gets the clock
        // value after its own advance.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
        }
    }

    /** A field of the logged-in student's college notification with this title, as the server lists it. */
    private String myNote(String title, String field) {
        // Each call asks the server for a fresh list and returns the named field of the first
        // notification with this exact title.
        try {
            JSONArray notes = new JSONObject(mine().call("notification/list")).getJSONArray("notifications");
            for (int i = 0; i < notes.length(); i++) {
                if (notes.getJSONObject(i).getString("title").equals(title)) return notes.getJSONObject(i).getString(field);
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped so that the method can be used inside waitUntil
            // lambdas.
            throw new RuntimeException(e);
        }
        // Reached only when no title matches; it is thrown outside the try, so it is not wrapped.
        throw new AssertionError("no notification " + title);
    }

    private int myEndorsementNotices() throws Exception {
        // Counts the endorsement notices the server still holds for the logged-in student.
        return new JSONObject(mine().call("endorsement/notification/list")).getJSONArray("endorsements").length();
    }

    /** The logged-in student, calling with the credentials the app stored. */
    private Peer mine() {
        // Builds the peer from stored preferences without logging in again, so the peer shares the
        // app's own session.
        return new Peer(prefs().getString("user", null), prefs().getString("token", null), prefs().getString("accesskey", null));
    }

    /** Another student, acting over plain HTTP from a phone of their own. */
    private final class Peer {
        final String id, token, key;

        Peer(String roll) throws Exception {
            // Each peer registers its own push id, "phone-" plus its roll, so its session is kept
            // apart from the app's.
            JSONObject me = new JSONObject(post("login/credentials", "username", roll, "password", PASSWORD,
                    "pushid", "phone-" + roll));
            id = me.getString("id");
            token = me.getString("apitoken");
            key = me.getString("accesskey");
        }

        Peer(String id, String token, String key) {
            this.id = id;
            this.token = token;
            this.key = key;
        }

        String call(String path, String... fields) throws Exception {
            // Credentials go first, as two name/value pairs; for example call("request/create",
            // "student_id", X) posts apitoken, accesskey, then student_id, which is 6 entries.
            String[] all = new String[fields.length + 4];
            all[0] = "apitoken";
            all[1] = token;
            all[2] = "accesskey";
            all[3] = key;
            System.arraycopy(fields, 0, all, 4, fields.length);
            return post(path, all);
        }

        void answerRequest(String verdict) throws Exception {
            // Answers the first request in the list, so the test arranges for exactly one request
            // to be pending.
            String request = new JSONObject(call("request/list")).getJSONArray("requests").getJSONObject(0).getString("id");
            call("request/respond", "request_id", request, "verdict", verdict);
        }

        void endorse(String roll, String skill) throws Exception {
            // Looks up the target student's skill ids by name, because the endorsement call takes
            // an id, not a name.
            JSONArray skills = new JSONArray(call("skills/list", "student_id", server.student(roll).id));
            for (int i = 0; i < skills.length(); i++) {
                if (skills.getJSONObject(i).getString("name").equals(skill)) {
                    call("endorsements/create", "skill_id", skills.getJSONObject(i).getString("id"));
                    return;
                }
            }
            // Fails the test when the student has no skill with that name.
            throw new AssertionError(roll + " has no skill " + skill);
        }

        /** A multipart upload of a small image, as the app's picture upload sends it. */
        String upload(String path, String part, String fileName) throws Exception {
            String b = "----upload";
            // Three parts share one boundary: the two credential fields, then the file part, whose
            // headers end with a blank line before the bytes.
            String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"apitoken\"\r\n\r\n" + token + "\r\n"
                    + "--" + b + "\r\nContent-Disposition: form-data; name=\"accesskey\"\r\n\r\n" + key + "\r\n"
                    + "--" + b + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: image/png\r\n\r\n";
            // A fixed eight-byte body sent as the file content.
            byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(head.getBytes(StandardCharsets.ISO_8859_1));
            body.write(image);
            // The closing delimiter is the boundary followed by "--"; without it the body is an
            // unfinished multipart message.
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return send(path, "multipart/form-data; boundary=" + b, body.toByteArray());
        }
    }

    /** POSTs form fields to the stand-in and gives the body, failing on an error status. */
    @Override
    protected String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name/value pairs, so an odd count would index past the end; for example
        // ("a b", "x&y") encodes as "a+b=x%26y".
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String send(String path, String type, byte[] body) throws Exception {
        // Every path is resolved under /api_mobile/ on the server's base URL.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api_mobile/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        int status = http.getResponseCode();
        // Statuses of 400 and above carry their body on the error stream, which is read so that
        // the failure message can quote it.
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        in.close();
        String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
        // The assertion message holds the path, the status and the server's text, so a failing
        // request explains itself.
        assertTrue(path + " -> " + status + " " + text, status < 400);
        return text;
    }
}
