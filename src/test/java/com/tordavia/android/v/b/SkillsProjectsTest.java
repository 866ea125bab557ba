/*
 * Tests the own-profile, friend-profile, skill, endorsement, top-skill and project screens by
 * driving the UI under Robolectric and comparing what they show with the server's records. The
 * server side is read and changed through ask, which logs in as a roll with PASSWORD and posts
 * using that session, as another device of the same student would. Helpers such as openProfile,
 * openFriend, pick and confirm make the same taps a user makes. row rebuilds a list row from its
 * adapter, so every check sees the adapter's current data. Network failures are simulated by
 * stopping the server before a tap.
 */
package com.tordavia.android.v.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.android.v.b.NotificationTab.EndoresementFragment;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.drawerActivity.MySkillActivity;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.fragments.BuddiesFragment;
import com.tordavia.android.v.b.fragments.ProfileScreenFragment;
import com.tordavia.android.v.b.project.CreateProjectActivity;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.skill.SkillInstituteList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Own profile, skills, endorsements, top skills and institutes, projects. */
public class SkillsProjectsTest extends AppTest {

    /**
     * Roll numbers of the two students; ask logs in as either of them.
     */
    private static final String ASHA = "NIT16001", ROHAN = "NIT16002";
    /**
     * ASHA's skills in the server's order, written the way List.toString prints them, so both
     * shown rows and serverSkills(...).keySet() can be compared with it.
     */
    private static final String ASHA_SKILLS = "[Java, Python, SQL, Android, Data Structures]";

    @Test
    public void ownProfileTabShowsHeaderAndItsPagesAgainAfterAnotherTab() {
        // The header texts come from the logged-in student's profile.
        Activity main = login(ASHA, PASSWORD);
        Fragment profile = openProfile(main);
        assertEquals("Asha Rao", text(profile.getView(), R.id.txt_name));
        assertEquals("B.Tech CSE 2016", text(profile.getView(), R.id.txt_course));
        assertEquals("Northfield Institute of Technology", text(profile.getView(), R.id.txt_collge));
        ViewPager pager = profile.getView().findViewById(R.id.viewpager);
        // The titles of the three tab pages, joined in order.
        assertEquals("Skills Projects Basics", pager.getAdapter().getPageTitle(0) + " "
                + pager.getAdapter().getPageTitle(1) + " " + pager.getAdapter().getPageTitle(2));
        ListView skills = list(profile.getView(), R.id.list_skill);
        waitForRows(skills, 5);
        assertEquals(ASHA_SKILLS, rowTexts(skills, R.id.txt_skill).toString());

        // Switching to buddies and back builds the profile page again. Its skills must reload in
        // the same order and not come back empty.
        tap(main, R.id.text_buddies);
        profile = openProfile(main);
        ListView again = list(profile.getView(), R.id.list_skill);
        waitForRows(again, 5);
        assertEquals(ASHA_SKILLS, rowTexts(again, R.id.txt_skill).toString());
    }

    @Test
    public void addingASkillFromTheProfileGrowsTheServersSetAndAHeldOneIsRefused() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        // The skills page is found among the pager's pages by the id it shows.
        View skillsPage = page(openProfile(main).getView(), R.id.list_skill);
        waitForRows(list(skillsPage, R.id.list_skill), 5);
        // On the skills page, rel_main opens search with "skill_fr" set to "1", marking a search
        // started from the profile.
        tap(skillsPage.findViewById(R.id.rel_main));
        SearchSkillsActivity search = follow(main, SearchSkillsActivity.class);
        assertEquals("1", search.getIntent().getStringExtra("skill_fr"));

        // Typing a skill already held is refused with a toast, before any tap.
        type(search, R.id.search_edt, "Java");
        waitForToast("This skill is already added");
        pick(search, "Mach", "Machine Learning");

