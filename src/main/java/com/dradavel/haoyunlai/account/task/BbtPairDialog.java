/*
 * Drives a dialog that finds an Omron BBT thermometer over Bluetooth LE and then pairs with it or
 * resets it, depending on mode. onStart creates the BLE manager, registers a receiver for the
 * scan, connection and status broadcasts, and starts scanning. The receiver then moves a found
 * device through connect, device-info read and a final status. In mode 0 the receiver only ranks
 * found devices by signal strength; it shares bestRssi and foundDevice with a five-second timer
 * that connects to the winner. After a successful pairing in modes 0 and 2, a key derived from the
 * device address is saved under "tmp bbt id", which SignUpDialog reads.
 */
package com.dradavel.haoyunlai.account.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.omron.util.OmronBBTDevice;
import com.dradavel.omron.util.OmronBleManager;
import com.dradavel.omron.util.Reading;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BbtPairDialog extends DialogFlow {
	final Context mContext;
	// 0: register (pick strongest signal), 1: reset, 2: pair
	int mode;
	/**
	 * Highest signal strength seen in the current mode-0 scan window. It is reset to -10000
	 * whenever a window starts.
	 */
	int bestRssi;
	private final ArrayList<Reading> records = new ArrayList<Reading>();

	private Resources resources = null;

	private HashMap<String, String[]> textTable = null;

	private CountDownTimer scanTimer = null;

	private ProfileStore mMemberProf;

	OmronBleManager bbtManager;

	/**
	 * In mode 0 this holds the strongest candidate so far, and in other modes the last device
	 * found. After success it is read again to derive the stored key.
	 */
	OmronBBTDevice foundDevice = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.dradavel.omron.app.action.FOUND_BBT")) {
				// Mode 0 only ranks candidates here, and the connection waits for the scan timer.
				// Example: readings of -70, -55 and -80 leave bestRssi at -55, with foundDevice on
				// the second device.
				if(mode == 0){
					// The fallback equals the reset value of bestRssi and the comparison is
					// strict, so a broadcast without an rssi extra never replaces a candidate.
					int rssi = intent.getIntExtra("rssi", -10000);
					if(rssi>bestRssi){
						bestRssi = rssi;
						foundDevice = intent.getExtras()
								.getParcelable("Omron BBT device");
					}
				}else{
					// Outside mode 0 the first device reported is taken at once, with no ranking.
					OmronBBTDevice ob_bbt = intent.getExtras()
						.getParcelable("Omron BBT device");
					foundDevice = intent.getExtras().getParcelable(
							"Omron BBT device");
					// stop scanning before connecting
					bbtManager.stopScan();
					bbtManager.connectDevice(ob_bbt);
					
				}
					

			} else if (intent.getAction().equals(
					"com.dradavel.omron.app.action.CONNECTION_READY")) {
				
				// Device info is requested only once the connection reports ready.
				bbtManager.readDeviceInfo();

			} else if (intent.getAction().equals("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS")) {
				
				boolean success = intent.getBooleanExtra("status", false);
				
				if(success){
					onSuccess();
					
					// Only the pairing modes keep the device key; mode 1 stores nothing here.
					if(mode==0 || mode==2){
						DataStoreHub storeHub = new DataStoreHub(mContext);
						MiscDataStore tempStorage = (MiscDataStore) storeHub
								.getStore(5);
		
						// Uses the same AccountController.deriveBbtKey on the Bluetooth address
						// that SyncTempDialog applies to found devices.
						tempStorage.put(
								"tmp bbt id",
								AccountController
										.deriveBbtKey(foundDevice
												.getBluetoothDevice()
												.getAddress()));
					}
					
				}else{
					failUnknown();
				}
				// Logs are uploaded after either outcome.
				AppInitializer.uploadLogs();
			}
		}

	};

	/**
	 * Defaults to mode 1. buildTexts runs last because it reads resources, mMemberProf and mode.
	 */
	public BbtPairDialog(Activity context) {
		super(context);
		this.mContext = context;
		this.resources = context.getResources();
		this.mMemberProf = (ProfileStore) new DataStoreHub(context,
				0).getCurrentStore();
		mode = 1;
		buildTexts();
	}

	public BbtPairDialog(Activity context, int mode) {
		super(context);
		this.mContext = context;
		this.resources = context.getResources();
		this.mMemberProf = (ProfileStore) new DataStoreHub(context,
				0).getCurrentStore();
		this.mode = mode;
		buildTexts();
	}

	/**
	 * Opens one five-second window for mode 0. Any earlier timer is cancelled so two windows never
	 * overlap, and bestRssi is reset so old readings do not carry over.
	 */
	private void startScanTimer() {
		

		bestRssi = -10000;
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}

		// The interval equals the total, so onTick does nothing and only onFinish matters.
		scanTimer = new CountDownTimer(5000, 5000) {

			@Override
			public void onFinish() {

				if(mode == 0){
					bbtManager.stopScan();
					
					// With no candidate after the window, the dialog goes to the retry state
					// instead of connecting.
					if(foundDevice==null)
						showRetry();
					else
						bbtManager.connectDevice(foundDevice);
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {}
		};

		scanTimer.start();
	}

	/**
	 * Fills four text arrays indexed by the dialog type the getters receive. Slot 0 is a
	 * placeholder because the getters return "" outside 1 to 5. Mode 1 gets the reset wording, and
	 * modes 0 and 2 share the pairing wording.
	 */
	private void buildTexts() {
		textTable = new HashMap<String, String[]>();
		if (mode == 1) {
			textTable.put("title", new String[] { "",// 0
					resources.getString(R.string.reset_bbt),// 1
					resources.getString(R.string.reseting), // 2,
					resources.getString(R.string.reset_fail),// 3
					resources.getString(R.string.reset_success),// 4
					resources.getString(R.string.reset_error) });// 5

			textTable.put("content", new String[] { "",// 0
					resources.getString(R.string.this_is_a_experiment_function__please_do_not_use),// 1
					"", // 2,
					resources.getString(R.string.whether_retry),// 3
					resources.getString(R.string.reset_success),// 4
					resources.getString(R.string.error__it_is_not_work) });// 5

			textTable.put("positive", new String[] { "", // 0
					resources.getString(R.string.reset), // 1,
					"", // 2
					resources.getString(R.string.try_again), // 3
					resources.getString(R.string.OK), // 4
					resources.getString(R.string.OK) });// 5

			// getNegativeText looks up this same "negtive" key, so the two must change together.
			// Cancel is offered only for types 2 and 3.
			textTable.put("negtive", new String[] { "", // 0
					"", // 1,
					resources.getString(R.string.cancel), // 2
					resources.getString(R.string.cancel), // 3
					"", // 4
					"" });// 5

		} else if (mode == 0 || mode == 2) {
			String phoneId = mMemberProf.getPhoneId();
			String nickname = null;
			if(phoneId!=null && phoneId.length()>5)
				nickname = phoneId.substring(phoneId.length()-5,phoneId.length());

			textTable.put("title", new String[] { "",// 0
					resources.getString(R.string.ConcreteStateOnScan_title),// 1
					resources.getString(R.string.pairing), // 2,
					resources.getString(R.string.pair_fail),// 3
					resources.getString(R.string.pair_success),// 4
					resources.getString(R.string.pair_fail) });// 5

			textTable.put("content", new String[] { "",// 0
					resources
							.getString(R.string.ConcreteStateOnScan_content),// 1
					"", // 2,
					resources.getString(R.string.whether_retry),// 3
					resources.getString(R.string.pair_success),// 4
					resources.getString(R.string.please_check_phone_and_BBT_BT__put_them_between_3m) });// 5

			textTable.put("positive", new String[] { "", // 0
					resources.getString(R.string.pair), // 1,
					"", // 2
					resources.getString(R.string.try_again), // 3
					resources.getString(R.string.OK), // 4
					resources.getString(R.string.OK) });// 5

			textTable.put("negtive", new String[] { "", // 0
					"", // 1,
					resources.getString(R.string.cancel), // 2
					resources.getString(R.string.cancel), // 3
					"", // 4
					"" });// 5

		}
	}

	/** 有设定過的Text才叫，沒設定過回傳"" **/
	@Override
	protected String getTitle(int type) {
		// Types outside 1 to 5 return "" without touching the table; the three getters below use
		// the same guard.
		return (1 <= type && type <= 5) ? textTable.get("title")[type]
				: "";
	}

	@Override
	protected String getPositiveText(int type) {
		return (1 <= type && type <= 5) ? textTable.get("positive")[type]
				: "";
	}

	@Override
	protected String getContent(int type) {
		return (1 <= type && type <= 5) ? textTable.get("content")[type]
				: "";
	}

	@Override
	protected String getNegativeText(int type) {
		return (1 <= type && type <= 5) ? textTable.get("negtive")[type]
				: "";
	}

	@Override
	protected void onStop(DialogFlow dialog) {
		// The receiver is removed first, so no further broadcast reaches the manager while it
		// disconnects.
		getContext().unregisterReceiver(receiver);
		bbtManager.stopScan();
		bbtManager.disconnect();
		// Cancelling the timer keeps a pending onFinish from stopping the scan or connecting after
		// the dialog has stopped.
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	@Override
	protected void onStart(DialogFlow dialog) {
		// A new manager is made on each start, and onStop acts on that instance.
		bbtManager = new OmronBleManager(getContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dradavel.omron.app.action.FOUND_BBT");
		filter.addAction("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
		filter.addAction("com.dradavel.omron.app.action.CONNECTION_READY");
		// The export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering these actions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}

		// Scanning starts after registration, so early FOUND_BBT broadcasts are not missed.
		bbtManager.startScan();
		
		// Only mode 0 needs the timer; other modes connect from the receiver on the first device.
		if(mode==0)
			startScanTimer();
	}
}
