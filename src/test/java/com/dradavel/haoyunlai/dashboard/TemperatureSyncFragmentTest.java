/*
 * Robolectric test of TemperatureSyncFragment on its own. A bare FragmentActivity is set up with
 * AppInitializer and DataManager, and the fragment gets BBTSettings as arguments and a callback.
 * The test walks the sync dialog through two OK presses, then checks the settings written to the
 * thermometer, the callback's code and that the fragment removed itself.
 */
package com.dradavel.haoyunlai.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.rey.material.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
public class TemperatureSyncFragmentTest {

    @Test
    public void theSyncScreenWritesItsSettingsAndReportsTheResult() {
        Host.freshApp();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppInitializer.init(activity);
        DataManager.init(activity.getApplicationContext());
        // Created before the sync starts; its alarm and controls are read back below.
        Thermometer thermometer = new Thermometer("00:A0:50:00:00:06", -55);

        TemperatureSyncFragment fragment = new TemperatureSyncFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("bbt.setting.key", new BBTSettings(false, 21, 5, 0, 1));
        fragment.setArguments(arguments);
        // A one-slot array, so the lambda can record the code the callback receives.
        int[] result = {0};
        fragment.callback = (code, extra) -> result[0] = code;
        // commitNow adds the fragment at once, so showSyncDialog can be called right after.
        activity.getFragmentManager().beginTransaction().add(fragment, "sync").commitNow();

        fragment.showSyncDialog("notice");
        Host.runUntil(() -> Host.latestDialog() != null, 1000);
        Host.press(Host.latestDialog(), Dialog.aZu);
        String finished = activity.getString(R.string.sync_success);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(finished), 30000));
        // The 21 and 5 from the settings come back as the alarm 21:05.
        assertEquals("21:05", thermometer.alarm());
        assertArrayEquals(new int[]{0, 0, 1}, thermometer.controls());

        Host.press(Host.latestDialog(), Dialog.aZu);
        // Pressing OK on the success dialog reports code 2 and removes the fragment.
        assertEquals(2, result[0]);
        assertNull(activity.getFragmentManager().findFragmentByTag("sync"));
    }
}
