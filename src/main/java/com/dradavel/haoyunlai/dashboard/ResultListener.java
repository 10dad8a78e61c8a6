/*
 * Callback through which TemperatureSyncFragment reports a sync result code with a Bundle.
 */
package com.dradavel.haoyunlai.dashboard;

import android.os.Bundle;

public interface ResultListener {
	public void onResult(int resultCode, Bundle extra);
}
