/*
 * Drives the sign-up, login, launch-routing, password and logout screens under Robolectric, typing
 * and tapping as a user would and following the activity each step starts. Assertions check what
 * the screens show (texts, toasts, the next activity) and also what the server and the "Connect"
 * shared preferences hold afterwards. The security and otp helpers chain the sign-up steps, so
 * later tests can begin partway through. The ask helper queries the server directly with a saved
 * session's token and access key. A refused step is checked by its toast plus assertStays, because
 * a step that moves on finishes the screen it leaves.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.android.v.b.activity.ChangePasswordActivity;
import com.tordavia.android.v.b.activity.LoginActivity;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.activity.SplashActivity;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.signupprocess.ConfirmPasswordActivity;
import com.tordavia.android.v.b.signupprocess.CongratsActivity;
import com.tordavia.android.v.b.signupprocess.ForgotPasswordActivity;
import com.tordavia.android.v.b.signupprocess.GenerateOtpActivity;
import com.tordavia.android.v.b.signupprocess.OTPActivity;
import com.tordavia.android.v.b.signupprocess.SecurityActivity;
import com.tordavia.android.v.b.signupprocess.UserVerifiyActivity;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.skill.SelectedSkillsActivity;
import com.tordavia.android.v.b.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import backend.Student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch routing, sign-up, login, first skills, passwords and logout. */
public class SignUpLoginTest extends AppTest {

