/*
 * Reads stored temperature readings from an Omron BBT thermometer over Bluetooth LE. onStart
 * creates the BLE manager, registers a receiver and starts scanning. The receiver connects only to
 * a device whose address-derived key matches the profile's BBT id, or to any device if the profile
 * has none. Once connected it requests the temperatures. On a successful status it appends them to
 * the list returned by getTemperatures, logs how many were read and over what day span, and
 * reports success.
 */
package com.dradavel.haoyunlai.account.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.dradavel.omron.util.OmronBBTDevice;
import com.dradavel.omron.util.OmronBleManager;
import com.dradavel.omron.util.Reading;

import java.util.ArrayList;
import java.util.Date;

public abstract class SyncTempDialog extends DialogFlow {
	
	OmronBleManager bbtManager;
	
	/**
	 * Never cleared in this class, so every successful sync in one dialog adds to it.
	 */
	final ArrayList<Reading> temperatures = new ArrayList<Reading>();
	

	final ProfileStore mMemberProf;
	
	private IntentFilter filter = new IntentFilter();
	
	/**************************************************/
	/************** Sync BBT: Result handling *********/
	/**************************************************/
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.dradavel.omron.app.action.FOUND_BBT")) {
				OmronBBTDevice ob_bbt = intent.getExtras().getParcelable(
						"Omron BBT device");

				// Same derivation that BbtPairDialog stores, so keys are compared rather than raw
				// addresses.
				String id = AccountController.deriveBbtKey(ob_bbt
						.getBluetoothDevice().getAddress());
				String bbtId = mMemberProf.getBbtId();

				// With no BBT id in the profile, the first device found is accepted. Otherwise
				// non-matching devices are ignored and scanning continues.
				if (bbtId == null || id.equals(bbtId)) {
					// stop scanning before connecting
					bbtManager.stopScan();
					bbtManager.connectDevice(ob_bbt);
				}

			} else if (intent.getAction().equals(
					"com.dradavel.omron.app.action.CONNECTION_READY")) {
				// Temperatures are requested only once the connection reports ready.
				bbtManager.readTemperature();
				

			} else if (intent.getAction().equals("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS")) {
				
				boolean success = intent.getBooleanExtra("status", false);
				
				if(success){
					ArrayList<Reading> temps = bbtManager.getTemperatures();
					temperatures.addAll(temps);
					
					int totalTempCount = temps.size();
					ArrayList<Date> dates = new ArrayList<Date>(totalTempCount);
					// Example: readings on day 1, day 4 and day 2 give latest day 4 and earliest
					// day 1. The logged span is DateUtil.daysBetween of those two dates.
					Date latestDate = null, earliestDate = null;
					for(Reading t:temps){
						Date date = DateUtil.parseDate(t.getDateString());
						
						if(latestDate==null || date.after(latestDate))
							latestDate = date;
						if(earliestDate==null || date.before(earliestDate))
							earliestDate = date;
					}
					// An empty read leaves both dates null, so the log reports zero readings over
					// 0 days.
					int totalDaysSinceLastSync = 0;
					if(latestDate!=null && earliestDate!=null)
						totalDaysSinceLastSync = DateUtil.daysBetween(latestDate, earliestDate);
					
					Logger.logWithTag("SyncTempDialog", "sync ["+totalTempCount+"] temperature " +
							"data bwtween ("+totalDaysSinceLastSync+") days");
					onSuccess();
	
				}else{
	
					failUnknown();
				}
				// Logs are uploaded after either outcome.
				AppInitializer.uploadLogs();
			}
		}

	};

	private Resources resources = null;

	public SyncTempDialog(Activity context) {
		super(context);
		this.resources = context.getResources();
		mMemberProf = (ProfileStore) new DataStoreHub(context,
				0).getCurrentStore();
	}
	
	/**
	 * Returns the live list rather than a copy, so later additions show through and caller changes
	 * affect it.
	 */
	public ArrayList<Reading> getTemperatures(){
		return temperatures;
	}
	

	/** 有设定過的Text才叫，沒設定過回傳"" **/
	@Override
	protected String getTitle(int type) {
		String text = "";

		switch (type) {
		case 1:
			text = resources.getString(R.string.sync_temperature);
			break;
		case 2:
			text = resources.getString(R.string.syncing);
			break;
		case 3:
			text = resources.getString(R.string.sync_fail);
			break;
		case 4:
			text = resources.getString(R.string.sync_success);
			break;
		case 5:
			text = resources.getString(R.string.sync_error);
			break;
		default:
			break;
		}

		return text;
	}

	@Override
	protected String getContent(int type) {
		String text = "";

		switch (type) {
		case 1:
			text = resources.getString(R.string.you_will_sync_with_BBT);
			break;
		case 2:
			break;
		case 3:
			text = resources.getString(R.string.sync_fail__whether_retry);
			break;
		case 4:
			break;
		case 5:
			text = resources.getString(R.string.sync_error__it_is_not_work);
			break;
		default:
			break;
		}

		return text;
	}

	@Override
	protected String getPositiveText(int type) {
		String text = "";

		switch (type) {
		case 1:
			text = resources.getString(R.string.sync);
			break;
		case 2:
			break;
		case 3:
			text = resources.getString(R.string.try_again);
			break;
		case 4:
			text = resources.getString(R.string.OK);
			break;
		case 5:
			text = resources.getString(R.string.OK);
			break;
		default:
			break;
		}

		return text;
	}

	@Override
	protected String getNegativeText(int type) {
		String text = "";

		switch (type) {
		case 1:
			break;
		case 2:
			// Cancel is offered only for types 2 and 3, as a literal rather than a string
			// resource.
			text = "取消";
			break;
		case 3:
			text = "取消";
			break;
		default:
			break;
		}

		return text;
	}

	@Override
	protected void onStop(DialogFlow dialog) {
		// The receiver is unregistered before the manager stops scanning and disconnects.
		getContext().unregisterReceiver(receiver);
		bbtManager.stopScan();
		bbtManager.disconnect();
	}

	@Override
	protected void onStart(DialogFlow dialog) {
		bbtManager = new OmronBleManager(getContext());
		
		// A fresh filter on each start keeps actions from being added twice when the dialog starts
		// again.
		filter = new IntentFilter();
		filter.addAction("com.dradavel.omron.app.action.FOUND_BBT");
		filter.addAction("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
		filter.addAction("com.dradavel.omron.app.action.CONNECTION_READY");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}
		
		// Scanning begins only after the receiver is registered, so early FOUND_BBT broadcasts are
		// handled.
		bbtManager.startScan();
	}
}
