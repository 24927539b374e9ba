/*
 * Drives the lesson video screen under Robolectric against the server started and signed into
 * before each test. A lesson's item grid is opened, its first item tapped, and the video screen is
 * built from the intent that tap started. Playback is advanced by idling the main looper, so a
 * video's progress comes from simulated seconds, not wall time. Completion and rating go through
 * services whose effect is read back from the default Realm. Several tests feed those services
 * paired intents or unparsable replies to check that each reply touches only its own item and
 * leaves no transaction open.
 */
package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer.text.SubtitleLayout;
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.models.PlayerVideo;
import com.norsavio.online.services.FinishItemService;
import com.norsavio.online.services.RateVideoService;
import com.norsavio.online.ui.player.AudioController;
import com.norsavio.online.ui.player.WUPVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Lesson videos: the player, finishing a video item at 80 %, resuming, rating. */
@RunWith(RobolectricTestRunner.class)
public class LessonVideoTest {

    /**
     * Opened when the test instance is created, on the test thread; item() and rating() query it
     * to see what the services stored.
     */
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * Set by openFirstVideo; tests that only call lesson() leave these four null.
     */
    private ActivityController<LessonVideoActivity> controller;
    private LessonVideoActivity video;
    private WUPVideoPlayer player;
    private TextView time;

    @Before
    public void setUp() throws Exception {
        // Starts the server before signing in, so every test begins with a signed-in user.
        Screens.server();
        Screens.signIn("ana", "secret1");
    }

    /**
     * Depth-first search that returns the first view of the requested type, testing the view
     * itself before its children in index order, and null when nothing matches. The loop condition
     * re-checks instanceof on every pass, so a leaf view never enters the loop and the cast is
     * only reached for a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A class's lesson screen, its four items loaded (and stored). */
    private static LessonActivity lesson(String activityId) {
        // The level extra is fixed to L1 for every lesson opened here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra(LessonActivity.ID_ACTIVITY_ARG, activityId).putExtra(LessonActivity.ID_LEVEL_ARG, "L1");
        LessonActivity lesson = Screens.open(LessonActivity.class, intent);
        GridView grid = lesson.findViewById(R.id.gridView);
        // Items load asynchronously, so the grid is polled until it holds all four before anything
        // clicks it.
        Screens.waitUntil(() -> grid.getCount() == 4);
        return lesson;
    }

    /** Taps the first item of a class's lesson and opens the video it starts, ready to play. */
    private void openFirstVideo(String activityId) {
        LessonActivity lesson = lesson(activityId);
        GridView grid = lesson.findViewById(R.id.gridView);
        // Clicking position 0 makes the lesson start the video screen; that started intent is then
        // handed to the new activity so it opens with the item's extras.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        controller = Robolectric.buildActivity(LessonVideoActivity.class, Screens.started(lesson)).setup();
        video = controller.get();
        // The player id comes from the release package's R, not the app's.
        player = video.findViewById(com.norsavio.online.release.R.id.player);
        // The time label is the first TextView inside the player's audio controller; its text
        // reads as "elapsed / total".
        time = find(find(player, AudioController.class), TextView.class);
        // The label only gains its slash once the video is prepared, so this wait marks the player
        // as ready.
        Screens.waitUntil(() -> time.getText().toString().contains("/"));
    }

