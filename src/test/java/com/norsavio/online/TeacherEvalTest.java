/*
 * Tests the teacher evaluation flow under Robolectric. setUp signs in through Screens.home, keeps
 * the dashboard view and empties the started-service queue. Each test then clicks the teacher tile
 * to open TeacherEvalActivity. rate fills every option's RatingBar and returns the
 * TeacherRateService intent that the last rating starts. The tests run or answer that service
 * through Screens and check the toast, the RatingTeacher rows in Realm, the tile's visibility and
 * the state the server recorded.
 */
package com.norsavio.online;

import static com.norsavio.online.Screens.dashboard;
import static com.norsavio.online.Screens.home;
import static com.norsavio.online.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.gson.JsonElement;
import com.norsavio.online.fragments.TeacherEvalWizardFragment;
import com.norsavio.online.models.RatingTeacher;
import com.norsavio.online.models.Session;
import com.norsavio.online.services.TeacherRateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;
import okhttp3.ResponseBody;
import okio.Okio;
import retrofit2.Response;

/** Teacher evaluation: from the dashboard's teacher tile to teacher/rate. */
@RunWith(RobolectricTestRunner.class)
public class TeacherEvalTest {

    private Realm realm;
    private HomeActivity home;
    private View dashboard;

    @Before
    public void setUp() throws Exception {
        Screens.server();
        realm = Realm.getDefaultInstance();
        home = home("ana", "secret1");
        dashboard = dashboard(home);
        // Clearing the queue here means the getNextStartedService call in rate sees the rating
        // service, not what Home started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // Home's device registration
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /** The evaluation the dashboard's teacher tile opens. */
    private TeacherEvalActivity open() {
        dashboard.findViewById(R.id.teacherWidget).performClick();
        Intent intent = Screens.started(home);
        // The tile passes the pending teacher rating's id as an extra; RT1 is the id these tests
        // expect from the server's data.
        assertEquals("RT1", intent.getStringExtra(TeacherEvalActivity.ID_RATING_TEACHER_ARG));
        return Screens.open(TeacherEvalActivity.class, intent);
    }

    /** Gives each option's bar its stars; the last one sends the rating: returns the service intent. */
    private static Intent rate(TeacherEvalActivity eval, int... stars) {
        LinearLayout options = eval.findViewById(R.id.evalOptions);
        // There is one option row per star value, so rate(eval, 4, 3, 5) needs exactly three rows.
        assertEquals(stars.length, options.getChildCount());
        for (int i = 0; i < stars.length; i++) {
            // Each row's second child is its RatingBar. The activity must stay open until the last
            // bar is set, and setting that last bar finishes it.
            assertFalse(eval.isFinishing());
            ((RatingBar) ((LinearLayout) options.getChildAt(i)).getChildAt(1)).setRating(stars[i]);
        }
        assertTrue(eval.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TeacherRateService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void teacherTileOpensTheEvaluationAndTheRatingIsSent() throws Exception {
        TeacherEvalActivity eval = open();
        // The expected class date is computed as seven days back from today in UTC, formatted
        // dd/MM, so the check follows the clock.
        String day = LocalDate.now(ZoneOffset.UTC).minusDays(7).format(DateTimeFormatter.ofPattern("dd/MM"));
        assertEquals("John Carter", text(eval.getWindow().getDecorView(), R.id.windowName));
        assertEquals("Class 04 - " + day, text(eval.getWindow().getDecorView(), R.id.classEval));
        // The wizard is found by its fragment tag "dialog" and lists three points. Its close
        // button comes from the release R class, and the test waits for getDialog to return null
        // before rating.
        TeacherEvalWizardFragment wizard = (TeacherEvalWizardFragment) eval.getSupportFragmentManager().findFragmentByTag("dialog");
        View wizardView = wizard.getDialog().getWindow().getDecorView();
        assertEquals(3, ((LinearLayout) wizardView.findViewById(R.id.pontosList)).getChildCount());
        wizardView.findViewById(com.norsavio.online.release.R.id.closeButton).performClick();
        Screens.waitUntil(() -> wizard.getDialog() == null);

        Screens.run(TeacherRateService.class, rate(eval, 4, 3, 5));
        Screens.waitUntil(() -> home.getString(R.string.eval_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, realm.where(RatingTeacher.class).findAll().size());
        assertEquals(View.GONE, dashboard.findViewById(R.id.teacherWidget).getVisibility());
        Map<String, Integer> sent = new HashMap<>(); // the JSON body as the server took it
        // The first entry of ratings_done holds the options as id/value objects. Collecting them
        // into a map makes the comparison independent of their order.
        for (JsonElement o : Screens.state().getAsJsonArray("ratings_done").get(0).getAsJsonObject().getAsJsonArray("options")) {
            sent.put(o.getAsJsonObject().get("id").getAsString(), o.getAsJsonObject().get("value").getAsInt());
        }
        assertEquals(Map.of("RO1", 4, "RO2", 3, "RO3", 5), sent);
        assertEquals(0, Screens.state().getAsJsonArray("teacher_ratings").size());
    }

    @Test
    public void failedRatingKeepsItAndSaysSo() throws Exception {
        Intent service = rate(open(), 1, 2, 3);
        // The service intent is captured before the key is replaced, so the service runs with the
        // expired key. The send fails, the rating stays in Realm and the tile stays visible.
        realm.executeTransaction(r -> r.where(Session.class).findFirst().setAuth_key("expired"));
        Screens.run(TeacherRateService.class, service);
        Screens.waitUntil(() -> home.getString(R.string.eval_submitted_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(realm.where(RatingTeacher.class).findFirst());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.teacherWidget).getVisibility());
    }

    @Test
    public void anErrorReplyWhoseBodyCantBeReadSaysItFailed() throws Exception {
        InputStream reset = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        };
        // ResponseBody.create with length -1 gives a body of unknown length backed by the throwing
        // stream. This 500 response is handed to the rating service through Screens.reply instead
        // of a network call.
        Screens.reply(TeacherRateService.class, Response.error(500, ResponseBody.create(null, -1, Okio.buffer(Okio.source(reset)))));
        assertEquals(home.getString(R.string.eval_submitted_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(realm.isInTransaction());
        assertNotNull(realm.where(RatingTeacher.class).findFirst());
    }
}
