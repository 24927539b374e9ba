/*
 * Walks the missed-class and reposition screens end to end: reporting a missed class, choosing
 * what to do about one, booking a reposition in a classroom or at an outside location, and listing
 * or canceling booked repositions. Each test starts the server, signs a user in, and opens each
 * screen with the intent the previous one started. It waits for asynchronous lists to fill before
 * tapping their rows. Several tests call a screen's inner reply callbacks directly with crafted
 * responses, or run a service's queued intents or replies. They then check that the default Realm
 * is not left inside a transaction.
 */
package com.norsavio.online;

import static com.norsavio.online.Screens.open;
import static com.norsavio.online.Screens.started;
import static com.norsavio.online.Screens.startedName;
import static com.norsavio.online.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.rangebar.RangeBar;
import com.norsavio.online.models.MissedClass;
import com.norsavio.online.models.Session;
import com.norsavio.online.services.CancelRepositionService;
import com.norsavio.online.services.UpdateMissedClassService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Missed classes and repositions against the stand-in server; ana has Class 03 and 05 missed. */
@RunWith(RobolectricTestRunner.class)
public class RepositionTest {

    private final Realm realm = Realm.getDefaultInstance();

    @Before
    public void server() throws Exception {
        Screens.server();
    }

    private static void signIn(String user, String password) {
        LoginActivity login = Screens.signIn(user, password);
        // Keeps calling started(login) until it returns null, clearing the intents that sign-in
        // left, so later started() checks see only new ones.
        while (started(login) != null) { }
    }

    private static void idle() {
        // Runs the pending main-looper tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(Activity screen, int listId) {
        RecyclerView.Adapter<?> list = ((RecyclerView) screen.findViewById(listId)).getAdapter();
        // A list whose adapter is not set yet counts as zero rows, so waits can poll before the
        // list loads.
        return list == null ? 0 : list.getItemCount();
    }

    private static void pick(Activity screen, int listId, int position) {
        ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent next(Activity screen) {
        // Waits until some activity has been started, then takes its intent.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return started(screen);
    }

    private static Intent skip(String missedClass) {
        // Builds the service intent for the option of not rescheduling the given missed class.
        return new Intent().putExtra(UpdateMissedClassService.ARG_MISSED_CLASS_ID, missedClass).putExtra(UpdateMissedClassService.ARG_OPTION, "no_reschedule");
    }

    /** Today + N days (UTC) as the done screen and the list show it. */
    private static String day(int plus) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM EEEE", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Adds plus days of 86 400 000 ms each to the current time, then formats the result in UTC
        // with an English weekday; day(2) is the date two days ahead.
        return format.format(new Date(System.currentTimeMillis() + plus * 86_400_000L));
    }

    /** FrequencyActivity showing its missed classes, one of them selected. */
    private static FrequencyActivity frequency(Intent intent, int classes, int selected) {
        FrequencyActivity screen = open(FrequencyActivity.class, intent);
        // Polls for exactly the expected count before tapping a row.
        waitUntil(() -> count(screen, R.id.missingDays) == classes);
        pick(screen, R.id.missingDays, selected);
        return screen;
    }

    /** Taps an option, then a button of its confirm dialog; gives the dialog's text. */
    private static String choose(FrequencyActivity screen, int option, int button) {
        ((ListView) screen.findViewById(R.id.optionsList)).performItemClick(null, option, option);
        idle();
        // The confirm dialog is a DialogFragment tagged "dialog"; its text is read before the
        // button click dismisses it.
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        String text = text(dialog.getWindow().getDecorView(), R.id.optionText);
        dialog.findViewById(button).performClick();
        idle();
        return text;
    }

