package com.dradavel.haoyunlai.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.BBTSettingsStore;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.BBTSettings;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.WebApiServer;
import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
public class SettingsTest {
    private static final String PASSWORD = "secret1";
    private WebApiServer server;
    private Application app;
    private String email;

    /** A signed-in member: signed up behind the gate, holding its password key as sign-in leaves it. */
    @Before
    public void setUp() {
        app = Host.freshStores();
        AppInitializer.init(app);
        server = Host.server();
        Host.signUp();
        email = profile().getEmail();
        profile().setPassword(AccountController.derivePasswordKey(PASSWORD));
    }

    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(RuntimeEnvironment.getApplication(), 0).getCurrentStore();
    }

    /** Opens the settings from the main screen's button. */
    private static SettingsActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    }

    private static Fragment page(SettingsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void click(SettingsActivity activity, int id) {
        find(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(SettingsActivity activity) {
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    /** Starts the settings as the main screen's button does, then presses the buttons in turn. */
    private static SettingsActivity open(int... buttons) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (int id : buttons) {
            click(activity, id);
        }
        return activity;
    }

    private static View find(SettingsActivity activity, int id) {
        return page(activity).getView().findViewById(id);
    }

    private static void type(SettingsActivity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    /** The first view under the view, in layout order, that passes the test. */
    private static View child(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = child(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View child(Dialog dialog, Class<?> type) {
        return child(dialog.getWindow().getDecorView(), type::isInstance);
    }

    private static List<String> onScreen() {
        Dialog dialog = Host.latestDialog();
        return dialog == null ? List.of() : Host.texts(dialog.getWindow().getDecorView());
    }

    /** Waits for the button with the label in the latest dialog and presses it. */
    private static void press(String label) {
        assertTrue(label + " " + onScreen(), Host.runUntil(() -> onScreen().contains(label), 30000));
        child(Host.latestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** Presses the button, checks the item with the text in the list it opens and confirms. */
    private static void choose(SettingsActivity activity, int button, int item) {
        click(activity, button);
        Dialog dialog = Host.latestDialog();
        RadioGroup list = (RadioGroup) child(dialog, RadioGroup.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((RadioButton) list.getChildAt(i)).getText().toString().equals(activity.getString(item))) {
                ((RadioButton) list.getChildAt(i)).setChecked(true);
            }
        }
        Host.press(dialog, com.rey.material.app.Dialog.aZu);
    }

    @Test
    public void thermometerSettingsAreEditedAndSynced() {
        SettingsActivity activity = open();
        String memberId = profile().getMemberId();
        assertEquals(memberId.substring(memberId.length() - 5), text(activity, R.id.btn_serial));
        assertEquals("1.0", text(activity, R.id.version_number_text));

        click(activity, R.id.btn_alarm_time);
        Dialog dialog = Host.latestDialog();
        TimePicker time = (TimePicker) child(dialog, TimePicker.class);
        time.setHour(23);
        time.setMinute(59);
        Host.press(dialog, com.rey.material.app.Dialog.aZu);
        assertEquals("23:59", text(activity, R.id.btn_alarm_time));
        choose(activity, R.id.btn_alarm_vol, R.string.btn_vol_high);
        assertEquals(activity.getString(R.string.btn_vol_high), text(activity, R.id.btn_alarm_vol));
        choose(activity, R.id.btn_sync_vol, R.string.btn_vol_low);
        assertEquals(activity.getString(R.string.btn_vol_low), text(activity, R.id.btn_sync_vol));
        Switch backlight = (Switch) find(activity, R.id.btn_backlight);
        boolean light = !backlight.isChecked();
        backlight.setChecked(light);

        Thermometer thermometer = new Thermometer("00:A0:50:00:00:11", -50);
        click(activity, R.id.btn_sync_now);
        press(activity.getString(R.string.sync));
        press(activity.getString(R.string.OK));
        assertEquals("23:59", thermometer.alarm());
        assertArrayEquals(new int[]{light ? 1 : 0, 3, 1}, thermometer.controls());
        BBTSettings stored = ((BBTSettingsStore) new DataStoreHub(app, 1).getCurrentStore()).getBbtSettings();
        assertEquals("BBTSettings{backLight=" + light + ", alarmHour=23, alarmMin=59, alarmVol=3, syncVol=1}", stored.toString());

        Intent push = shadowOf(app).getNextStartedService();
        assertEquals("com.bbt.syncservice.ACTION_PUSH_PREF_SETTINGS", push.getAction());
        Robolectric.buildService(SyncService.class, push).create().startCommand(0, 0);
        assertTrue(Host.runUntil(() -> "23:59:00".equals(server.memberByEmail(email).setting.get("alarm_at").getAsString()), 5000));
        assertEquals(3, server.memberByEmail(email).setting.get("alarm_sound_vol").getAsInt());
    }

    @Test
    public void longPressOnUnlockResetsPairingWithTheThermometer() {
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:12", -50);
        SettingsActivity activity = open();
        find(activity, R.id.btn_unlock).performLongClick();
        press(activity.getString(R.string.reset));
        press(activity.getString(R.string.OK));
        assertTrue(onScreen().isEmpty());
        assertEquals(1, thermometer.connections());
    }

    @Test
    public void accountPageShowsTheEmailAndLeadsToProfileAndPassword() {
        SettingsActivity activity = openFromMain();
        assertTrue(page(activity) instanceof SettingsFragment);
        click(activity, R.id.btn_account);
        assertTrue(page(activity) instanceof SettingsAccountFragment);
        assertEquals(activity.getString(R.string.tag_account), title(activity));
        assertEquals(email, text(activity, R.id.email));
        assertEquals(activity.getString(R.string.modify), text(activity, R.id.edit_profile_data));

        click(activity, R.id.edit_profile_data);
        assertTrue(page(activity) instanceof SettingsProfileFragment);
        activity.onBackPressed();
        assertTrue(page(activity) instanceof SettingsFragment);
        click(activity, R.id.btn_account);
        click(activity, R.id.password_modify);
        assertTrue(page(activity) instanceof SettingsRePasswordFragment);
    }

    @Test
    public void profileSavesNamesAndPickedBirthdayToServerAndStore() {
        SettingsActivity activity = open(R.id.btn_account, R.id.edit_profile_data);
        assertEquals(activity.getString(R.string.profile_data), title(activity));
        type(activity, R.id.last_name, "Lin");
        type(activity, R.id.first_name, "Mei");

        click(activity, R.id.birthday);
        Dialog picker = Host.latestDialog();
        ((DatePicker) child(picker, DatePicker.class)).updateDate(1990, 4, 17);
        Host.press(picker, com.rey.material.app.Dialog.aZu);
        assertEquals("1990-05-17", text(activity, R.id.birthday));

        click(activity, R.id.submit);
        assertTrue(Host.runUntil(() -> page(activity) instanceof SettingsFragment, 5000));
        WebApiServer.Member member = server.memberByEmail(email);
        assertEquals("Lin", member.get("last_name"));
        assertEquals("Mei", member.get("first_name"));
        assertEquals("1990-05-17", member.get("birthday"));
        assertEquals("Mei", profile().getFirstName());
        assertEquals("1990-05-17", profile().getBirthday());
    }

    @Test
    public void changePasswordChangesItOnServerAndStoredKey() {
        SettingsActivity activity = open(R.id.btn_account, R.id.password_modify);
        assertEquals(activity.getString(R.string.password), title(activity));
        type(activity, R.id.old_password, PASSWORD);
        type(activity, R.id.new_password_1, "better22");
        type(activity, R.id.new_password_2, "better22");
        click(activity, R.id.submit);

        String key = AccountController.derivePasswordKey("better22");
        assertTrue(Host.runUntil(() -> page(activity) instanceof SettingsFragment, 5000));
        assertEquals(key, server.memberByEmail(email).password);
        assertEquals(key, profile().getPassword());
    }

    /** Leaving a field checks it; a wrong field blocks the submit. */
    @Test
    public void passwordChecksShowEachErrorAndBlockSubmit() {
        SettingsActivity activity = open(R.id.btn_account, R.id.password_modify);
        String[][] cases = {
                {"" + R.id.old_password, "", activity.getString(R.string.please_input, activity.getString(R.string.password_length_6_40))},
                {"" + R.id.old_password, "short", activity.getString(R.string.wrong_input_format, activity.getString(R.string.password_length_6_40))},
                {"" + R.id.old_password, "wrong-one", activity.getString(R.string.wrong_password)},
                {"" + R.id.old_password, PASSWORD, null},
                {"" + R.id.new_password_1, "x".repeat(41), activity.getString(R.string.wrong_input_format, activity.getString(R.string.password_length_6_40))},
                {"" + R.id.new_password_1, PASSWORD, activity.getString(R.string.the_same_as_old)},
                {"" + R.id.new_password_1, "better22", null},
                {"" + R.id.new_password_2, "better23", activity.getString(R.string.password_not_match)},
        };
        for (String[] c : cases) {
            TextView field = (TextView) find(activity, Integer.parseInt(c[0]));
            field.setText(c[1]);
            field.requestFocus();
            find(activity, field.getId() == R.id.old_password ? R.id.new_password_1 : R.id.old_password).requestFocus();
            assertEquals(c[1], c[2], field.getError() == null ? null : field.getError().toString());
        }
        click(activity, R.id.submit);
        Host.runUntil(() -> false, 500);
        assertTrue(page(activity) instanceof SettingsRePasswordFragment);
        assertEquals(AccountController.derivePasswordKey(PASSWORD), server.memberByEmail(email).password);
    }

    @Test
    public void openSourceAndPolicyPagesShowAndBackLeavesFromTheFirstPage() {
        SettingsActivity activity = open();
        int[][] pages = {
                {R.id.open_source_container, R.string.tag_opensource, R.string.open_source_text},
                {R.id.eula_container, R.string.tag_policy, R.string.policy_text}};
        for (int[] p : pages) {
            click(activity, p[0]);
            assertEquals(activity.getString(p[1]), title(activity));
            assertTrue(Host.texts(page(activity).getView()).contains(activity.getString(p[2])));
            activity.onBackPressed();
            assertTrue(page(activity) instanceof SettingsFragment);
        }
        assertEquals(activity.getString(R.string.settings), title(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingTheThermometerAsksBeforeCancelling() {
        SettingsActivity activity = open(R.id.btn_bbt_change);
        activity.onBackPressed();
        page(activity);
        Dialog ask = Host.latestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains(activity.getString(R.string.confirm_cancel_change_bbt)));
        Host.press(ask, com.rey.material.app.Dialog.aZv);
        assertEquals(6, activity.getCurrentIndex());
        activity.onBackPressed();
        page(activity);
        Host.press(Host.latestDialog(), com.rey.material.app.Dialog.aZu);
        assertTrue(page(activity) instanceof SettingsFragment);
    }
}
