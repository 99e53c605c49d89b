/*
 * Static helpers for an Android reminders app: reflection-based copying between objects and
 * Bundles, view height and margin animations, soft-keyboard control, lenient number parsing,
 * repeat-rule labels, list regrouping and scheduling of the next reminder alarm. The animation
 * helpers build on measure and getViewSize to find a view's size when it has not been laid out
 * yet. The cached variants swap the real view for an ImageView snapshot while the height changes,
 * then put the original back at the same child index. setNextAlarmTime reads the next reminder
 * from the reminder table and schedules one exact broadcast, so it must be called again after
 * reminders change.
 */
package com.minedor.reminderslite.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minedor.reminderslite.MainApplication;
import com.minedor.reminderslite.R;
import com.minedor.reminderslite.database.ElementArray;
import com.minedor.reminderslite.database.Tables;
import com.minedor.reminderslite.notification.NotificationBroadcast;
import com.minedor.reminderslite.views.dragsort.DragSortItemView;
import com.google.android.gms.ads.AdSize;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Default length in milliseconds for collapse, expand and the cached variants when no duration
     * is passed.
     */
    public static final int EXPAND_DURATION = 390;

    /**
     * Builds a new instance of c with its public no-argument constructor and fills each public
     * field whose type is String, int, float, double, byte[], long or boolean from the Bundle
     * entry with the same name; fields of other types keep their defaults. A null Bundle or any
     * reflection failure gives null.
     */
    public static Object bundleToClass(Class<?> c, Bundle bnds) {
        if (bnds == null) {
            return null;
        }

        try {
            Object newClass = c.newInstance();
            // getFields returns public fields only, inherited ones included, so private fields are
            // never filled.
            Field[] f = c.getFields();
            for (Field e : f) {

                // Types are matched by simple name, so "int" selects the primitive field and an
                // Integer field (simple name "Integer") is skipped.
                String fieldName = e.getType().getSimpleName();
                e.setAccessible(true);
                if (fieldName.equals("String")) {
                    // A key missing from the Bundle yields the Bundle's default for that getter,
                    // for example 0 for getInt or false for getBoolean, rather than leaving the
                    // field untouched.
                    e.set(newClass, bnds.getString(e.getName()));
                } else if (fieldName.equals("int")) {
                    e.set(newClass, bnds.getInt(e.getName()));
                } else if (fieldName.equals("float")) {
                    e.set(newClass, bnds.getFloat(e.getName()));
                } else if (fieldName.equals("double")) {
                    e.set(newClass, bnds.getDouble(e.getName()));
                } else if (fieldName.equals("byte[]")) {
                    e.set(newClass, bnds.getByteArray(e.getName()));
                } else if (fieldName.equals("long")) {
                    e.set(newClass, bnds.getLong(e.getName()));
                } else if (fieldName.equals("boolean")) {
                    e.set(newClass, bnds.getBoolean(e.getName()));
                }
            }
            return newClass;
        } catch (Exception e) {
            // Any failure, such as a class without an accessible no-argument constructor, is
            // swallowed and reported only as null.
            return null;
        }
    }

    /**
     * Upper-cases only the first character and keeps the rest as is, for example "buy milk"
     * becomes "Buy milk"; null and the empty string come back unchanged.
     */
    public static String capitalize(final String line) {
        return line != null && line.length() > 0 ? Character.toUpperCase(line.charAt(0)) + line.substring(1) : line;
    }

    /**
     * The reverse of bundleToClass for the same field types. One field that cannot be read makes
     * the whole result null.
     */
    public static Bundle classToBundle(Object newClass) {
        if (newClass == null) {
            return null;
        }
        Bundle bnds = new Bundle();
        Field[] f = newClass.getClass().getFields();
        for (Field e : f) {
            // Same simple-name match as bundleToClass; primitive values come back boxed from
            // Field.get and are unboxed by the casts.
            String fieldName = e.getType().getSimpleName();
            try {
                if (fieldName.equals("String")) {
                    bnds.putString(e.getName(), (String) e.get(newClass));
                } else if (fieldName.equals("int")) {
                    bnds.putInt(e.getName(), (Integer) e.get(newClass));
                } else if (fieldName.equals("float")) {
                    bnds.putFloat(e.getName(), (Float) e.get(newClass));
                } else if (fieldName.equals("double")) {
                    bnds.putDouble(e.getName(), (Double) e.get(newClass));
                } else if (fieldName.equals("byte[]")) {
                    bnds.putByteArray(e.getName(), (byte[]) e.get(newClass));
                } else if (fieldName.equals("long")) {
                    bnds.putLong(e.getName(), (Long) e.get(newClass));
                } else if (fieldName.equals("boolean")) {
                    bnds.putBoolean(e.getName(), (Boolean) e.get(newClass));
                }
            } catch (Exception es) {
                return null;
            }
        }
        return bnds;
    }

    /**
     * Hides a view sideways by pushing a margin negative by its full width: param 0 uses the right
     * margin, param 1 the left one, and any other value does nothing. Requires MarginLayoutParams
     * on the view.
     */
    public static void colapseH(final View v, int param, int duration) {
        final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int padd = v.getPaddingLeft();
        // The width adds the left padding to the measured width and falls back to measure when
        // nothing has been measured yet; for a measured width of 200 and padding 8 the margin
        // target is -208.
        final int width = (v.getMeasuredWidth() == 0 ? measure(v).getMeasuredWidth() : v.getMeasuredWidth()) + padd;
        // A view that still measures 0 wide is left alone.
        if (width - padd > 0) {
            if (param == 0) {
                // A duration of 0 jumps straight to the final margin, cancels any running
                // animation and hides the view without animating.
                if (duration == 0) {
                    p.rightMargin = -width;
                    v.clearAnimation();
                    v.requestLayout();
                    v.setVisibility(View.GONE);
                    return;
                }
                // When an animation is already attached to the view the call is ignored, so
                // repeated calls do not stack animations.
                if (v.getAnimation() != null) {
                    return;
                }
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Each frame subtracts width × interpolatedTime from the margin it already
                        // has, and the next check caps it at -width; with width 200, a frame at
                        // 0.5 subtracts 100 from the current margin.
                        p.rightMargin -= (int) (width * interpolatedTime);
                        if (-p.rightMargin > width) {
                            p.rightMargin = -width;
                        }
                        // The final frame pins the margin to exactly -width and hides the view;
                        // earlier frames only request a new layout.
                        if (interpolatedTime == 1) {
                            p.rightMargin = -width;
                            v.setVisibility(View.GONE);
                        } else {
                            v.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                a.setDuration(duration);
                v.startAnimation(a);
            } else if (param == 1) {
                if (duration == 0) {
                    p.leftMargin = -width;
                    v.clearAnimation();
                    v.requestLayout();
                    v.setVisibility(View.GONE);
                    return;
                }
                if (v.getAnimation() != null) {
                    return;
                }
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        p.leftMargin -= (int) (width * interpolatedTime);
                        if (-p.leftMargin > width) {
                            p.leftMargin = -width;
                        }
                        if (interpolatedTime == 1) {
                            p.leftMargin = -width;
                            v.setVisibility(View.GONE);
                        } else {
                            v.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                a.setDuration(duration);
                v.startAnimation(a);
            }
        }
    }

    /**
     * Shrinks the view's own layout height from its current measured height to nothing over
     * EXPAND_DURATION, then runs endAction if given.
     */
    public static void collapse(final View v, final Runnable endAction) {
        // The start height is captured once, so the view must already have been measured; a height
        // of 0 animates nothing visible.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the view becomes GONE and its height is set to 1, leaving a non-zero
                // fixed height in its layout params for later expand calls to replace.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = 1;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(EXPAND_DURATION);
        v.startAnimation(a);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    /**
     * Cached collapse with the default EXPAND_DURATION.
     */
    public static void collapseWithCache(final View v, Runnable endAction) {
        collapseWithCache(v, endAction, EXPAND_DURATION);
    }

    /**
     * Collapses a snapshot instead of the live view: the view is replaced by an ImageView of
     * itself, the image height shrinks, and at the end the view is restored to its slot as GONE. A
     * view without a parent is ignored.
     */
    public static void collapseWithCache(View v, Runnable endAction, int duration) {
        ViewGroup vg = (ViewGroup) v.getParent();
        if (vg == null) {
            return;
        }
        // The snapshot is taken before the view leaves the hierarchy, while it still has its size.
        final ImageView imageView = createImageForView(v);
        int index = vg.indexOfChild(v);
        // For RelativeLayout, FrameLayout and DragSortItemView the image is inserted right after
        // the view and the view removed afterwards; other parents remove first and insert at the
        // same index. Both orders leave the image at index.
        if ((vg instanceof RelativeLayout) || (vg instanceof FrameLayout) || (vg instanceof DragSortItemView)) {
            vg.addView(imageView, index + 1);
            vg.removeViewAt(index);
        } else {
            vg.removeViewAt(index);
            vg.addView(imageView, index);
        }

        // getHeight still reports the last laid-out height after removal, so the animation starts
        // from the size the user saw.
        final int initialHeight = v.getHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the image and leaves it at height 1 until the listener
                // swaps the view back.
                if (interpolatedTime == 1) {
                    imageView.setVisibility(View.GONE);
                    imageView.getLayoutParams().height = 1;
                } else {
                    imageView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    imageView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        imageView.startAnimation(a);

        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The original view goes back GONE at the image's index, so the parent's child
                // order is the same as before the call.
                v.setVisibility(View.GONE);
                vg.removeViewAt(index);
                vg.addView(v, index);

                if (endAction != null) {
                    endAction.run();
                }
            }
        });
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap at its laid-out or measured size and returns null
     * when either side is 0.
     */
    public static Bitmap createBitmapForView(View view) {
        Point point = getViewSize(view);
        Bitmap bmp = null;
        if (point.x > 0 && point.y > 0) {
            bmp = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // layout positions the view at the origin with the computed size so draw renders it
            // fully, and the translate offsets its current scroll so scrolled content is drawn as
            // seen.
            view.layout(0, 0, point.x, point.y);
            c.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(c);
        }
        return bmp;
    }

    /**
     * Wraps the same drawing as createBitmapForView in an ImageView that takes the view's layout
     * params; with a zero size the image has no bitmap.
     */
    public static ImageView createImageForView(View view) {
        ImageView imageView = new ImageView(view.getContext());

        // FIT_XY stretches the bitmap to whatever height the animations give the image, so the
        // snapshot squashes or grows with the height instead of being cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(view.getLayoutParams());

        Point point = getViewSize(view);

        if (point.x > 0 && point.y > 0) {
            Bitmap bmp = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            view.layout(0, 0, point.x, point.y);
            c.translate(-view.getScrollX(), -view.getScrollY());
            view.draw(c);
            imageView.setImageBitmap(bmp);
        }
        return imageView;
    }

    /**
     * Converts density-independent pixels to pixels rounded to nearest, for example 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28; without display metrics it returns 0.
     */
    public static int dpToPx(float dp) {
        android.util.DisplayMetrics displayMetrics = MainApplication.getDisplayMetrics();
        if (displayMetrics != null) {
            return (int) ((dp * displayMetrics.density) + 0.5);
        } else {
            return 0;
        }
    }

    /**
     * Grows the view from height 1 to its measured height over EXPAND_DURATION, then runs
     * endAction if given.
     */
    public static void expand(final View v, final Runnable endAction) {
        measure(v);
        final int targetHeight = v.getMeasuredHeight();

        // The target is measured first, then the height is dropped to 1 and the view shown, so the
        // first frame starts from an almost empty row.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT rather than the measured number, so the
                // view can still resize with its content afterwards.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(EXPAND_DURATION);
        a.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        v.startAnimation(a);
    }

    /**
     * Cached expand to WRAP_CONTENT with the default duration.
     */
    public static void expandWithCache(View v, Runnable endAction) {
        expandWithCache(v, 0, endAction, EXPAND_DURATION);
    }

    public static void expandWithCache(View v, Runnable endAction, int duration) {
        expandWithCache(v, 0, endAction, duration);
    }

    /**
     * Shows the view, waits for its next layout pass to learn the real height, then grows an
     * ImageView snapshot from 1 to that height and swaps the view back in. height 0 means
     * WRAP_CONTENT, any other value is a fixed height in pixels. A view without a parent is
     * ignored.
     */
    public static void expandWithCache(View v, int height, Runnable endAction, int duration) {
        final ViewGroup vg = (ViewGroup) v.getParent();
        if (vg == null) {
            return;
        }
        v.setVisibility(View.VISIBLE);
        v.getLayoutParams().height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        v.requestLayout();
        // The snapshot and measured height are only valid after the layout requested just above,
        // which is why the work waits for the pre-draw callback.
        runJustBeforeBeingDrawn(v, new Runnable() {
            @Override
            public void run() {
                final ImageView imageView = createImageForView(v);
                final int targetHeight = v.getMeasuredHeight();
                // If the view still measures 0 high nothing is animated and the view simply stays
                // visible in place.
                if (targetHeight == 0) {
                    return;
                }
                // The index is read inside the callback, so it reflects any child changes made
                // between the call and the next draw.
                final int index = vg.indexOfChild(v);
                vg.removeViewAt(index);
                vg.addView(imageView, index);
                // The image starts at height 1 and, being FIT_XY, shows a stretched snapshot that
                // grows with its height.
                imageView.getLayoutParams().height = 1;
                imageView.setVisibility(View.VISIBLE);
                v.setVisibility(View.VISIBLE);
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        if (interpolatedTime == 1) {
                            // On the last frame the image gets the final height rule rather than
                            // the measured number, matching what the view itself will use.
                            imageView.getLayoutParams().height = height == 0
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
                        } else {
                            imageView.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                        }
                        imageView.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                a.setDuration(duration);
                a.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view replaces the image at the same index before endAction runs, so
                        // callers see the real view when notified.
                        vg.removeViewAt(index);
                        vg.addView(v, index);
                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                });
                imageView.startAnimation(a);
            }
        });
    }

    /**
     * Activity PendingIntent with FLAG_UPDATE_CURRENT, so a matching existing PendingIntent for
     * the same id and intent is reused with its extras replaced; FLAG_MUTABLE lets the receiver
     * fill in the intent.
     */
    public static PendingIntent getActivityPIntent(Context context, int id, Intent intent) {
        return PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Computes an anchored adaptive banner size for the current orientation from the view's width
     * converted from pixels to dp.
     */
    public static AdSize getAdSize(Activity context, View view) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float width = view.getWidth();

        // Example: a 1080-pixel view at density 2.625 gives 411 dp; a view not laid out yet has
        // width 0, so 0 is passed on.
        int adWidth = (int) (width / outMetrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Broadcast counterpart of getActivityPIntent with the same flags; setNextAlarmTime relies on
     * it to reuse one alarm PendingIntent.
     */
    public static PendingIntent getBroadcastPIntent(Context context, int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the repeat suffix shown under a reminder: a newline, a space, a symbol given by its
     * code point, a space, the repeat label lowercased in the default locale, and the localized
     * "auto" word when N_AUTOREPEAT is set.
     */
    public static String getRepeatName(Tables.T_REMINDER reminder) {
        // No rule, an empty rule or the never rule gives an empty string, so callers can always
        // append the result.
        if (TextUtils.isEmpty(reminder.N_RRULE) || MainApplication.R_NEVER.equals(reminder.N_RRULE)) {
            return "";
        }
        String auto = "";
        // The auto suffix starts with a space so it reads as a separate word after the label.
        if (reminder.N_AUTOREPEAT) {
            auto = " " + MainApplication.getContext().getResources().getString(R.string.auto);
        }
        if (MainApplication.R_EVERY_DAY.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_day).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_EVERY_WEEK.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_week).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_ONCE_TWO_WEEKS.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.once_two_weeks).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_EVERY_MONTH.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_month).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_EVERY_QUARTER.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_quarter).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_EVERY_YEAR.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_year).toLowerCase(Locale.getDefault()) + auto;
        } else if (MainApplication.R_EVERY_WORK_DAY.equals(reminder.N_RRULE)) {
            return "\n " + new String(Character.toChars(0x21bb)) + " "
                    + MainApplication.getContext().getResources().getString(R.string.every_work_day).toLowerCase(Locale.getDefault()) + auto;
        } else {
            // A rule value that matches none of the known constants also gives an empty string.
            return "";
        }
    }

    /**
     * Returns the repeat label as stored in resources, without lowercasing or symbol.
     */
    public static String getRepeatName(String rRule) {
        Context context = MainApplication.getContext();
        if (MainApplication.R_EVERY_DAY.equals(rRule)) {
            return context.getString(R.string.every_day);
        } else if (MainApplication.R_EVERY_WEEK.equals(rRule)) {
            return context.getString(R.string.every_week);
        } else if (MainApplication.R_ONCE_TWO_WEEKS.equals(rRule)) {
            return context.getString(R.string.once_two_weeks);
        } else if (MainApplication.R_EVERY_MONTH.equals(rRule)) {
            return context.getString(R.string.every_month);
        } else if (MainApplication.R_EVERY_QUARTER.equals(rRule)) {
            return context.getString(R.string.every_quarter);
        } else if (MainApplication.R_EVERY_YEAR.equals(rRule)) {
            return context.getString(R.string.every_year);
        } else if (MainApplication.R_EVERY_WORK_DAY.equals(rRule)) {
            return context.getString(R.string.every_work_day);
        } else {
            // Unknown and null rules fall back to the never label, unlike the reminder overload
            // which returns an empty string.
            return context.getString(R.string.never);
        }
    }

    /**
     * Returns a new one-element list with a fixed device id on each call.
     */
    public static List<String> getTestDevices() {
        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        return testDevices;
    }

    /**
     * Uses the laid-out height and width when positive and otherwise the measured value from
     * measure, checked separately for each side, so a view with a width but no height is measured
     * only for its height.
     */
    public static Point getViewSize(View view) {
        int height, width;

        if (view.getHeight() > 0) {
            height = view.getHeight();
        } else {
            measure(view);
            height = view.getMeasuredHeight();
        }
        if (view.getWidth() > 0) {
            width = view.getWidth();
        } else {
            measure(view);
            width = view.getMeasuredWidth();
        }
        return new Point(width, height);
    }

    /**
     * Hides the keyboard for the window that holds the view; a null view is ignored.
     */
    public static void hideSoftInput(final View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) MainApplication.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Measures a view from its own layout params without a layout pass, turning each dimension
     * into a MeasureSpec, and returns the same view so callers can read getMeasured* right away.
     */
    public static View measure(View v) {
        ViewGroup.LayoutParams param = v.getLayoutParams();
        int spec;
        int width = 0, height = 0;
        //Разбиратель ширины
        switch (param.width) {
            // MATCH_PARENT inside a vertical LinearLayout takes the parent's measured width minus
            // the view's left and right margins; for a parent of 1080 with margins 16 and 16 the
            // spec is EXACTLY 1048.
            case ViewGroup.LayoutParams.MATCH_PARENT:
                // Если родитель linearlayout и я вертикальный то ширина соответствует ширине родителя
                if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getOrientation() == LinearLayout.VERTICAL) {
                    ViewGroup.MarginLayoutParams plusParam = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    //вычеитаем отступы справа и слева
                    width = ((View) v.getParent()).getMeasuredWidth() - plusParam.leftMargin - plusParam.rightMargin;
                    spec = View.MeasureSpec.EXACTLY;
                    break;
                }
                // Any other parent gives its full measured width, margins not subtracted.
                if (v.getParent() != null) {
                    width = ((View) v.getParent()).getMeasuredWidth();
                    spec = View.MeasureSpec.EXACTLY;
                    break;
                }
                //если все еще null возвращаем текущую ширину
                width = v.getWidth();
                // With no parent the view's current width is used, which is 0 before its first
                // layout.
                spec = View.MeasureSpec.EXACTLY;
                break;
            // WRAP_CONTENT gives an UNSPECIFIED spec with size 0, so the view picks its own
            // content width.
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                spec = View.MeasureSpec.UNSPECIFIED;
                break;
            // Константы не прокатили -> тыкаем вьюхе жесткий размер
            default:
                // Any other value is a fixed size in pixels and is passed as EXACTLY.
                width = param.width;
                spec = View.MeasureSpec.EXACTLY;
                break;
        }
        //Создаем спецификацию ширины
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, spec);

        // Height uses the same rules as width, except that the margin-aware case is a horizontal
        // LinearLayout parent with top and bottom margins subtracted.
        switch (param.height) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                if (v.getParent() instanceof LinearLayout && ((LinearLayout) v.getParent()).getOrientation() == LinearLayout.HORIZONTAL) {
                    ViewGroup.MarginLayoutParams plusParam = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    //вычеитаем отступы сверху и снизу
                    height = ((View) v.getParent()).getMeasuredHeight() - plusParam.topMargin - plusParam.bottomMargin;
                    spec = View.MeasureSpec.EXACTLY;
                    break;
                }
                if (v.getParent() != null) {
                    height = ((View) v.getParent()).getMeasuredHeight();
                    spec = View.MeasureSpec.EXACTLY;
                    break;
                }
                height = v.getHeight();
                spec = View.MeasureSpec.EXACTLY;
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                spec = View.MeasureSpec.UNSPECIFIED;
                break;
            // Константы не прокатили -> тыкаем вьюхе жесткий размер
            default:
                height = param.height;
                spec = View.MeasureSpec.EXACTLY;
                break;
        }
        //Создаем спецификацию высоты
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, spec);

        // Only measures; layout and position are not changed.
        v.measure(widthSpec, heightSpec);
        return v;
    }

    /**
     * Any parse failure, including null or text like "1,5", returns 0, so 0 cannot be told apart
     * from bad input.
     */
    public static double parseDouble(final String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseFloat(final String val) {
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same lenient rule as parseDouble: "42" gives 42, "abc" or null gives 0.
     */
    public static int parseInt(final String val) {
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(final String val) {
        try {
            return Long.parseLong(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Treats an explicit 0 like bad input: "0", "x" and null all return defVal, while "42" returns
     * 42.
     */
    public static long parseLong(final String val, long defVal) {
        try {
            long l = Long.parseLong(val);
            if (l != 0) {
                return l;
            }
            return defVal;
        } catch (Exception e) {
            return defVal;
        }
    }

    /**
     * Converts pixels to dp rounded to nearest, for example 42 px at density 2.625 gives 16 + 0.5,
     * truncated to 16.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = MainApplication.getDisplayMetrics();
        return (int) ((px / displayMetrics.density) + 0.5);
    }

    /**
     * Wraps the value in single quotes and doubles each quote inside, so it's becomes 'it''s';
     * null or empty gives ''.
     */
    public static String quotes(String value) {
        if (TextUtils.isEmpty(value)) {
            return "''";
        }
        return "'" + value.replaceAll("'", "''") + "'";
    }

    /**
     * Runs runnable once, just before the view's next draw, after layout has given it fresh
     * measurements.
     */
    public static void runJustBeforeBeingDrawn(final View view, final Runnable runnable) {
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the runnable runs only once even if more
                // draws follow.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                runnable.run();
                // Returning false cancels this drawing pass, so the frame showing the state before
                // the runnable's changes is not drawn.
                return false;
            }
        };
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Schedules one exact wake-up broadcast to NotificationBroadcast for the next reminder from
     * getNextNotificationAlarm; when that returns null no alarm call is made.
     */
    public static void setNextAlarmTime() {
        AlarmManager am = (AlarmManager) MainApplication.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent notification = new Intent(MainApplication.ACTION_SET_REMINDER_TIME);
        notification.setClass(MainApplication.getContext(), NotificationBroadcast.class);
        // The fixed request code and same intent action give the same PendingIntent each time, so
        // a new alarm replaces the previous one instead of adding another.
        PendingIntent pendingIntent = Utils.getBroadcastPIntent(MainApplication.getContext(), MainApplication.SERVICE_REQUEST, notification);
        Tables.T_REMINDER reminder = Tables.T_REMINDER.getNextNotificationAlarm();
        if (reminder != null) {
            long notificationTime = TimeUtils.resetSecond(reminder.N_TIME);
            long currentTime = TimeUtils.resetSecond(System.currentTimeMillis());
            // An important reminder whose time has already passed is pushed to five minutes from
            // now with seconds and milliseconds zeroed; a current time of 10:02:37 gives 10:07:00.
            if (reminder.N_IMPORTANT && notificationTime <= currentTime) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTime);
                calendar.add(Calendar.MINUTE, 5);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                notificationTime = calendar.getTimeInMillis();
            }
            // The earlier warning time is used only when notificationTime still equals the stored
            // N_TIME, a before time is set, it is earlier than the reminder time, and it is still
            // in the future.
            if (notificationTime == reminder.N_TIME && reminder.N_BEFORE_TIME != 0 && reminder.N_BEFORE_TIME < reminder.N_TIME
                    && System.currentTimeMillis() < reminder.N_BEFORE_TIME) {
                notificationTime = reminder.N_BEFORE_TIME;
            }
            MainApplication.logMessage("Next alarm set to: " + reminder.N_TITLE + " "
                    + new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.getDefault()).format(notificationTime));
            // Failures from the alarm call, such as a missing permission for exact alarms, are
            // only logged and no alarm is set.
            try {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, notificationTime, pendingIntent);
            } catch (Exception ex) {
                MainApplication.logMessage(ex.getMessage());
            }
        }
    }

    /**
     * Shows the keyboard 200 ms later from the view's message queue, giving the view time to be
     * attached and focusable.
     */
    public static void showSoftInput(final View v) {
        if (v == null) {
            return;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An EditText gets its cursor turned on first so the focused field shows where
                // typing goes.
                if (v instanceof EditText) {
                    ((EditText) v).setCursorVisible(true);
                }
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
            }
        }, 200);
    }

    /**
     * Regroups a flat list in which each String is a group header followed by its reminders.
     * Reminders that come before any header go into the "" group, which gets no header row on
     * output. Elements must be either String or T_REMINDER, or the cast fails. Groups come back in
     * input order.
     */
    public static void sortCollection(ArrayList<Object> collection, final int sortType) {
        // LinkedHashMap keeps groups in the order their headers first appear.
        HashMap<String, ArrayList<Tables.T_REMINDER>> dataCollection = new LinkedHashMap<>();
        String group = "";
        for (Object object : collection) {
            if (object instanceof String) {
                String newGroup = (String) object;
                // A header equal to the current group is ignored; a different one starts a new
                // empty list under that name.
                if (!TextUtils.equals(group, newGroup)) {
                    group = newGroup;
                    dataCollection.put(group, new ArrayList<Tables.T_REMINDER>());
                }
                continue;
            }
            // Reminders before any header land in the "" group, created on first use.
            ArrayList<Tables.T_REMINDER> list = dataCollection.get(group);
            if (list == null) {
                list = new ArrayList<>();
                dataCollection.put(group, list);
            }
            list.add((Tables.T_REMINDER) object);
        }
        // The list is rebuilt in place, so callers holding the same list see the new order.
        collection.clear();
        for (String groupName : dataCollection.keySet()) {
            ArrayList<Tables.T_REMINDER> reminders = dataCollection.get(groupName);
            // Completed reminders are pulled out of each group and appended after the open ones.
            ArrayList<Tables.T_REMINDER> completedReminders = new ArrayList<>();
            for (Tables.T_REMINDER reminder : reminders) {
                if (reminder.N_DONE) {
                    completedReminders.add(reminder);
                }
            }
            reminders.removeAll(completedReminders);
            Collections.sort(reminders, new Comparator<Tables.T_REMINDER>() {
                @Override
                public int compare(Tables.T_REMINDER reminder1, Tables.T_REMINDER reminder2) {
                    // Alphabetical order uses String.compareTo, so it is case-sensitive and
                    // capital letters sort before lowercase.
                    if (sortType == MainApplication.CONTEXT_SORT_ALPHABETICALLY) {//title
                        return reminder1.N_TITLE.compareTo(reminder2.N_TITLE);
                    } else if (sortType == MainApplication.CONTEXT_SORT_BY_DATE) {//most upcoming
                        // By date, a reminder with no time (0) sorts as Long.MAX_VALUE and
                        // so goes after every dated one.
                        long t1 = reminder1.N_TIME == 0 ? Long.MAX_VALUE : reminder1.N_TIME;
                        long t2 = reminder2.N_TIME == 0 ? Long.MAX_VALUE : reminder2.N_TIME;
                        return Long.compare(t1, t2);
                    } else {//order
                        // Any other sortType sorts by N_ORDER ascending.
                        return Integer.compare(reminder1.N_ORDER, reminder2.N_ORDER);
                    }
                }
            });
            // Completed reminders are ordered newest modification first, whatever sortType is.
            Collections.sort(completedReminders, new Comparator<Tables.T_REMINDER>() {
                @Override
                public int compare(Tables.T_REMINDER reminder1, Tables.T_REMINDER reminder2) {
                    return Long.compare(reminder2.N_MODIFY_TIME, reminder1.N_MODIFY_TIME);
                }
            });
            // The "" group gets no header row, so reminders without a group appear at the top with
            // no title.
            if (!TextUtils.isEmpty(groupName)) {//Add group header
                collection.add(groupName);
            }
            collection.addAll(reminders);
            collection.addAll(completedReminders);
        }
    }

    /**
     * Maps the four fixed ids today, overdue, all and scheduled to the id of the first stored card
     * when any exist; every other id, and these ids when there are no cards, come back unchanged.
     */
    public static String testCardID(String cardID) {
        if ("today".equals(cardID) || "overdue".equals(cardID) || "all".equals(cardID) || "scheduled".equals(cardID)) {
            ElementArray<Tables.T_CARD> cards = Tables.T_CARD.getCards();
            if (cards.size() > 0) {
                return cards.get(0).N_ID;
            }
        }
        return cardID;
    }

    /**
     * Reverses colapseH by bringing a negative margin back to 0; the right margin is checked first
     * and the left one only when the right margin is not negative. A view with neither margin
     * negative is left as is.
     */
    public static void uncolapseH(final View v, int duration) {
        final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // uncolapse right
        if (p.rightMargin < 0) {
            // A duration of 0 shows the view, zeroes the margin and cancels any running animation
            // at once.
            if (duration == 0) {
                v.setVisibility(View.VISIBLE);
                p.rightMargin = 0;
                v.clearAnimation();
                v.requestLayout();
                return;
            }
            // The view is made visible before the running-animation check, so it becomes visible
            // even when that check ends the call.
            v.setVisibility(View.VISIBLE);

            if (v.getAnimation() != null) {
                return;
            }

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Each frame removes the fraction interpolatedTime of the remaining negative
                    // margin; with -200 at 0.25 the margin becomes -200 - (-50) = -150, and the
                    // last frame pins it to 0.
                    p.rightMargin = p.rightMargin - (int) (p.rightMargin * interpolatedTime);
                    if (p.rightMargin > 0) {
                        p.rightMargin = 0;
                    }
                    if (interpolatedTime == 1) {
                        p.rightMargin = 0;
                    }
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration(duration);
            v.startAnimation(a);
        } else if (p.leftMargin < 0) {
            //uncolapse left
            if (duration == 0) {
                // Same handling as the right side, applied to the left margin.
                v.setVisibility(View.VISIBLE);
                p.leftMargin = 0;
                v.clearAnimation();
                v.requestLayout();
                return;
            }
            v.setVisibility(View.VISIBLE);

            if (v.getAnimation() != null) {
                return;
            }

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    p.leftMargin = p.leftMargin - (int) (p.leftMargin * interpolatedTime);
                    if (p.leftMargin > 0) {
                        p.leftMargin = 0;
                    }
                    if (interpolatedTime == 1) {
                        p.leftMargin = 0;
                    }
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            a.setDuration(duration);
            v.startAnimation(a);
        }
    }

    /**
     * No-op AnimationListener so the helpers above override only onAnimationEnd.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
