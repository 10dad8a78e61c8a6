/*
 * Registers a new account on the server and stores the result locally. onStart initializes the
 * AccountController and registers a receiver for its result and web-API error broadcasts. It then
 * sends the email, the derived password key, the product code, the phone id and the BBT key left
 * by BbtPairDialog. On success the receiver copies the returned profile into the current profile
 * store and updates login bookkeeping in the misc store. On failure it maps known error codes to
 * messages that getContent shows for type 5.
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
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.DateUtil;

public abstract class SignUpDialog extends DialogFlow {

	final String email;
	final String password;
	final Resources resources;
	final ProfileStore mMemberProf;
	final MiscDataStore tempStorage;

	/**
	 * Field initializers run after super(context), so getContext() already returns the activity
	 * here.
	 */
	private final AccountController acc = new AccountController(getContext());
	
	/**
	 * Holds the message for a known failure code. Null makes getContent fall back to the generic
	 * unknown-error text.
	 */
	String errorText = null;

	public SignUpDialog(Activity context, String email, String password) {
		super(context);
		this.resources = context.getResources();
		this.email = email;
		this.password = password;

		tempStorage = (MiscDataStore) new DataStoreHub(context)
				.getStore(5);
		mMemberProf = (ProfileStore) new DataStoreHub(context,
				0).getCurrentStore();
	}

	/**************************************************/
	/************ Sign Up: Result handling ************/
	/**************************************************/
	private final BroadcastReceiver result = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {
				String whichAction = intent
						.getStringExtra("action name");
				// Result broadcasts without an action name are dropped; only the register result
				// is handled below.
				if (whichAction == null)
					return;

				if ("com.dradavel.haoyunlai.account.ACTION_REGISTER_USER".equals(whichAction)) {
					boolean isSuccess = intent.getBooleanExtra("status", false);

					if (isSuccess) {
						// Fields arrive by position, nine in all: member id, secret, register
						// time, last name, first name, birthday, BBT id, account phone id, and a
						// migration flag. The flag counts as set only for the exact string "true".
						// If the array is absent, only the email and password below are stored.
						String[] profile = intent
								.getStringArrayExtra("user profile");
						if (profile != null) {
							mMemberProf.setMemberId(profile[0]);
							mMemberProf.setSecret(profile[1]);
							mMemberProf.setRegisterTime(profile[2]);
							mMemberProf.setLastName(profile[3]);
							mMemberProf.setFirstName(profile[4]);
							mMemberProf.setBirthday(profile[5]);
							mMemberProf.setBbtId(profile[6]);
							mMemberProf.setAccountPhoneId(profile[7]);
							mMemberProf
									.setAccountAllowedMigrated(profile[8]
											.equals("true"));
						}
						mMemberProf.setEmail(email);
						// Stores the derived key, the same value sent to registerUser, not the
						// typed password.
						mMemberProf.setPassword(AccountController.derivePasswordKey(password));
						// The expiry entry is cleared, and the current time formatted by DateUtil
						// becomes the last login check.
						tempStorage.put("account expired time",
								null);
						tempStorage.put("last check login time", 
								DateUtil.formatDate(DateUtil.now()));
						onSuccess();

					} else {

						// A missing code defaults to 999, which matches no case, so errorText
						// keeps its earlier value. failUnknown runs for every failed result.
						int errorCode = intent.getIntExtra("error code",
								999);

						switch (errorCode) {
						case 105:
							errorText = resources
									.getString(R.string.signup_fail__duplicate_email);
							break;
						case 102:
							errorText = resources
									.getString(R.string.signup_fail__product_code_not_exist);
							break;
						case 101:
							errorText = resources
									.getString(R.string.signup_fail__product_code_used);
							break;
						}
						failUnknown();
					}
				}

			} else if (intent.getAction().equals(
					"com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
				// A web-API error fails the dialog without setting errorText.
				failUnknown();
			}
		}

	};

	/** 有设定過的Text才叫，沒設定過回傳"" **/
	@Override
	protected String getTitle(int type) {
		String text = "";

		switch (type) {
		case 1:
			text = resources.getString(R.string.starting_sign_up);
			break;
		case 2:
			text = resources.getString(R.string.signing_up);
			break;
		case 3:
			text = resources.getString(R.string.signup_fail);
			break;
		case 4:
			text = resources.getString(R.string.signup_success);
			break;
		case 5:
			text = resources.getString(R.string.signup_fail);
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
			text = resources.getString(R.string.confirm_signup);
			break;
		case 2:
			break;
		case 3:
			text = resources.getString(R.string.signup_fail__retry);
			break;
		case 4:
			text = resources
					.getString(R.string.you_could_use_haoyunlai);
			break;
		case 5:
			// Type 5 prefers the message mapped from the failed registration's error code.
			text = (errorText!=null)? errorText:resources
					.getString(R.string.err_unknown_error);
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
			text = resources.getString(R.string.OK);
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

		// Cancel is offered only for types 1 to 3.
		switch (type) {
		case 1:
			text = resources.getString(R.string.cancel);
			break;
		case 2:
			text = resources.getString(R.string.cancel);
			break;
		case 3:
			text = resources.getString(R.string.cancel);
			break;
		default:
			break;
		}

		return text;
	}

	@Override
	protected void onStop(DialogFlow dialog) {
		// Reverses onStart: listening stops first, then the controller is released.
		getContext().unregisterReceiver(result);
		acc.release();
	}

	@Override
	protected void onStart(DialogFlow dialog) {
		// The controller is initialized and the receiver registered before registerUser, so a
		// listener exists when the result arrives.
		acc.init();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
		filter.addAction("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(result, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(result, filter);
		}

		String code = mMemberProf.getProductCode();
		String phoneId = mMemberProf.getPhoneId();
		// This is the key BbtPairDialog writes after a successful pairing.
		String bbtId = tempStorage.get("tmp bbt id");
		String key = AccountController.derivePasswordKey(password);
		
		acc.registerUser(email, key, code, phoneId, bbtId);
	}

}
