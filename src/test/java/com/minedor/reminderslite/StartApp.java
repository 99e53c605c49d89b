/*
 * The launcher activity class is read from the package manager's launch intent by name, so the
 * test follows whatever the manifest declares, and two seconds of main-looper time run before any
 * view is read. Each smart-list button's title and count are taken from fixed child positions, and
 * each list row comes straight from the adapter. NATIVE graphics mode lets the decor view draw
 * real pixels into the bitmap.
 */
package com.minedor.reminderslite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would under Robolectric (the README's start command): the manifest's
 * MainApplication, then the launcher activity from its launcher intent. Prints the home screen and
 * writes a picture of it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launch target is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the tasks due within two seconds, so the counts are filled in before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Application: " + app.getClass().getName() + ", activity: " + home.getClass().getName());
        for (int id : new int[]{R.id.today_button, R.id.scheduled_button, R.id.all_button, R.id.overdue_button}) {
            android.view.ViewGroup button = home.findViewById(id);
            TextView title = (TextView) button.getChildAt(1);
            // The count sits at child 1 of the button's first child, and the title at the button's
            // child 1.
            TextView count = (TextView) ((android.view.ViewGroup) button.getChildAt(0)).getChildAt(1);
            System.out.println(title.getText() + ": " + count.getText());
        }
        ListView lists = home.findViewById(R.id.list_view);
        for (int i = 0; i < lists.getAdapter().getCount(); i++) {
            View row = lists.getAdapter().getView(i, null, lists);
            TextView count = row.findViewById(R.id.count_view);
            System.out.println("List " + ((TextView) row.findViewById(R.id.title_view)).getText()
                    + ": " + (count.getVisibility() == View.VISIBLE ? count.getText() : "0"));
        }

        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which the w400dp-h800dp qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target folder is missing.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
