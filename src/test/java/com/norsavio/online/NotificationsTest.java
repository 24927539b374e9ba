/*
 * Exercises the notifications list, marking entries as read, and incoming push messages, with the
 * server started and a user signed in before each test. Unread counts are read from the stored
 * session user, so both the mark-as-read service and the push handler are judged by what they
 * write to the default Realm. Push tests build the messaging service directly and call its message
 * handler on the test thread. They then inspect the posted notification through the Robolectric
 * notification manager shadow.
 */
package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norsavio.online.models.Session;
import com.norsavio.online.services.MarkAsReadService;
import com.norsavio.online.services.ReceiveNotificationService;
import com.norsavio.online.util.RestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

/** The notifications list, mark as read and push messages, as ana (N3 and N2 unread, N1 read). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Realm realm;

    @Before
    public void signIn() throws Exception {
        Screens.server();
        Screens.signIn("ana", "secret1");
        // Opened after sign-in so that unread() sees the stored session.
        realm = Realm.getDefaultInstance();
    }

    private int unread() {
        // Reads the count from the first stored Session's user; with no session, findFirst()
        // returns null and this throws.
        return realm.where(Session.class).findFirst().getUser().getNotifications_count();
    }

    private static ListView loadedList() {
        NotificationsActivity screen = Screens.open(NotificationsActivity.class);
        View container = screen.findViewById(R.id.container);
        // The container turns visible only once the list has loaded, so the list is read after
        // that.
        Screens.waitUntil(() -> container.getVisibility() == View.VISIBLE);
        return screen.findViewById(R.id.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sends a push as Google's service would: a RemoteMessage of a data map. */
    private static void push(String type, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", message);
        // The service is created but not started, and the message is delivered synchronously on
        // the calling thread.
        Robolectric.buildService(ReceiveNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("server", data));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void bellOpensTheListNewestFirstWithUnreadDots() {
        HomeActivity home = Screens.open(HomeActivity.class);
        home.findViewById(R.id.noty).performClick();
        assertEquals(NotificationsActivity.class.getName(), Screens.startedName(home));

        ListView list = loadedList();
        assertEquals(3, list.getAdapter().getCount());
        // Adapter position 0 holds the newest entry; each row is inflated fresh, with no convert
        // view.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Next class", text(newest, R.id.notification_title));
        assertEquals("Class 06 starts soon. See you there!", text(newest, R.id.notification_message));
        assertTrue(text(newest, R.id.notification_date).endsWith(" ago"));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.unread_indicator).getVisibility());
        View oldest = list.getAdapter().getView(2, null, list);
        assertEquals("Welcome to NorsaVio Online", text(oldest, R.id.notification_title));
        // A read entry hides its dot as INVISIBLE, which keeps the row's layout space, rather than
        // GONE.
        assertEquals(View.INVISIBLE, oldest.findViewById(R.id.unread_indicator).getVisibility());
    }

    @Test
    public void tappingUnreadMissedClassMarksItReadAndOpensFrequency() throws Exception {
        ListView list = loadedList();
        assertEquals(2, unread());
        // Row 1 is the unread missed-class entry. Clicking it opens the frequency screen and
        // queues the mark-as-read service, which takes the unread count from 2 to 1.
        assertTrue(list.performItemClick(null, 1, 1));
        assertEquals(FrequencyActivity.class.getName(), Screens.startedName((NotificationsActivity) list.getContext()));

        Screens.runService(MarkAsReadService.class);
        Screens.waitUntil(() -> unread() == 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("You missed a class", text(row, R.id.notification_title));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.unread_indicator).getVisibility());
    }

    @Test
    public void pushShowsNotificationBumpsBadgeAndClearsListCache() {
        HomeActivity home = Screens.open(HomeActivity.class);
        TextView badge = home.findViewById(R.id.notifications_count);
        Screens.waitUntil(() -> "2".equals(badge.getText().toString()));
        // Records an access for the list's cache id. After the push, shouldAccessRest with 120
        // must be true again, showing that the push cleared that record.
        RestUtil.setAccess(NotificationsActivity.REST_CACHE_ID);

        push("message", "Class 07 is tomorrow");
        // Both pushes are posted under notification id 0, so the second replaces the first.
        Notification shown = shadowOf(manager()).getNotification(0);
        assertEquals("Class 07 is tomorrow", shadowOf(shown).getContentText().toString());
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(3, unread());
        Screens.waitUntil(() -> "3".equals(badge.getText().toString()));
        assertTrue(RestUtil.shouldAccessRest(NotificationsActivity.REST_CACHE_ID, 120));

        // A missed-class push opens the frequency screen instead of the list, and the unread count
        // reaches 4.
        push("missed-class", "You missed Class 06");
        shown = shadowOf(manager()).getNotification(0);
        assertEquals(FrequencyActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(4, unread());
    }

    @Test
    public void twoNotificationsTappedBeforeTheRepliesAreBothRead() throws Exception {
        ListView list = loadedList();
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Each tap queued one mark-as-read intent; both are taken off the queue and run together,
        // so neither reply arrives before the second request is sent.
        Screens.run(MarkAsReadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Screens.waitUntil(() -> unread() == 0);
        for (int row = 0; row < 2; row++) {
            assertEquals(View.INVISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.unread_indicator).getVisibility());
        }
    }

    @Test
    public void pushAfterLogOutIsShownAndLeavesTheRealmUsable() {
        realm.executeTransaction(Realm::deleteAll); // as log-out does
        push("message", "Class 07 is tomorrow");
        // The push is still shown with no session stored, and the handler must close any write it
        // opened.
        assertEquals("Class 07 is tomorrow", shadowOf(shadowOf(manager()).getNotification(0)).getContentText().toString());
        assertFalse(realm.isInTransaction());
    }
}
