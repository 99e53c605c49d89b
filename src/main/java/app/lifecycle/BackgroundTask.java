/*
 * Runs a Runnable on a fresh worker thread while a progress overlay shows, then dismisses the
 * overlay on the main thread and runs an optional completion callback there.
 */
package app.lifecycle;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.ui.ProgressOverlay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask {
    private View view;
    private Runnable onFinished;
    private final Runnable backgroundTask;

    public BackgroundTask(Runnable task) {
        this.backgroundTask = task;
    }

    private void runInBackground() {
        backgroundTask.run();
        // A handler on the main looper moves the finish step back to the UI thread, where the
        // overlay is dismissed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::notifyFinished);
    }

    private void notifyFinished() {
        ProgressOverlay.dismissOverlay();
        Runnable onFinished = this.onFinished;
        if(onFinished != null) { onFinished.run(); }
    }

    public void start() {
        execute(null);
    }

    public void execute(Runnable onFinished) {
        // The callback is stored before the task starts so that the posted finish step sees it;
        // calling execute again on the same object replaces it for any run still pending.
        this.onFinished = onFinished;
        ProgressOverlay.showOnView(view);
        // Each call creates a new single-thread executor, shut down once its task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::runInBackground);
        executor.shutdown();
    }
}