    private void play(int seconds) {
        // The first ImageButton in the player acts as play; idling then advances simulated time by
        // the given number of seconds.
        find(player, ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private LessonItem item(String id) {
        return realm.where(LessonItem.class).equalTo("id", id).findFirst();
    }

    /** The item's stored rating, null while it has no state or rating. */
    private Integer rating(String id) {
        // Looks the item up twice; getState() stays null until a finish or rate reply has stored
        // one.
        return item(id).getState() == null ? null : item(id).getState().getRate();
    }

    private static Intent finish(String item) {
        return new Intent().putExtra(FinishItemService.ARG_LESSON_ITEM_ID, item);
    }

    private static Intent rate(String item, int stars) {
        return new Intent().putExtra(RateVideoService.ARG_LESSON_ITEM_ID, item).putExtra(RateVideoService.ARG_RATING, stars);
    }

    @Test
    public void watchALessonVideo() {
        openFirstVideo("Class 06");
        assertEquals("Language Video", ((TextView) video.findViewById(R.id.title)).getText().toString());
        assertEquals(3, ((GridView) video.findViewById(R.id.gridView)).getCount());
        assertEquals("0:00 / 4:00", time.getText().toString());
        // Five idle seconds without pressing play must leave the position at zero, because the
        // video does not start by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, player.getCurrentPosition());
        assertFalse(video.findViewById(R.id.continueButton).isEnabled());

        // The first Button in the player toggles fullscreen. It only requests landscape, so the
        // configuration change is applied by hand before checking that the header and content are
        // hidden.
        find(player, Button.class).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        Configuration landscape = new Configuration(video.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.GONE, video.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.content).getVisibility());

        // Closing goes to the home screen rather than back to the lesson.
        video.findViewById(R.id.closeButton).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.startedName(video));
    }

