/*
 * Runs the splash, the login redirect and the delivery of replies in ExtendedAppCompatActivity
 * against a SignInStandInServer that @Before starts and @After stops. Its base URL is written into
 * Connectivity.url_app, so the library's requests go to it. Replies come from other threads and
 * are posted to the main looper, so the helpers poll: idle the looper, sleep 20 ms, and try again
 * up to 250 times, about five seconds. The nested classes are small hosts: Launched is the target
 * handed to AppBase.init, Host adds RedirectFragment, Screen inherits request registration, and
 * LicenceQuery records each reply it receives.
 */
package ir.sybevio.inside.sharedlibs.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import ir.sybevio.inside.sharedlibs.AppBase;
import ir.sybevio.inside.sharedlibs.R;
import ir.sybevio.inside.sharedlibs.SplashActivity;
import ir.sybevio.inside.sharedlibs.standin.SignInStandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Jobs 14, 16 and 17: the splash, the login redirect and replies that survive the screen's life,
 * against the licence stand-in server (every product unlicensed).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectLibraryTest {
    private SignInStandInServer server;
    private Application app;

    /** The activity given to AppBase.init for the splash to launch. */
    public static class Launched extends FragmentActivity {
    }

    /** A short host of RedirectFragment. */
    public static class Host extends FragmentActivity implements OnActivityFragmentInteraction {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RedirectFragment.newInstance()).commit();
        }
    }

    /** A screen that registers its requests. */
    public static class Screen extends ExtendedAppCompatActivity {
    }

    /**
     * A licence request on Connectivity.PLATFORM; each onResponse call adds one entry to received,
     * so a test can count how many replies were delivered.
     */
    static class LicenceQuery extends ConnectivityBase {
        final List<JSONObject> received = new ArrayList<>();

        LicenceQuery() {
            super(Connectivity.PLATFORM, Connectivity.METHOD_LICENCE, "test");
        }

        @Override
        public void onResponse(JSONObject json) {
            received.add(json);
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server is started with 0 and its real base URL is read back with getBaseUrl, so the
        // tests use whatever address it reports.
        server = SignInStandInServer.start(0);
        Connectivity.url_app = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void splashPreparesAndLaunchesTheActivityGivenToAppBase() throws Exception {
        // Launched.class is the activity the splash must start once its preparation ends.
        AppBase.init(app, app.getPackageName(), Launched.class, null, new Handler(Looper.getMainLooper()), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // If nothing was started within the polling window awaitLaunch returns null, and the
        // getComponent call that follows fails the test.
        Intent launched = awaitLaunch();
        assertEquals(Launched.class.getName(), launched.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // prepared: the licence answer was kept before the launch
        assertEquals(Collections.singletonList(app.getPackageName()), Activation.Builder(app).getUnlicensedIdList());

        // a splash that is gone before its preparation ends: the next splash still launches
        List<Runnable> held = new ArrayList<>();
        // The overridden executor only collects the splash's task and does not run it, so the task
        // stays pending while the splash is taken away.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Reflection reaches the static field "task" in SplashActivity and the field "activity" in
        // its type; setting that field to null makes the task finish with no splash attached.
        Field task = SplashActivity.class.getDeclaredField("task");
        task.setAccessible(true);
        Field screen = task.getType().getDeclaredField("activity");
        screen.setAccessible(true);
        screen.set(task.get(null), null);
        // The default executor is restored first, then the held task is run on the thread pool, so
        // its preparation completes with no splash to report to.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        awaitLaunch();
        // A new splash must still launch and finish, so a task left without a splash must not
        // block later splashes.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        awaitLaunch();
        assertTrue(again.isFinishing());
    }

    @Test
    public void redirectOpensTheLoginUrlWithUserTokenAndUnlicensedIdThenFinishesItsHost() throws Exception {
        new User(app).login("reader@example.com", "session", "t0ken");
        // updateFiles waits for its reply, which is delivered on the main looper: run it aside
        Thread update = new Thread(new Runnable() {
            @Override
            public void run() {
                Activation.Builder(app).updateFiles();
            }
        });
        // The loop idles the main looper while the update thread waits, because its reply can only
        // be delivered there; it gives up after 250 joins of 20 ms.
        update.start();
        for (int i = 0; i < 250 && update.isAlive(); i++) {
            idle();
            update.join(20);
        }

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.findViewById(R.id.activation_redirect_button).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The address is followed by the user token and the package name: "@" is encoded as %40,
        // so the path reads login/reader%40example.com/t0ken, and the package follows as ?p=.
        assertEquals(server.getBaseUrl() + "login/reader%40example.com/t0ken?p=" + app.getPackageName(),
                opened.getDataString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void replyWhileStoppedIsReplayedOnStartAndDroppedAfterCancel() throws Exception {
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        LicenceQuery query = new LicenceQuery();
        screen.get().registerConnectivity(query);
        // The screen is stopped before the request is sent, so the reply arrives while the screen
        // cannot receive it.
        screen.pause().stop();

        query.prepareAndSend(app);
        awaitArrival(query);
        // Nothing is delivered while stopped; restarting the screen replays the held reply exactly
        // once.
        assertEquals(0, query.received.size());
        screen.restart();
        assertEquals(1, query.received.size());

        screen.pause().stop();
        query.prepareAndSend(app);
        awaitArrival(query);
        // Cancelling after the reply has arrived but before the restart discards it, so the count
        // stays at 1.
        query.cancel();
        screen.restart();
        assertEquals(1, query.received.size());
    }

    @Test
    public void theNextScreenStaysCurrentWhenThePreviousOneStops() {
        ActivityController<Screen> previous = Robolectric.buildActivity(Screen.class).setup();
        Screen next = Robolectric.buildActivity(Screen.class).setup().get();
        previous.pause().stop();
        // currentActivity stays on the most recently set-up screen; stopping an older screen does
        // not reset it.
        assertSame(next, ExtendedAppCompatActivity.currentActivity);
    }

    private Intent awaitLaunch() throws Exception {
        Intent launched = null;
        // The loop condition assigns launched, so the value returned is the intent that ended the
        // loop, or null after 250 tries.
        for (int i = 0; i < 250 && (launched = shadowOf(app).getNextStartedActivity()) == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return launched;
    }

    private static void awaitArrival(ConnectivityBase query) throws Exception {
        for (int i = 0; i < 250 && query.hasActiveRequest(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last idle delivers a reply that was posted after the final hasActiveRequest check.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