    @Test
    public void reportMissedClassToRescheduleOpensFrequencyWithoutCache() {
        signIn("ana", "secret1");
        ScheduleMissClassActivity screen = open(ScheduleMissClassActivity.class);
        // Three upcoming class days come back; position 1 is reported as missed, with a reason.
        waitUntil(() -> count(screen, R.id.classDays) == 3);
        pick(screen, R.id.classDays, 1);
        type(screen, R.id.motiveText, "Doctor");
        screen.findViewById(R.id.schedule_button).performClick();
        Intent intent = next(screen);
        assertEquals(FrequencyActivity.class.getName(), intent.getComponent().getClassName());
        // The frequency screen is told to skip its cache so that the newly reported class shows,
        // bringing the list to three.
        assertTrue(intent.getBooleanExtra(FrequencyActivity.ARG_NO_CACHE, false));
        frequency(intent, 3, 0); // Class 03, 05 and now 07
    }

    @Test
    public void reportMissedClassNotToRescheduleGoesHome() {
        signIn("ana", "secret1");
        ScheduleMissClassActivity screen = open(ScheduleMissClassActivity.class);
        waitUntil(() -> count(screen, R.id.classDays) == 3);
        ((RadioGroup) screen.findViewById(R.id.actionOptions)).check(R.id.option_repo_no);
        type(screen, R.id.motiveText, "Travel");
        screen.findViewById(R.id.schedule_button).performClick();
        assertEquals(HomeActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(string(R.string.schedule_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportChecksReasonAndDate() {
        signIn("davi", "davi1234");
        ScheduleMissClassActivity screen = open(ScheduleMissClassActivity.class);
        waitUntil(() -> screen.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // No day is picked and no reason typed: the reason field shows an error, a toast asks for
        // a date, and nothing starts.
        screen.findViewById(R.id.schedule_button).performClick();
        assertEquals(string(R.string.schedule_empty_motive), error(screen, R.id.motiveText));
        assertEquals(string(R.string.schedule_empty_date), ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));
    }

    @Test
    public void missedClassesOptionsAndNotRepositioning() throws Exception {
        signIn("ana", "secret1");
        FrequencyActivity screen = frequency(new Intent(), 2, 1);
        ListView options = screen.findViewById(R.id.optionsList);
        // The four option titles, in adapter order.
        int[] titles = {R.string.class_reset_option_repor_title, R.string.class_reset_option_nao_repor_title,
                R.string.class_reset_option_repor_fora_title, R.string.class_reset_option_problema_horario_title};
        assertEquals(4, options.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(string(titles[i]), text(options.getAdapter().getView(i, null, options), R.id.labelView));
        }

        // Back dismisses the dialog and starts nothing. Confirm then returns the dialog text,
        // which is the title and description joined by a space.
        choose(screen, 1, R.id.back_button);
        assertNull(started(screen));
        assertEquals(string(R.string.class_reset_option_nao_repor_title) + " " + string(R.string.class_reset_option_nao_repor_description),
                choose(screen, 1, R.id.confirm_button));
        assertEquals(HomeActivity.class.getName(), startedName(screen));
        Screens.runService(UpdateMissedClassService.class);
        // The stored missed class MC3 disappears once the update reply is handled.
        waitUntil(() -> realm.where(MissedClass.class).equalTo("id", "MC3").findFirst() == null);
        assertEquals(string(R.string.missed_class_not_doing_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSingleMissedClassTheDashboardStoredShowsWithTheOptions() throws Exception {
        // Marks the third server-side missed class as repositioned before sign-in, so the
        // dashboard stores only one.
        Screens.state().getAsJsonArray("missed_classes").get(2).getAsJsonObject().addProperty("status", "repositioned");
        signIn("ana", "secret1");
        Screens.dashboard(open(HomeActivity.class));
        assertEquals(1, realm.where(MissedClass.class).findAll().size());
        FrequencyActivity screen = frequency(new Intent(), 1, 0);
        assertEquals(4, ((ListView) screen.findViewById(R.id.optionsList)).getAdapter().getCount());
    }

    @Test
    public void repositionInDateTimeClassroomAndReason() {
        signIn("ana", "secret1");
        FrequencyActivity frequency = frequency(new Intent(), 2, 0);
        // Option 0 books a reposition in a classroom.
        choose(frequency, 0, R.id.confirm_button);
        RepositionActivity screen = open(RepositionActivity.class, started(frequency));
        waitUntil(() -> count(screen, R.id.classDays) == 3);
        assertEquals(screen.getString(R.string.reposition_message, "Class 03"), text(screen.getWindow().getDecorView(), R.id.repositionMessage));
        RadioGroup rooms = screen.findViewById(R.id.classroomList);
        // Before a day is picked the room group holds two choices. Picking day 2 shows two times,
        // and picking time 1 narrows the rooms to one.
        assertEquals(2, rooms.getChildCount());
        pick(screen, R.id.classDays, 2);
        assertEquals(2, count(screen, R.id.timeList));
        pick(screen, R.id.timeList, 1);
        assertEquals(1, rooms.getChildCount());
        // No reason is typed yet, so confirm flags the reason field and starts nothing.
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(string(R.string.schedule_empty_motive), error(screen, R.id.motiveField));
        assertNull(started(screen));

        pick(screen, R.id.classDays, 0);
        // RadioGroup.check selects the child whose view id is 1.
        rooms.check(1);
        type(screen, R.id.motiveField, "Doctor");
        screen.findViewById(R.id.confirm_button).performClick();
        RepositionDoneActivity done = open(RepositionDoneActivity.class, next(screen));
        View view = done.getWindow().getDecorView();
        assertEquals("Class 03", text(view, R.id.repo_done_class));
        assertEquals(day(2), text(view, R.id.repo_done_date));
        assertEquals("18:00", text(view, R.id.repo_done_time));
        assertEquals("Room 4", text(view, R.id.repo_done_classroom));
        // The booked class is no longer stored as missed.
        assertNull(realm.where(MissedClass.class).equalTo("activity_id", "Class 03").findFirst());
    }

    @Test
    public void aTimeWithoutClassroomsKeepsNoClassroomOfTheTimeBefore() {
        signIn("ana", "secret1");
        RepositionActivity screen = open(RepositionActivity.class, new Intent().putExtra(RepositionActivity.ID_ACTIVITY_ARG, "Class 03"));
        waitUntil(() -> count(screen, R.id.classDays) == 3);
        // Hands the dates reply handler one day whose second time, 19:00, lists no classrooms.
        screen.new MissedClassesDatesCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true,\"data\":[{\"date\":\"2030-01-10\",\"times\":["
                + "{\"time\":\"18:00\",\"classrooms\":[{\"id\":\"C2\",\"name\":\"Room 4\"}]},{\"time\":\"19:00\",\"classrooms\":[]}]}]}")));
        waitUntil(() -> count(screen, R.id.timeList) == 2);
        pick(screen, R.id.timeList, 1);
        // Picking that time must empty the room group rather than keep Room 4 from 18:00, so
        // confirm is refused with a toast.
        assertEquals(0, ((RadioGroup) screen.findViewById(R.id.classroomList)).getChildCount());
        type(screen, R.id.motiveField, "Doctor");
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(string(R.string.reposition_classroom_not_selected), ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));
    }

    @Test
    public void repositionOutDateHoursLocationShowsTheUtcDay() {
        TimeZone zone = TimeZone.getDefault();
        // A zone behind UTC checks that the done screen still shows the UTC day; the default zone
        // is restored in finally so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            signIn("ana", "secret1");
            FrequencyActivity frequency = frequency(new Intent(), 2, 1);
            choose(frequency, 2, R.id.confirm_button);
            RepositionOutActivity screen = open(RepositionOutActivity.class, started(frequency));
            // The out-of-hours screen offers five days.
            waitUntil(() -> count(screen, R.id.classDays) == 5);
            pick(screen, R.id.classDays, 1);
            ((RangeBar) screen.findViewById(R.id.timeSeeker)).setRangePinsByIndices(2, 5);
            screen.findViewById(R.id.confirm_button).performClick();
            // The location is required, so confirm first flags that field and starts nothing.
            assertEquals(string(R.string.reposition_out_location_empty), error(screen, R.id.locationField));
            assertNull(started(screen));

            type(screen, R.id.locationField, "Av. Paulista 100");
            screen.findViewById(R.id.confirm_button).performClick();
            RepositionDoneActivity done = open(RepositionDoneActivity.class, next(screen));
            View view = done.getWindow().getDecorView();
            assertEquals(day(2), text(view, R.id.repo_done_date));
            assertEquals("09:00 - 12:00", text(view, R.id.repo_done_time));
            assertEquals("Av. Paulista 100", text(view, R.id.repo_done_location));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void myRepositionsListAndCancelOne() throws Exception {
        signIn("ana", "secret1");
        RepositionsActivity screen = open(RepositionsActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // The list holds a single booked reposition.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Class 02", text(row, R.id.reposition_activity));
        assertEquals("Room 4", text(row, R.id.reposition_class));
        // Each row joins the date and time with " · ".
        assertEquals(day(2) + " · 18:00", text(row, R.id.reposition_date));

        list.performItemClick(row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Screens.runService(CancelRepositionService.class);
        // Once the cancel reply is handled the list empties and the empty text shows.
        waitUntil(() -> screen.findViewById(R.id.empty_repositions).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.reposition_canceled), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1).getSmallIcon()); // the service's foreground notification
    }

    @Test
    public void withoutRepositionsTheEmptyTextShows() {
        signIn("bruno", "bruno123");
        RepositionsActivity screen = open(RepositionsActivity.class);
        waitUntil(() -> screen.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_repositions).getVisibility());
        // With nothing booked, the list itself is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void aTwoHundredReplyWithoutDataLeavesNoWriteOpen() {
        signIn("ana", "secret1");
        FrequencyActivity frequency = open(FrequencyActivity.class);
        // A success reply with no data field goes straight to the reply handler. No write may be
        // left open, and the list still fills from the screen's own load.
        frequency.new MissedClassesDatesCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true}")));
        assertFalse(realm.isInTransaction());
        waitUntil(() -> count(frequency, R.id.missingDays) == 2);
        ScheduleMissClassActivity schedule = open(ScheduleMissClassActivity.class);
        schedule.new NextClassesDatesCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true}")));
        assertFalse(realm.isInTransaction());
        waitUntil(() -> count(schedule, R.id.classDays) == 3);
    }

    @Test
    public void repositionsShowErrorsLogOffOnlyOn401And403AndOnlyBackGoesHome() {
        signIn("ana", "secret1");
        RepositionsActivity screen = open(RepositionsActivity.class);
        waitUntil(() -> ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        // An HTML body and then a 500 each show the error view and keep the session. The 401 then
        // opens MainActivity.
        screen.new RepositionsCall().onResponse(null, Response.success(ResponseBody.create(null, "<html>")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_container).getVisibility());
        screen.new RepositionsCall().onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_container).getVisibility());
        assertEquals(1, realm.where(Session.class).findAll().size());
        screen.new RepositionsCall().onResponse(null, Response.error(401, ResponseBody.create(null, "")));
        assertEquals(MainActivity.class.getName(), startedName(screen));

        // A key other than back is not consumed and starts nothing; back opens home.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertNull(started(screen));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(HomeActivity.class.getName(), startedName(screen));
    }

    @Test
    public void twoMissedClassesSkippedBeforeTheRepliesAreBothRemoved() throws Exception {
        signIn("ana", "secret1");
        frequency(new Intent(), 2, 0);
        // Both skip intents run before either reply; both missed classes must still be removed.
        Screens.run(UpdateMissedClassService.class, skip("MC2"), skip("MC3"));
        waitUntil(() -> realm.where(MissedClass.class).findAll().isEmpty());
    }

    @Test
    public void aMissedClassReplyThatIsNotJsonSaysItFailed() throws Exception {
        // Runs without signing in: an empty body handed to the service must give the failure toast
        // and leave no write open.
        Screens.reply(UpdateMissedClassService.class, Response.success(ResponseBody.create(null, "")));
        assertEquals(string(R.string.reposition_submitted_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(realm.isInTransaction());
    }

    @Test
    public void aCancelReplyThatIsNotJsonSaysItFailed() throws Exception {
        // The cancel service must handle the same unparsable reply in the same way.
        Screens.reply(CancelRepositionService.class, Response.success(ResponseBody.create(null, "")));
        assertEquals(string(R.string.reposition_submitted_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(realm.isInTransaction());
    }
}
