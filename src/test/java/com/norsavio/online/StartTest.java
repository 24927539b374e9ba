/*
 * Checks the launch routing and the main screen under Robolectric. With an empty Realm the splash
 * starts MainActivity. With a stored Session linked to a User it starts HomeActivity, whose bottom
 * bar and view pager must each hold four pages. The main screen test clicks three buttons in turn
 * and reads each resulting intent from the activity's shadow queue.
 */
package com.norsavio.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norsavio.online.models.Session;
import com.norsavio.online.models.User;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** The start: SplashActivity routes on the stored session; MainActivity's buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Pops the next intent the activity started. If it started none, the null intent throws a
     * NullPointerException, which fails the test.
     */
    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void withoutSessionSplashOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void storedSessionOpensHomeWithItsFourTabs() {
        Realm realm = Realm.getDefaultInstance();
        // The session and user are written in one transaction before the splash is built, because
        // the routing under test depends on what is stored when the splash is set up.
        // copyToRealmOrUpdate turns the unmanaged User into a managed object so that the session
        // can link to it.
        realm.executeTransaction(r -> {
            User user = new User();
            user.setId(1);
            user.setEmail("ana@example.com");
            user.setToken_sent(true);
            Session session = r.createObject(Session.class);
            session.setAuth_key("key");
            session.setUser(r.copyToRealmOrUpdate(user));
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(splash));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomBar bar = home.findViewById(R.id.bottomBar);
        ViewPager pager = home.findViewById(R.id.container);
        assertEquals(4, bar.getTabCount());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void mainShowsVersionAndButtonsOpenLoginSignupAndFaq() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the end of the version label is checked, so any prefix before 1.0 passes.
        assertTrue(((TextView) main.findViewById(R.id.appVersion)).getText().toString().endsWith("1.0"));
        main.findViewById(R.id.loginButton).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        main.findViewById(R.id.signupButton).performClick();
        assertEquals(SignupActivity.class.getName(), next(main));
        main.findViewById(R.id.faq_button).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://school.example/site/faq", faq.getDataString());
    }
}
