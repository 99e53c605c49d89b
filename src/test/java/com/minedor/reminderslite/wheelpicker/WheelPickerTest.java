package com.minedor.reminderslite.wheelpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minedor.reminderslite.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerTest extends AppTestBase {

    private final List<String> reports = new ArrayList<>();

    /**
     * Drags the wheel by dy pixels (up for positive) as a finger does, through the root of its
     * window: down, ten moves over moveMs, then (unless restMs is 0, a fling) a rest of restMs
     * still touching, up; then lets it settle.
     */
    public static void drag(View wheel, float dy, long moveMs, long restMs) {
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(wheel, t, t + moveMs * i / 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10);
        }
        if (restMs > 0) touch(wheel, t, t + moveMs + restMs, MotionEvent.ACTION_MOVE, x, y - dy);
        touch(wheel, t, t + moveMs + restMs + 10, MotionEvent.ACTION_UP, x, y - dy);
        idle(1000);
    }

    private static void touch(View wheel, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        wheel.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    private WheelPicker wheel(List<String> data, boolean cyclic) {
        WheelPicker wheel = new WheelPicker(RuntimeEnvironment.getApplication());
        wheel.setCyclic(cyclic);
        wheel.setData(data);
        wheel.setOnItemSelectedListener((picker, item, position) -> reports.add(position + ":" + item));
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        return wheel;
    }

    @Test
    public void dragsAndFlingsSettleOnWholeItemsAndReportOnce() {
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) minutes.add(String.format("%02d", i));
        WheelPicker wheel = wheel(minutes, true);
        float row = wheel.getHeight() / 5f;

        wheel.setSelectedItemPosition(2);
        drag(wheel, 0, 0, 50);  // a tap does not move it
        assertEquals(List.of(), reports);

        drag(wheel, 2.6f * row, 200, 400);
        assertEquals(5, wheel.getCurrentItemPosition());
        drag(wheel, -6.3f * row, 200, 400);  // wraps past the first item
        assertEquals(59, wheel.getCurrentItemPosition());
        assertEquals(List.of("5:05", "59:59"), reports);

        drag(wheel, 2 * row, 50, 0);  // a fling carries on past the dragged two items
        int flung = wheel.getCurrentItemPosition();
        assertTrue("flung to " + flung, flung > 1 && flung < 30);
        assertEquals(List.of("5:05", "59:59", flung + ":" + minutes.get(flung)), reports);
    }

    @Test
    public void readsTheListItWasGivenAsItGrowsAtEitherEnd() {
        List<String> days = new ArrayList<>(List.of("d0", "d1", "d2"));
        WheelPicker wheel = wheel(days, false);
        float row = wheel.getHeight() / 5f;

        // ReminderDialog refills its day list in place and adds days before and after it.
        days.add(0, "p1");
        days.add(0, "p2");
        for (int i = 3; i < 10; i++) days.add("d" + i);
        wheel.setSelectedItemPosition(11);
        assertEquals(11, wheel.getCurrentItemPosition());

        drag(wheel, -20 * row, 200, 400);  // stops at the new first day
        drag(wheel, 20 * row, 200, 400);   // and at the new last one
        assertEquals(List.of("0:p2", "11:d9"), reports);
    }
}