    /** A roster student still open for sign-up: semester 3 at 84.70%. */
    private static final String NEWCOMER = "NIT16013";
    /** Signed up with 5 skills (Asha), 3 skills (Priya) and none (Meera). */
    private static final String ASHA = "NIT16001", PRIYA = "NIT16003", MEERA = "NIT16005";

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The app keeps its session and profile in the preferences file "Connect", and mode 0 is
        // MODE_PRIVATE. Tests read and edit this file to see what login, skill picking and logout
        // leave behind.
        return app().getSharedPreferences("Connect", 0);
    }

    /** Launches the app as its launcher does and gives the screen the splash starts after 2 s. */
    private static Intent launch() {
        // The splash is started fresh each time, so the routing always reads the preferences as
        // they are at that moment.
        Activity splash = start(SplashActivity.class);
        // Idling the main looper 2.1 s runs the splash's 2 s delayed routing with 100 ms to spare;
        // the intent it started names the screen the saved session leads to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Status and body of a call the server answers for a session (token, access key). */
    private String ask(String call, String token, String key) throws IOException {
        // The call path is joined under /api_mobile/ on the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api_mobile/" + call).openConnection();
        // setDoOutput makes the request a POST, with the session's apitoken and accesskey as its
        // form body.
        c.setDoOutput(true);
        c.getOutputStream().write(("apitoken=" + token + "&accesskey=" + key).getBytes(StandardCharsets.UTF_8));
        // Answers of 400 and up are read from the error stream, because getInputStream throws for
        // them; this lets the logout test read a 401 reply.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter makes the Scanner return the whole body as one token, so the result
        // is for example "401 " followed by the body, with the status in front.
        return c.getResponseCode() + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** MainActivity (roll number) through UserVerifiyActivity ("that's me", girl) to SecurityActivity. */
    private static SecurityActivity security(String roll) {
        // Enters the roll, follows to the verify screen and picks the female option; the sign-up
        // test later finds that choice stored as gender "F".
        MainActivity main = start(MainActivity.class);
        type(main, R.id.enter_roll_number_editText, roll);
        tap(main, R.id.next_imageView);
        UserVerifiyActivity verify = follow(main, UserVerifiyActivity.class);
        tap(verify, R.id.thats_me_girl);
        return follow(verify, SecurityActivity.class);
    }

    /** From SecurityActivity with the right percentage to OTPActivity, the OTP texted to mobile. */
    private static OTPActivity otp(SecurityActivity security, String mobile) {
        // "84.70" is the percentage on record for NEWCOMER, so this helper only gets through for
        // that roll; any other value is refused with "Try Again".
        type(security, R.id.sem_txtView2, "84.70");
        tap(security, R.id.security_next_imageView);
        CongratsActivity congrats = follow(security, CongratsActivity.class);
        // The mobile given here becomes the number the OTP is texted to, and callers read the code
        // back with server.lastOtp(mobile).
        type(congrats, R.id.mobileno_editText, mobile);
        type(congrats, R.id.email_address_editText, "ishita.bose@mail.example");
        tap(congrats, R.id.congrts_next_imageView);
        return follow(congrats, OTPActivity.class);
    }

    /** A refused step keeps its screen: every step that moves on finishes the one it leaves. */
    private static void assertStays(Activity screen) {
        // Pending main-looper work runs first, so any finish() the tapped step posted has already
        // happened before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }

    /** No saved preference holds the password as typed. */
    private static void assertNoPlainPassword(String password) {
        // Every value of every type in "Connect" is compared by its string form, so the password
        // is caught whether it is saved alone or inside a longer saved string.
        for (Object value : prefs().getAll().values()) assertFalse(String.valueOf(value).contains(password));
    }

    private static String wrong(String otp) {
        // Gives a six-digit code that is sure to differ from the one texted: a texted "482913"
        // gives "000000", and a texted "000000" gives "111111".
        return otp.equals("000000") ? "111111" : "000000";
    }

    // ---- the jobs, each from its start ----

    @Test
    public void launchRoutesASavedSessionBySkillCount() {
        // PRIYA has three skills, fewer than five. Launching with that saved session therefore
        // goes to skill search, with the "login" extra set to "1".
        assertEquals(SearchSkillsActivity.class, login(PRIYA, PASSWORD).getClass());
        Intent next = launch();
        assertEquals(SearchSkillsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("login"));

        // ASHA has five skills, so launching goes straight to the main screen.
        login(ASHA, PASSWORD);
        assertEquals(MainScreenActivity.class.getName(), launch().getComponent().getClassName());

        // A session saved with no skill count is sent to pick skills, as one with none is.
        prefs().edit().remove("myskill_Count").commit();
        next = launch();
        assertEquals(SearchSkillsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("login"));
    }

    @Test
    public void newStudentSignsUpAndLogsIn() {
        // Walks every sign-up step by hand, instead of through security and otp, to check what
        // each screen shows on the way.
        MainActivity main = start(MainActivity.class);
        type(main, R.id.enter_roll_number_editText, NEWCOMER);
        tap(main, R.id.next_imageView);
        UserVerifiyActivity verify = follow(main, UserVerifiyActivity.class);
        // The verify screen shows the roster record found for the roll: the name in upper case,
        // then course and batch on two lines.
        assertEquals("ISHITA BOSE", text(verify, R.id.user_name_txtView));
        assertEquals("B.TECH CSE\nBatch 2016", text(verify, R.id.user_info_txt));
        tap(verify, R.id.thats_me_girl);

        SecurityActivity security = follow(verify, SecurityActivity.class);
        // The semester field's hint names the semester whose percentage is asked, here semester 3.
        assertEquals("SEM 3(percentage)", ((TextView) security.findViewById(R.id.sem_txtView2)).getHint().toString());
        tap(security, R.id.security_next_imageView); // no field holds focus yet
        waitForToast("Please enter your semester!");
        // otp() types the right percentage and the contact details, starting from this same
        // security screen.
        OTPActivity otp = otp(security, "9811112222");
        // The code typed is the one the server last texted to that mobile.
        type(otp, R.id.otp_mobileno_editText, server.lastOtp("9811112222"));
        tap(otp, R.id.otp_next_imageView);

        ConfirmPasswordActivity password = follow(otp, ConfirmPasswordActivity.class);
        type(password, R.id.new_password_editText, "bose2024!");
        type(password, R.id.retype_password_editText, "bose2024!");
        tap(password, R.id.forgot_next_imageView);
        LoginActivity login = follow(password, LoginActivity.class);
        // The login screen opens with the new roll already filled in; tapping on with no password
        // is refused.
        assertEquals(NEWCOMER, text(login, R.id.email_editText));
        tap(login, R.id.login_next_imageView); // no field holds focus yet
        waitForToast("Please enter password!");

        // The server record now holds everything entered during sign-up. The name is split into
        // first and last, and the gender is "F" from the option tapped.
        Student s = server.student(NEWCOMER);
        assertTrue(s.registered());
        assertEquals("bose2024!", s.password);
        assertEquals("9811112222", s.mobile);
        assertEquals("ishita.bose@mail.example", s.email);
        assertEquals("F", s.gender);
        assertEquals("Ishita", s.firstName);
        assertEquals("Bose", s.lastName);
        // A new student has no skills, so logging in lands on skill search with "login" set to
        // "1".
        SearchSkillsActivity skills = login(NEWCOMER, "bose2024!");
        assertEquals("1", skills.getIntent().getStringExtra("login"));
    }

    @Test
    public void loginSavesTheProfileAndThePushId() {
        ((Global) app()).setRollNo(ASHA);
        // The roll is placed on the Global application object before the screen starts. A password
        // made only of spaces counts as none, and the login screen must stay open.
        LoginActivity empty = start(LoginActivity.class);
        type(empty, R.id.password_editText, "  ");
        tap(empty, R.id.login_next_imageView);
        waitForToast("Please enter password!");
        assertStays(empty);

        // ASHA holds five skills, so a good login goes to the main screen.
        assertEquals(MainScreenActivity.class, login(ASHA, PASSWORD).getClass());
        Student asha = server.student(ASHA);
        SharedPreferences p = prefs();
        // Login stores the profile as strings in "Connect": roll, server user id, names, phone,
        // college and the skill count, which is "5" as a string, not an int.
        assertEquals(ASHA, p.getString("roll", null));
        assertEquals(asha.id, p.getString("user", null));
        assertEquals("Asha", p.getString("first", null));
        assertEquals("Rao", p.getString("last", null));
        assertEquals("9800000001", p.getString("phone", null));
        assertEquals("Northfield Institute of Technology", p.getString("clg", null));
        assertEquals("5", p.getString("myskill_Count", null));
        // The typed password appears in no saved value, while a non-empty token marks the session.
        assertNoPlainPassword(PASSWORD);
        assertTrue(p.getString("token", "").length() > 0);

        // The stand-in now pushes to the GCM id the app registered.
        String gcmId = app().getSharedPreferences("Connect_gcm", 0).getString("gcm_id", null);
        // The push id sits in its own "Connect_gcm" file. A notice posted for the student's
        // college must reach that id exactly once.
        server.postNotification(asha.college, "Normal", "Fees", "Pay by Friday", "Office");
        assertEquals(1, server.takePushes(gcmId).size());
    }

    @Test
    public void firstSkillsArePickedFromTheCatalogueAndSaved() throws IOException {
        // MEERA starts with no skills, so login opens skill search directly.
        SearchSkillsActivity search = login(MEERA, PASSWORD);
        String[] picks = {"Java", "Python", "SQL", "Android", "Excel"};
        SelectedSkillsActivity selected = null;
        // Each pass adds one skill. From the second pass on, the fab on the selected list first
        // goes back to search.
        for (int n = 0; n < picks.length; n++) {
            if (selected != null) {
                tap(selected, R.id.fab);
                search = follow(selected, SearchSkillsActivity.class);
            }
            // Searches by the first three letters in lower case, so "Python" becomes "pyt"; the
            // search must therefore match a prefix and ignore case.
            type(search, R.id.search_edt, picks[n].substring(0, 3).toLowerCase());
            ListView list = search.findViewById(R.id.list);
            waitForRows(list, 1);
            // Scans the offered rows for the exact name. If the skill is not offered, the scan
            // runs past the end and getItem throws.
            int row = 0;
            while (!picks[n].equals(list.getAdapter().getItem(row))) row++;
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            selected = follow(search, SelectedSkillsActivity.class);
            // After pass n, counting from 0, the selected list holds n + 1 skills.
            assertEquals(n + 1, ((ListView) selected.findViewById(R.id.search_list)).getAdapter().getCount());
            // With four chosen (n == 3), Done is refused. This shows the five-skill minimum is
            // checked on the screen, which stays open.
            if (n == 3) {
                tap(selected, R.id.done);
                waitForToast("Please select atleast 5 skills");
                assertStays(selected);
            }
        }
        // After the fifth pick, Done saves the skills and opens the main screen.
        tap(selected, R.id.done);
        follow(selected, MainScreenActivity.class);
        assertEquals("5", prefs().getString("myskill_Count", null));
        // The server's list is read with the saved session and must hold each pick as a JSON
        // "name" field.
        String held = ask("skills/list", prefs().getString("token", ""), prefs().getString("accesskey", ""));
        for (String skill : picks) assertTrue(held, held.contains("\"name\":\"" + skill + "\""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedOtp() {
        ((Global) app()).setRollNo(ASHA);
        // With the roll on Global, the forgot link opens an OTP request screen already filled with
        // that roll, and tapping on sends the OTP.
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.forgot_txtView);
        GenerateOtpActivity generate = follow(login, GenerateOtpActivity.class);
        assertEquals(ASHA, text(generate, R.id.rollno_editText));
        tap(generate, R.id.forgot_next_imageView);

        ForgotPasswordActivity forgot = follow(generate, ForgotPasswordActivity.class);
        // It asks for RECEIVE_SMS as it opens; taken here so that only the next screens follow.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(forgot).getNextStartedActivity().getAction());
        // A reset code is looked up by roll here, whereas the sign-up code was looked up by
        // mobile.
        String code = server.lastOtp(ASHA);
        type(forgot, R.id.otp_editText, code);
        // A six-character password is refused before the OTP is checked, even with no retype
        // entered.
        type(forgot, R.id.pass_editText, "fresh9");
        tap(forgot, R.id.forgot_next_imageView);
        waitForToast("Password too small!");
        // Next, a long enough and matching password with a wrong code is refused by the server,
        // and the screen stays open.
        type(forgot, R.id.otp_editText, wrong(code));
        type(forgot, R.id.pass_editText, "fresh-start9");
        type(forgot, R.id.retype_pass_editText, "fresh-start9");
        tap(forgot, R.id.forgot_next_imageView);
        waitForToast("Invalid OTP");
        assertStays(forgot);

        // Only the code changes; the passwords typed before are still in their fields.
        type(forgot, R.id.otp_editText, code);
        tap(forgot, R.id.forgot_next_imageView);
        follow(forgot, LoginActivity.class);

        // The server now holds the new password, and it logs in; the old one is answered with
        // "Incorrect Password".
        assertEquals("fresh-start9", server.student(ASHA).password);
        assertEquals(MainScreenActivity.class, login(ASHA, "fresh-start9").getClass());
        LoginActivity again = start(LoginActivity.class);
        type(again, R.id.password_editText, PASSWORD);
        tap(again, R.id.login_next_imageView);
        waitForToast("Incorrect Password");
        assertStays(again);
    }

    @Test
    public void passwordIsChangedFromProfileSettings() {
        // Logs in first, so the settings and change screens have a session to act on.
        login(ASHA, PASSWORD);
        ProfileSettingActivity settings = start(ProfileSettingActivity.class);
        tap(settings, R.id.rel_pass);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);
        tap(change, R.id.btn_confirm); // no field holds focus yet
        waitForToast("Please enter new password field!");
        // A new password equal to the current one is refused before the confirm field is looked
        // at.
        type(change, R.id.new_pass, PASSWORD);
        tap(change, R.id.btn_confirm);
        waitForToast("Its seems like your old password.");
        type(change, R.id.new_pass, "campus456");
        // Differing in one digit is enough to count as a mismatch.
        type(change, R.id.confirm_pass, "campus457");
        tap(change, R.id.btn_confirm);
        waitForToast("new and confirm password does not match");
        assertStays(change);

        type(change, R.id.confirm_pass, "campus456");
        tap(change, R.id.btn_confirm);
        // Success closes the change screen, returns to settings and shows a success toast.
        follow(change, ProfileSettingActivity.class);
        assertTrue(ShadowToast.showedToast("Password Changed Successfully!"));
        assertEquals("campus456", server.student(ASHA).password);
        assertEquals(MainScreenActivity.class, login(ASHA, "campus456").getClass());

        // Only a hash is kept, and the same-as-old check tells letter case apart.
        change = start(ChangePasswordActivity.class);
        // "CAMPUS456" differs from "campus456" only in letter case and is accepted, so the
        // comparison is case-sensitive.
        type(change, R.id.new_pass, "CAMPUS456");
        type(change, R.id.confirm_pass, "CAMPUS456");
        tap(change, R.id.btn_confirm);
        follow(change, ProfileSettingActivity.class);
        assertEquals("CAMPUS456", server.student(ASHA).password);
        assertNoPlainPassword("CAMPUS456");
        // Typing "CAMPUS456" again is then refused, with no plain copy of it in preferences. The
        // latest toast is read at once, without waiting.
        change = start(ChangePasswordActivity.class);
        type(change, R.id.new_pass, "CAMPUS456");
        tap(change, R.id.btn_confirm);
        assertEquals("Its seems like your old password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndClearsLocalData() throws IOException {
        login(ASHA, PASSWORD);
        // Keeps the session's token and key for use after logout, when the preferences no longer
        // hold them.
        String token = prefs().getString("token", null), key = prefs().getString("accesskey", null);
        // The session works before logout.
        assertTrue(ask("skills/list", token, key).startsWith("200"));
        ProfileSettingActivity settings = start(ProfileSettingActivity.class);
        tap(settings, R.id.logout);
        // Logout asks for confirmation first. Only the positive button goes on, and then the roll
        // entry screen opens.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logout, Really ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(settings, MainActivity.class);

        // The same token and key are now refused with 401, so logout ended the session on the
        // server and not only on the device.
        assertTrue(ask("skills/list", token, key).startsWith("401"));
        assertFalse(prefs().contains("token"));
        assertFalse(prefs().contains("user"));
        // A launch after logout finds no session and goes to roll entry.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    // ---- the rules and error replies sign-up rests on ----

    @Test
    public void rollNumberStepRefusesEmptyAndUnknownAndSendsTheRegisteredToLogin() {
        // An empty roll and an unknown roll are each refused with their own toast, without leaving
        // the screen.
        MainActivity main = start(MainActivity.class);
        type(main, R.id.enter_roll_number_editText, "");
        tap(main, R.id.next_imageView);
        waitForToast("Please Enter Roll Number");
        type(main, R.id.enter_roll_number_editText, "NIT99999");
        tap(main, R.id.next_imageView);
        waitForToast("Roll Number Not Found");
        assertStays(main);

        // A roll that already has an account skips sign-up and opens login with the roll filled
        // in.
        type(main, R.id.enter_roll_number_editText, ASHA);
        tap(main, R.id.next_imageView);
        assertEquals(ASHA, text(follow(main, LoginActivity.class), R.id.email_editText));
    }

    @Test
    public void scoresAndContactDetailsAreChecked() {
        // security(NEWCOMER) reaches the percentage step directly.
        SecurityActivity security = security(NEWCOMER);
        // A single space counts as no entry.
        type(security, R.id.sem_txtView2, " ");
        tap(security, R.id.security_next_imageView);
        waitForToast("Please enter your semester!");
        // A percentage other than the one on record is refused with "Try Again".
        type(security, R.id.sem_txtView2, "48.70");
        tap(security, R.id.security_next_imageView);
        waitForToast("Try Again");
        assertStays(security);

        type(security, R.id.sem_txtView2, "84.70");
        tap(security, R.id.security_next_imageView);
        CongratsActivity congrats = follow(security, CongratsActivity.class);
        // Each row holds a mobile, an email and the expected toast. The cases are a five-digit
        // mobile, an email with nothing after "@", and a mobile already used by another account.
        String[][] refused = {
                {"98111", "ishita@mail.example", "Please enter your correct mobile no!"},
                {"9811112222", "ishita@", "Please enter your correct email id!"},
                {"9800000001", "ishita@mail.example", "Mobile number already registered"}};
        // All rows run on the same screen, and each refusal leaves it open for the next row.
        for (String[] entry : refused) {
            type(congrats, R.id.mobileno_editText, entry[0]);
            type(congrats, R.id.email_address_editText, entry[1]);
            tap(congrats, R.id.congrts_next_imageView);
            waitForToast(entry[2]);
        }
        assertStays(congrats);
        // No OTP is recorded under the roll, because none of these attempts got past the contact
        // checks.
        assertNull(server.lastOtp(NEWCOMER));
    }

    @Test
    public void otpIsResentAndCheckedThenPasswordRulesApply() {
        // Reaches the OTP screen with a code already texted to the mobile.
        OTPActivity otp = otp(security(NEWCOMER), "9811112222");
        String first = server.lastOtp("9811112222");
        // A wrong code is refused and the screen stays open.
        type(otp, R.id.otp_mobileno_editText, wrong(first));
        tap(otp, R.id.otp_next_imageView);
        waitForToast("Invalid OTP");
        assertStays(otp);
        // Resend texts a new code; lastOtp now returns it, and that code is accepted.
        tap(otp, R.id.resend_otp_link);
        waitForToast("Successfully sent the otp");
        type(otp, R.id.otp_mobileno_editText, server.lastOtp("9811112222"));
        tap(otp, R.id.otp_next_imageView);

        ConfirmPasswordActivity password = follow(otp, ConfirmPasswordActivity.class);
        // Each row holds a password, its retype and the expected toast. The cases are empty, six
        // characters (under the eight asked), a missing retype, and a mismatch.
        String[][] refused = {
                {"", "", "Please enter password!"},
                {"bose24", "bose24", "Password strength 8 character!"},
                {"bose2024!", "", "Please enter confirm password!"},
                {"bose2024!", "bose2025!", "Password did not match!"}};
        for (String[] entry : refused) {
            type(password, R.id.new_password_editText, entry[0]);
            type(password, R.id.retype_password_editText, entry[1]);
            tap(password, R.id.forgot_next_imageView);
            waitForToast(entry[2]);
        }
        assertStays(password);
        // None of the refused attempts registered the student.
        assertFalse(server.student(NEWCOMER).registered());
    }
}
