/*
 * Opens SettingsActivity through the main screen's settings button for a signed-in member and
 * works each settings job in turn. These jobs are thermometer alarm and volume settings synced to
 * a Thermometer and to the server, resetting pairing, the account, profile and password pages,
 * replacing the thermometer through a scanned product code, and the open source and policy pages.
 * setUp stores the key derived from PASSWORD in the profile, so the password page can check the
 * old password against it. open builds the settings activity from the intent the main screen
 * started, and the page, find, click, text and type helpers all work on whatever fragment
 * currently fills R.id.fragment_container. Bluetooth calls go through the two thermometer shadows
 * named in @Config.
 */
package com.dradavel.haoyunlai.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradavel.haoyunlai.QRCodeReaderView;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.entry.BbtSetupFragment;
import com.dradavel.haoyunlai.entry.ScanQRCodeFragment;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.BBTSettingsStore;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.WebApiServer;
import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

/**
 * The settings jobs, each from the start of the app with a signed-in member, opened with the main
 * screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
public class SettingsTest {
    // The plain password whose key setUp stores; it is typed as the old password, and the checks
    // test expects it to be refused as a new one.
    private static final String PASSWORD = "secret1";
    private ActivityController<MainActivity> main;
    // Set only by open, so a test that recreates the settings screen must call open first.
    private ActivityController<SettingsActivity> settings;
    private String memberId;

    @Before
    public void setUp() {
        Host.freshStores();
        main = Host.mainScreen();
        // memberId is the key member() uses to read this member's record on the server.
        memberId = profile().getMemberId();
        // The password's key, as LoginFragment stores it on signing in.
        profile().setPassword(AccountController.derivePasswordKey(PASSWORD));
    }

    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(RuntimeEnvironment.getApplication(), 0).getCurrentStore();
    }

    // Reads the server's current record on each call, so it reflects changes made after setUp.
    private WebApiServer.Member member() {
        return Host.server().member(memberId);
    }

    /** Opens the settings with the main screen's button, then presses the buttons in turn. */
    private SettingsActivity open(int... buttons) {
        main.get().findViewById(R.id.btn_settings).performClick();
        // The main screen only records the intent; it is taken here to build the settings
        // activity.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The settings screen comes to the front: the host pauses the main screen.
        main.pause().stop();
        // Built from the started intent so SettingsActivity gets whatever extras the settings
        // button put on it.
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        SettingsActivity activity = settings.get();
        // Buttons are pressed in order, each on the page the previous press left; for example,
        // btn_account and then password_modify.
        for (int id : buttons) {
            click(activity, id);
        }
        return activity;
    }

    private static Fragment page(SettingsActivity activity) {
        // Host.runUntil is called with a condition that already holds and a zero limit, as click
        // also does after each press, before the container is read.
        Host.runUntil(() -> true, 0);
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View find(SettingsActivity activity, int id) {
        return page(activity).getView().findViewById(id);
    }

    private static void click(SettingsActivity activity, int id) {
        find(activity, id).performClick();
        Host.runUntil(() -> true, 0);
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private static void type(SettingsActivity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    private static String title(SettingsActivity activity) {
        // The title is read from the activity's toolbar, not from the fragment.
        return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    private static View inDialog(Dialog dialog, Class<?> type) {
        // Searches the dialog's whole view tree for a view of the given type.
        return Host.find(dialog.getWindow().getDecorView(), type::isInstance);
    }

    /** Presses the button, checks the item with the text in the list it opens and confirms. */
    private static void choose(SettingsActivity activity, int button, int item) {
        click(activity, button);
        Dialog dialog = Host.latestDialog();
        RadioGroup list = (RadioGroup) inDialog(dialog, RadioGroup.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Items are matched by their shown text against the string resource; if none matches,
            // nothing is checked and the dialog is still confirmed with aZu.
            if (((RadioButton) list.getChildAt(i)).getText().toString().equals(activity.getString(item))) {
                ((RadioButton) list.getChildAt(i)).setChecked(true);
            }
        }
        Host.press(dialog, com.rey.material.app.Dialog.aZu);
    }

    @Test
    public void thermometerSettingsAreEditedAndSynced() {
        SettingsActivity activity = open();
        // The serial button shows the last five characters of the member id.
        assertEquals(memberId.substring(memberId.length() - 5), text(activity, R.id.btn_serial));
        assertEquals("1.0", text(activity, R.id.version_number_text));

        click(activity, R.id.btn_alarm_time);
        Dialog dialog = Host.latestDialog();
        TimePicker time = (TimePicker) inDialog(dialog, TimePicker.class);
        // The picker is set directly, and confirming with aZu writes 23:59 on the alarm button.
        time.setHour(23);
        time.setMinute(59);
        Host.press(dialog, com.rey.material.app.Dialog.aZu);
        assertEquals("23:59", text(activity, R.id.btn_alarm_time));
        choose(activity, R.id.btn_alarm_vol, R.string.btn_vol_high);
        assertEquals(activity.getString(R.string.btn_vol_high), text(activity, R.id.btn_alarm_vol));
        choose(activity, R.id.btn_sync_vol, R.string.btn_vol_low);
        assertEquals(activity.getString(R.string.btn_vol_low), text(activity, R.id.btn_sync_vol));
        Switch backlight = (Switch) find(activity, R.id.btn_backlight);
        // The backlight is flipped from whatever it shows, so the expected values below hold
        // either way.
        boolean light = !backlight.isChecked();
        backlight.setChecked(light);

        // Created before the sync button is pressed; afterwards its alarm and controls are read
        // back.
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:11", -50);
        click(activity, R.id.btn_sync_now);
        Host.press(activity.getString(R.string.sync));
        Host.press(activity.getString(R.string.OK));
        assertEquals("23:59", thermometer.alarm());
        // The first entry is the backlight as 1 or 0, then 3 for the high alarm volume and 1 for
        // the low sync volume, the same values alarmVol and syncVol hold in the stored settings.
        assertArrayEquals(new int[]{light ? 1 : 0, 3, 1}, thermometer.controls());
        assertEquals("BBTSettings{backLight=" + light + ", alarmHour=23, alarmMin=59, alarmVol=3, syncVol=1}",
                ((BBTSettingsStore) new DataStoreHub(activity, 1).getCurrentStore()).getBbtSettings().toString());

        // The server check comes after Host.deliverStarts; alarm_at there carries seconds, so
        // 23:59 is expected as 23:59:00.
        Host.deliverStarts();
        assertTrue(Host.onServer(memberId, m -> "23:59:00".equals(m.setting.get("alarm_at").getAsString())
                && m.setting.get("alarm_sound_vol").getAsInt() == 3 && m.setting.get("sync_sound_vol").getAsInt() == 1));
    }

    @Test
    public void longPressOnUnlockResetsPairingWithTheThermometer() {
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:12", -50);
        SettingsActivity activity = open();
        // The long press on unlock is followed by the reset and OK presses in turn.
        find(activity, R.id.btn_unlock).performLongClick();
        Host.press(activity.getString(R.string.reset));
        Host.press(activity.getString(R.string.OK));
        assertNull(Host.latestDialog());
        // After the reset, one connection to the thermometer has been made and no dialog is left
        // open.
        assertEquals(1, thermometer.connections());
    }

    @Test
    public void accountPageShowsTheEmailAndLeadsToProfileAndPassword() {
        SettingsActivity activity = open(R.id.btn_account);
        assertTrue(page(activity) instanceof SettingsAccountFragment);
        assertEquals(activity.getString(R.string.tag_account), title(activity));
        assertEquals(member().email, text(activity, R.id.email));
        assertEquals(activity.getString(R.string.modify), text(activity, R.id.edit_profile_data));

        click(activity, R.id.edit_profile_data);
        assertTrue(page(activity) instanceof SettingsProfileFragment);
        // Back from the profile page lands on SettingsFragment, not the account page, so
        // btn_account has to be clicked again to reach the password page.
        activity.onBackPressed();
        assertTrue(page(activity) instanceof SettingsFragment);
        click(activity, R.id.btn_account);
        click(activity, R.id.password_modify);
        assertTrue(page(activity) instanceof SettingsRePasswordFragment);
    }

    @Test
    public void aRecreatedSettingsScreenKeepsItsPageAndWayBack() {
        open(R.id.btn_account);
        // recreate rebuilds the activity as on a configuration change; the account page, its title
        // and the way back to SettingsFragment must all survive it.
        SettingsActivity activity = settings.recreate().get();
        assertTrue(page(activity) instanceof SettingsAccountFragment);
        assertEquals(activity.getString(R.string.tag_account), title(activity));
        activity.onBackPressed();
        assertTrue(page(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        // A back press on the first page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileSavesNamesAndPickedBirthdayToServerAndStore() {
        SettingsActivity activity = open(R.id.btn_account, R.id.edit_profile_data);
        assertEquals(activity.getString(R.string.profile_data), title(activity));
        type(activity, R.id.last_name, "Lin");
        type(activity, R.id.first_name, "Mei");

        click(activity, R.id.birthday);
        Dialog picker = Host.latestDialog();
        ((DatePicker) inDialog(picker, DatePicker.class)).updateDate(1990, 4, 17);
        Host.press(picker, com.rey.material.app.Dialog.aZu);
        assertEquals("1990-05-17", text(activity, R.id.birthday));

        click(activity, R.id.submit);
        // The server record and the profile are checked only after submit has returned to
        // SettingsFragment, which allows up to 5 s.
        assertTrue(Host.runUntil(() -> page(activity) instanceof SettingsFragment, 5000));
        assertEquals("Lin", member().get("last_name"));
        assertEquals("Mei", member().get("first_name"));
        assertEquals("1990-05-17", member().get("birthday"));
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

        // The server and the profile must both hold the derived key of the new password.
        String key = AccountController.derivePasswordKey("better22");
        assertTrue(Host.runUntil(() -> page(activity) instanceof SettingsFragment, 5000));
        assertEquals(key, member().password);
        assertEquals(key, profile().getPassword());
    }

    /** Leaving a field checks it; a wrong field blocks the submit. */
    @Test
    public void passwordChecksShowEachErrorAndBlockSubmit() {
        SettingsActivity activity = open(R.id.btn_account, R.id.password_modify);
        String length = activity.getString(R.string.password_length_6_40);
        // Each case holds the field's id as a string, the text to enter and the expected error,
        // null for none. The cases run in order, so the right old password is in place before the
        // new password checks, and new_password_1 ends as better22 before the mismatch case.
        String[][] cases = {
                {"" + R.id.old_password, "", activity.getString(R.string.please_input, length)},
                {"" + R.id.old_password, "short", activity.getString(R.string.wrong_input_format, length)},
                {"" + R.id.old_password, "wrong-one", activity.getString(R.string.wrong_password)},
                {"" + R.id.old_password, PASSWORD, null},
                {"" + R.id.new_password_1, "x".repeat(41), activity.getString(R.string.wrong_input_format, length)},
                {"" + R.id.new_password_1, PASSWORD, activity.getString(R.string.the_same_as_old)},
                {"" + R.id.new_password_1, "better22", null},
                {"" + R.id.new_password_2, "better23", activity.getString(R.string.password_not_match)},
        };
        for (String[] c : cases) {
            TextView field = (TextView) find(activity, Integer.parseInt(c[0]));
            field.setText(c[1]);
            // Focusing the field and then another one makes the field lose focus, which is when it
            // is checked.
            field.requestFocus();
            find(activity, field.getId() == R.id.old_password ? R.id.new_password_1 : R.id.old_password).requestFocus();
            // The entered text serves as the assertion message and names the failing case.
            assertEquals(c[1], c[2], field.getError() == null ? null : field.getError().toString());
        }
        click(activity, R.id.submit);
        // Waits the full 500 ms so a submit that went through would have had time to change the
        // page.
        Host.runUntil(() -> false, 500);
        assertTrue(page(activity) instanceof SettingsRePasswordFragment);
        // The server still holds the old password's key.
        assertEquals(AccountController.derivePasswordKey(PASSWORD), member().password);
    }

    @Test
    public void changingTheThermometerPairsScansAnIssuedCodeAndReplacesIt() {
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:13", -50);
        SettingsActivity activity = open(R.id.btn_bbt_change);
        assertTrue(page(activity) instanceof BbtSetupFragment);
        assertEquals(activity.getString(R.string.change_bbt), title(activity));
        click(activity, R.id.btn_pair);
        Host.press(activity.getString(R.string.pair));
        // Pairing is given up to 30 s to show its success text.
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.pair_success)), 30000));
        Host.press(activity.getString(R.string.OK));
        // After pairing, the flow moves on to scanning a product code.
        assertTrue(page(activity) instanceof ScanQRCodeFragment);

        // Behind the gate: a code the server never issued is refused.
        String code = String.format("%040d", System.nanoTime());
        QRCodeReaderView camera = (QRCodeReaderView) find(activity, R.id.qrdecoderview);
        // Host.showQrCode passes the code to the reader view on the scan page.
        Host.showQrCode(camera, code);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.err_invalid_code)), 5000));
        Host.press(activity.getString(R.string.OK));
        // The key derived from the thermometer's address, which the member should get only after a
        // successful change.
        String bbtId = AccountController.deriveBbtKey(thermometer.address());
        assertFalse(bbtId.equals(member().get("bbt_id")));

        // The same code is then issued through the app's web API, and the wait makes sure the
        // server holds it before it is shown again.
        DataManager.getWebApi().createProductCode(code, "basic");
        assertTrue(Host.runUntil(() -> Host.server().product(code) != null, 5000));
        Host.showQrCode(camera, code);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.change_bbt_success)), 5000));
        Host.press(activity.getString(R.string.OK));
        assertTrue(page(activity) instanceof SettingsFragment);
        // The member record gets both the code and the new bbt id, and the local profile gets the
        // bbt id too.
        assertEquals(code, member().get("product_code"));
        assertEquals(bbtId, member().get("bbt_id"));
        assertEquals(bbtId, profile().getBbtId());
    }

    @Test
    public void leavingTheThermometerChangeAsksFirst() {
        SettingsActivity activity = open(R.id.btn_bbt_change);
        activity.onBackPressed();
        // The first back press only asks; aZv keeps the thermometer change page open.
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.confirm_cancel_change_bbt)), 1000));
        Host.press(Host.latestDialog(), com.rey.material.app.Dialog.aZv);
        assertTrue(page(activity) instanceof BbtSetupFragment);
        activity.onBackPressed();
        assertTrue(Host.runUntil(() -> Host.latestDialog() != null, 1000));
        // After a second back press, aZu leaves for SettingsFragment.
        Host.press(Host.latestDialog(), com.rey.material.app.Dialog.aZu);
        assertTrue(page(activity) instanceof SettingsFragment);
    }

    @Test
    public void openSourceAndPolicyPagesShowAndBackLeavesFromTheFirstPage() {
        SettingsActivity activity = open();
        // Each entry holds the button to press, the expected title string and a text the page must
        // contain.
        int[][] pages = {
                {R.id.open_source_container, R.string.tag_opensource, R.string.open_source_text},
                {R.id.eula_container, R.string.tag_policy, R.string.policy_text}};
        for (int[] p : pages) {
            click(activity, p[0]);
            assertEquals(activity.getString(p[1]), title(activity));
            assertTrue(Host.texts(page(activity).getView()).contains(activity.getString(p[2])));
            activity.onBackPressed();
            // Back from either page returns to SettingsFragment instead of finishing.
            assertTrue(page(activity) instanceof SettingsFragment);
        }
        assertEquals(activity.getString(R.string.settings), title(activity));
        // The activity is still open here and finishes on the next back press.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
