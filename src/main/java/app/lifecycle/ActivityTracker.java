/*
 * Keeps a set of activities up to date as lifecycle callbacks arrive, and hands each resumed
 * activity to MainApplication.setActivity.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.minedor.reminderslite.MainApplication;

import java.util.HashSet;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Being a set, the repeated adds from created, started and resumed leave one entry, and any
     * pause, stop or destroy removes it, so an activity stays in the set only until its next
     * pause.
     */
    private final HashSet activities = new HashSet();

    @Override public void onActivityPaused(Activity activity) {
        activities.remove(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedState) {
        activities.add(activity);
    }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }


    @Override public void onActivityStarted(Activity activity) { activities.add(activity);}
    @Override public void onActivityResumed(Activity activity) {
        activities.add(activity);
        MainApplication.setActivity(activity);
    }
    @Override public void onActivityStopped(Activity activity) { activities.remove(activity); }
}
