/*
 * Exercises the video library under Robolectric against the server from Screens. It covers
 * HomeActivity's video tab with its intro player, error view and level buttons;
 * VideoLibraryDailyActivity's grid; the filter activity, whose result is passed back by hand; and
 * VideoLibraryShowActivity's full-screen player with its saved position. Most tests sign in first
 * and wait on the main looper through Screens.waitUntil. Offline cases set the ConnectivityManager
 * shadow's active network to null. The helpers at the bottom find the video tab fragment, the
 * player's controls and a calendar day view found by reflection.
 */
package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavio.online.fragments.VideoLibraryDailyFragment;
import com.norsavio.online.fragments.VideoLibraryLevelFragment;
import com.norsavio.online.models.PlayerVideo;
import com.norsavio.online.models.Session;
import com.norsavio.online.ui.player.VideoController;
import com.norsavio.online.ui.player.WUPVideoPlayer;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import io.realm.Realm;

/** Video library: the intro and levels tab, the daily videos, the filter, watching a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    /**
     * Today in UTC, computed once when the class loads; every expected date in these tests is an
     * offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);

    @Test
    public void videoTabPlaysTheIntroPausedFromItsStoredPositionAndLevelsOpenTheDailyList() throws Exception {
        signIn();
        // The position of video 1001 is stored before the tab opens, so the player must start at
        // 30000 ms. It still reads 30000 after five idle seconds, which shows the intro stays
        // paused.
        PlayerVideo.updatePositionById(Realm.getDefaultInstance(), "1001", 30_000L);
        VideoLibraryLevelFragment tab = videoTab();
        View v = tab.requireView();
        WUPVideoPlayer player = v.findViewById(R.id.player);
        waitReady(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(tab.getVideoUrl().endsWith("/media/video/daily-intro.m3u8"));
        assertEquals(30_000, player.getCurrentPosition());

        int[] buttons = {R.id.button_basic, R.id.button_intermediate, R.id.button_advanced};
        String[] levels = {"Basic", "Intermediate", "Advanced"};
        // Each level button starts the daily list with its level name as an extra. After the
        // click, the clicked button is white and the next one, (i + 1) % 3, keeps colorText; for
        // example, after Advanced (i = 2) it checks Basic (index 0).
        for (int i = 0; i < 3; i++) {
            TextView button = v.findViewById(buttons[i]);
            button.performClick();
            Intent daily = Screens.started(tab.requireActivity());
            assertEquals(VideoLibraryDailyActivity.class.getName(), daily.getComponent().getClassName());
            assertEquals(levels[i], daily.getStringExtra(VideoLibraryLevelFragment.LEVEL_SELECTED));
            // Paris styles: the chosen level is highlighted, the others are not
            assertEquals(color(R.color.colorWhite), button.getCurrentTextColor());
            assertEquals(color(R.color.colorText), ((TextView) v.findViewById(buttons[(i + 1) % 3])).getCurrentTextColor());
        }
    }

    @Test
    public void introErrorsAndOfflineShowTheErrorViewAndReloadLoadsIt() throws Exception {
        signIn();
        Screens.server(); // forgets the session: 401
        // The tab loads while the server holds no session, so the toast reads "Error: 401" and the
        // error view shows.
        View v = videoTab().requireView(), error = v.findViewById(R.id.error_container);
        Screens.waitUntil(() -> "Error: 401".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, error.getVisibility());

        // The local session is deleted and a fresh sign-in made, so a reload can succeed once the
        // network is back.
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(Session.class));
        Screens.signIn("ana", "secret1");
        NetworkInfo online = net().getActiveNetworkInfo();
        // The original NetworkInfo is saved first. With no active network, the reload click leaves
        // the error view up. After restoring the saved NetworkInfo, the next click shows the level
        // buttons and hides the error view as INVISIBLE, not GONE.
        shadowOf(net()).setActiveNetworkInfo(null);
        v.findViewById(R.id.reloadErrorButton).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        shadowOf(net()).setActiveNetworkInfo(online);
        v.findViewById(R.id.reloadErrorButton).performClick();
        Screens.waitUntil(() -> v.findViewById(R.id.button_basic).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void dailyListShowsTheLevelHeaderCardAndGridAndACardOpensTheVideoOnlyOnline() throws Exception {
        signIn();
        Activity daily = Screens.open(VideoLibraryDailyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoLibraryDailyActivity.class).putExtra(VideoLibraryLevelFragment.LEVEL_SELECTED, "Basic"));
        RecyclerView list = daily.findViewById(R.id.recycler_daily_videos);
        // Waits for three items and for a bound holder at position 2, so that positions 0 to 2 can
        // all be read.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Basic", text(daily.findViewById(R.id.sub_title)));
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager(); // header card over two columns
        // Expects span count 2, position 0 spanning both columns and position 1 one column. The
        // values are joined into one string so that a failure shows all three numbers.
        assertEquals("2 2 1", grid.getSpanCount() + " " + grid.getSpanSizeLookup().getSpanSize(0) + " " + grid.getSpanSizeLookup().getSpanSize(1));
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ordering coffee", text(header.findViewById(R.id.textDailyTitle)));
        assertEquals(TODAY.minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(header.findViewById(R.id.textReleaseDate)));
        ImageView thumb = header.findViewById(R.id.imageDailyVideo); // Glide's, cropped (unlike the placeholder)
        Screens.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == thumb.getMeasuredWidth());

        View card = list.findViewHolderForAdapterPosition(1).itemView;
        card.performClick();
        Intent show = Screens.started(daily);
        assertEquals(VideoLibraryShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("2002", show.getStringExtra(VideoLibraryShowActivity.VIDEO_ID));
        assertTrue(show.getStringExtra(VideoLibraryShowActivity.VIDEO_URL).endsWith("/media/video/daily-2002.m3u8"));

        // Offline, the same card starts nothing and shows error_loading_data_title. Clearing the
        // queue first makes the null check see only this click.
        shadowOf(net()).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        card.performClick();
        assertNull(Screens.started(daily));
        assertEquals(daily.getString(R.string.error_loading_data_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedDailyListHoldsOneList() throws Exception {
        signIn();
        // Calling setup and then recreate runs a configuration change. Exactly one
        // VideoLibraryDailyFragment must remain among the manager's fragments, not one per
        // creation.
        ActivityController<VideoLibraryDailyActivity> controller = Robolectric.buildActivity(VideoLibraryDailyActivity.class).setup();
        controller.recreate();
        int lists = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoLibraryDailyFragment) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void filterNeedsALevelAndItsResultReloadsTheDailyList() throws Exception {
        RecyclerView list = dailyBasic();
        Activity daily = (Activity) list.getContext();
        Activity filter = openFilter(daily);
        // Applying with no level shows a toast and keeps the filter open. Choosing Advanced alone
        // returns an empty start date and reloads the list to two videos.
        filter.findViewById(R.id.button_filter_apply).performClick();
        assertEquals("Select a level", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
        filter.findViewById(R.id.button_advanced).performClick();
        Intent result = applyFilter(daily, filter);
        assertEquals("Advanced", result.getStringExtra("ARG_LEVEL_SELECTED"));
        assertEquals("", result.getStringExtra("ARG_START_DATE"));
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Advanced", text(daily.findViewById(R.id.sub_title)));

        filter = openFilter(daily);
        filter.findViewById(R.id.button_advanced).performClick();
        // Advanced limited to yesterday alone yields no videos, so the empty-list text view
        // becomes visible.
        tapDay(filter, TODAY.minusDays(1));
        applyFilter(daily, filter);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.text_vazio).getVisibility());
    }

    @Test
    public void filterRangeComesBackAsDaysAndTheListKeepsOnlyItsVideos() throws Exception {
        RecyclerView list = dailyBasic();
        Activity daily = (Activity) list.getContext();
        Activity filter = openFilter(daily);
        filter.findViewById(R.id.button_intermediate).performClick();
        // Two taps mark the start and the end of a range. The result carries both days in
        // LocalDate.toString form, yyyy-MM-dd.
        tapDay(filter, TODAY.minusDays(7));
        tapDay(filter, TODAY.minusDays(1));
        Intent result = applyFilter(daily, filter);
        assertEquals(TODAY.minusDays(7).toString(), result.getStringExtra("ARG_START_DATE"));
        assertEquals(TODAY.minusDays(1).toString(), result.getStringExtra("ARG_END_DATE"));
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 2); // of 3 intermediate videos, 2 in the range
        assertEquals("Intermediate", text(daily.findViewById(R.id.sub_title)));
    }

    @Test
    public void watchingPlaysFullScreenFromTheStoredPositionAndSavesItOnPause() throws Exception {
        // The stream URL and the id are put into the intent by hand. A stored 20000 ms plus four
        // idle seconds of playback gives about 24000 ms, checked within 100 ms.
        String url = Screens.server().baseUrl() + "media/video/daily-2002.m3u8";
        PlayerVideo.updatePositionById(Realm.getDefaultInstance(), "2002", 20_000L);
        ActivityController<VideoLibraryShowActivity> controller = Robolectric.buildActivity(VideoLibraryShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoLibraryShowActivity.class)
                        .putExtra(VideoLibraryShowActivity.VIDEO_URL, url).putExtra(VideoLibraryShowActivity.VIDEO_ID, "2002")).setup();
        VideoLibraryShowActivity show = controller.get();
        assertTrue((show.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        WUPVideoPlayer player = show.findViewById(R.id.player);
        waitReady(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(24_000, player.getCurrentPosition(), 100);

        // Pausing the controller must write the current position back through PlayerVideo, so the
        // stored value matches the played one within 100 ms.
        controller.pause();
        assertEquals(24_000, PlayerVideo.getPositionById(Realm.getDefaultInstance(), "2002"), 100);
    }

    private static void signIn() throws Exception {
        // The server comes up before the sign-in that uses it.
        Screens.server();
        Screens.signIn("ana", "secret1");
    }

    private static VideoLibraryLevelFragment videoTab() {
        // The main looper is idled after the tab click so that the fragment transaction runs. The
        // first attached VideoLibraryLevelFragment is returned, and an AssertionError is thrown if
        // there is none.
        HomeActivity home = Screens.open(HomeActivity.class);
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VideoLibraryLevelFragment) return (VideoLibraryLevelFragment) fragment;
        }
        throw new AssertionError("no video tab");
    }

    /** Waits until the player has loaded its media: its controls (the last child) show. */
    private static void waitReady(WUPVideoPlayer player) {
        // Takes the player's last child as its VideoController; the instanceof check fails the
        // test if that child is anything else.
        View controls = player.getChildAt(player.getChildCount() - 1);
        assertTrue(controls instanceof VideoController);
        Screens.waitUntil(() -> controls.getVisibility() == View.VISIBLE);
    }

    /** The daily list as opened without a level (basic), loaded. */
    private static RecyclerView dailyBasic() throws Exception {
        signIn();
        RecyclerView list = Screens.open(VideoLibraryDailyActivity.class).findViewById(R.id.recycler_daily_videos);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static Activity openFilter(Activity daily) {
        daily.findViewById(R.id.chooseLevel).performClick();
        // The daily screen starts the filter for a result. peek leaves that request queued so that
        // applyFilter can take it later when it routes the result.
        return Screens.open(VideoLibraryFilterActivity.class, shadowOf(daily).peekNextStartedActivityForResult().intent);
    }

    /** Applies the filter; its result goes back to the daily screen as the system does. */
    private static Intent applyFilter(Activity daily, Activity filter) {
        filter.findViewById(R.id.button_filter_apply).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // The filter's result is not passed to the daily screen automatically here, so it is
        // delivered by hand: RESULT_OK and the filter's intent, matched to the request taken from
        // the daily screen's queue.
        shadowOf(daily).receiveResult(shadowOf(daily).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return result;
    }

    /** Taps a day of the filter's calendar (a package-private DayView) as a user would. */
    private static void tapDay(Activity filter, LocalDate day) throws Exception {
        // CalendarDay.from takes a zero-based month, hence getMonthValue() - 1; for example, March
        // (value 3) becomes 2.
        View view = findDay(filter.findViewById(R.id.calendarView), CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        assertNotNull("no day " + day, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findDay(View view, CalendarDay day) throws Exception {
        // DayView is matched by its simple class name because the class is package-private. Its
        // getDate is invoked by reflection after setAccessible, and disabled days are never
        // matched.
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            if (day.equals(getDate.invoke(view))) return view;
        }
        // Depth-first search: the loop runs only for ViewGroups and returns the first match, or
        // null if no enabled view of that day is in the tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findDay(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private static ConnectivityManager net() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
