package com.dradavel.haoyunlai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradavel.haoyunlai.QRCodeReaderView;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.entry.EntryActivity;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.WebApiServer;

/**
 * What the tests and the start share: one web API stand-in per JVM, the app's static state reset
 * for each run, and ways to let the main looper run and to read or press what is on screen.
 */
public final class Host {
    public static final String PHONE_MAC = "00:11:22:AA:BB:CC";
    private static WebApiServer server;
    private static SyncService syncService;

    private Host() {
    }

    /** Starts the server stand-in once and points the app at it. */
    public static synchronized WebApiServer server() {
        try {
            if (server == null) {
                server = new WebApiServer();
                server.start();
            }
            System.setProperty("server.url", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the process-wide stores and web client of an earlier run and gives the phone its
     * address and Bluetooth LE.
     */
    public static void freshApp() {
        server();
        syncService = null;
        for (String name : new String[]{"dayEntryStore", "recordStore", "webApi", "appContext"}) {
            try {
                Field field = DataManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(PHONE_MAC);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Behind the gate as a test may pass it: issues a product code with the web client, registers a
     * member with it and stores the member's id, secret and register time in the profile, as
     * SignUpDialog does. Needs DataManager.init; returns the member id.
     */
    public static String signUp() {
        Context app = RuntimeEnvironment.getApplication();
        String code = AccountController.deriveBbtKey("code " + System.nanoTime());
        String email = "m" + code.substring(0, 10) + "@example.com";
        BBTWebAPICntl webApi = DataManager.getWebApi();
        webApi.createProductCode(code, "basic");
        if (!runUntil(() -> server().product(code) != null, 10000)) {
            throw new IllegalStateException("no product code");
        }
        List<Intent> registered = listen(BBTWebAPICntl.ACTION_REGISTER_USER);
        webApi.registerUser(email, "basic", AccountController.derivePasswordKey("secret1"), code,
                AccountController.derivePhoneKey(PHONE_MAC), AccountController.deriveBbtKey(PHONE_MAC));
        if (!runUntil(() -> !registered.isEmpty(), 10000)) {
            throw new IllegalStateException("not registered");
        }
        String[] profile = registered.get(0).getStringArrayExtra(BBTWebAPICntl.EXTRA_USER_PROFILE);
        ProfileStore store = (ProfileStore) new DataStoreHub(app, 0).getCurrentStore();
        store.setMemberId(profile[0]);
        store.setSecret(profile[1]);
        store.setRegisterTime(profile[2]);
        store.setEmail(email);
        return profile[0];
    }

    /**
     * The broadcasts of the action from now on, added as a receiver gets them on the main looper.
     * Unlike the shadow's record of sent broadcasts it is safe to read while other threads send.
     */
    public static List<Intent> listen(String action) {
        List<Intent> heard = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    /** freshApp, then the stores and the cycle maths set up as EntryActivity does at the start. */
    public static Application freshStores() {
        freshApp();
        Application app = RuntimeEnvironment.getApplication();
        DataManager.init(app);
        CycleCalculator.init(app);
        return app;
    }

    /** A member signed up behind the gate starts the app, which opens the main screen. */
    public static ActivityController<MainActivity> mainScreen() {
        DataManager.init(RuntimeEnvironment.getApplication());
        signUp();
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        advance(500);
        Intent main = shadowOf(entry.get()).getNextStartedActivity();
        if (main == null || !main.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new IllegalStateException("no main screen: " + main);
        }
        // The entry screen finished itself: the host takes it down.
        entry.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Delivers every service start the app recorded to one SyncService, as the host would. */
    public static void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (syncService == null) {
                syncService = Robolectric.buildService(SyncService.class, intent).create().get();
            }
            syncService.onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the main looper, letting other threads work, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Moves the app's clock on, running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Every visible text in the latest dialog, or none while no dialog shows. */
    public static List<String> dialogTexts() {
        Dialog dialog = latestDialog();
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Presses the view with the id in the latest dialog. */
    public static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a button with the label in the latest dialog and presses it. */
    public static void press(String label) {
        View[] button = new View[1];
        if (!runUntil(() -> latestDialog() != null && (button[0] = find(latestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && ((Button) v).getText().toString().equals(label))) != null, 30000)) {
            throw new IllegalStateException("no button " + label);
        }
        button[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under the view, itself included, that matches. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the check holds for the member as the server stand-in keeps it. */
    public static boolean onServer(String memberId, Predicate<WebApiServer.Member> check) {
        WebApiServer server = server();
        return runUntil(() -> {
            synchronized (server) {
                return check.test(server.member(memberId));
            }
        }, 10000);
    }

    /**
     * Holds a QR image of the text before the camera of the view: while the view's preview runs,
     * the camera shadow hands it preview frames (NV21, the image as its luminance plane), the code
     * in its own mask pattern first, then in each other one, since zxing fails to read a few
     * codes in one pattern.
     */
    public static void showQrCode(QRCodeReaderView view, String text) {
        try {
            Field field = QRCodeReaderView.CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(view.getCameraManager());
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(320, 240);
            camera.setParameters(parameters);
            for (int mask = -1; mask < 8 && shadowOf(camera).isPreviewing(); mask++) {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                if (mask >= 0) {
                    hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
                }
                BitMatrix image = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240, hints);
                byte[] frame = new byte[320 * 240 * 3 / 2];
                for (int y = 0; y < 240; y++) {
                    for (int x = 0; x < 320; x++) {
                        frame[y * 320 + x] = (byte) (image.get(x, y) ? 0 : 255);
                    }
                }
                shadowOf(camera).invokePreviewCallback(frame);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every visible text under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
