/*
 * Covers the app's start and the menu shell. It checks what SplashActivity records in settings and
 * when it hands over to MenuActivity, how tab changes and Back treat the settings back stack, and
 * when the sign-up dialog appears depending on the server's mail check answer and the open count.
 * actionBarTitle and clickSetting are also used by the other test classes to read the custom
 * action bar title and to tap a settings row.
 */
package com.lansarex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansarex.free.activity.MenuActivity;
import com.lansarex.free.activity.SplashActivity;
import com.lansarex.free.fragment.ProfileFragment;
import com.lansarex.free.model.dao.WorkoutsDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * The start (application, splash) and the menu.
 */
public class StartTest extends AppTest {

    @Test
    public void splashCountsOpensSeedsTheFirstAndOpensTheMenuWhenTouched() throws Exception {
        // The app's database already holds 30 workouts before the splash is built.
        assertEquals(30, new WorkoutsDataSource(RuntimeEnvironment.getApplication()).getWorkouts().size());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, settings().getInt("count_open", 0));
        // The first start stores a last-update value and the en localization.
        assertEquals("31/08/2013", settings().getString("last_update", null));
        assertEquals("en", settings().getString("localization", null));
        long start = System.currentTimeMillis();
        // A touch ends the splash's wait early: the menu must start within 2500 ms of it.
        splash.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - start < 2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

        // A stored last_update is kept on a later start instead of being overwritten, while
        // count_open rises to 2.
        settings().putString("last_update", "01/01/2014");
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(2, settings().getInt("count_open", 0));
        assertEquals("01/01/2014", settings().getString("last_update", null));

        // Back during the wait leaves the app: the menu does not open after it.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Back and destroy during the wait; the 3500 ms sleep and an idle give any delayed start
        // time to run, and still no activity may start.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void tabChangePopsTheSettingsScreenAndBackRestoresTheTabsBar() throws Exception {
        MenuActivity menu = openMenu(1);
        TabHost tabs = menu.findViewById(android.R.id.tabhost);
        // Four tabs; index 2 is Settings and index 1 is used to leave it.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        tabs.setCurrentTab(2);
        waitFor(() -> menu.findViewById(R.id.list_settings) != null);
        clickSetting(menu, R.string.settings_profile_string);
        // Tapping Profile puts ProfileFragment into setting_container, and the action bar title
        // follows the screen.
        assertTrue(menu.getFragmentManager().findFragmentById(R.id.setting_container) instanceof ProfileFragment);
        assertEquals(menu.getString(R.string.settings_profile_string), actionBarTitle(menu));

        menu.onBackPressed();
        // Back removes the fragment and restores the settings title.
        waitFor(() -> menu.getFragmentManager().findFragmentById(R.id.setting_container) == null);
        assertEquals(menu.getString(R.string.settings_header_title), actionBarTitle(menu));

        clickSetting(menu, R.string.settings_profile_string);
        // Each settings screen adds one back stack entry. Changing tabs pops it, leaving zero
        // entries and an empty container.
        assertEquals(1, menu.getFragmentManager().getBackStackEntryCount());
        tabs.setCurrentTab(1);
        waitFor(() -> menu.getFragmentManager().findFragmentById(R.id.setting_container) == null);
        assertEquals(0, menu.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void signUpDialogShowsOnTheFirstOpenWhenTheCheckSaysOne() throws Exception {
        // An open count of 1 with a check answer of "1" shows the SignForUpdates dialog.
        server.setMailChimpCheck("1");
        try {
            final MenuActivity menu = openMenu(1);
            waitFor(() -> settings().getBoolean("mail_chimp_check", false));
            waitFor(() -> menu.getFragmentManager().findFragmentByTag("SignForUpdates") != null);
        } finally {
            server.setMailChimpCheck("0");
        }
    }

    @Test
    public void noSignUpDialogWhenTheCheckSaysZeroOrOnLaterOpens() throws Exception {
        // A stored true is replaced by the server's "0" answer, and no dialog is shown.
        settings().putBoolean("mail_chimp_check", true);
        final MenuActivity menu = openMenu(1);
        waitFor(() -> !settings().getBoolean("mail_chimp_check", true));
        assertNull(menu.getFragmentManager().findFragmentByTag("SignForUpdates"));

        server.setMailChimpCheck("1");
        try {
            // With an open count of 2, the answer "1" still sets the flag, but no dialog appears.
            final MenuActivity later = openMenu(2);
            waitFor(() -> settings().getBoolean("mail_chimp_check", false));
            assertNull(later.getFragmentManager().findFragmentByTag("SignForUpdates"));
        } finally {
            server.setMailChimpCheck("0");
        }

        // An error answer, without the result, counts as no: a server answering only that stands in
        // the stand-in server's place.
        server.stop();
        // The shared server is stopped first so that its loopback port is free. A plain HttpServer
        // then answers every path on that port with status 500 and an error body, and the app must
        // store false.
        HttpServer failing = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.DEFAULT_PORT), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"Invalid key\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        try {
            openMenu(1);
            waitFor(() -> !settings().getBoolean("mail_chimp_check", true));
        } finally {
            failing.stop(0);
            // A fresh server is started and assigned to the shared field, so later tests find one
            // on the port.
            server = StandInServer.start();
        }
    }

    /**
     * Reads the title text from txt_ab_title in the activity's custom action bar view, not from
     * the activity's title.
     */
    static String actionBarTitle(android.app.Activity activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.txt_ab_title)).getText().toString();
    }

    /**
     * Taps the settings row with the given label.
     */
    static void clickSetting(android.app.Activity activity, int label) throws Exception {
        // Rows are built from the adapter, so a label is found even when its row is not laid out.
        // The click goes to that built row, so it relies on the row's own click handling, not
        // ListView's item click. Idling after the click lets its work run before return, and a
        // missing label fails the test.
        ListView list = activity.findViewById(R.id.list_settings);
        String text = activity.getString(label);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView labelView = row.findViewById(R.id.txt_setting_label);
            if (labelView != null && text.contentEquals(labelView.getText())) {
                row.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no setting " + text);
    }
}
