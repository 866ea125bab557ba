/*
 * Gives each job test its own local HTTP server, points the app's static base and feed URLs at it,
 * and stops it afterwards. The helpers act out a user's steps on Robolectric screens: start, type,
 * tap, then waitUntil, which keeps idling the main looper so replies from network threads get
 * handled. follow and login consume the next started intent and build that screen, so a test
 * chains screens in order. deliverPushes, post and signInPage work from the server side: they
 * replay held pushes into the app's receiver, act as another device, or answer on a port in the
 * server's place.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.tordavia.android.v.b.activity.LoginActivity;
import com.tordavia.android.v.b.notificationgcm.GCMIntentService;
import com.tordavia.android.v.b.notificationgcm.GCMMessageReceiver;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server per test, the app pointed at it, and the steps a
 * user takes (type, tap, wait for the reply, follow to the next screen).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The password every subclass passes to login and to its HTTP logins.
     */
    protected static final String PASSWORD = "campus123";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The static URLs are overwritten before any screen is built, so every request the app
        // makes during the test goes to this server.
        server = new StandInServer().start(0);
        GlobalConstants.BASE_URL = server.baseUrl();
        GlobalConstants.RSS_URL = server.feedUrl();
    }

    @After
    public void stopServer() {
        // Each test gets a fresh server, and nothing held from one test reaches the next.
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as replies arrive from network threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds. Each round idles the main looper first and then checks, so
        // work posted by a reply is handled before the condition is read. The 20 ms sleep gives
        // network threads time to post more.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume before the test uses it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** Waits until the screen starts another one, checks which, and starts it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow on
        // the same screen waits for a later start.
        Intent next = waitForStart(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    protected static Intent waitForStart(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // The field gets focus both in the view tree and in the shadow, so code that asks for the
        // focused view sees it before the text arrives.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    protected static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A missing view fails with its resource name, not with a later NullPointerException.
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
        // Idling afterwards runs whatever the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Fragment fragment, int id) {
        // The fragment must already have its view; otherwise getView() gives null and the lookup
        // throws.
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab that the main screen shows. */
    protected static Fragment shownFragment(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    protected static void waitForToast(String text) {
        waitUntil("toast \"" + text + "\"", () -> ShadowToast.showedToast(text));
    }

    protected static void waitForRows(ListView list, int atLeast) {
        // The adapter stays null until the first load sets it, so that case counts as not yet
        // ready.
        waitUntil(atLeast + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= atLeast);
    }

    /** Logs in through LoginActivity as a user does and returns the screen it leads to. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T login(String roll, String password) {
        ((Global) app()).setRollNo(roll);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.password_editText, password);
        tap(login, R.id.login_next_imageView);
        Intent next = waitForStart(login);
        // Builds whichever screen the login led to, found by class name. The cast to the caller's
        // type is unchecked, so a mismatch surfaces as a ClassCastException in the caller.
        return (T) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the refresh as a pull does and taps the list's first row before the reply comes. */
    protected static void tapFirstRowWhileRefreshing(SwipeRefreshLayout swipe, ListView list) throws Exception {
        // The first row must be laid out. The touch lands 5 px inside its left edge at its
        // vertical middle: a row from top 0 with height 100 is touched at y 50.
        View first = list.getChildAt(0);
        float x = first.getLeft() + 5, y = first.getTop() + first.getHeight() / 2f;
        // The listener is read from SwipeRefreshLayout's private field and called directly, as a
        // pull would call it, with no drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        long t = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, form a tap. It is dispatched before any idle, so
        // the refresh reply has not yet been handled.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Volley's network threads alive in this JVM; a stopped request queue ends its own. */
    protected static long volleyThreads() {
        // Counts live threads of Volley's NetworkDispatcher type across the JVM. Tests compare the
        // count before and after to see whether a queue was stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** A Wi-Fi sign-in page answering 200 with HTML on the port, counting the calls. */
    protected static HttpServer signInPage(int port, AtomicInteger calls) throws IOException {
        // Binds to loopback on the given port. The tests pass the port of a server they just
        // stopped, so the app's unchanged URLs reach this page.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        portal.createContext("/", x -> {
            // Every request to any path is counted before it is answered.
            calls.incrementAndGet();
            byte[] page = "<html>Sign in to the Wi-Fi</html>".getBytes();
            // The length is given up front, so the 200 reply has a fixed-length HTML body.
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        portal.start();
        return portal;
    }

    /** Delivers the pushes the stand-in holds for this device as GCM would, one by one. */
    protected int deliverPushes() {
        // The push id the app saved under "gcm_id" in "Connect_gcm". It is null if the app never
        // stored one.
        String pushId = app().getSharedPreferences("Connect_gcm", 0).getString("gcm_id", null);
        int count = 0;
        for (String payload : server.takePushes(pushId)) {
            // Each held payload goes into the "message" extra of a receive intent, as the receiver
            // expects.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload);
            new GCMMessageReceiver().onReceive(app(), push);
            // The receiver only starts the intent service. The shadow captures that start, and
            // Robolectric runs handleIntent synchronously on this thread.
            Intent service = shadowOf(app()).getNextStartedService();
            Robolectric.buildIntentService(GCMIntentService.class, service).handleIntent();
            count++;
        }
        // One idle at the end runs the UI updates the service posted for all the pushes.
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    /** POSTs form fields to the stand-in as another device would and gives the reply's body. */
    protected String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments alternate name and value, and an odd count throws
        // ArrayIndexOutOfBoundsException. For example ("a", "1", "b", "x y") gives "a=1&b=x+y".
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0) form.append('&');
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // Every path is relative to /api_mobile/ under the current base URL.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api_mobile/" + path).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream, so a refusal's body still comes
        // back.
        try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
