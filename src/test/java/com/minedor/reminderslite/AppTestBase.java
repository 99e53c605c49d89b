/*
 * Gives every app test one way to launch the home screen and to advance the main looper. An @After
 * step closes the database connection and nulls the static fields the app keeps. startHome aims
 * the given intent at MainActivity and idles for a second, so posted startup work runs before the
 * test reads views; tests call idle between steps for the same reason.
 */
package com.minedor.reminderslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.minedor.reminderslite.database.DatabaseHelper;
import com.minedor.reminderslite.database.Logger;
import com.minedor.reminderslite.interceptors.ActivityEventBus;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as Android does (the manifest's MainApplication, then MainActivity) and clears the
 * app's static singletons after each test, since Robolectric keeps them between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppTestBase {

    /**
     * Uses the launcher intent Android sends when the app icon is tapped.
     */
    protected MainActivity startHome() {
        return startHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * setClass overwrites any component on the caller's intent, so MainActivity is always started.
     * setup() runs create through resume, and idle(1000) then runs what those callbacks posted.
     */
    protected MainActivity startHome(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1000);
        return activity;
    }

    /** Runs the main looper's tasks due within the given milliseconds. */
    protected static void idle(long millis) {
        // Advances the looper's clock by the duration, so tasks scheduled further ahead stay
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void clearSingletons() throws Exception {
        // Closes the connection held by the DatabaseHelper instance; that instance itself is not
        // nulled here.
        DatabaseHelper.getInstance().closeConnection();
        for (String field : new String[]{"mPreferences", "mActivity"}) {
            clear(MainApplication.class, field);
        }
        clear(Logger.class, "instance");
        clear(ActivityEventBus.class, "instance");
        // Empties the purchase store and drops any setup error, so a purchase or billing failure
        // set by one test cannot reach the next.
        BillingClient.STORE.clear();
        BillingClient.setupError = null;
    }

    /**
     * Works only for static fields: set(null, null) on an instance field throws
     * NullPointerException, and a name not declared on the class throws NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
