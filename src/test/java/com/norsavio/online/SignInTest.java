package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norsavio.online.models.LearningTrail;
import com.norsavio.online.models.Session;
import com.norsavio.online.models.User;
import com.norsavio.online.services.ReceiveNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import io.realm.Realm;
import server.RestServer;

/** Log in, sign up, password recovery, product tour, settings and log out, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Kept so a test can change the server's state directly through reflection.
     */
    private RestServer server;
    /**
     * Opened on the test thread in setUp and closed in tearDown, so each getDefaultInstance is
     * balanced by one close; queries through it see what the screens stored.
     */
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        // Called first, so the store is emptied and the bus reset before this test opens any
        // screen.
        server = Screens.server();
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Null when the screen set no error on the field; tests read null as the field passing its
     * checks.
     */
    private static CharSequence error(android.app.Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Formats a string resource with arguments, so expected texts match the screens' own wording.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Unlike Screens.signIn, this does not wait for a stored session, so it also serves logins
     * that must fail; it returns right after the click.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Screens.open(LoginActivity.class);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /**
     * Masking the flags with FLAG_ACTIVITY_CLEAR_TASK checks that MainActivity is started as the
     * root of a fresh task.
     */
    private static void logOut() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        settings.findViewById(R.id.logoutWidget).performClick();
        Intent main = Screens.started(settings);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Three users sign in one after another in the same store, so each later check also proves the
     * earlier user's data was removed.
     */
    @Test
    public void firstLoginOpensTourThenLogoutLeavesNothingForTheNextUsers() {
        LoginActivity login = Screens.signIn("ana", "secret1");
        // For this first sign-in of ana, the login screen starts the product tour rather than
        // Home.
        assertEquals(ProductTourActivity.class.getName(), Screens.startedName(login));
        Session session = realm.where(Session.class).findFirst();
        assertEquals("ana", session.getUser().getUsername());
        assertEquals("Ana", session.getUser().getProfile().getName());
        assertFalse(session.getAuth_key().isEmpty());
        // ana's dashboard (missed class, teacher rating), calendar and notifications get stored
        Screens.dashboard(Screens.open(HomeActivity.class));
        // The dashboard load stores a learning trail; the wait is needed before logOut so that
        // there is something for it to remove.
        Screens.waitUntil(() -> realm.where(LearningTrail.class).findFirst() != null);
        NotificationsActivity notifications = Screens.open(NotificationsActivity.class);
        // The container turns visible once the notification list has loaded.
        Screens.waitUntil(() -> notifications.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        logOut();
        assertNull(realm.where(Session.class).findFirst());
        assertNull(realm.where(User.class).findFirst());
        assertNull(realm.where(LearningTrail.class).findFirst());

        // a student without a level reaches Home: the calendar takes its "no trail" path
        Screens.signIn("davi", "davi1234");
        // Page 1 of the Home pager is the calendar; open() runs setup, so its fragment and view
        // exist by now.
        View calendar = Screens.page(Screens.open(HomeActivity.class), 1);
        Screens.waitUntil(() -> calendar.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        logOut();

        login = Screens.signIn("bruno", "bruno123");
        // For bruno the login screen starts Home directly.
        assertEquals(HomeActivity.class.getName(), Screens.startedName(login));
        View d = Screens.dashboard(Screens.open(HomeActivity.class));
        // bruno's dashboard shows the empty-frequency text, hides the teacher widget, and his list
        // holds one notification.
        assertEquals(text(R.string.frequency_empty), Screens.text(d, R.id.frequencyMessage));
        assertEquals(View.GONE, d.findViewById(R.id.teacherWidget).getVisibility());
        NotificationsActivity list = Screens.open(NotificationsActivity.class);
        Screens.waitUntil(() -> list.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void wrongPasswordShowsServerMessageOnField() {
        LoginActivity login = login("ana", "wrongpass");
        Screens.waitUntil(() -> error(login, R.id.password) != null);
        // The server's message text is put on the password field as is.
        assertEquals("The username or the password is wrong.", error(login, R.id.password).toString());
        assertNull(realm.where(Session.class).findFirst());
    }

    @Test
    public void formChecksSendNothing() {
        // With both fields empty, both get errors and focus lands on the username field.
        LoginActivity login = login("", "");
        assertEquals(text(R.string.error_field_required), error(login, R.id.username).toString());
        assertEquals(text(R.string.error_invalid_password), error(login, R.id.password).toString());
        assertTrue(login.findViewById(R.id.username).isFocused());

        type(login, R.id.username, "ana");
        // Five characters are rejected on the device: the username error clears, the password
        // error stays and the form remains visible.
        type(login, R.id.password, "secre");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertNull(error(login, R.id.username));
        assertEquals(text(R.string.error_invalid_password), error(login, R.id.password).toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void lockedUserIsToldAndNothingStored() {
        login("carla", "carla123");
        // Waits for any toast, then checks it is the blocked-user text.
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(realm.where(Session.class).findFirst());
        assertNull(realm.where(User.class).findFirst());
    }

    @Test
    public void offlineLoginShowsErrorPanel() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the login screen shows its error panel in place of the form as
        // soon as it is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Screens.open(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
    }

    private SignupActivity signup(String cpf, String email, String card) {
        SignupActivity signup = Screens.open(SignupActivity.class);
        type(signup, R.id.cpf, cpf);
        type(signup, R.id.email, email);
        type(signup, R.id.sdcard, card);
        signup.findViewById(R.id.signup_button).performClick();
        return signup;
    }

    @Test
    public void signupOpensEmailActivateWithTheEmail() {
        SignupActivity signup = signup("123.456.789-09", "new.student@example.com", "SC-0100");
        // peekNextStartedActivity leaves the intent queued, so Screens.started below still gets
        // it.
        Screens.waitUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);
        Intent next = Screens.started(signup);
        assertEquals(EmailActivateActivity.class.getName(), next.getComponent().getClassName());
        // Opening with the started intent carries the e-mail over to the message.
        EmailActivateActivity activate = Screens.open(EmailActivateActivity.class, next);
        assertEquals(text(R.string.email_activate_message, "new.student@example.com"),
                ((TextView) activate.findViewById(R.id.activateMessage)).getText().toString());
    }

    @Test
    public void signupFieldChecks() {
        // With all fields empty, each gets the required error and focus ends on the card field.
        SignupActivity signup = signup("", "", "");
        assertEquals(text(R.string.error_field_required), error(signup, R.id.email).toString());
        assertEquals(text(R.string.error_field_required), error(signup, R.id.cpf).toString());
        assertEquals(text(R.string.error_field_required), error(signup, R.id.sdcard).toString());
        assertTrue(signup.findViewById(R.id.sdcard).isFocused());

        // an e-mail error skips the CPF length check
        signup = signup("123", "not-an-email", "SC-1");
        assertEquals(text(R.string.error_invalid_email), error(signup, R.id.email).toString());
        assertNull(error(signup, R.id.cpf));

        // A valid e-mail lets the CPF check run: "123.456" is too short, so no screen is started.
        signup = signup("123.456", "a@example.com", "SC-1");
        assertNull(error(signup, R.id.email));
        assertEquals(text(R.string.error_invalid_cpf), error(signup, R.id.cpf).toString());
        assertNull(Screens.started(signup));
    }

    @Test
    public void signupShowsServerMessage() {
        // This CPF already exists in the seed; the server's reply text is shown verbatim as a
        // toast.
        signup("390.533.447-05", "someone@example.com", "SC-0200");
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A student with this CPF exists already.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveryFromLoginSendsEmailAndShowsOutcome() {
        LoginActivity login = Screens.open(LoginActivity.class);
        login.findViewById(R.id.password_recovery_button).performClick();
        Intent next = Screens.started(login);
        assertEquals(PasswordRecoveryActivity.class.getName(), next.getComponent().getClassName());
        PasswordRecoveryActivity recovery = Screens.open(PasswordRecoveryActivity.class, next);
        TextView message = recovery.findViewById(R.id.recovery_message);

        // An unknown address shows the failure text; the form is still there for a second try.
        type(recovery, R.id.email, "nobody@example.com");
        recovery.findViewById(R.id.send_button).performClick();
        Screens.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.password_recovery_fail), message.getText().toString());

        type(recovery, R.id.email, "ana.lima@example.com");
        recovery.findViewById(R.id.send_button).performClick();
        Screens.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        // The success text is formatted with the address, and the form is hidden.
        assertEquals(text(R.string.password_recovery_success, "ana.lima@example.com"), message.getText().toString());
        assertEquals(View.GONE, recovery.findViewById(R.id.recovery_form).getVisibility());
    }

    @Test
    public void productTourLastPageDismissOpensHome() {
        ProductTourActivity tour = Screens.open(ProductTourActivity.class);
        ViewPager pager = tour.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The dismiss button is absent here: the pager starts on page 0 and by default builds only
        // the neighbouring page, while the button is only on page 2.
        assertNull(pager.findViewById(R.id.dismissButton));
        pager.setCurrentItem(2, false);
        // Jumping to page 2 without animation makes the pager build that page's view.
        Screens.waitUntil(() -> pager.findViewById(R.id.dismissButton) != null);
        pager.findViewById(R.id.dismissButton).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.startedName(tour));
    }

    @Test
    public void settingsShowVersionAndSaveSwitchesTheNotificationsRead() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        // The version line is the environment label followed by " 1.0".
        assertEquals(text(R.string.app_env) + " 1.0", ((TextView) settings.findViewById(R.id.appVersionTextView)).getText().toString());
        Switch message = settings.findViewById(R.id.switchMessage);
        Switch frequency = settings.findViewById(R.id.switchFrequency);
        assertTrue(message.isChecked() && frequency.isChecked());
        message.performClick();
        frequency.performClick();
        // The message switch ends off; the frequency switch goes off then on, so it ends on.
        frequency.performClick(); // off and on again

        ReceiveNotificationService push = Robolectric.buildService(ReceiveNotificationService.class).create().get();
        // A push of type "message" posts no notification while its switch is off.
        push.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("type", "message")));
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        // The default passed here is false, so true proves the frequency switch's saved value is
        // on.
        assertTrue(settings.getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SettingsActivity.PREFS_NOTY_FREQUENCY_NAME, false));
    }

    @Test
    public void rejectedKeyOnDashboardLogsOff() {
        // Stores a session whose key the server does not accept, so Home's requests get refused.
        realm.executeTransaction(r -> {
            User user = new User();
            user.setId(7);
            user.setToken_sent(true);
            Session session = r.createObject(Session.class);
            session.setAuth_key("expired-key");
            session.setUser(r.copyToRealmOrUpdate(user));
        });
        HomeActivity home = Screens.open(HomeActivity.class);
        // Home reacts to the refusal by deleting the session and starting MainActivity.
        Screens.waitUntil(() -> realm.where(Session.class).findFirst() == null);
        assertEquals(MainActivity.class.getName(), Screens.startedName(home));
    }

    @Test
    public void lockedProfileOnDashboardTellsAndLogsOff() throws Exception {
        Screens.signIn("ana", "secret1");
        // Same reflective read as Screens.state(); the first seeded user is flagged locked after
        // sign-in, so Home's next request sees a locked profile.
        java.lang.reflect.Field state = RestServer.class.getDeclaredField("state");
        state.setAccessible(true);
        ((JsonObject) state.get(server)).getAsJsonArray("users").get(0).getAsJsonObject().addProperty("is_locked", true);

        HomeActivity home = Screens.open(HomeActivity.class);
        Screens.waitUntil(() -> realm.where(Session.class).findFirst() == null);
        // Unlike a rejected key, a locked profile is also told with the blocked-user toast before
        // logging off.
        assertEquals(text(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Screens.startedName(home));
    }
}
