package com.dradavel.haoyunlai.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dradavel.haoyunlai.QRCodeReaderView;
import com.dradavel.haoyunlai.storage.DataManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.WebApiServer;

/**
 * What the tests and the start share: one web API stand-in per JVM, the app's static state reset
 * for each run, and ways to let the main looper run and to read or press what is on screen.
 */
public final class Host {
    public static final String PHONE_MAC = "00:11:22:AA:BB:CC";
    private static WebApiServer server;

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

    /** Forgets the process-wide stores and web client of an earlier run and gives the phone its address. */
    public static void freshApp() {
        server();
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

    /** Presses the view with the id in the latest dialog. */
    public static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first visible button under root with the text; false when there is none. */
    public static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            root.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the button with the text in the latest dialog. */
    public static void press(String text) {
        Dialog dialog = latestDialog();
        if (dialog == null || !click(dialog.getWindow().getDecorView(), text)) {
            throw new AssertionError("no button " + text);
        }
    }

    /**
     * Holds a QR image of the text before the camera of the view: the camera shadow hands the
     * view one preview frame (NV21, the image as its luminance plane) if its preview runs.
     */
    public static void showQrCode(QRCodeReaderView view, String text) {
        try {
            Field field = QRCodeReaderView.CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(view.getCameraManager());
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(320, 240);
            camera.setParameters(parameters);
            BitMatrix image = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
            byte[] frame = new byte[320 * 240 * 3 / 2];
            for (int y = 0; y < 240; y++) {
                for (int x = 0; x < 320; x++) {
                    frame[y * 320 + x] = (byte) (image.get(x, y) ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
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
