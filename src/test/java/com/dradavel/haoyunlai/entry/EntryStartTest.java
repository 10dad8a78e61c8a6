/*
 * Drives EntryActivity under Robolectric from a fresh app and checks where its start flow ends up.
 * It shows the splash page and then welcome once the service answers, a dialog leading to Wi-Fi
 * settings when there is no active network, and a dialog with a retry button while the server is
 * stopped. It also checks that a signed-up account goes to MainActivity and that back on a
 * registration page asks before returning to welcome. Each test reads the current page from the
 * fragment in R.id.container and waits through Host.runUntil with a time limit, so a slow step
 * fails by timeout instead of hanging.
 */
package com.dradavel.haoyunlai.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class EntryStartTest {

    @Before
    public void setUp() {
        // Each test begins from the state Host.freshApp sets up, not from what an earlier test
        // left behind.
        Host.freshApp();
    }

    private static EntryActivity launch() {
        return Robolectric.buildActivity(EntryActivity.class).setup().get();
    }

    private static Fragment page(EntryActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Reads the profile through DataStoreHub, as SettingsTest does; the cast relies on that
     * current store being a ProfileStore.
     */
    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(RuntimeEnvironment.getApplication(), 0).getCurrentStore();
    }

    @Test
    public void startStoresPhoneIdAndReachesWelcomeOnceTheServiceAnswers() {
        EntryActivity activity = launch();
        assertTrue(page(activity) instanceof SplashFragment);
        // The phone id is already stored right after launch, before any time is advanced, and must
        // equal the key derived from Host.PHONE_MAC.
        assertEquals(AccountController.derivePhoneKey(Host.PHONE_MAC), profile().getPhoneId());

        Host.advance(500);
        assertTrue(Host.runUntil(() -> page(activity) instanceof WelcomeFragment, 10000));
        // On this path no dialog is left open.
        assertNull(Host.latestDialog());
    }

    @Test
    public void withoutNetworkTheWifiDialogOpensWifiSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the ConnectivityManager report no connection, so the
        // activity shows a dialog instead of moving past the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EntryActivity activity = launch();
        Host.advance(500);

        Dialog dialog = Host.latestDialog();
        assertNotNull(dialog);
        // Pressing the dialog's aZu button starts the Wi-Fi settings screen, while the entry
        // itself stays on the splash page.
        Host.press(dialog, com.rey.material.app.Dialog.aZu);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        assertTrue(page(activity) instanceof SplashFragment);
    }

    @Test
    public void failedStatusShowsNetworkErrorWhoseRetryAsksAgain() throws Exception {
        WebApiServer server = Host.server();
        // The port is kept so the server can come back on the same port.
        int port = server.port();
        server.stop();
        // restarted lets the finally block restart the server only if the test failed before doing
        // so, so later tests find it running either way.
        boolean restarted = false;
        try {
            EntryActivity activity = launch();
            Host.advance(500);
            assertTrue(Host.runUntil(() -> Host.latestDialog() != null, 10000));
            Dialog dialog = Host.latestDialog();
            // The network error dialog is recognised by its retry button.
            assertNotNull(dialog.findViewById(R.id.btnRetry));
            assertTrue(page(activity) instanceof SplashFragment);

            // The server is back before retry is pressed, so the repeated status request can
            // succeed and lead to welcome.
            server.start(port);
            restarted = true;
            Host.press(dialog, R.id.btnRetry);
            assertTrue(Host.runUntil(() -> page(activity) instanceof WelcomeFragment, 10000));
        } finally {
            if (!restarted) {
                server.start(port);
            }
        }
    }

    @Test
    public void anActivatedAccountGoesToTheMainScreen() {
        // DataManager is initialised on the application before Host.signUp runs.
        DataManager.init(RuntimeEnvironment.getApplication());
        Host.signUp();
        EntryActivity activity = launch();
        Host.advance(500);
        // With that account, the activity starts MainActivity after the same 500 ms advance
        // instead of showing welcome.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backOnARegistrationPageAsksThenReturnsToWelcome() {
        EntryActivity activity = launch();
        Host.advance(500);
        assertTrue(Host.runUntil(() -> page(activity) instanceof WelcomeFragment, 10000));
        // Page 4 is reached through the welcome page's sign-up button and the others through
        // navigateTo; each pass ends back on welcome, so the next one starts from there.
        for (int registrationPage : new int[]{4, 3, 5, 6, 7}) {
            if (registrationPage == 4) {
                page(activity).getView().findViewById(R.id.btn_sign_up).performClick();
            } else {
                activity.navigateTo(registrationPage);
            }
            // The wait's own result is ignored; the assertion after it reports the actual page id
            // on failure.
            Host.runUntil(() -> activity.findCurrentPageId() == registrationPage, 1000);
            assertEquals(registrationPage, activity.findCurrentPageId());

            activity.onBackPressed();
            Host.runUntil(() -> Host.latestDialog() != null, 1000);
            Dialog dialog = Host.latestDialog();
            assertNotNull(dialog);
            // Pressing aZu on the dialog raised by back must return to WelcomeFragment within a
            // second.
            Host.press(dialog, com.rey.material.app.Dialog.aZu);
            assertTrue(Host.runUntil(() -> page(activity) instanceof WelcomeFragment, 1000));
        }
    }
}
