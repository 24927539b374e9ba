/*
 * Robolectric tests of the home shell: its bottom bar and pager, the dashboard tiles, the QR code,
 * the profile tab and the device-token registration. Each test gets the server from Screens, whose
 * JSON state the tests read and edit to change later replies, and its own Realm opened in setUp
 * and closed in tearDown. The Realm is used both to check what the app saved and to change cached
 * data such as the session user or RestAccess times. Several tests call a fragment's Retrofit
 * callback directly with a malformed body, then check that no Realm transaction is left open and
 * that reload recovers.
 */
package com.norsavio.online;

import static com.norsavio.online.Screens.dashboard;
import static com.norsavio.online.Screens.home;
import static com.norsavio.online.Screens.page;
import static com.norsavio.online.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norsavio.online.events.RefreshDashboardEvent;
import com.norsavio.online.fragments.HomeDashboardFragment;
import com.norsavio.online.fragments.HomeProfileFragment;
import com.norsavio.online.models.RestAccess;
import com.norsavio.online.models.Session;
import com.norsavio.online.services.RegisterDeviceTokenService;
import com.norsavio.online.util.RestUtil;
import com.roughike.bottombar.BottomBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Home: the shell, the dashboard, the QR code, the profile tab and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Realm realm;

    @Before
    public void setUp() throws Exception {
        Screens.server();
        // Opened after the server is ready and closed in tearDown, balancing this
        // getDefaultInstance call.
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /** The server's record of ana, the seed's first user. */
    private static JsonObject ana() throws Exception {
        // Tests change this object in place to alter what the server returns for ana on later
        // requests.
        return Screens.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Each tab must be selected only at the given position, and only the selected tab may carry a
     * GradientDrawable background.
     */
    private static void assertTabSelected(BottomBar bar, int position) {
        for (int i = 0; i < bar.getTabCount(); i++) {
            assertEquals(i == position, bar.getTabAtPosition(i).isSelected());
            assertEquals(i == position, bar.getTabAtPosition(i).getBackground() instanceof GradientDrawable);
        }
    }

    @Test
    public void tabsAndPagerStayInStepAndTheRateDialogShowsOnce() {
        HomeActivity home = home("ana", "secret1");
        // The rate dialog appears on the first open of home.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Curtindo o NumberOne?", shadowOf(rate).getTitle());
        BottomBar bar = home.findViewById(R.id.bottomBar);
        ViewPager pager = home.findViewById(R.id.container);
        assertTabSelected(bar, 0);
        bar.getTabWithId(R.id.tab_profile).performClick();
        // The profile tab maps to pager page 3; moving the pager by hand must move the tab
        // selection too.
        assertEquals(3, pager.getCurrentItem());
        assertTabSelected(bar, 3);
        pager.setCurrentItem(1);
        assertTabSelected(bar, 1);

        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the rating opens a link ending with the app's details id.
        assertTrue(Screens.started(home).getDataString().endsWith("details?id=com.norsavio.online"));
        Screens.open(HomeActivity.class);
        // A second home screen must not show a new dialog: the latest one is still the first.
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dashboardShowsTheUserAndItsTilesOpenTheirScreens() {
        HomeActivity home = home("ana", "secret1");
        View d = dashboard(home);
        assertEquals("Olá, Ana!", text(d, R.id.welcomeMessage));
        assertEquals("Basic 1", text(d, R.id.levelText));
        assertEquals("2", text(d, R.id.notifications_count));
        assertEquals("Class 06", text(d, R.id.nextClass));
        assertEquals("John Carter", text(d, R.id.teacherName));

        d.findViewById(R.id.nextClassWidget).performClick();
        Intent lesson = Screens.started(home);
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        // The next-class tile passes the class name and level L1 as extras to LessonActivity.
        assertEquals("Class 06", lesson.getStringExtra("ID_ACTIVITY"));
        assertEquals("L1", lesson.getStringExtra("ID_LEVEL"));
        d.findViewById(R.id.frequencyWidget).performClick();
        assertEquals(FrequencyActivity.class.getName(), Screens.startedName(home));
        d.findViewById(R.id.noty).performClick();
        assertEquals(NotificationsActivity.class.getName(), Screens.startedName(home));
        d.findViewById(R.id.qrCodeWidget).performClick();
        assertEquals(QRCodeActivity.class.getName(), Screens.startedName(home));
        ListView services = d.findViewById(R.id.schoolServices);
        // Positions 0 and 1 of the services list open repositions and missed-class scheduling.
        services.performItemClick(null, 0, 0);
        assertEquals(RepositionsActivity.class.getName(), Screens.startedName(home));
        services.performItemClick(null, 1, 1);
        assertEquals(ScheduleMissClassActivity.class.getName(), Screens.startedName(home));

        // With no active network the teacher tile starts nothing and shows the offline toast
        // instead.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        d.findViewById(R.id.teacherWidget).performClick();
        assertNull(Screens.started(home));
        assertEquals(home.getString(R.string.eval_offline_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutLevelGetsTheNoLevelDialog() {
        HomeActivity home = home("davi", "davi1234");
        dashboard(home);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the no-level dialog opens the awaiting-leveling page.
        assertEquals("http://school.example/site/awaiting-leveling", Screens.started(home).getDataString());
    }

    @Test
    public void dashboardReusesItsDataFor60sThenAsksAgain() {
        View d = dashboard(home("ana", "secret1"));
        // Setting the count to 0 only in Realm: a refresh within 60 s reuses the saved data, so
        // the notifications container is hidden.
        realm.executeTransaction(r -> r.where(Session.class).findFirst().getUser().setNotifications_count(0));
        EventBus.getDefault().post(new RefreshDashboardEvent());
        assertEquals(View.GONE, d.findViewById(R.id.notification_container).getVisibility());

        // Backdating the dashboard's last access by 61 s, past the 60 s limit, makes the next
        // refresh ask the server again, which still reports 2.
        realm.executeTransaction(r -> r.where(RestAccess.class).equalTo("id", "dashboard").findFirst()
                .setLast(new Date(new Date().getTime() - 61_000)));
        EventBus.getDefault().post(new RefreshDashboardEvent());
        Screens.waitUntil(() -> d.findViewById(R.id.notification_container).getVisibility() == View.VISIBLE);
        assertEquals("2", text(d, R.id.notifications_count));
    }

    @Test
    public void errorAndOfflinePanelsReload() throws Exception {
        // The screen that sign-in starts is taken without being opened, so home is opened only
        // after the server has been made to fail.
        Screens.started(Screens.signIn("ana", "secret1"));
        ana().remove("is_locked"); // the server fails (500)
        View d = dashboard(Screens.open(HomeActivity.class));
        View error = d.findViewById(R.id.error_container);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(d.getContext().getString(R.string.error_loading_data_title), text(error, R.id.errorTitle));

        // The field is restored, but the reload is first made offline, which must switch the panel
        // to the offline title.
        ana().addProperty("is_locked", false);
        ConnectivityManager cm = d.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        error.findViewById(R.id.reloadErrorButton).performClick();
        assertEquals(d.getContext().getString(R.string.error_offline_title), text(error, R.id.errorTitle));
        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online, reload loads the dashboard and hides the error panel.
        error.findViewById(R.id.reloadErrorButton).performClick();
        Screens.waitUntil(() -> d.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aMalformedReplyShowsTheErrorAndLeavesNoWriteOpen() {
        HomeActivity home = home("ana", "secret1");
        View d = dashboard(home);
        // A profile without its fields fails inside the dashboard's write.
        ((HomeDashboardFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0"))
                .new DashboardCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"data\":{\"profile\":{}}}")));
        assertFalse(realm.isInTransaction());
        assertEquals(View.VISIBLE, d.findViewById(R.id.error_container).getVisibility());
        // The cache entry is dropped so the reload makes a new request instead of reusing the
        // dashboard data saved less than 60 s ago.
        RestUtil.cleanRestCache("dashboard");
        d.findViewById(R.id.reloadErrorButton).performClick();
        Screens.waitUntil(() -> d.findViewById(R.id.container).getVisibility() == View.VISIBLE);

        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_profile).performClick();
        // Page 3 is the profile page; its fragment tag below uses the same index.
        View p = page(home, 3);
        Screens.waitUntil(() -> p.findViewById(R.id.page).getVisibility() == View.VISIBLE);
        ((HomeProfileFragment) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":3"))
                .new FindProfileCall().onResponse(null, Response.success(ResponseBody.create(null, "{\"success\":true}")));
        assertFalse(realm.isInTransaction());
        assertEquals(View.VISIBLE, p.findViewById(R.id.error_container).getVisibility());
        // As with the dashboard, the profile cache is dropped so reload fetches again.
        RestUtil.cleanRestCache("user_profile");
        p.findViewById(R.id.reloadErrorButton).performClick();
        Screens.waitUntil(() -> p.findViewById(R.id.page).getVisibility() == View.VISIBLE);
    }

    @Test
    public void qrCodeShowsTheUserCode() throws Exception {
        Screens.signIn("ana", "secret1");
        QRCodeActivity qr = Screens.open(QRCodeActivity.class);
        Bitmap qrCode = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        // The pixels are read back from the shown bitmap and decoded with ZXing, so the test
        // checks the encoded text rather than the image.
        int w = qrCode.getWidth(), h = qrCode.getHeight();
        int[] pixels = new int[w * h];
        qrCode.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("NV-0007", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void profileTabShowsUserTeacherAndClassAndOpensSettingsAndEdit() {
        HomeActivity home = home("ana", "secret1");
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_profile).performClick();
        Screens.waitUntil(() -> page(home, 3).findViewById(R.id.page).getVisibility() == View.VISIBLE);
        View p = page(home, 3);
        assertEquals("Ana Lima", text(p, R.id.nameText));
        assertEquals("Basic 1", text(p, R.id.levelText));
        assertEquals("John Carter", text(p, R.id.teacherText));
        // The teacher rating must be 4.5, within 0.01.
        assertEquals(4.5f, ((RatingBar) p.findViewById(R.id.teacherRatingBar)).getRating(), 0.01);
        assertEquals("Room 3", text(p, R.id.classNameText));
        ImageView avatar = p.findViewById(R.id.avatar);
        Screens.waitUntil(() -> { // Picasso hands its pictures over in timed batches: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Compared by simple name because Picasso's drawable class cannot be referenced from
            // outside its package; a placeholder would have another class.
            return avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        p.findViewById(R.id.settingsButton).performClick();
        assertEquals(SettingsActivity.class.getName(), Screens.startedName(home));
        p.findViewById(R.id.editProfileButton).performClick();
        assertEquals(EditProfileActivity.class.getName(), Screens.startedName(home));
    }

    @Test
    public void deviceTokenIsRegisteredOnce() throws Exception {
        // A fixed ANDROID_ID lets the test check the device id the server receives.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        home("ana", "secret1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Screens.run(RegisterDeviceTokenService.class, intent);
        // The user is marked as having sent the token once the hand-run service finishes.
        Screens.waitUntil(() -> realm.where(Session.class).findFirst().getUser().isToken_sent());

        String[] token = new String[1];
        // The Firebase token is read asynchronously; the one-element array lets the listener store
        // it from inside the lambda.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
        Screens.waitUntil(() -> token[0] != null);
        // The server's first stored device token must hold both the Firebase token and the device
        // id.
        JsonObject sent = Screens.state().getAsJsonArray("device_tokens").get(0).getAsJsonObject();
        assertEquals(token[0], sent.get("token").getAsString());
        assertEquals("device-7", sent.get("device_id").getAsString());

        Screens.open(HomeActivity.class);
        // With the token already sent, opening home again starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aRegistrationReplyWithoutSuccessLeavesTheRealmUsable() throws Exception {
        home("ana", "secret1");
        // A reply body without success must leave token_sent false and no write open.
        Screens.reply(RegisterDeviceTokenService.class, Response.success(ResponseBody.create(null, "{}")));
        assertFalse(realm.isInTransaction());
        assertFalse(realm.where(Session.class).findFirst().getUser().isToken_sent());
        // Running the registration again with a normal reply then marks the token as sent.
        Screens.run(RegisterDeviceTokenService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Screens.waitUntil(() -> realm.where(Session.class).findFirst().getUser().isToken_sent());
    }
}
