/*
 * Drives the home screen, its dialogs and a reminder list under Robolectric to check ad banners,
 * the app-open ad and the disable-ads purchase. Each test starts home through
 * AppTestBase.startHome and steers billing through BillingClient's static STORE of purchases and
 * its setupError, both reset after every test. It then idles the main looper so that posted
 * callbacks run before any assertion. Started activities are read from the application's record of
 * started intents, so tests drain that record first when a later intent must come next, and
 * private app fields are read reflectively through field.
 */
package com.minedor.reminderslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.minedor.reminderslite.reminders.ReminderActivity;

import app.ui.AppOpenAdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class AdsBillingTest extends AppTestBase {

    /**
     * Reads the "ads_enabled" preference. A missing key counts as true, so ads stay on until
     * something stores false.
     */
    private static boolean adsEnabled() {
        return MainApplication.getPreferences().getBoolean("ads_enabled", true);
    }

    /**
     * Removes and returns an intent from the application's record of started activities, or null
     * once none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each nextStarted call consumes one intent, so the empty loop body is enough to drain the
     * record; afterwards only intents started later are seen.
     */
    private static void clearStarted() {
        while (nextStarted() != null) { }
    }

    /** The holder's banner is an AdView that the app's load listener makes visible on load. */
    private static void assertBannerShows(View root) {
        ViewGroup holder = root.findViewById(R.id.adview_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(1, holder.getChildCount());
        AdView banner = (AdView) holder.getChildAt(0);
        // Hiding the banner first means the VISIBLE check below passes only if the load listener
        // shows it again after loadAd, not because it was already visible.
        banner.setVisibility(View.INVISIBLE);
        banner.loadAd(new AdRequest.Builder().build());
        idle(10);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Reads a field by name from the object's runtime class. getDeclaredField does not search
     * superclasses, so a field declared higher up throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * With no purchase in STORE, a disable-ads click must change nothing: ads stay enabled, home
     * keeps running, nothing is started or toasted, and both the button and the banner holder stay
     * visible.
     */
    @Test
    public void unpaidPurchaseLeavesAdsOn() {
        MainActivity home = startHome();
        clearStarted();
        home.findViewById(R.id.disable_ads_button).performClick();
        idle(1000);
        assertTrue(adsEnabled());
        assertFalse(home.isFinishing());
        assertNull(nextStarted());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.disable_ads_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adview_holder).getVisibility());
    }

    @Test
    public void billingErrorShowsItsMessage() {
        MainActivity home = startHome();
        // The error is set after startHome, and the click must surface its message text in a toast
        // while ads stay on.
        BillingClient.setupError = new BillingResult(BillingClient.BillingResponseCode.ERROR, "Billing unavailable");
        home.findViewById(R.id.disable_ads_button).performClick();
        idle(1000);
        assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(adsEnabled());
        assertFalse(home.isFinishing());
    }

    @Test
    public void ownedPurchaseTurnsAdsOffAndRestartsHome() {
        // The owned purchase of the "disable_ad" product is in STORE before home starts.
        Purchase purchase = new Purchase("disable_ad", "token-1");
        BillingClient.STORE.add(purchase);
        MainActivity home = startHome();
        clearStarted();
        home.findViewById(R.id.disable_ads_button).performClick();
        // After 50 ms the purchase must be acknowledged, the preference false and home finishing;
        // the relaunch intent is read only after a further 200 ms.
        idle(50);
        assertTrue(purchase.isAcknowledged());
        assertFalse(adsEnabled());
        assertTrue(home.isFinishing());
        idle(200);
        Intent relaunch = nextStarted();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());

        // A new MainActivity built from the relaunch intent shows the ad-free state: the holder is
        // GONE with no banner added, and the disable-ads button is GONE too.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        idle(1000);
        ViewGroup holder = fresh.findViewById(R.id.adview_holder);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(0, holder.getChildCount());
        assertEquals(View.GONE, fresh.findViewById(R.id.disable_ads_button).getVisibility());
    }

    @Test
    public void screensAndDialogsShowTheirBanners() {
        // Home, the add-reminder dialog, the add-list dialog and the list opened with cardId "all"
        // must each hold one banner that its listener shows.
        MainActivity home = startHome();
        assertBannerShows(home.getWindow().getDecorView());

        home.findViewById(R.id.add_reminder_button).performClick();
        idle(1000);
        assertBannerShows(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.add_list_button).performClick();
        idle(1000);
        assertBannerShows(ShadowDialog.getLatestDialog().getWindow().getDecorView());

        Intent intent = new Intent(home, ReminderActivity.class).putExtra("cardId", "all");
        Activity list = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        idle(1000);
        assertBannerShows(list.getWindow().getDecorView());
    }

    @Test
    public void addingAListShowsTheAppOpenAdAndLoadsTheNext() throws Exception {
        MainActivity home = startHome();
        // appOpenAdManager and its appOpenAd are private, so both are read through field; the
        // first ad object is kept to compare identity later.
        AppOpenAdManager manager = (AppOpenAdManager) field(home, "appOpenAdManager");
        assertTrue(manager.isAdAvailable());
        Object shown = field(manager, "appOpenAd");

        // Adding a list shows the loaded ad. 100 ms later the manager must hold a different ad
        // object and the add-list dialog must be open.
        home.findViewById(R.id.add_list_button).performClick();
        idle(100);
        assertTrue(manager.isAdAvailable());
        assertNotSame(shown, field(manager, "appOpenAd"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateLinkOpensTheStorePage() {
        MainActivity home = startHome();
        clearStarted();
        // The reminders_ads_holder click must start ACTION_VIEW on the Play Store details URL for
        // this package, read from the activity's own started-intent record.
        home.findViewById(R.id.reminders_ads_holder).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                rate.getDataString());
    }
}