    @Test
    public void pastEightyPercentTheItemIsFinishedAndContinueOpensTheNext() throws Exception {
        openFirstVideo("Class 06");
        // 190 of 240 seconds is about 79 %, just under the 192 s that make 80 %, so neither the
        // button nor the finish service may fire yet. Ten more seconds reach 200 s, about 83 %.
        play(190);
        assertFalse(video.findViewById(R.id.continueButton).isEnabled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(video.findViewById(R.id.continueButton).isEnabled());
        // Runs the queued finish service, then waits until the stored item reads as complete.
        Screens.runService(FinishItemService.class);
        Screens.waitUntil(() -> item("I06-1").isComplete());

        video.findViewById(R.id.continueButton).performClick();
        Intent next = Screens.started(video);
        assertEquals(LessonExerciseListActivity.class.getName(), next.getComponent().getClassName());
        // Continue passes sequence 1, the item after the first.
        assertEquals(1, next.getIntExtra("ITEM_SEQUENCE", -1));
    }

    @Test
    public void thePositionIsSavedOnPauseAndResumedAndKeptWhenTheAudioOutputChanges() {
        openFirstVideo("Class 06");
        play(30);
        controller.pause();
        // Pausing stores the position under the video's id; after 30 simulated seconds it lies
        // between 30 000 and 31 000 ms.
        long saved = PlayerVideo.getPositionById(video.getRealm(), "3061");
        assertTrue(saved >= 30_000 && saved < 31_000);

        controller.resume();
        Screens.waitUntil(() -> time.getText().toString().contains("/"));
        // Resuming must seek back to exactly the saved position.
        assertEquals(saved, player.getCurrentPosition());

        player.onAudioCapabilitiesChanged(null); // e.g. headphones plugged in: the player is rebuilt
        // Rebuilding the player must also restore the same position.
        assertEquals(saved, player.getCurrentPosition());
    }

    @Test
    public void anItemWithoutAVideoAddressLoadsNothingInsteadOfCrashing() {
        openFirstVideo("Class 06");
        // Clears the item's video address inside a write, then builds a fresh screen from the same
        // intent so that onCreate reads the changed item.
        video.getRealm().executeTransaction(r -> item("I06-1").getObject().setVideo_url(null));
        LessonVideoActivity empty = Robolectric.buildActivity(LessonVideoActivity.class, video.getIntent()).setup().get();
        assertFalse(((WUPVideoPlayer) empty.findViewById(com.norsavio.online.release.R.id.player)).hasLoadedVideo());
    }

    @Test
    public void aSecondStreamInTheViewShowsNoneOfTheFirstsCaptionsAndReachesItsOwnDonePercentage() throws Exception {
        PlayerVideo.updatePositionById(Realm.getDefaultInstance(), "3061", 240_000L); // at its end: no caption shows
        openFirstVideo("Class 06");
        // At 240 000 ms the first video is already past 80 %, so ten idle seconds start a finish
        // service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // getNextStartedService takes the intent off the queue, so the later non-null check can
        // only match a second finish.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A second stream, 1:50 long, is loaded into the same player starting at position 0.
        player.load(video.getString(R.string.api_url) + "media/video/daily-2002.m3u8", true, null, 0L);
        Screens.waitUntil(() -> time.getText().toString().contains("/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100)); // past 80 % of its 1:50
        // 100 of 110 seconds is about 91 %, so the new stream must start its own finish service.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Reflection reads SubtitleLayout's private cues list to see which captions are drawn.
        Field cues = SubtitleLayout.class.getDeclaredField("cues"); // the captions on screen
        cues.setAccessible(true);
        assertTrue(((List<?>) cues.get(find(player, SubtitleLayout.class))).isEmpty());
    }

    @Test
    public void theFinishedVideoAsksForItsRating() throws Exception {
        openFirstVideo("Class 05");
        // Class 05's first item is already finished, so continue is enabled from the start and
        // playing to the end starts no finish service.
        assertTrue(video.findViewById(R.id.continueButton).isEnabled());
        play(240);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The rating dialog is registered under the activity's simple class name as its tag.
        DialogFragment dialog = (DialogFragment) video.getSupportFragmentManager().findFragmentByTag("LessonVideoActivity");
        ((RatingBar) dialog.getDialog().findViewById(R.id.ratingBar)).setRating(4);
        // Setting the bar to 4 queues the rate service; running it must store 4 on I05-1.
        Screens.runService(RateVideoService.class);
        Screens.waitUntil(() -> Integer.valueOf(4).equals(item("I05-1").getState().getRate()));
    }

    @Test
    public void twoItemsFinishedBeforeTheRepliesEachTakeTheirOwnState() throws Exception {
        lesson("Class 06");
        // Both finish intents run before either reply is stored; each item must still end with its
        // own state id, built from the item id.
        Screens.run(FinishItemService.class, finish("I06-1"), finish("I06-3"));
        Screens.waitUntil(() -> item("I06-1").isComplete() && item("I06-3").isComplete());
        assertEquals("U7-I06-1", item("I06-1").getState().getId());
        assertEquals("U7-I06-3", item("I06-3").getState().getId());
    }

    @Test
    public void aFinishReplyThatIsNotJsonLeavesTheRealmUsable() throws Exception {
        lesson("Class 06");
        // An empty 200 body cannot be parsed as JSON. The Realm must not be left inside a
        // transaction, and a later finish must still be stored.
        Screens.reply(FinishItemService.class, Response.success(ResponseBody.create(null, "")));
        assertFalse(realm.isInTransaction());
        Screens.run(FinishItemService.class, finish("I06-1"));
        Screens.waitUntil(() -> item("I06-1").isComplete());
    }

    @Test
    public void twoVideosRatedBeforeTheRepliesEachKeepTheirOwnRating() throws Exception {
        lesson("Class 06");
        // Both rate intents run before either reply; each item must keep its own star count, 4 and
        // 2, not the other's.
        Screens.run(RateVideoService.class, rate("I06-1", 4), rate("I06-3", 2));
        Screens.waitUntil(() -> rating("I06-1") != null && rating("I06-3") != null);
        assertEquals(4, (int) rating("I06-1"));
        assertEquals(2, (int) rating("I06-3"));
    }

    @Test
    public void aRatingReplyThatIsNotJsonLeavesTheRealmUsable() throws Exception {
        lesson("Class 06");
        // Same check as for finishing: an empty body must leave no write open, and a later rating
        // of 5 must still be stored.
        Screens.reply(RateVideoService.class, Response.success(ResponseBody.create(null, "")));
        assertFalse(realm.isInTransaction());
        Screens.run(RateVideoService.class, rate("I06-1", 5));
        Screens.waitUntil(() -> Integer.valueOf(5).equals(rating("I06-1")));
    }
}