        MainScreenActivity back = follow(search, MainScreenActivity.class);
        // The added skill goes to the end of the server's list, and the saved count rises to "6".
        assertEquals(ASHA_SKILLS.replace("]", ", Machine Learning]"), serverSkills(ASHA).keySet().toString());
        assertEquals("6", app().getSharedPreferences("Connect", 0).getString("myskill_Count", null));
        // Back on the main screen, the shown profile lists six rows, with the new skill last at
        // index 5.
        ListView skills = list(shownFragment(back).getView(), R.id.list_skill);
        waitForRows(skills, 6);
        assertEquals("Machine Learning", text(row(skills, 5), R.id.txt_skill));
    }

    @Test
    public void removingAnOwnSkillConfirmedUpdatesTheServerAndFiveAreKept() throws Exception {
        // Gives ASHA six skills on the server, one above the minimum, so one removal is allowed.
        setSkills(ASHA, "Java", "Python", "SQL", "Android", "Data Structures", "Excel");
        Activity main = login(ASHA, PASSWORD);
        ListView skills = list(openProfile(main).getView(), R.id.list_skill);
        waitForRows(skills, 6);
        // Row 2 is SQL. On an own profile, txt_endorse_icon is the remove control and is visible.
        View sql = row(skills, 2);
        assertEquals(View.VISIBLE, sql.findViewById(R.id.txt_endorse_icon).getVisibility());
        sql.findViewById(R.id.txt_endorse_icon).performClick();
        confirm("Are you sure to remove this skill ?");
        // Removal is asynchronous, so the test waits for the server before checking both lists.
        waitUntil("SQL removed on the server", () -> !serverSkills(ASHA).containsKey("SQL"));
        assertEquals("[Java, Python, Android, Data Structures, Excel]", rowTexts(skills, R.id.txt_skill).toString());
        assertEquals("[Java, Python, Android, Data Structures, Excel]", serverSkills(ASHA).keySet().toString());

        // At five skills, another removal is refused even after confirming: the toast shows and
        // neither list shrinks.
        row(skills, 0).findViewById(R.id.txt_endorse_icon).performClick();
        confirm("Are you sure to remove this skill ?");
        assertEquals("Atleast 5 skills required", ShadowToast.getTextOfLatestToast());
        assertEquals(5, skills.getAdapter().getCount());
        assertEquals(5, serverSkills(ASHA).size());
    }

    @Test
    public void removingAnOwnSkillAfterSeeingAFriendsSkillsUploadsOnlyOwnSkills() throws Exception {
        setSkills(ASHA, "Java", "Python", "SQL", "Android", "Data Structures", "Excel");
        Activity main = login(ASHA, PASSWORD);
        // Opening a friend's profile loads that friend's five skills within the same app session.
        FriendProfileActivity friend = openFriend(main, ROHAN);
        waitForRows(list(friend.getWindow().getDecorView(), R.id.list_skill), 5);
        tap(friend, R.id.txt_back);
        MainScreenActivity back = follow(friend, MainScreenActivity.class);

        // Back on the own profile, the last of six skills is removed. The server set must then
        // equal ASHA_SKILLS, which shows that none of the friend's skills were sent along with the
        // own remaining five.
        ListView skills = list(openProfile(back).getView(), R.id.list_skill);
        waitForRows(skills, 6);
        row(skills, 5).findViewById(R.id.txt_endorse_icon).performClick();
        confirm("Are you sure to remove this skill ?");
        waitUntil("Excel removed on the server", () -> !serverSkills(ASHA).containsKey("Excel"));
        assertEquals(ASHA_SKILLS, serverSkills(ASHA).keySet().toString());
    }

    @Test
    public void endorsingAFriendsSkillCountsOnceAndShowsTheTick() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        FriendProfileActivity friend = openFriend(main, ROHAN);
        ListView skills = list(friend.getWindow().getDecorView(), R.id.list_skill);
        waitForRows(skills, 5);
        // ROHAN's skills, as his profile shows them.
        assertEquals("[Java, C++, Networking, SQL, HTML]", rowTexts(skills, R.id.txt_skill).toString());
        View java = row(skills, 0);
        // Before endorsing, the count is 0, a friend's row has no remove control, and the thumb is
        // offered.
        assertEquals("0 endorsee", text(java, R.id.txt_skill_count));
        assertEquals(View.INVISIBLE, java.findViewById(R.id.txt_endorse_icon).getVisibility());
        assertEquals(View.VISIBLE, java.findViewById(R.id.img_endors_thumb).getVisibility());

        java.findViewById(R.id.img_endors_thumb).performClick();
        // A fresh row is built on each poll, since row() never returns a live view.
        waitUntil("the endorsed tick", () -> row(skills, 0).findViewById(R.id.img_tick).getVisibility() == View.VISIBLE);
        assertEquals("1 endorsee", text(row(skills, 0), R.id.txt_skill_count));
        assertEquals(View.INVISIBLE, row(skills, 0).findViewById(R.id.img_endors_thumb).getVisibility());
        // The endorsement is counted once on the server.
        assertEquals(1, (int) serverSkills(ROHAN).get("Java"));

        // Reopening with the same intent reloads from the server. The tick stays on Java, while
        // row 1 still offers the thumb.
        FriendProfileActivity again = start(FriendProfileActivity.class, friend.getIntent());
        ListView reloaded = list(again.getWindow().getDecorView(), R.id.list_skill);
        waitForRows(reloaded, 5);
        assertEquals(View.INVISIBLE, row(reloaded, 0).findViewById(R.id.img_endors_thumb).getVisibility());
        assertEquals(View.VISIBLE, row(reloaded, 0).findViewById(R.id.img_tick).getVisibility());
        assertEquals(View.VISIBLE, row(reloaded, 1).findViewById(R.id.img_endors_thumb).getVisibility());
    }

    @Test
    public void aRefusedEndorsementOffersTheThumbAgain() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        FriendProfileActivity friend = openFriend(main, ROHAN);
        ListView skills = list(friend.getWindow().getDecorView(), R.id.list_skill);
        waitForRows(skills, 5);
        // Meanwhile Rohan ends the friendship on his phone, so the server refuses the endorsement.
        ask(ROHAN, "friends/remove", "friend_id", server.student(ASHA).id);

        // With the friendship gone, the server refuses the endorsement. The row must offer the
        // thumb again with no tick, and the count stays 0 both in the row and on the server.
        row(skills, 0).findViewById(R.id.img_endors_thumb).performClick();
        waitUntil("the thumb again", () -> row(skills, 0).findViewById(R.id.img_endors_thumb).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(skills, 0).findViewById(R.id.img_tick).getVisibility());
        assertEquals("0 endorsee", text(row(skills, 0), R.id.txt_skill_count));
        assertEquals(0, (int) serverSkills(ROHAN).get("Java"));
    }

    @Test
    public void topSkillsListJobCountsAndATapOpensItsInstitutesWithADialer() {
        Activity main = login(ASHA, PASSWORD);
        // The notification tab shows the endorsement alerts fragment, and its txt_skills link
        // opens top skills.
        tap(main, R.id.txt_notification);
        Fragment alerts = shownFragment(main);
        assertEquals(EndoresementFragment.class, alerts.getClass());
        tap(alerts, R.id.txt_skills);
        TopSkillActivity top = follow(main, TopSkillActivity.class);
        ListView skills = top.findViewById(R.id.list_topskills);
        // Waits for ten rows. Each row shows the skill in text_one and its job count in text_two.
        waitForRows(skills, 10);
        assertEquals("JAVA 42 JOBS", text(row(skills, 0), R.id.text_one) + " " + text(row(skills, 0), R.id.text_two));
        assertEquals("PYTHON 38 JOBS", text(row(skills, 1), R.id.text_one) + " " + text(row(skills, 1), R.id.text_two));

        // Tapping row 1 opens that skill's institutes, with the skill name as the toolbar title.
        skills.performItemClick(row(skills, 1), 1, 1);
        SkillInstituteList institutes = follow(top, SkillInstituteList.class);
        assertEquals("PYTHON", text(institutes.getWindow().getDecorView(), R.id.toolbar_title));
        ListView list = institutes.findViewById(R.id.list);
        waitForRows(list, 4);
        View first = row(list, 0);
        assertEquals("PUNE CODE ACADEMY", text(first, R.id.institute_name));
        assertEquals("12 FC Road, Pune", text(first, R.id.location_address));
        // The call button starts a dial intent with the institute's number; it does not place the
        // call.
        first.findViewById(R.id.call_to_contact).performClick();
        Intent dial = shadowOf(institutes).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02025531001", dial.getDataString());

        // Scrolled: the first row's view now shows the second institute.
        list.getAdapter().getView(1, first, list).findViewById(R.id.call_to_contact).performClick();
        // Passing the first row's view as convertView rebinds it to position 1. Its call button
        // must then dial the second institute, so the click listener has to use the rebound data.
        assertEquals("tel:02025531002", shadowOf(institutes).getNextStartedActivity().getDataString());

        // Back from the institutes returns to top skills, whose list loads again. Tapping row 0
        // then lists the two institutes for JAVA.
        institutes.onBackPressed();
        TopSkillActivity back = follow(institutes, TopSkillActivity.class);
        ListView again = back.findViewById(R.id.list_topskills);
        waitForRows(again, 10);
        again.performItemClick(row(again, 0), 0, 0);
        ListView java = follow(back, SkillInstituteList.class).findViewById(R.id.list);
        waitForRows(java, 1);
        assertEquals("[PUNE CODE ACADEMY, LAKESIDE LEARNING HUB]", rowTexts(java, R.id.institute_name).toString());
    }

    @Test
    public void aNewSearchTermEmptiesTheOfferedRowsAndAFailedUploadSaysSo() {
        login(ASHA, PASSWORD);
        // Opened as if from the profile ("skill_fr" set to "1"), after logging in.
        SearchSkillsActivity search = start(SearchSkillsActivity.class,
                new Intent(app(), SearchSkillsActivity.class).putExtra("skill_fr", "1"));
        ListView offered = search.findViewById(R.id.list);
        type(search, R.id.search_edt, "Exc");
        waitForRows(offered, 1);
        // A new search term must clear the offered rows at once. layout draws the next frame
        // before any reply to "Excz" can arrive, and the list must already be empty.
        type(search, R.id.search_edt, "Excz");
        offered.layout(0, 0, 480, 800); // the next frame, before the reply
        assertEquals(0, offered.getCount());

        type(search, R.id.search_edt, "Exc");
        waitForRows(offered, 1);
        // With the server stopped, picking an offered skill fails: the failure toast shows and the
        // loader is hidden.
        server.stop();
        offered.performItemClick(row(offered, 0), 0, 0);
        waitForToast("Something went wrong! Please try again.");
        assertEquals(View.GONE, search.findViewById(R.id.loader_image).getVisibility());
    }

    @Test
    public void endorsementAlertsStayWhenTheirDeleteFailsAndAFailedFetchEndsTheSpinner() throws Exception {
        // Takes the id of ASHA's first skill from the server and has ROHAN endorse it, so exactly
        // one endorsement alert exists.
        String java = new JSONArray(ask(ASHA, "skills/list")).getJSONObject(0).getString("id");
        ask(ROHAN, "endorsements/create", "skill_id", java);
        Activity main = login(ASHA, PASSWORD);
        tap(main, R.id.txt_notification);
        Fragment alerts = shownFragment(main);
        ListView rows = list(alerts.getView(), R.id.list_notification);
        waitForRows(rows, 1);
        // The server is stopped before deleting all alerts, so the failed delete must leave the
        // alert listed.
        server.stop();
        tap(alerts, R.id.txt_delete);
        confirm("Are you sure to remove all notifications?");
        waitForToast("Something went wrong! Please try again.");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Rohan Mehta", text(row(rows, 0), R.id.txt_endorser_name));

        // Reopening the alerts tab while the server is down must still hide the spinner once the
        // fetch fails.
        tap(main, R.id.txt_notification);
        View spinner = shownFragment(main).getView().findViewById(R.id.img_progress);
        waitUntil("the spinner hidden", () -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void mySkillsListsCountsAddsFromTheFabAndRemoves() throws Exception {
        login(ASHA, PASSWORD);
        // My skills lists the names in upper case with each count in text_two (0 for JAVA), and
        // offers the fab to add more.
        MySkillActivity mine = start(MySkillActivity.class);
        ListView skills = mine.findViewById(R.id.list_skill);
        waitForRows(skills, 5);
        assertEquals("[JAVA, PYTHON, SQL, ANDROID, DATA STRUCTURES]", rowTexts(skills, R.id.text_one).toString());
        assertEquals("0", text(row(skills, 0), R.id.text_two));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fab).getVisibility());

        tap(mine, R.id.fab);
        SearchSkillsActivity search = follow(mine, SearchSkillsActivity.class);
        // The fab opens search; picking Excel saves it and returns to the main screen.
        pick(search, "Exc", "Excel");
        follow(search, MainScreenActivity.class);
        assertEquals(ASHA_SKILLS.replace("]", ", Excel]"), serverSkills(ASHA).keySet().toString());

        // A new MySkillActivity reloads six skills, and img_remove_endo removes one after
        // confirmation.
        MySkillActivity again = start(MySkillActivity.class);
        ListView six = again.findViewById(R.id.list_skill);
        waitForRows(six, 6);
        row(six, 5).findViewById(R.id.img_remove_endo).performClick();
        confirm("Are you sure to remove this skill ?");
        waitUntil("Excel removed on the server", () -> serverSkills(ASHA).size() == 5);
        assertEquals(ASHA_SKILLS, serverSkills(ASHA).keySet().toString());
        // Back at five skills, removal is refused and the list stays at five.
        row(six, 0).findViewById(R.id.img_remove_endo).performClick();
        confirm("Are you sure to remove this skill ?");
        assertEquals("Atleast 5 skills required", ShadowToast.getTextOfLatestToast());
        assertEquals(5, six.getAdapter().getCount());
    }

    @Test
    public void aNewProjectReturnsToTheProjectsTabAndAnOwnOneIsRemoved() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        CreateProjectActivity create = openCreateProject(main);
        // Creating a project returns to the main screen, and the server lists the project.
        fillProject(create, "Bus Route Mapper", "Java", "Maps city bus routes for students");
        MainScreenActivity back = follow(create, MainScreenActivity.class);
        assertEquals("[Bus Route Mapper]", serverProjects(ASHA).toString());

        Fragment profile = shownFragment(back);
        // The profile opens on page 1, which is Projects in the tab title order.
        assertEquals(1, ((ViewPager) profile.getView().findViewById(R.id.viewpager)).getCurrentItem());
        ListView projects = list(profile.getView(), R.id.list_projects);
        waitForRows(projects, 1);
        View row = row(projects, 0);
        // Each row shows the project name and, in txt_description, its language.
        assertEquals("Bus Route Mapper Java", text(row, R.id.txt_name) + " " + text(row, R.id.txt_description));
        row.findViewById(R.id.txt_endorse_icon).performClick();
        confirm("Are you sure to remove this project ?");
        // Removal is asynchronous, so the test waits for the row to go before checking the server.
        waitUntil("the row removed", () -> projects.getAdapter().getCount() == 0);
        assertEquals("[]", serverProjects(ASHA).toString());
    }

    @Test
    public void aFriendsProjectsTabListsHisProjectsWithNoRemoveOrAdd() throws Exception {
        // ROHAN creates a project through the server directly.
        ask(ROHAN, "projects/create", "project", "Packet Sniffer", "language", "C++", "description", "Reads LAN traffic");
        Activity main = login(ASHA, PASSWORD);
        FriendProfileActivity friend = openFriend(main, ROHAN);
        View projects = page(friend.getWindow().getDecorView(), R.id.list_projects);
        ListView list = list(projects, R.id.list_projects);
        waitForRows(list, 1);
        assertEquals("Packet Sniffer C++", text(row(list, 0), R.id.txt_name) + " " + text(row(list, 0), R.id.txt_description));
        // On a friend's projects page, both the remove control on rows and the add area are GONE.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_endorse_icon).getVisibility());
        assertEquals(View.GONE, projects.findViewById(R.id.rel_main).getVisibility());
    }

    @Test
    public void aProjectWithAnEmptyOrTooLongFieldIsRefusedWithItsToast() throws Exception {
        Activity main = login(ASHA, PASSWORD);
        CreateProjectActivity create = openCreateProject(main);
        // name30 and lang30 are exactly 30 characters, and desc50 is exactly 50: the longest
        // values accepted.
        String name30 = "Campus Timetable Planner v2.01", lang30 = "Kotlin and Java on Android 9.0";
        String desc50 = "Builds each student's weekly timetable from course";
        // Each row breaks one field while every earlier field is valid, and gives the expected
        // toast. Name, language and description are each tried empty and then one character over
        // the limit, in that order.
        String[][] refused = {
                {"", "Java", "d", "Please enter project name!"},
                {name30 + "x", "Java", "d", "Project name must be 30 characters or less in length"},
                {name30, "", "d", "Please enter language name!"},
                {name30, lang30 + "x", "d", "Language must be 30 characters or less in length"},
                {name30, lang30, "", "Please enter description!"},
                {name30, lang30, desc50 + "s", "Description must be 50 characters or less in length"}};
        for (String[] c : refused) {
            fillProject(create, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No refused entry started an activity or reached the server.
        assertNull(shadowOf(create).getNextStartedActivity());
        assertEquals("[]", serverProjects(ASHA).toString());

        // Values at exactly their limits are accepted.
        fillProject(create, name30, lang30, desc50);
        follow(create, MainScreenActivity.class);
        assertEquals("[" + name30 + "]", serverProjects(ASHA).toString());
    }

    // ---- steps a user takes ----

    private static Fragment openProfile(Activity main) {
        // Taps the profile tab and asserts that the shown fragment is the profile screen.
        tap(main, R.id.user_profile);
        Fragment shown = shownFragment(main);
        assertEquals(ProfileScreenFragment.class, shown.getClass());
        return shown;
    }

    /** Buddies tab, then the friend's row, as the list shows it. */
    private static FriendProfileActivity openFriend(Activity main, String roll) {
        // Taps buddies, waits for rows, then opens the friend whose row shows the roll in
        // text_five. A roll not in the list fails the test.
        tap(main, R.id.text_buddies);
        BuddiesFragment buddies = (BuddiesFragment) shownFragment(main);
        ListView friends = list(buddies.getView(), R.id.list);
        waitForRows(friends, 1);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            if (text(row(friends, i), R.id.text_five).equals(roll)) {
                friends.performItemClick(row(friends, i), i, i);
                return follow(main, FriendProfileActivity.class);
            }
        }
        throw new AssertionError("no friend " + roll);
    }

    private static CreateProjectActivity openCreateProject(Activity main) {
        // Waits until the projects list has an adapter and checks textView1 is visible, then taps
        // the add area rel_main.
        View projects = page(openProfile(main).getView(), R.id.list_projects);
        waitUntil("the projects", () -> list(projects, R.id.list_projects).getAdapter() != null);
        assertEquals(View.VISIBLE, projects.findViewById(R.id.textView1).getVisibility());
        tap(projects.findViewById(R.id.rel_main));
        return follow(main, CreateProjectActivity.class);
    }

    private static void fillProject(CreateProjectActivity create, String name, String language, String description) {
        // Fills all three fields, overwriting whatever earlier calls typed, then submits.
        type(create, R.id.project_name, name);
        type(create, R.id.language, language);
        type(create, R.id.description, description);
        tap(create, R.id.submit);
    }

    /** Types a part of a skill's name and taps the skill among those offered. */
    private static void pick(SearchSkillsActivity search, String typed, String skill) {
        type(search, R.id.search_edt, typed);
        ListView offered = search.findViewById(R.id.list);
        // Waits until the wanted skill is the first one offered, because the tap that follows
        // always hits row 0.
        waitUntil(skill + " offered", () -> offered.getAdapter() != null && offered.getAdapter().getCount() > 0
                && skill.equals(offered.getAdapter().getItem(0)));
        offered.performItemClick(row(offered, 0), 0, 0);
    }

    private static void confirm(String question) {
        // Checks the latest dialog's message before pressing its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void tap(View view) {
        // Runs pending main-looper work after the click, so whatever the click posted is done
        // before the next check.
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The page of the screen's tabs that shows the view id. */
    private static View page(View screen, int id) {
        // Searches only the pages the pager holds as children. A page it has not created is not
        // found, and the test fails naming the id's resource entry.
        ViewPager pager = screen.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shows " + screen.getResources().getResourceEntryName(id));
    }

    private static ListView list(View shown, int id) {
        ListView list = shown.findViewById(id);
        // A missing list fails here with its id's entry name instead of with a later
        // NullPointerException.
        assertNotNull("no list " + shown.getResources().getResourceEntryName(id) + " shown", list);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(text(row(list, i), id));
        return texts;
    }

    /** The row the list shows at a position, as its adapter draws it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data on every
        // call. A row taken earlier therefore does not update, and tests call row again after
        // changes.
        return list.getAdapter().getView(position, null, list);
    }

    // ---- the server's side, asked as the student's other device would ----

    private void setSkills(String roll, String... skills) throws Exception {
        List<String> fields = new ArrayList<>();
        // Flattens the skill names into indexed field pairs: ("Java", "Python") gives
        // skills[0]=Java and skills[1]=Python.
        for (int i = 0; i < skills.length; i++) fields.addAll(Arrays.asList("skills[" + i + "]", skills[i]));
        ask(roll, "skills/update", fields.toArray(new String[0]));
    }

    /** Skill name to its endorsements, in the server's order. */
    private Map<String, Integer> serverSkills(String roll) {
        // LinkedHashMap keeps the server's order, so keySet().toString() can be compared with
        // ASHA_SKILLS.
        Map<String, Integer> skills = new LinkedHashMap<>();
        try {
            JSONArray list = new JSONArray(ask(roll, "skills/list"));
            for (int i = 0; i < list.length(); i++) {
                skills.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getInt("endorsements"));
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped, so this method can be called inside the waitUntil
            // conditions.
            throw new RuntimeException(e);
        }
        return skills;
    }

    private List<String> serverProjects(String roll) throws Exception {
        // Collects each entry's "project" field, in the server's order.
        JSONArray list = new JSONArray(ask(roll, "projects/list"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("project"));
        return names;
    }

    private String ask(String roll, String path, String... fields) throws Exception {
        // Logs in again on every call with PASSWORD, so it works only for a roll whose password is
        // still PASSWORD. The login reply supplies the apitoken and accesskey.
        JSONObject session = new JSONObject(post("login/credentials", "username", roll, "password", PASSWORD));
        List<String> all = new ArrayList<>(Arrays.asList("apitoken", session.getString("apitoken"),
                "accesskey", session.getString("accesskey")));
        // The extra fields follow the session pair as alternating names and values.
        all.addAll(Arrays.asList(fields));
        return post(path, all.toArray(new String[0]));
    }

}
