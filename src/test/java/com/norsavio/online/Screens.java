package com.norsavio.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.norsavio.online.models.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import server.RestServer;

/** Test helpers: the stand-in server on the app's own address, waiting for replies, signing in. */
final class Screens {

    private static RestServer server;

    /** The stand-in server at R.string.api_url, with a fresh state from its seed. */
    static RestServer server() throws IOException {
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
            server = RestServer.start(Uri.parse(url).getPort());
        }
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds: replies arrive from other threads. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the next activity the screen started, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedName(Activity activity) {
        Intent intent = started(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the last started service of that type as the system would (onCreate, then onHandleIntent); drains the started services. */
    static void runService(Class<? extends IntentService> type) throws Exception {
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) intent = next;
        }
        if (intent == null) throw new AssertionError(type.getSimpleName() + " was not started");
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /** Signs in through LoginActivity as a user would and waits for the stored session. */
    static LoginActivity signIn(String username, String password) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Realm realm = Realm.getDefaultInstance();
        waitUntil(() -> realm.where(Session.class).findFirst() != null);
        realm.close();
        return login;
    }
}
