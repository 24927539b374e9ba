/*
 * Robolectric tests of Home's calendar page, the level chooser, the lesson screen and the lesson
 * done screen, run against the RestServer from Screens.server(). Each test signs in through
 * Screens, builds the activity under test and waits until the stored Realm data or the screen is
 * filled before it asserts. The calendar() helper builds HomeActivity, waits for the dashboard and
 * the trail, selects page 1 and cycles the activity so the page shows again. Started intents are
 * read back with Screens.started or Screens.startedName, and the screens they name are opened with
 * Screens.open.
 */
package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norsavio.online.fragments.HomeCalendarFragment;
import com.norsavio.online.fragments.LessonListFragment;
import com.norsavio.online.models.LearningTrail;
import com.norsavio.online.models.Lesson;
import com.norsavio.online.models.Level;
import com.norsavio.online.models.NextClass;
import com.norsavio.online.models.Session;
import com.norsavio.online.util.RestUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;
import server.RestServer;

/** Calendar, level choice, lesson screen and lesson done. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLessonTest {

    /**
     * A new server for each test. aRefusedSessionLogsOff resets it partway through its run.
     */
    private RestServer server;
    /**
     * Set by calendar() or directly by a test. showAgain() needs it to be set first.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    /** Home's calendar page after the dashboard and the trail have loaded, shown again as on coming back to it. */
    private Fragment calendar(String username, String password) {
        // Sign-in comes before the activity is built and set up.
        Screens.signIn(username, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        Realm realm = home.get().getRealm();
        // Uses the activity's own Realm and waits until both a NextClass and a LearningTrail are
        // stored.
        Screens.waitUntil(() -> realm.where(NextClass.class).findFirst() != null && realm.where(LearningTrail.class).findFirst() != null);
        ((ViewPager) home.get().findViewById(R.id.container)).setCurrentItem(1);
        return showAgain();
    }

    private Fragment showAgain() {
        // Runs a full pause, stop, restart, start and resume, then runs the main looper's queued
        // tasks so any reloads they post finish.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 1 finds the calendar page.
        return home.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1");
    }

    private static String title(Fragment calendar, int tab) {
        // The page title of a 0-based tab of the calendar's inner pager.
        return ((ViewPager) calendar.getView().findViewById(R.id.viewPager)).getAdapter().getPageTitle(tab).toString();
    }

    /** The list of the selected tab (the only page resumed). */
    private static ListView shownList(Fragment calendar) {
        for (Fragment page : calendar.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) return page.getView().findViewById(R.id.lessonsList);
        }
        // Null when no child page is resumed.
        return null;
    }

    private static LessonActivity lesson(String activityId, String levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra(LessonActivity.ID_ACTIVITY_ARG, activityId).putExtra(LessonActivity.ID_LEVEL_ARG, levelId);
        LessonActivity lesson = Screens.open(LessonActivity.class, intent);
        // The lesson counts as loaded once its grid has at least one item.
        Screens.waitUntil(() -> ((GridView) lesson.findViewById(R.id.gridView)).getCount() > 0);
        return lesson;
    }

    private static Lesson stored(LessonActivity lesson, String id) {
        // Read from the lesson activity's Realm, on the main thread.
        return lesson.getRealm().where(Lesson.class).equalTo("id", id).findFirst();
    }

    private static String day(int fromToday, String pattern) {
        // A UTC date counted from today. For example, day(2, "dd/MM/yyyy") is the date two days
        // from now.
        return LocalDate.now(ZoneOffset.UTC).plusDays(fromToday).format(DateTimeFormatter.ofPattern(pattern));
    }

    @Test
    public void calendarShowsTheLevelsModulesWithTheNextClassSelected() {
        Fragment calendar = calendar("bruno", "bruno123");
        View view = calendar.getView();
        assertEquals("Basic 2", ((TextView) view.findViewById(R.id.levelName)).getText().toString());
        PagerSlidingTabStrip tabs = view.findViewById(R.id.tabs);
        // The strip's first child holds one view per tab, so two tabs means two modules.
        assertEquals(2, ((android.view.ViewGroup) tabs.getChildAt(0)).getChildCount());
        assertEquals("Module 3", title(calendar, 0));
        assertEquals("Module 4", title(calendar, 1));
        assertEquals(0xFF14A0DC, tabs.getIndicatorColor());
        assertEquals(0xFF000EEE, tabs.getUnderlineColor());
        // Tab 1 is selected, so the list shownList returns below is Module 4's.
        assertEquals(1, ((ViewPager) view.findViewById(R.id.viewPager)).getCurrentItem());

        ListView list = shownList(calendar);
        assertEquals(2, list.getCount());
        // Row 0 is checked and is the row labelled as the next class.
        assertEquals(0, list.getCheckedItemPosition());
        View next = list.getAdapter().getView(0, null, list);
        assertEquals("Class 11", ((TextView) next.findViewById(R.id.lessonName)).getText().toString());
        assertEquals(View.VISIBLE, next.findViewById(R.id.lessonNextLabel).getVisibility());
        // The next class's date is two days after today, in UTC.
        assertEquals(day(2, "dd/MM/yyyy"), ((TextView) next.findViewById(R.id.lessonDate)).getText().toString());

        // A click on row 1 must start LessonActivity for Class 12 with level L2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = Screens.started(home.get());
        assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Class 12", intent.getStringExtra(LessonActivity.ID_ACTIVITY_ARG));
        assertEquals("L2", intent.getStringExtra(LessonActivity.ID_LEVEL_ARG));

        // A list made without a level shows the module in the user's level.
        LessonListFragment module = LessonListFragment.newInstance("Module 3", "LT10");
        home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, module).commitNow();
        ListView moduleList = module.getView().findViewById(R.id.lessonsList);
        assertEquals(2, moduleList.getCount());
        // In this module, row 1 is the checked one.
        assertEquals(1, moduleList.getCheckedItemPosition());
    }

    @Test
    public void withoutATrailOrALevelTheCalendarShowsTheErrorPanelWithReload() throws Exception {
        Screens.signIn("davi", "davi1234");
        // Unlike calendar(), this does not wait for any stored data.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.container)).setCurrentItem(1);
        View view = showAgain().getView();
        View error = view.findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.page).getVisibility());
        error.findViewById(com.norsavio.online.release.R.id.reloadErrorButton).performClick();
        // A reload with nothing stored still shows the error panel.
        assertEquals(View.VISIBLE, error.getVisibility());

        // A trail of some level stored here shows nothing to a user without a level.
        JSONObject trail = new JSONObject("{\"id\":\"LT01\",\"date\":\"2030-01-07T00:00:00Z\",\"level\":{\"id\":\"L1\",\"title\":\"Basic 1\"},"
                + "\"activity\":{\"id\":\"Class 01\",\"module\":\"Module 1\"}}");
        // Stores a trail for level L1 directly in Home's Realm.
        home.get().getRealm().executeTransaction(r -> r.createOrUpdateObjectFromJson(LearningTrail.class, trail));
        error.findViewById(com.norsavio.online.release.R.id.reloadErrorButton).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        view.findViewById(com.norsavio.online.release.R.id.chooseLevel).performClick();
        Intent choose = Screens.started(home.get());
        assertEquals(LevelChooseActivity.class.getName(), choose.getComponent().getClassName());
        // No level id is passed because this user has none.
        assertNull(choose.getStringExtra(LevelChooseActivity.ARG_LEVEL_ID));
    }

    @Test
    public void aTrailReplyWithoutDataLeavesNoWriteOpen() {
        HomeCalendarFragment calendar = (HomeCalendarFragment) calendar("bruno", "bruno123");
        // Calls the trail callback directly with a body that holds only the success flag. The test
        // then checks that no Realm write was left open and that the error panel shows.
        calendar.new LearningTrailCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true}")));
        assertFalse(home.get().getRealm().isInTransaction());
        View error = calendar.getView().findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Clears every cached success under "learning_trail", whatever its keys, so the reload
        // below requests the trail again.
        RestUtil.cleanRestCache("learning_trail");
        error.findViewById(com.norsavio.online.release.R.id.reloadErrorButton).performClick();
        // The page becomes visible once the reloaded trail arrives.
        Screens.waitUntil(() -> calendar.getView().findViewById(R.id.page).getVisibility() == View.VISIBLE);
        assertEquals("Module 3", title(calendar, 0));
    }

    @Test
    public void aRefusedSessionLogsOff() throws Exception {
        calendar("bruno", "bruno123");
        // After the reset, clearing the cache and showing the page again starts a new trail
        // request. The test expects that request to end in a log-off, with no Session stored and
        // MainActivity started.
        server.reset();
        RestUtil.cleanRestCache("learning_trail");
        showAgain();
        Screens.waitUntil(() -> home.get().getRealm().where(Session.class).findFirst() == null);
        assertEquals(MainActivity.class.getName(), Screens.startedName(home.get()));
    }

    @Test
    public void chosenLevelReloadsTheCalendar() {
        Fragment calendar = calendar("bruno", "bruno123");
        calendar.getView().findViewById(com.norsavio.online.release.R.id.chooseLevel).performClick();
        Intent intent = Screens.started(home.get());
        // The chooser is opened with the current level, L2.
        assertEquals("L2", intent.getStringExtra(LevelChooseActivity.ARG_LEVEL_ID));

        LevelChooseActivity choose = Screens.open(LevelChooseActivity.class, intent);
        ListView levels = choose.findViewById(R.id.listView);
        assertEquals("Basic 1", ((Level) levels.getAdapter().getItem(0)).getTitle());
        assertEquals("Basic 2", ((Level) levels.getAdapter().getItem(1)).getTitle());
        // The current level, Basic 2 at row 1, is the checked row.
        assertEquals(1, levels.getCheckedItemPosition());
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        // Picking a level finishes the chooser.
        assertTrue(choose.isFinishing());

        // Showing the calendar again reloads it for the newly chosen level.
        calendar = showAgain();
        assertEquals("Basic 1", ((TextView) calendar.getView().findViewById(R.id.levelName)).getText().toString());
        assertEquals("Module 1", title(calendar, 0));
        assertEquals("Module 2", title(calendar, 1));
        // The selected module's list has four rows.
        assertEquals(4, shownList(calendar).getCount());
    }

    @Test
    public void lessonShowsItsItemsAndStartOpensTheFirstIncomplete() {
        Screens.signIn("ana", "secret1");
        LessonActivity lesson = lesson("Class 05", "L1");
        assertEquals("Class 05", ((TextView) lesson.findViewById(R.id.titleClass)).getText().toString());
        GridView grid = lesson.findViewById(R.id.gridView);
        String[] labels = {"Language Video", "Language Activities", "PPD Video", "PPD Activities"};
        for (int i = 0; i < 4; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.lesson_item_title)).getText().toString());
            // Only item 0 shows its check, and only the first two items can be clicked.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.lesson_item_check).getVisibility());
            assertEquals(i < 2, grid.getAdapter().isEnabled(i));
        }

        lesson.findViewById(R.id.buttonStart).performClick();
        Intent start = Screens.started(lesson);
        assertEquals(LessonExerciseListActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("LS05", start.getStringExtra("ID_LESSON"));
        // With only item 0 checked, Start asks for ITEM_SEQUENCE 1 in lesson LS05.
        assertEquals(1, start.getIntExtra("ITEM_SEQUENCE", -1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The first grid cell opens the video screen.
        assertEquals(LessonVideoActivity.class.getName(), Screens.startedName(lesson));
    }

    @Test
    public void lessonDoneOffersTheNextClassOrBackToTheFirst() {
        calendar("bruno", "bruno123"); // the calendar loads the trail the done screen reads
        LessonActivity lesson = lesson("Class 09", "L2");
        // Start on Class 09 leads to the done screen.
        lesson.findViewById(R.id.buttonStart).performClick();
        LessonDoneActivity done = Screens.open(LessonDoneActivity.class, Screens.started(lesson));
        // The message names the class and a date six days before today, in UTC.
        assertEquals("Você concluiu a aula Class 09 de " + day(-6, "dd/MM") + "!", ((TextView) done.findViewById(R.id.doneMessage)).getText().toString());
        assertEquals("Continuar para Class 10", ((TextView) done.findViewById(R.id.continueToClassText)).getText().toString());
        done.findViewById(R.id.continueToClassButton).performClick();
        assertEquals("Class 10", Screens.started(done).getStringExtra(LessonActivity.ID_ACTIVITY_ARG));
        done.findViewById(R.id.dashboardButton).performClick();
        Intent intent = Screens.started(done);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The dashboard button reopens Home with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        lesson = lesson("Class 12", "L2");
        // Opens item 4 of LS12 directly. For this class, the done screen offers going back to
        // Class 09 instead of a next class.
        lesson.openActivityLessonItem(stored(lesson, "LS12"), 4);
        done = Screens.open(LessonDoneActivity.class, Screens.started(lesson));
        assertEquals("Voltar para Class 09", ((TextView) done.findViewById(R.id.continueToClassText)).getText().toString());
    }
}
