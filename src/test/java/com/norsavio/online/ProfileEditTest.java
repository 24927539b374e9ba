/*
 * Covers editing the signed-in user's profile, uploading an avatar and changing the password. Each
 * goes through a form screen that queues a save service, whose reply the test then runs. Results
 * are checked in three ways: the toast text, which of the screen's progress and form views is
 * visible, and the Profile stored under the first Session in the default Realm. The first test
 * also pauses and restarts the home screen around the edit, to see the profile tab refresh with
 * the new name.
 */
package com.norsavio.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norsavio.online.models.Profile;
import com.norsavio.online.models.Session;
import com.norsavio.online.services.SavePasswordService;
import com.norsavio.online.services.SaveProfileService;
import com.norsavio.online.services.UploadAvatarService;
import com.roughike.bottombar.BottomBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import io.realm.Realm;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** Edit profile, avatar and password, as ana (Ana Lima, F, 12/03/1994, password secret1). */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private Realm realm;

    @Before
    public void signIn() throws Exception {
        Screens.server();
        Screens.signIn("ana", "secret1");
        realm = Realm.getDefaultInstance();
    }

    private Profile profile() {
        // The profile of the first stored session's user; every check reads it fresh from the
        // Realm.
        return realm.where(Session.class).findFirst().getUser().getProfile();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the field carries no error, which assertNull relies on.
     */
    private static CharSequence error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The profile tab's name once its page shows. */
    private static String profileTabName(HomeActivity home) {
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabWithId(R.id.tab_profile).performClick();
        // Fragments in a FragmentPagerAdapter are tagged "android:switcher:<pager id>:<position>";
        // position 3 is the profile page.
        String tag = "android:switcher:" + R.id.container + ":3";
        // Right after the tab click the page may not exist yet or may still be hidden, so both
        // conditions are polled before the name is read.
        Screens.waitUntil(() -> {
            Fragment page = home.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView().findViewById(R.id.page).getVisibility() == View.VISIBLE;
        });
        return ((TextView) home.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.nameText)).getText().toString();
    }

    @Test
    public void editProfileFromTheProfileTabSavesAndTheTabShowsTheNewName() throws Exception {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        assertEquals("Ana Lima", profileTabName(home));
        home.findViewById(R.id.editProfileButton).performClick();
        Intent edit = Screens.started(home);
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Home is paused and stopped while the edit screen is on top; restarting and resuming it
        // later must refresh the tab.
        homeController.pause().stop();

        EditProfileActivity screen = Screens.open(EditProfileActivity.class, edit);
        assertEquals("Ana", text(screen, R.id.firstname));
        assertEquals("Lima", text(screen, R.id.lastname));
        assertTrue(((RadioButton) screen.findViewById(R.id.genderFemale)).isChecked());
        assertEquals("12/03/1994", text(screen, R.id.birthdate));

        type(screen, R.id.firstname, "Anna");
        type(screen, R.id.lastname, "Lima Souza");
        screen.findViewById(R.id.genderMale).performClick();
        screen.findViewById(R.id.birthdate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1995, 0, 2) is 2 January 1995, shown as
        // 02/01/1995.
        picker.updateDate(1995, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> text(screen, R.id.birthdate).equals("02/01/1995"));
        screen.findViewById(R.id.saveButton).performClick();
        // While the save is in flight the progress view shows; the form comes back once the
        // service reply is handled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_progress).getVisibility());

        Screens.runService(SaveProfileService.class);
        Screens.waitUntil(() -> screen.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.save_profile_success), ShadowToast.getTextOfLatestToast());
        // The tapped male radio button is stored as "M".
        assertEquals("M", profile().getGender());
        assertEquals(789004800000L, profile().getBirthdate().getTime()); // 1995-01-02T00:00:00Z

        // The close button id comes from the release package's R.
        screen.findViewById(com.norsavio.online.release.R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());
        homeController.restart().resume();
        // The tab joins first and last name, so "Anna" and "Lima Souza" show as "Anna Lima Souza".
        assertEquals("Anna Lima Souza", profileTabName(home));
    }

    @Test
    public void pickedPictureIsUploadedAndTheProfileTakesTheServersUrl() throws Exception {
        EditProfileActivity screen = Screens.open(EditProfileActivity.class);
        screen.findViewById(R.id.avatarButton).performClick();
        Intent pick = Screens.started(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed as PNG gives real image bytes. Registering them under a content
        // URI lets the screen read the picked picture through its content resolver.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picker's result as if the user had chosen that URI, which starts the
        // upload.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_progress).getVisibility());

        Screens.runService(UploadAvatarService.class);
        Screens.waitUntil(() -> screen.findViewById(R.id.profile_form).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.save_avatar_success), ShadowToast.getTextOfLatestToast());
        String url = profile().getProfile_photo();
        // The stored URL must lie under the server's avatar upload path; the message argument
        // prints the URL if the check fails.
        assertTrue(url, url.startsWith(string(R.string.api_url) + "media/upload/avatar-7-"));
        // Fetching the stored URL must return, byte for byte, the PNG that was picked.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(png.toByteArray(), served.readAllBytes());
        }
    }

    @Test
    public void passwordScreenRefusesEmptyFieldsThenChangesThePassword() throws Exception {
        EditProfileActivity profile = Screens.open(EditProfileActivity.class);
        profile.findViewById(R.id.editPasswordButton).performClick();
        EditPasswordActivity screen = Screens.open(EditPasswordActivity.class, Screens.started(profile));

        // Saving with all three fields empty flags each one as required, focuses the first, and
        // starts no service.
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals(string(R.string.error_field_required), error(screen, R.id.currentPassword).toString());
        assertEquals(string(R.string.error_field_required), error(screen, R.id.newPassword).toString());
        assertEquals(string(R.string.error_field_required), error(screen, R.id.repeatPassword).toString());
        assertTrue(screen.findViewById(R.id.currentPassword).hasFocus());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        type(screen, R.id.currentPassword, "secret1");
        type(screen, R.id.newPassword, "secret22");
        type(screen, R.id.repeatPassword, "secret22");
        screen.findViewById(R.id.saveButton).performClick();
        Screens.runService(SavePasswordService.class);
        Screens.waitUntil(() -> screen.findViewById(R.id.password_form).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.save_password_success), ShadowToast.getTextOfLatestToast());
        // After success the current and repeat fields are emptied; the new-password field is not
        // checked.
        assertEquals("", text(screen, R.id.currentPassword));
        assertEquals("", text(screen, R.id.repeatPassword));
        // Dropping the session and signing in with the new password shows that the server accepted
        // the change.
        realm.executeTransaction(r -> r.delete(Session.class));
        Screens.signIn("ana", "secret22");
    }

    @Test
    public void serverFieldErrorsShowOnThePasswordFields() throws Exception {
        EditPasswordActivity screen = Screens.open(EditPasswordActivity.class);
        type(screen, R.id.currentPassword, "wrong1");
        type(screen, R.id.newPassword, "secret22");
        // The repeat differs from the new password, so the server rejects two fields at once.
        type(screen, R.id.repeatPassword, "secret23");
        screen.findViewById(R.id.saveButton).performClick();
        Screens.runService(SavePasswordService.class);
        // The save ends with the form-failure toast. The server's per-field messages land on the
        // matching fields, and the field without one stays null.
        Screens.waitUntil(() -> string(R.string.save_form_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Current password is incorrect.", error(screen, R.id.currentPassword).toString());
        assertNull(error(screen, R.id.newPassword));
        assertEquals("The new password and its repetition differ.", error(screen, R.id.repeatPassword).toString());
        // Typed values are kept so the user can correct them.
        assertEquals("secret22", text(screen, R.id.newPassword));
    }

    @Test
    public void aSaveReplyWithoutSuccessSaysItFailedAndKeepsTheProfile() throws Exception {
        EditProfileActivity screen = Screens.open(EditProfileActivity.class);
        type(screen, R.id.firstname, "Anna");
        screen.findViewById(R.id.saveButton).performClick();
        // A 200 reply whose body is {} has no success flag. The screen must report failure, show
        // the form again, keep the stored name and leave no transaction open.
        Screens.reply(SaveProfileService.class, Response.success(ResponseBody.create(null, "{}")));
        assertEquals(string(R.string.save_profile_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_form).getVisibility());
        assertEquals("Ana", profile().getName());
        assertFalse(realm.isInTransaction());
    }
}
