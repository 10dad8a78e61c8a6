package com.dradavel.haoyunlai.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.entry.EntryActivity;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        Host.freshApp();
    }

    /**
     * Issues a product code, registers a member with it and signs in on the login page; returns
     * the main screen that the sign-in opens.
     */
    public static ActivityController<MainActivity> signIn(String email) throws Exception {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Host.advance(500);
        assertTrue(Host.runUntil(() -> view(entry, R.id.btn_sign_in) != null, 10000));
        String code = "code-" + email;
        new BBTWebAPICntl(RuntimeEnvironment.getApplication()).createProductCode(code, "basic");
        assertTrue(Host.runUntil(() -> Host.server().product(code) != null, 10000));
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().url() + "/v1/members").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + AccountController.derivePasswordKey("secret1")
                    + "\",\"product_code\":\"" + code + "\",\"phone_id\":\""
                    + AccountController.derivePhoneKey(Host.PHONE_MAC) + "\",\"bbt_id\":\"b\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        view(entry, R.id.btn_sign_in).performClick();
        assertTrue(Host.runUntil(() -> view(entry, R.id.login) != null, 5000));
        ((EditText) view(entry, R.id.input_email)).setText(email);
        ((EditText) view(entry, R.id.input_password)).setText("secret1");
        view(entry, R.id.login).performClick();
        assertTrue(Host.runUntil(() -> Host.latestDialog() != null && dialogTexts().contains(
                entry.getString(R.string.welcome_back)), 10000));
        Host.press(Host.latestDialog(), com.rey.material.app.Dialog.aZu);
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    private static View view(Activity activity, int id) {
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.container);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    static List<String> dialogTexts() {
        return Host.texts(Host.latestDialog().getWindow().getDecorView());
    }

    private static MiscDataStore misc() {
        return (MiscDataStore) new DataStoreHub(RuntimeEnvironment.getApplication()).getStore(5);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the dashboard's refresh and gives the level, cycle status and fertile-window texts. */
    static List<String> summary(MainActivity main) {
        ((DashboardFragment) main.getFragmentManager().findFragmentById(R.id.tab_container)).refresh();
        return shown(main);
    }

    private static List<String> shown(MainActivity main) {
        assertTrue(Host.runUntil(() -> !text(main, R.id.textView3).isEmpty(), 5000));
        return Arrays.asList(text(main, R.id.textView3), text(main, R.id.textView8), text(main, R.id.textView6));
    }

    /** Stores a last period that began the given days ago, as the first-run input saves it. */
    private static void lastPeriod(int daysAgo) {
        DataManager.getRecordStore().saveReading(DateUtil.addDays(DateUtil.today(), -daysAgo), 4, 28);
    }

    private static String days(int n, int fromToday) {
        return n + " days to go (" + DateUtil.formatWithWeekday(DateUtil.addDays(DateUtil.today(), fromToday)) + ")";
    }

    @Test
    public void todaysSummaryIsNAWithoutPeriodsAndFollowsTheStoredPeriod() throws Exception {
        MainActivity main = signIn("a@example.com").get();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(main, R.id.date_title));
        assertEquals(Arrays.asList("N/A", "Unknown", "Unknown"), shown(main));

        lastPeriod(3);
        // day 4 of a 5-day period; the fertile window opens 10 days after the start
        assertEquals(Arrays.asList("Low", "Day 4 of the period", days(8, 7)), summary(main));
    }

    @Test
    public void cycleStatusRules() throws Exception {
        ActivityController<MainActivity> controller = signIn("b@example.com");
        MainActivity main = controller.get();

        lastPeriod(20);
        // next period 28 days after the start; the coming fertile window is that of the next cycle
        assertEquals(Arrays.asList("Low", days(9, 8), days(19, 18)), summary(main));

        lastPeriod(14);
        assertEquals(Arrays.asList("High", days(15, 14), "In the fertile window"), summary(main));

        // the predicted start passed a week ago; a resume keeps the prediction
        lastPeriod(35);
        controller.pause().resume();
        assertEquals(Arrays.asList("Low", "8 days late", "Cannot tell yet"), shown(main));
    }

    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(RuntimeEnvironment.getApplication(), 0).getCurrentStore();
    }

    /** Resumes the main screen as on the day after the last check. */
    private static void resumeNextDay(ActivityController<MainActivity> controller) {
        misc().put("last check login time", DateUtil.formatDate(DateUtil.addDays(DateUtil.today(), -1)));
        controller.pause().resume();
    }

    @Test
    public void sessionCheckOnceADayEndsTheSessionOfAnotherPhone() throws Exception {
        ActivityController<MainActivity> controller = signIn("c@example.com");
        controller.pause().resume();
        Host.runUntil(() -> false, 500);
        assertNull("checked already today", misc().get("account expired time"));

        resumeNextDay(controller);
        assertTrue(Host.runUntil(() -> misc().get("account expired time") != null, 10000));
        resumeNextDay(controller);
        assertFalse(controller.get().isFinishing());
        assertTrue(profile().getRegisterTime() != null);

        Host.server().memberByEmail("c@example.com").user.addProperty("phone_id", "another phone");
        misc().put("account expired time", null);
        resumeNextDay(controller);
        assertTrue(Host.runUntil(() -> misc().get("account expired time") != null, 10000));
        resumeNextDay(controller);
        assertTrue(controller.get().isFinishing());
        assertNull(profile().getRegisterTime());
        Intent entry = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
    }
}
