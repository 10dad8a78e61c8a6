/*
 * Robolectric tests of the account entry pages. Each test starts a fresh app, builds
 * EntryActivity, moves the clock 500 ms and waits for WelcomeFragment. Helpers issue codes and
 * register members through the app's own web and account clients, press buttons by label, feed
 * text to the QR reader and pair the thermometer in reach. Assertions follow which page fragment
 * shows, which dialog text appears, whether MainActivity is started and what the server member and
 * the local profile and misc stores hold.
 */
package com.dradavel.haoyunlai.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dradavel.haoyunlai.QRCodeReaderView;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.testing.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.WebApiServer;
import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

/**
 * Sign-up, sign-in and phone moves from the welcome page, against the web API and thermometer
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
public class AccountEntryTest {
    // Derived from an address unlike this device's, so a member registered with it belongs to
    // another phone.
    private static final String OTHER_PHONE = AccountController.derivePhoneKey("00:99:88:77:66:55");
    // Added to nanoTime so two codes issued at the same reading still differ; it is static and
    // keeps counting across tests.
    private static int serial = 0;
    private EntryActivity activity;

    @Before
    public void setUp() {
        Host.freshApp();
        activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Host.advance(500);
        assertTrue(Host.runUntil(() -> page() instanceof WelcomeFragment, 10000));
    }

    private Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private void show(int page, Class<?> type) {
        // Jumps straight to a page by number, skipping the steps before it; the wait allows the
        // page's fragment type up to a second.
        activity.navigateTo(page);
        assertTrue(Host.runUntil(() -> type.isInstance(page()), 1000));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ProfileStore profile() {
        return (ProfileStore) new DataStoreHub(app(), 0).getCurrentStore();
    }

    private static MiscDataStore misc() {
        return (MiscDataStore) new DataStoreHub(app()).getStore(5);
    }

    /** A fresh 40-character code, issued through the app's web client. */
    private static String issueCode() {
        // %040d pads the number with zeros to 40 digits, the length the scan page acts on, as
        // qrTextUnderFortyCharactersIsIgnored shows.
        String code = String.format("%040d", System.nanoTime() + serial++);
        DataManager.getWebApi().createProductCode(code, "basic");
        // createProductCode is not awaited here, so the server is polled until it holds the code.
        assertTrue(Host.runUntil(() -> Host.server().product(code) != null, 5000));
        return code;
    }

    /** Registers a member behind a fresh code through the app's account client. */
    private static WebApiServer.Member register(String email, String password, String phoneId) {
        // The password goes in as its derived key, and BBT- plus the email is passed as the
        // thermometer value.
        new AccountController(app()).registerUser(email, AccountController.derivePasswordKey(password),
                issueCode(), phoneId, "BBT-" + email);
        assertTrue(Host.runUntil(() -> Host.server().memberByEmail(email) != null, 5000));
        return Host.server().memberByEmail(email);
    }

    /** Presses the page's button with the label. */
    private void tap(int label) {
        // Matches the label's text exactly, in the current page's own view.
        Host.find(page().getView(), view -> view instanceof Button
                && ((Button) view).getText().toString().equals(activity.getString(label))).performClick();
        // The condition is always true; the call is there for the work it lets run before the next
        // step.
        Host.runUntil(() -> true, 0);
    }

    private void press(int label) {
        // Presses by text through Host, which reaches dialogs, unlike tap(), which searches only
        // the page.
        Host.press(activity.getString(label));
    }

    private void scan(String text) {
        Host.showQrCode((QRCodeReaderView) page().getView().findViewById(R.id.qrdecoderview), text);
    }

    private void fill(String email, String password) {
        ((EditText) page().getView().findViewById(R.id.input_email)).setText(email);
        ((EditText) page().getView().findViewById(R.id.input_password)).setText(password);
    }

    /** Pairs the thermometer in reach from the thermometer setup page. */
    private void pair() {
        // The listener is set up before the pair buttons are pressed, so the broadcast is caught.
        List<Intent> found = Host.listen("com.dradavel.omron.app.action.FOUND_BBT");
        tap(R.string.pair);
        // tap() pressed the page's pair button; this press answers the dialog that follows with
        // the same label.
        press(R.string.pair);
        assertTrue(Host.runUntil(() -> !found.isEmpty(), 3000));
        // the dialog's own receiver, out of this test's reach, gets it posted a moment later
        Host.runUntil(() -> false, 1000);
        // After the broadcast the clock moves 5 seconds, and the success dialog is waited for up
        // to 30 seconds.
        Host.advance(5000);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.pair_success)), 30000));
        press(R.string.OK);
    }

    private void assertMainScreenStarted() {
        // Consumes the next started intent, so each call checks one new start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void newUserPairsScansAnIssuedCodeAndSignsUpToTheMainScreen() {
        Thermometer thermometer = new Thermometer("00:A0:50:00:01:01", -50);
        tap(R.string.sign_up);
        assertTrue(Host.runUntil(() -> page() instanceof BbtSetupFragment, 1000));
        pair();
        assertTrue(Host.runUntil(() -> page() instanceof ScanQRCodeFragment, 1000));

        // The server knows no code until one is issued; scanning goes on after the error.
        String code = String.format("%040d", System.nanoTime());
        // The server does not know this code yet, so the first scan must end in err_invalid_code.
        scan(code);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.err_invalid_code)), 5000));
        press(R.string.OK);
        // Issued now with the same text, the code is accepted on the next scan and the sign-up
        // page follows.
        DataManager.getWebApi().createProductCode(code, "basic");
        assertTrue(Host.runUntil(() -> Host.server().product(code) != null, 5000));
        scan(code);
        assertTrue(Host.runUntil(() -> page() instanceof SignEventFragment, 5000));

        fill("new@example.com", "secret1");
        tap(R.string.sign_up);
        // Answers a dialog raised by the sign-up tap, before the success dialog appears.
        press(R.string.OK);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.signup_success)), 5000));
        press(R.string.OK);
        assertMainScreenStarted();

        WebApiServer.Member member = Host.server().memberByEmail("new@example.com");
        // The member must carry the scanned code, this phone's id and the key derived from the
        // paired thermometer's address.
        assertEquals(code, member.get("product_code"));
        assertEquals(profile().getPhoneId(), member.get("phone_id"));
        assertEquals(AccountController.deriveBbtKey(thermometer.address()), member.get("bbt_id"));
        // Locally only the password's derived key is kept.
        assertEquals(AccountController.derivePasswordKey("secret1"), profile().getPassword());
        assertEquals("sign up", misc().get("sign event"));
    }

    @Test
    public void qrTextUnderFortyCharactersIsIgnored() {
        // The route is set before the scan page is opened directly.
        activity.setScanRoute(0);
        show(3, ScanQRCodeFragment.class);
        // 39 characters: nothing must happen, so after a second's wait no dialog exists.
        scan("012345678901234567890123456789012345678");
        Host.runUntil(() -> Host.latestDialog() != null, 1000);
        assertNull(Host.latestDialog());

        // With 40 characters the text is sent, and since no such code was issued the server
        // refuses it.
        scan("0123456789012345678901234567890123456789");
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.err_invalid_code)), 5000));
    }

    @Test
    public void signUpFormRefusesABadEmailAndAShortPassword() {
        show(5, SignEventFragment.class);
        EditText email = (EditText) page().getView().findViewById(R.id.input_email);
        EditText password = (EditText) page().getView().findViewById(R.id.input_password);

        // The address has no dot after the @ and is flagged; the seven-character password passes.
        fill("someone@example", "secret1");
        tap(R.string.sign_up);
        assertNotNull(email.getError());
        assertNull(password.getError());

        // Now the five-character password is flagged and the email passes; no dialog shows, so
        // nothing was sent.
        fill("someone@example.com", "12345");
        tap(R.string.sign_up);
        assertNull(email.getError());
        assertNotNull(password.getError());
        assertNull(Host.latestDialog());
    }

    @Test
    public void usedCodeAndDuplicateEmailShowTheirErrors() {
        // The member is created through the account client, not the pages, and holds a code this
        // scan then meets as used.
        register("taken@example.com", "secret1", OTHER_PHONE);
        activity.setScanRoute(0);
        show(3, ScanQRCodeFragment.class);
        scan(Host.server().memberByEmail("taken@example.com").get("product_code"));
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.err_used_code)), 5000));
        press(R.string.OK);

        // the pairing's mark, as BbtPairDialog leaves it
        misc().put("tmp bbt id", AccountController.deriveBbtKey("00:AA:BB:CC:DD:EE"));
        // With the pairing mark stored, a fresh code leads to the sign-up page, where the taken
        // email is refused.
        scan(issueCode());
        assertTrue(Host.runUntil(() -> page() instanceof SignEventFragment, 5000));
        fill("taken@example.com", "secret2");
        tap(R.string.sign_up);
        press(R.string.OK);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.signup_fail__duplicate_email)), 5000));
    }

    @Test
    public void signInOnThisPhoneReachesTheMainScreenAndAWrongPasswordIsRefused() {
        // Registered with this phone's own id, so sign-in goes straight on to the main screen.
        register("me@example.com", "secret1", profile().getPhoneId());
        page().getView().findViewById(R.id.btn_sign_in).performClick();
        assertTrue(Host.runUntil(() -> page() instanceof LoginFragment, 1000));

        fill("me@example.com", "secret2");
        // The wrong password must bring up the wrong email or password dialog.
        tap(R.string.btn_login);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.signin_fail__wrong_email_or_passwd)), 5000));
        press(R.string.OK);

        fill("me@example.com", "secret1");
        tap(R.string.btn_login);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.signin_success)), 5000));
        press(R.string.OK);
        assertMainScreenStarted();
        // A successful sign-in stores the derived key and records the sign event as sign in.
        assertEquals(AccountController.derivePasswordKey("secret1"), profile().getPassword());
        assertEquals("sign in", misc().get("sign event"));
        // only a time that ends in Z is taken as the register time; one with an offset is refused
        assertFalse(profile().setRegisterTime("2026-12-01T10:00:00-0800"));
        assertNotNull(profile().getRegisterTime());
    }

    /** Signs in on this phone to an account that the server holds for another phone. */
    private WebApiServer.Member signInToAnotherPhonesAccount(String email, boolean mayMove) {
        // Registered for OTHER_PHONE, so signing in here finds the account on another phone.
        WebApiServer.Member member = register(email, "secret1", OTHER_PHONE);
        if (!mayMove) {
            // its one move to another phone is used up
            member.user.addProperty("is_allow_migrate", false);
        }
        // The login page, page 2, is opened directly.
        show(2, LoginFragment.class);
        fill(email, "secret1");
        tap(R.string.btn_login);
        return member;
    }

    /** Sends the move from page 6 and confirms it. */
    private void moveHere() {
        // Tapped on the migrate page; OK on the confirmation dialog leads to the main screen.
        tap(R.string.migrate);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(activity.getString(R.string.you_could_use_haoyunlai)), 5000));
        press(R.string.OK);
        assertMainScreenStarted();
    }

    @Test
    public void signInOnAnotherPhoneMovesTheAccountHere() {
        WebApiServer.Member member = signInToAnotherPhonesAccount("moving@example.com", true);
        assertTrue(Host.runUntil(() -> page() instanceof MigratePhoneFragment, 5000));
        moveHere();
        // After the move, the server's phone id is this phone's and the member id is stored
        // locally.
        assertEquals(profile().getPhoneId(), member.get("phone_id"));
        assertEquals(member.get("member_id"), profile().getMemberId());
    }

    @Test
    public void signInWhereTheAccountMayNotMoveUpgradesWithANewThermometerAndCode() {
        Thermometer thermometer = new Thermometer("00:A0:50:00:01:02", -50);
        WebApiServer.Member member = signInToAnotherPhonesAccount("upgrading@example.com", false);
        // With moves blocked, the upgrade page shows instead of the migrate page.
        assertTrue(Host.runUntil(() -> page() instanceof UpgradePhoneFragment, 5000));

        tap(R.string.upgrade);
        assertTrue(Host.runUntil(() -> page() instanceof BbtSetupFragment, 1000));
        pair();
        assertTrue(Host.runUntil(() -> page() instanceof ScanQRCodeFragment, 1000));
        // Only after a new thermometer is paired and a fresh code is scanned does the migrate page
        // come.
        String code = issueCode();
        scan(code);
        assertTrue(Host.runUntil(() -> page() instanceof MigratePhoneFragment, 5000));
        moveHere();

        assertEquals(profile().getPhoneId(), member.get("phone_id"));
        // The member takes the new code and the new thermometer's key, and the profile stores that
        // key too.
        assertEquals(code, member.get("product_code"));
        assertEquals(AccountController.deriveBbtKey(thermometer.address()), member.get("bbt_id"));
        assertEquals(member.get("bbt_id"), profile().getBbtId());
    }

    @Test
    public void forgotPasswordMailsSupportWithTheEmail() {
        show(2, LoginFragment.class);
        // The password is left empty; only the email is used by the link.
        fill("me@example.com", "");
        page().getView().findViewById(R.id.forget_passwd_text).performClick();

        // The link starts a chooser wrapping an ACTION_SENDTO mail intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@service.example", mail.getData().getSchemeSpecificPart());
        // The subject must carry the email typed into the form.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("me@example.com"));
    }
}
