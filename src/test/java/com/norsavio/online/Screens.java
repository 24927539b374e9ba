package com.norsavio.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.norsavio.online.models.Session;
import com.norsavio.online.util.RestUtil;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;
import server.RestServer;

/** Test helpers: the stand-in server on the app's own address, waiting for replies, signing in. */
final class Screens {

    private static RestServer server;
    private static Application application;

    /** The stand-in server at R.string.api_url, with a fresh state from its seed. */
    static RestServer server() throws IOException {
        if (application != RuntimeEnvironment.getApplication()) {
            // Replies to the previous test's requests would write into this test's store: they land first, then the store is emptied.
            application = RuntimeEnvironment.getApplication();
            Dispatcher calls = ((OkHttpClient) RestUtil.getRetrofit(application).callFactory()).dispatcher();
            waitUntil(() -> calls.runningCallsCount() == 0);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(Realm::deleteAll);
            realm.close();
        }
        if (server == null) {
            String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
            server = RestServer.start(Uri.parse(url).getPort());
        }
        server.reset();
        // Robolectric does not create the manifest's content providers, as the system would; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Screens of earlier tests are never destroyed: a fresh EventBus keeps them from hearing this test's events.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** The stand-in server's state (package-private in its package: read through reflection). */
    static JsonObject state() throws ReflectiveOperationException {
        Field state = RestServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return (JsonObject) state.get(server);
    }

    /** Runs an IntentService as the system would: created, then onHandleIntent with each intent in turn. */
    static void run(Class<? extends IntentService> type, Intent... intents) throws ReflectiveOperationException {
        IntentService service = Robolectric.buildIntentService(type, intents[0]).create().get();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent intent : intents) {
            handle.invoke(service, intent);
        }
    }

    /** Hands a reply to the Retrofit callback of a newly created service of that type, as Retrofit does on the main thread. */
    @SuppressWarnings("unchecked")
    static void reply(Class<? extends IntentService> type, Response<ResponseBody> response) throws ReflectiveOperationException {
        IntentService service = Robolectric.buildIntentService(type).create().get();
        for (Class<?> inner : type.getDeclaredClasses()) {
            if (Callback.class.isAssignableFrom(inner)) {
                Constructor<?> callback = inner.getDeclaredConstructor(type);
                callback.setAccessible(true);
                ((Callback<ResponseBody>) callback.newInstance(service)).onResponse(null, response);
            }
        }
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
        run(type, intent);
    }

    /** The view of the Home pager's page at a position (FragmentPagerAdapter's tag). */
    static View page(HomeActivity home, int position) {
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return f == null ? null : f.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Signs in (dropping the screen the login opened) and opens Home. */
    static HomeActivity home(String user, String password) {
        started(signIn(user, password));
        return open(HomeActivity.class);
    }

    /** The dashboard page once it has loaded (content or error panel). */
    static View dashboard(HomeActivity home) {
        View d = page(home, 0);
        waitUntil(() -> d.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return d;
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
