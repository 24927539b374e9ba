/*
 * Robolectric tests that walk a signed-in user from a lesson into its exercise list, through
 * answering, the result dialog and redoing, to the score screen, and check both the views and the
 * Realm records the app writes. Services the screens start are not run by the framework: each test
 * takes the next started intent and runs it by hand with runService. A reply dialog therefore
 * shows only after the sequence choose, check, runService, result. Several tests feed empty or
 * partial bodies into a service or a callback, then check that no Realm transaction is left open
 * and the next normal reply still works.
 */
package com.norsavio.online;

import static com.norsavio.online.Screens.started;
import static com.norsavio.online.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.models.LessonItemObject;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.services.ReplyQuestionService;
import com.norsavio.online.services.RestartExerciseService;
import com.norsavio.online.ui.ExerciseOptionView;
import com.norsavio.online.ui.ExerciseView;
import com.norsavio.online.ui.player.WUPAudioPlayer;
import com.norsavio.online.util.MPagerAdapter;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;
import server.RestServer;

/** Exercise lists: answering, the result screen and redoing, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    /**
     * Opened when JUnit builds the instance, which happens once per test, on the test thread;
     * queries on it see what the screens and the hand-run services have committed.
     */
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * Kept so a test can reset it in the middle of a flow and make later requests fail.
     */
    private RestServer server;

    @Before
    public void signIn() throws Exception {
        // Every test starts with the server ready and ana signed in, so each screen opened
        // afterwards has a session to send.
        server = Screens.server();
        Screens.signIn("ana", "secret1");
    }

    /** LessonActivity of a class of ana's level, its lesson loaded from the server. */
    private static LessonActivity lesson(String activity) {
        // The level is fixed to L1; the activity name picks which class's lesson is loaded into
        // Realm, which is why some tests call this and ignore the result.
        LessonActivity lesson = Screens.open(LessonActivity.class, new Intent()
                .putExtra(LessonActivity.ID_ACTIVITY_ARG, activity).putExtra(LessonActivity.ID_LEVEL_ARG, "L1"));
        // A grid that is still empty would make callers click positions with no item behind them,
        // so this waits for the adapter to hold at least one item.
        waitUntil(() -> ((GridView) lesson.findViewById(R.id.gridView)).getAdapter().getCount() > 0);
        return lesson;
    }

    /**
     * The extras the list and done screens read: the lesson id and the position of the item within
     * it, such as LS05 and 3.
     */
    private static Intent item(String lesson, int sequence) {
        return new Intent().putExtra("ID_LESSON", lesson).putExtra("ITEM_SEQUENCE", sequence);
    }

    private static Intent restart(String item) {
        return new Intent().putExtra(RestartExerciseService.ARG_LESSON_ITEM_ID, item);
    }

    /**
     * findFirst gives null when no item has that id, so the callers' getState() calls would throw
     * rather than fail cleanly.
     */
    private LessonItem lessonItem(String id) {
        return realm.where(LessonItem.class).equalTo("id", id).findFirst();
    }

    private static ViewPager pager(Activity list) {
        return list.findViewById(R.id.container);
    }

    private static ExerciseView shown(Activity list) {
        // The adapter is cast to MPagerAdapter to reach the fragment on the current page;
        // getView() is null until that fragment has built its view, so this is only called after
        // the pager is set up.
        return ((MPagerAdapter) pager(list).getAdapter()).getFragment(pager(list).getCurrentItem()).getView().findViewById(R.id.exerciseView);
    }

    /** Picks the first right (or wrong) option of the exercise on screen. */
    private static void choose(Activity list, boolean right) {
        ExerciseView exercise = shown(list);
        // The options row is taken to be the last child of the ExerciseView; other tests read
        // child 1 as the image or audio player.
        LinearLayout options = (LinearLayout) exercise.getChildAt(exercise.getChildCount() - 1);
        for (int i = 0; i < options.getChildCount(); i++) {
            ExerciseOptionView option = (ExerciseOptionView) options.getChildAt(i);
            // With right true this picks the first option whose is_correct is 1; with right false,
            // the first with any other value. If none matches, nothing is clicked and the test
            // goes on without failing here.
            if ((option.getAnswer().getIs_correct() == 1) == right) {
                option.performClick();
                return;
            }
        }
    }

    /** Runs the service the screen started, as the system would. */
    private static Intent runService(Class<? extends android.app.IntentService> type) {
        // Pops the next started service intent and checks it is the expected class, so a different
        // service started first fails here; a null intent would throw instead.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread, so its Realm
        // writes are done when this returns.
        Robolectric.buildIntentService(type, intent).create().handleIntent();
        // Returned so a test can check the extras the screen put on the intent.
        return intent;
    }

    /** Waits for the result dialog the reply brings. */
    private static Dialog result(FragmentActivity list) {
        // The result arrives as a DialogFragment tagged "dialog" after the reply is handled, so
        // this polls for it instead of reading it at once.
        waitUntil(() -> list.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling runs the work the click posted, such as dismissing the dialog or moving the
        // pager, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The server's score of an item, read with the app's LessonService. */
    private static String serverScore(String item) {
        try {
            // Uses the app's own Retrofit client and the session's auth key, and returns the raw
            // body; an IOException becomes an AssertionError so the test fails rather than needing
            // a throws clause.
            return RestUtil.getRetrofit(RuntimeEnvironment.getApplication()).create(LessonService.class)
                    .exerciseListScore(SessionUtil.getAuthKey(), item).execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void doAnExerciseListFromTheFirstUnansweredToTheScore() {
        LessonActivity lesson = lesson("Class 05");
        lesson.findViewById(R.id.buttonStart).performClick();
        Intent opened = started(lesson);
        assertEquals(LessonExerciseListActivity.class.getName(), opened.getComponent().getClassName());
        // Built through a controller rather than Screens.open so the test can pause and resume the
        // screen while a reply is pending.
        ActivityController<LessonExerciseListActivity> controller = Robolectric.buildActivity(LessonExerciseListActivity.class, opened).setup();
        LessonExerciseListActivity list = controller.get();
        Button check = list.findViewById(R.id.checkButton);
        // The list opens on page 1, the first unanswered question, not on page 0.
        assertEquals(1, pager(list).getCurrentItem());
        assertFalse(check.isEnabled());
        ImageView image = (ImageView) shown(list).getChildAt(1);
        // Picasso hands decoded images over in batches, after a delay of the (paused) clock.
        waitUntil(() -> {
            // Each poll moves the paused main clock on by 200 ms so the delayed image batch can
            // land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });

        // Pages 1 and 2 are answered correctly in turn; after each check click the button stays
        // disabled until the reply is handled.
        for (int page = 1; page <= 2; page++) {
            choose(list, true);
            assertTrue(check.isEnabled());
            check.performClick();
            assertFalse(check.isEnabled());
            // A pause and resume between the check and the reply must not stop the result dialog
            // from appearing.
            controller.pause().resume();
            runService(ReplyQuestionService.class);
            Dialog dialog = result(list);
            assertEquals(list.getString(R.string.result_correct_answer), text(dialog.findViewById(R.id.messageText)));
            assertEquals(View.GONE, dialog.findViewById(R.id.redoButton).getVisibility());
            press(dialog, R.id.continueButton);
        }
        // After the last page the item I05-2 is marked complete in Realm.
        assertTrue(realm.where(LessonItem.class).equalTo("id", "I05-2").findFirst().isComplete());
        Intent done = started(list);
        assertEquals(LessonExerciseDoneActivity.class.getName(), done.getComponent().getClassName());
        // The done screen is told to clean its cache, defaulting to false if the extra is missing.
        assertTrue(done.getBooleanExtra(LessonExerciseDoneActivity.CLEAN_CACHE_ARG, false));
    }

    @Test
    public void aWrongAnswerCanBeAnsweredAgain() {
        lesson("Class 05");
        LessonExerciseListActivity list = Screens.open(LessonExerciseListActivity.class, item("LS05", 3));
        Button check = list.findViewById(R.id.checkButton);
        // Question, audio player, options: the player shows its controls once the audio is loaded.
        WUPAudioPlayer audio = (WUPAudioPlayer) shown(list).getChildAt(1);
        // Waits for the player's first child, its control bar, to become visible, meaning the
        // audio has loaded.
        waitUntil(() -> audio.getChildAt(0).getVisibility() == View.VISIBLE);

        choose(list, false);
        check.performClick();
        runService(ReplyQuestionService.class);
        Dialog dialog = result(list);
        assertEquals(list.getString(R.string.result_wrong_answer), text(dialog.findViewById(R.id.messageText)));
        // Redo resets the check button to disabled with its original label, so a new choice is
        // needed before checking again.
        press(dialog, R.id.redoButton);
        assertFalse(check.isEnabled());
        assertEquals(list.getString(R.string.check_button), check.getText().toString());

        choose(list, true);
        check.performClick();
        runService(ReplyQuestionService.class);
        assertEquals(View.GONE, result(list).findViewById(R.id.redoButton).getVisibility());
        // The second, correct reply is stored on E05-4's current response with is_redone set to 1.
        assertEquals(1, realm.where(Exercise.class).equalTo("id", "E05-4").findFirst().getCurrent_response().getIs_redone());
    }

    @Test
    public void theAudioKeepsItsPlaceWhenTheOutputChangesOrANullAddressIsPlayed() {
        lesson("Class 05");
        LessonExerciseListActivity list = Screens.open(LessonExerciseListActivity.class, item("LS05", 3));
        WUPAudioPlayer audio = (WUPAudioPlayer) shown(list).getChildAt(1);
        ViewGroup bar = (ViewGroup) audio.getChildAt(0); // play button, then the time (the audio's length is unknown)
        waitUntil(() -> bar.getVisibility() == View.VISIBLE);
        bar.getChildAt(0).performClick();
        // Playing for 5 seconds of the paused clock, then pausing, leaves the time reading 0:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bar.getChildAt(0).performClick();
        assertEquals("0:05", text(bar.getChildAt(1)));

        audio.onAudioCapabilitiesChanged(null); // e.g. headphones plugged in: the player is rebuilt
        // The rebuilt player must come back to the same place, so this waits until the time reads
        // 0:05 again.
        waitUntil(() -> text(bar.getChildAt(1)).equals("0:05"));
        // Playing a null address must leave the time where it was.
        audio.play(null);
        assertEquals("0:05", text(bar.getChildAt(1)));
    }

    @Test
    public void aRefusedReplySendsHomeInsteadOfSpinning() throws Exception {
        lesson("Class 06");
        LessonExerciseListActivity list = Screens.open(LessonExerciseListActivity.class, item("LS06", 1));
        choose(list, true);
        list.findViewById(R.id.checkButton).performClick();
        server.reset(); // the server forgets the session, so it answers 401
        runService(ReplyQuestionService.class);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(list.getString(R.string.cant_check_exercise), ShadowToast.getTextOfLatestToast());
        // On the refused reply the list shows the toast, starts HomeActivity and hides its loading
        // view instead of leaving it showing.
        assertEquals(HomeActivity.class.getName(), Screens.startedName(list));
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void resultShowsTheScoreAndContinuesToTheNextItem() {
        LessonActivity lesson = lesson("Class 01");
        ((GridView) lesson.findViewById(R.id.gridView)).performItemClick(null, 4, 0);
        LessonExerciseDoneActivity done = Screens.open(LessonExerciseDoneActivity.class, started(lesson));
        waitUntil(() -> done.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // 50% matches the O01-5 counts checked below: 1 right out of 2 answers; 50 falls in the ok
        // band, so the watch-again button stays hidden.
        assertEquals(50, ((DonutProgress) done.findViewById(R.id.result_donut)).getProgress());
        assertEquals(done.getString(R.string.done_message_ok, "50%"), text(done.findViewById(R.id.result_message)));
        assertEquals(View.GONE, done.findViewById(R.id.watchAgainButton).getVisibility());
        LessonItemObject bar = realm.where(LessonItemObject.class).equalTo("id", "O01-5").findFirst();
        assertEquals("1 right, 1 wrong", bar.getCorrects() + " right, " + bar.getWrongs() + " wrong");
        done.findViewById(R.id.continueButton).performClick();
        assertEquals(LessonDoneActivity.class.getName(), Screens.startedName(done));
    }

    @Test
    public void messageFollowsTheBandOfTheCachedScore() {
        lesson("Class 01");
        LessonItemObject object = realm.where(LessonItemObject.class).equalTo("id", "O01-5").findFirst();
        // Each score sits just under a band edge: 49.9 gives the bad message, 79.9 ok, 99.9 good,
        // and 100 nailed it.
        float[] scores = {49.9f, 79.9f, 99.9f, 100f};
        int[] messages = {R.string.done_message_bad, R.string.done_message_ok, R.string.done_message_good, R.string.done_message_nailedit};
        for (int i = 0; i < scores.length; i++) {
            float score = scores[i];
            // Written to the LessonItemObject that holds the cached score the screen reads.
            realm.executeTransaction(r -> object.setScore(score));
            // The access for I01-5's score is recorded again before each open, so the screen shows
            // the score just written rather than asking the server.
            RestUtil.setAccess("lesson_exe_score", "I01-5");
            LessonExerciseDoneActivity done = Screens.open(LessonExerciseDoneActivity.class, item("LS01", 4));
            // The cast truncates, so 49.9 shows as "49%" and a donut of 49, not 50.
            assertEquals(done.getString(messages[i], (int) score + "%"), text(done.findViewById(R.id.result_message)));
            assertEquals((int) score, ((DonutProgress) done.findViewById(R.id.result_donut)).getProgress());
            // Only the bad band, the first case, shows the watch-again button.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, done.findViewById(R.id.watchAgainButton).getVisibility());
            if (i == 0) {
                done.findViewById(R.id.watchAgainButton).performClick();
                // The done screen was opened for sequence 4; watching again starts the item before
                // it, sequence 3.
                assertEquals(3, started(done).getIntExtra("ITEM_SEQUENCE", -1));
            }
        }
    }

    @Test
    public void redoClearsTheAnswersAndReopensTheList() {
        lesson("Class 01");
        ActivityController<LessonExerciseDoneActivity> controller = Robolectric.buildActivity(LessonExerciseDoneActivity.class, item("LS01", 2)).setup();
        LessonExerciseDoneActivity done = controller.get();
        waitUntil(() -> done.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // A 2xx reply without the score shows the error and leaves no write open for the redo.
        done.new ExerciseScoreCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true}")));
        // A write left open by the failed score reply would block the redo's writes, so none may
        // remain.
        assertFalse(realm.isInTransaction());
        // A full stop and restart must keep the container shown rather than putting the screen
        // back into loading.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, done.findViewById(R.id.container).getVisibility());
        done.findViewById(R.id.redoButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(done.getString(R.string.confirm_redo), text(confirm.findViewById(android.R.id.message)));
        // Only the confirmed redo clears the answers; the idle runs what the click posted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LessonItem item = realm.where(LessonItem.class).equalTo("id", "I01-3").findFirst();
        assertFalse(item.isComplete());
        // The redo removes the exercise's current response, so the list no longer counts E01-3 as
        // answered.
        assertNull(realm.where(Exercise.class).equalTo("id", "E01-3").findFirst().getCurrent_response());
        Intent reopened = started(done);
        // The restart service must be the next one started, carrying I01-3 as its item id.
        assertEquals("I01-3", runService(RestartExerciseService.class).getStringExtra("lesson_item_id_arg"));
        // Polls the server until its score for I01-3 reports zero correct answers.
        waitUntil(() -> serverScore("I01-3").contains("\"corrects\":0"));
        assertEquals(LessonExerciseListActivity.class.getName(), reopened.getComponent().getClassName());
        // With the answers cleared the reopened list starts on page 0.
        assertEquals(0, pager(Screens.open(LessonExerciseListActivity.class, reopened)).getCurrentItem());
    }

    @Test
    public void aReplyThatIsNotJsonLeavesTheRealmUsable() throws Exception {
        lesson("Class 06");
        // The service gets an empty body, which is not JSON; afterwards no write may be left open.
        Screens.reply(ReplyQuestionService.class, Response.success(ResponseBody.create(null, "")));
        assertFalse(realm.isInTransaction());
        LessonExerciseListActivity list = Screens.open(LessonExerciseListActivity.class, item("LS06", 1));
        choose(list, true);
        list.findViewById(R.id.checkButton).performClick();
        runService(ReplyQuestionService.class);
        // A normal reply after the bad one still reaches the screen as a correct answer.
        assertEquals(list.getString(R.string.result_correct_answer), text(result(list).findViewById(R.id.messageText)));
    }

    @Test
    public void twoListsRestartedBeforeTheRepliesEachTakeTheirOwnState() throws Exception {
        lesson("Class 06");
        // Both restarts run before either reply is applied.
        Screens.run(RestartExerciseService.class, restart("I06-2"), restart("I06-4"));
        waitUntil(() -> lessonItem("I06-2").getState() != null && lessonItem("I06-4").getState() != null);
        // Each item's state id ends with its own item id, so the reply for I06-4 did not overwrite
        // the state of I06-2.
        assertEquals("U7-I06-2", lessonItem("I06-2").getState().getId());
        assertEquals("U7-I06-4", lessonItem("I06-4").getState().getId());
    }

    @Test
    public void aRestartReplyThatIsNotJsonLeavesTheRealmUsable() throws Exception {
        lesson("Class 06");
        Screens.reply(RestartExerciseService.class, Response.success(ResponseBody.create(null, "")));
        assertFalse(realm.isInTransaction());
        // After the empty reply, a normal restart must still be able to write the item's state.
        Screens.run(RestartExerciseService.class, restart("I06-2"));
        waitUntil(() -> lessonItem("I06-2").getState() != null);
    }
}
