/*
 * Drives the app under Robolectric through the news feed, the profile settings, changing one's own
 * profile picture and opening a friend's picture full size, against the local HTTP server held in
 * server. Each test logs in as ROLL, taps views by id, follows the intents the app starts, and
 * idles the main looper where the app posts work. The gallery, camera and uCrop screens never run:
 * the picture tests answer the app's startActivityForResult requests themselves through
 * nextForResult and crop. Assertions read the session from the "Connect" preferences (token,
 * accesskey and the picture URL under "server"), which logout must empty.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tordavia.android.v.b.activity.BlockListActivity;
import com.tordavia.android.v.b.activity.ChangePasswordActivity;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.activity.ShowFullProfileImageActivity;
import com.tordavia.android.v.b.activity.ShowFullScreenPic;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.rssfeeds.RssFeedFragment;
import com.tordavia.android.v.b.rssfeeds.RssLinksFragment;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News feed, profile settings, changing one's own picture and a friend's full-size picture. */
public class NewsFeedProfileTest extends AppTest {

    /**
     * Login id used by each test; the settings screen must show it unchanged as the roll number.
     */
    private static final String ROLL = "NIT16001";

    /**
     * Rows must appear in feed order with their dates as published. Clicking the second row swaps
     * RssLinksFragment into frame_layout and shows that item's title, date and HTML; the share
     * text is the article with its tags stripped.
     */
    @Test
    public void newsFeedListsItemsOpensOneSharesItAndGoesBack() {
        AppCompatActivity main = (AppCompatActivity) login(ROLL, PASSWORD);
        assertEquals(MainScreenActivity.class, main.getClass());
        ListView list = main.findViewById(R.id.list_rss);
        waitForRows(list, 3);
        assertEquals("Campus placement drive opens next week", rowText(list, 0, R.id.rss_title));
        assertEquals("Fri, 08 Mar 2024 00:00:00 GMT", rowText(list, 0, R.id.rss_date));
        assertEquals("Hackathon results announced", rowText(list, 1, R.id.rss_title));
        assertEquals("Sat, 02 Mar 2024 00:00:00 GMT", rowText(list, 1, R.id.rss_date));
        assertEquals("Library extends its hours", rowText(list, 2, R.id.rss_title));

        // Position 1 is the second row; idling the looper lets the posted fragment transaction run
        // before frame_layout is checked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof RssLinksFragment);
        assertEquals("Hackathon results announced", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Sat, 02 Mar 2024 00:00:00 GMT", ((TextView) main.findViewById(R.id.txt_date)).getText().toString());
        WebView article = main.findViewById(R.id.txt_content);
        // The '%', '#' and entity only come back whole through shownHtml if the app escaped them
        // before loadData or used loadDataWithBaseURL; a raw '#' would cut off everything after
        // it.
        assertEquals("<p>Team <i>Bytecraft</i> won the 24-hour hackathon with an app that maps bus routes.</p>"
                + "<p>96% of the teams finished; entry #7 won &#8212; a campus record.</p>", shownHtml(article));

        tap(main, R.id.txt_right);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .startsWith("Team Bytecraft won the 24-hour hackathon with an app that maps bus routes."));

        // Going back builds a new list view, so rows are awaited again instead of reusing list.
        tap(main, R.id.rel_back);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof RssFeedFragment);
        ListView again = main.findViewById(R.id.list_rss);
        waitForRows(again, 3);
        assertEquals("Campus placement drive opens next week", rowText(again, 0, R.id.rss_title));
    }

    /**
     * The feed URL is changed twice: first to a path the test expects to fail, then back with the
     * network switched off. In both cases no adapter may be set.
     */
    @Test
    public void feedThatDoesNotAnswerAndNoNetworkLeaveTheListEmpty() {
        GlobalConstants.RSS_URL = server.baseUrl() + "/feed/99";
        Activity main = login(ROLL, PASSWORD);
        waitForToast("Enter a valid Rss feed url");
        // The failure path must also close the loading dialog, not only show the toast.
        assertFalse("the loading dialog closes", ShadowDialog.getLatestDialog().isShowing());
        ListView list = main.findViewById(R.id.list_rss);
        assertNull(list.getAdapter());

        // The feed URL is restored so that only the missing network can stop this second fetch; a
        // null active network means the device is offline.
        GlobalConstants.RSS_URL = server.feedUrl();
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        // Kept to compare by identity: if the tap opened a new loading dialog, the latest dialog
        // would no longer be this one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(main, R.id.txt_bookmark);
        assertEquals(View.VISIBLE, main.findViewById(R.id.textView1).getVisibility());
        assertTrue("no fetch starts", ShadowDialog.getLatestDialog() == before);
        assertNull(((ListView) main.findViewById(R.id.list_rss)).getAdapter());
    }

    /**
     * The first bookmark tap starts a second feed load, and the second tap replaces it while it is
     * still loading. Its dialog must close, and the count of request-queue threads must drop back
     * to at most the number seen once the first feed had loaded.
     */
    @Test
    public void leavingTheFeedClosesItsDialogAndStopsItsQueue() {
        AppCompatActivity main = login(ROLL, PASSWORD);
        waitForRows(main.findViewById(R.id.list_rss), 3);
        long before = volleyThreads();
        main.findViewById(R.id.txt_bookmark).performClick();
        // Runs the fragment swap at once, so the dialog is caught while it is still showing.
        main.getSupportFragmentManager().executePendingTransactions();
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        main.findViewById(R.id.txt_bookmark).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse("the left feed's dialog closes", loading.isShowing());
        waitForRows(main.findViewById(R.id.list_rss), 3);
        waitUntil("the left feeds' request queues to stop", () -> volleyThreads() <= before);
    }

    @Test
    public void recreatedMainScreenShowsOneFeed() {
        Activity first = login(ROLL, PASSWORD);
        // A new MainScreenActivity is built from the login intent, so the controller can recreate
        // it. After recreation, frame_layout must hold one child: the restored fragment, with no
        // second one added on top.
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class, first.getIntent()).setup();
        main.recreate();
        assertEquals(1, ((ViewGroup) main.get().findViewById(R.id.frame_layout)).getChildCount());
        waitForRows(main.get().findViewById(R.id.list_rss), 3);
    }

    /**
     * Checks the header fields, then that each settings row starts the expected screen. The screen
     * is rebuilt from its opening intent before each tap. Logout must also end the session on the
     * server: the same credentials get 200 before it and 401 after it.
     */
    @Test
    public void profileSettingsShowTheUserOpenItsRowsAndLogOut() throws IOException {
        ProfileSettingActivity settings = openSettings();
        Intent opened = settings.getIntent();
        assertEquals("Profile Settings", ((TextView) settings.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Asha Rao", ((TextView) settings.findViewById(R.id.name)).getText().toString());
        assertEquals(ROLL, ((TextView) settings.findViewById(R.id.roll_no)).getText().toString());
        assertEquals("B.TECH CSE 2016", ((TextView) settings.findViewById(R.id.description_profile)).getText().toString());

        tap(settings, R.id.rel_block);
        assertEquals(BlockListActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
        settings = start(ProfileSettingActivity.class, opened);
        tap(settings, R.id.rel_pass);
        assertEquals(ChangePasswordActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
        settings = start(ProfileSettingActivity.class, opened);
        tap(settings, R.id.change_profile_pic);
        Intent picture = waitForStart(settings);
        assertEquals(ShowFullScreenPic.class.getName(), picture.getComponent().getClassName());
        assertEquals("Asha Rao", picture.getStringExtra("profile_name"));
        // The picture screen receives the same URL that is stored under "server".
        assertEquals(prefs().getString("server", null), picture.getStringExtra("img_server"));

        settings = start(ProfileSettingActivity.class, opened);
        // Read before logout, because logout empties the preferences and the 401 check needs the
        // old values.
        String token = prefs().getString("token", null), key = prefs().getString("accesskey", null);
        assertEquals(200, post("friends", token, key));
        tap(settings, R.id.logout);
        // confirm presses Ok and returns the dialog's message, which is compared after the click.
        assertEquals("Logout, Really ?", confirm());
        assertEquals(MainActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(401, post("friends", token, key));
    }

    /**
     * An invalid token makes the server refuse the logout call, yet the app must still clear its
     * preferences and return to MainActivity. commit writes at once, so the restarted screen sees
     * the changed token.
     */
    @Test
    public void logoutStillEndsLocallyWhenTheServerRefuses() {
        ProfileSettingActivity settings = openSettings();
        prefs().edit().putString("token", "expired").commit();
        settings = start(ProfileSettingActivity.class, settings.getIntent());
        tap(settings, R.id.logout);
        confirm();
        assertEquals(MainActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
        assertTrue(prefs().getAll().isEmpty());
    }

    /**
     * Library flow: the app asks for storage permission with code 123 and starts nothing before
     * the grant. The chosen 40x30 image then goes to uCrop, and the cropped bytes must become the
     * new server picture.
     */
    @Test
    public void changeOwnPictureFromTheLibrary() throws IOException {
        ProfileSettingActivity settings = openSettings();
        String before = prefs().getString("server", null);
        tap(settings, R.id.change_profile_pic);
        ShowFullScreenPic screen = follow(settings, ShowFullScreenPic.class);
        assertEquals("Asha Rao", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.change_pic_icon).getVisibility());

        tap(screen, R.id.change_pic_icon);
        choose("Choose from Library");
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertArrayEquals(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // No request may be pending yet, so the gallery must wait for the permission answer.
        assertNull(nextForResult(screen));
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not deliver the result by itself, so it is passed in by hand; 0 is
        // PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{0});

        IntentForResult gallery = nextForResult(screen);
        // The gallery request is a chooser that wraps the GET_CONTENT intent in EXTRA_INTENT.
        Intent getContent = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        File picked = picture(new File(app().getCacheDir(), "picked.jpg"), 40, 30);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        byte[] cropped = crop(screen, Uri.fromFile(picked));
        waitForToast("Profile photo updated!");
        String now = prefs().getString("server", null);
        assertFalse(now.equals(before));
        // The stored URL must change and serve exactly the 30x30 JPEG that crop wrote, so the app
        // uploads the cropped file and not the picked one.
        assertArrayEquals(cropped, download(now));
        assertEquals(BitmapDrawable.class, ((ImageView) screen.findViewById(R.id.profile_pic)).getDrawable().getClass());

        tap(screen, R.id.close_view_pic);
        assertEquals(ProfileSettingActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
    }

    /**
     * The camera answers with a bitmap in the "data" extra. The app must write it to a non-empty
     * file and crop that file in place, so the input Uri equals the output Uri.
     */
    @Test
    public void takePhotoCropsTheCameraPictureInPlace() throws IOException {
        ShowFullScreenPic screen = openPictureScreen();
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(screen, R.id.change_pic_icon);
        choose("Take Photo");
        IntentForResult camera = nextForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(0xff2e7d32);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        // peek leaves the request queued, so crop can still take it and check it.
        IntentForResult cropping = shadowOf(screen).peekNextStartedActivityForResult();
        Uri taken = cropping.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        assertTrue(new File(taken.getPath()).length() > 0);
        assertEquals(taken, cropping.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        byte[] cropped = crop(screen, taken);
        waitForToast("Profile photo updated!");
        assertArrayEquals(cropped, download(prefs().getString("server", null)));
    }

    /**
     * Three failures must each leave the stored picture URL as it was: a denied permission, a
     * uCrop error, and an upload answered by the page bound to the server's port.
     */
    @Test
    public void pictureStaysWhenPermissionIsDeniedTheCropIsCancelledOrTheUploadIsNotAnswered() throws IOException {
        ShowFullScreenPic screen = openPictureScreen();
        String before = prefs().getString("server", null);
        tap(screen, R.id.change_pic_icon);
        choose("Choose from Library");
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so no gallery request may follow.
        screen.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{-1});
        assertNull(nextForResult(screen));

        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        tap(screen, R.id.change_pic_icon);
        choose("Choose from Library");
        IntentForResult gallery = nextForResult(screen);
        File picked = picture(new File(app().getCacheDir(), "picked.jpg"), 40, 30);
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult cropping = nextForResult(screen);
        shadowOf(screen).receiveResult(cropping.intent, UCrop.RESULT_ERROR, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // After a crop error, no upload progress dialog may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(before, prefs().getString("server", null));

        // A Wi-Fi sign-in page answers the upload in the server's place.
        tap(screen, R.id.change_pic_icon);
        choose("Choose from Library");
        shadowOf(screen).receiveResult(nextForResult(screen).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        int port = server.port();
        // The server is stopped first to free its port, so the app's stored base URL now reaches
        // the page bound to that port.
        server.stop();
        HttpServer portal = signInPage(port, new AtomicInteger());
        crop(screen, Uri.fromFile(picked));
        waitForToast("Something went wrong! Please try again.");
        portal.stop(0);
        // After the failed upload, the progress dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, prefs().getString("server", null));
    }

    /**
     * The friends list shows names in capitals, while the profile shows them as typed. Tapping the
     * picture stores the default image URL under full_img, and the full-size screen must load it
     * as a bitmap 1 pixel wide.
     */
    @Test
    public void friendsPictureShowsFullSize() {
        Activity main = login(ROLL, PASSWORD);
        tap(main, R.id.text_buddies);
        ListView friends = main.findViewById(R.id.list);
        waitForRows(friends, 2);
        assertEquals("PRIYA NAIR", rowText(friends, 0, R.id.text_one));
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Activity profile = follow(main, FriendProfileActivity.class);
        assertEquals("Priya Nair", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
        tap(profile, R.id.img_profile);
        ShowFullProfileImageActivity full = follow(profile, ShowFullProfileImageActivity.class);
        assertEquals(server.baseUrl() + "/images/default.png", prefs().getString("full_img", null));
        ImageView image = full.findViewById(R.id.img_profile);
        waitUntil("the full-size picture", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    // ---- steps ----

    /** Profile tab, then its settings button. */
    private static ProfileSettingActivity openSettings() {
        // On this screen the settings button has the id txt_logout.
        Activity main = login(ROLL, PASSWORD);
        tap(main, R.id.user_profile);
        tap(main, R.id.txt_logout);
        return follow(main, ProfileSettingActivity.class);
    }

    private static ShowFullScreenPic openPictureScreen() {
        ProfileSettingActivity settings = openSettings();
        tap(settings, R.id.change_profile_pic);
        return follow(settings, ShowFullScreenPic.class);
    }

    /** The next screen started for a result, past plain starts and the permission dialog. */
    private static IntentForResult nextForResult(Activity screen) {
        // Skips queued starts with a negative request code and Robolectric's recorded permission
        // request. Returns null once the queue is empty, and the callers rely on that to assert
        // that nothing was started.
        IntentForResult next;
        do {
            next = shadowOf(screen).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode < 0
                || "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())));
        return next;
    }

    /** Presses Ok on the dialog shown; gives its message. */
    private static String confirm() {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps an item of the "Add Photo!" dialog. */
    private static void choose(String item) {
        // Matches items by their toString; every matching item is clicked, with a null view.
        // Idling then runs what the click posted.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) items.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays uCrop's screen: checks the request, writes a 30x30 square to the output Uri and
     * answers as uCrop does. Gives the bytes written.
     */
    private static byte[] crop(Activity screen, Uri source) throws IOException {
        // Consumes the next result request and checks the app's uCrop options: REQUEST_CROP, a 1:1
        // aspect ratio, and a maximum width of 1024.
        IntentForResult cropping = nextForResult(screen);
        assertEquals(UCrop.REQUEST_CROP, cropping.requestCode);
        assertEquals("com.yalantis.ucrop.UCropActivity", cropping.intent.getComponent().getClassName());
        assertEquals(source, cropping.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(1f, cropping.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, cropping.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(1024, cropping.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        Uri output = cropping.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output Uri is read through getPath, so it must be a file Uri. The bytes returned are
        // the JPEG file as written, which the upload checks compare byte for byte.
        byte[] square = Files.readAllBytes(picture(new File(output.getPath()), 30, 30).toPath());
        shadowOf(screen).receiveResult(cropping.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return square;
    }

    /**
     * Writes a bitmap of the given size in one colour as JPEG at quality 90. IOException is
     * rethrown unchecked, so the helper can be called inside expressions.
     */
    private static File picture(File file, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    private static String rowText(ListView list, int row, int id) {
        // getChildAt counts laid-out rows, not adapter positions, so row is only valid for rows on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** What a WebView shows of its last load: loadData's text is read as a data: URL, cut at '#' and %-decoded. */
    private static String shownHtml(WebView view) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
        // loadDataWithBaseURL shows its data as given; loadData's text is decoded, so "96%25 entry
        // %237" reads "96% entry #7", while a raw '#' would end the text there.
        return page != null ? page.data : Uri.decode(shadowOf(view).getLastLoadData().data.split("#")[0]);
    }

    private static SharedPreferences prefs() {
        // The preferences file holding the session; logout must leave it empty.
        return app().getSharedPreferences("Connect", Context.MODE_PRIVATE);
    }

    private static byte[] download(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Copies one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        return bytes.toByteArray();
    }

    /** The HTTP status the stand-in gives an authenticated call with these credentials. */
    private int post(String call, String token, String key) throws IOException {
        // Sends the token and key as a form body without URL-encoding them. getResponseCode
        // returns 401 as a number instead of throwing, so both outcomes can be compared.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api_mobile/" + call).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("apitoken=" + token + "&accesskey=" + key).getBytes("UTF-8"));
        return http.getResponseCode();
    }
}
