/*
 * Runs the startup screen's checks before it moves on. Each onResume registers a receiver for
 * account control results and posts a check to run 500 ms later. Each onPause cancels that check
 * and the timer, releases the account controller and unregisters the receiver, so the two calls
 * must stay paired. The check goes straight to page 100 when a profile has a registration time.
 * With no network it shows a Wi-Fi prompt; otherwise it asks for the service status. The reply, or
 * a 10-second timeout, leads to page 1 or to a retry dialog, and awaitingServiceStatus ensures
 * only one of them acts.
 */
package com.dradavel.haoyunlai.entry;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

public class SplashFragment extends BaseFragment{
	
	private static String TAG = SplashFragment.class.getSimpleName(); 
	private AccountController accountService = null;
	CountDownTimer countDownTimer = null;
	/**
	 * The retry dialog now shown, or null; showNetworkError dismisses it before building a new
	 * one, so at most one is held.
	 */
	private com.rey.material.app.e networkErrorDialog = null;
	/**
	 * True only between a status request and its outcome. The receiver ignores results while it is
	 * false, so a reply that arrives after the timeout has shown the error dialog does nothing.
	 */
	boolean awaitingServiceStatus = false;
	/**
	 * Tracks whether wifiCheckTask is posted, so onResume posts it only once and onPause knows to
	 * remove it.
	 */
	private boolean wifiCheckScheduled = false;
	private Handler mHandler = new Handler();

	
	private Runnable wifiCheckTask = null;


	private final BroadcastReceiver accountReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT") && awaitingServiceStatus)
			{
				String actionName = intent.getStringExtra("action name");
				boolean success = intent.getBooleanExtra("status", false);
				// The same result action carries other account operations; only replies to the
				// service status request are handled.
				if (actionName == null || !actionName.equals("com.dradavel.haoyunlai.account.ACTION_GET_SERVICE_STATUS"))
					return;

				// Whichever way the reply goes, the timeout must not fire afterwards and produce a
				// second outcome.
				if (countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null;
				}
				
				if(success){
					awaitingServiceStatus = false;
					pageNavigator.navigateTo(1);
				}else{
					showNetworkError();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.splash_screen, container,false);
		// hide the cloud activation wheel once an account is activated
		if(hasActivatedAccount()){
			view.findViewById(R.id.cloud_activate_wheel).setVisibility(View.GONE);
		}
		
		// Created once per view; onResume calls init and onPause calls release.
		accountService = new AccountController(getActivity());
		wifiCheckTask = new Runnable()
		{
			public void run()
			{
				// An activated account skips both the network check and the status request.
				if(hasActivatedAccount())
				{
					pageNavigator.navigateTo(100);
				}
				else if(!isNetworkAvailable())
				{	
					// Opening the Wi-Fi settings does not rerun the check directly. Returning
					// resumes the fragment, and onPause has cleared wifiCheckScheduled, so
					// onResume posts the check again.
					SimpleDialog.Builder builder = new SimpleDialog.Builder(){
						@Override
						protected void a(Dialog dialog) {
							dialog.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						}

						@Override
						public void a(com.rey.material.app.e fragment) {
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					           startActivityForResult(intent, 0);
					           super.a(fragment);
						}

						@Override
						public void b(com.rey.material.app.e fragment) {
							fragment.dismiss();
						}
				        
				    };
				    builder.nr(R.layout.turn_on_wifi);
				    builder.u(getResources().getString(R.string.network_not_stable_title));
					builder.v(getResources().getString(R.string.OK));
				    com.rey.material.app.e dlg = com.rey.material.app.e.b(builder);
			        dlg.setCancelable(false);
			        dlg.a(((EntryActivity)getActivity()).Y(), null);
				}
				else
				{
					startServiceStatusWait();
				}

			}
		};
	    return view;
	}

	
	/**
	 * True when the current profile store exists and has a registration time; a new DataStoreHub
	 * is built on each call.
	 */
	final boolean hasActivatedAccount()
	{
		DataStoreHub dataStoreHub = new DataStoreHub(getActivity(), 0);
		ProfileStore currentProfileStore = (ProfileStore)dataStoreHub.getCurrentStore();
     
        return (currentProfileStore != null && currentProfileStore.getRegisterTime() != null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		// Clearing the flag lets the next onResume post the check again.
		if(wifiCheckScheduled)
		{
			mHandler.removeCallbacks(wifiCheckTask);
			wifiCheckScheduled = false;
		}
		
		// Stops a pending timeout from showing the error dialog after the screen has been left.
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
		
		// Undoes onResume's init and registration; unregisterReceiver throws if the receiver is
		// not registered, so onPause must follow a matching onResume.
		accountService.release();
		this.getActivity().unregisterReceiver(accountReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		accountService.init();
		IntentFilter accountfilter = new IntentFilter();
		accountfilter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
		// From TIRAMISU on, a runtime receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(accountReceiver, accountfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(accountReceiver, accountfilter);
		}
		if(!wifiCheckScheduled)
		{
			mHandler.postDelayed(wifiCheckTask, 500L);
			wifiCheckScheduled = true;
		}
	}

	
	final boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager  = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network gives false; otherwise the network must be both connected and
	    // available.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected() ? activeNetworkInfo.isAvailable() : false;
	}
	
	/**
	 * Sets the flag that lets the receiver act and sends the request. It then replaces any running
	 * timer, so a retry restarts the full 10 seconds.
	 */
	final void startServiceStatusWait(){
		awaitingServiceStatus = true;
		accountService.getServiceStatus();
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
			
		// give up waiting for the service status after 10 seconds
		countDownTimer = new CountDownTimer(10000, 10000) {
			// The interval equals the total time, so ticks carry nothing and only onFinish
			// matters.
			public void onTick(long millisUntilFinished) {
			}
			
			// Reached only when no status reply has cancelled the timer first.
			public void onFinish() {
				showNetworkError();
			}
		};
										     
		countDownTimer.start();

	}
	
	/**
	 * Clearing the flag first makes any late status reply be ignored while the dialog is up.
	 */
	final void showNetworkError(){
		awaitingServiceStatus = false;
		if(networkErrorDialog != null)
			{
				networkErrorDialog.dismiss();
				networkErrorDialog = null;
			}
			SimpleDialog.Builder builder = new SimpleDialog.Builder() {
				
				@Override
				protected void a(Dialog dialog) {
					dialog.layoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Retry restarts the wait before dismissing, and nulls the field so that a
					// later showNetworkError does not dismiss this dialog again.
					dialog.findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startServiceStatusWait();
							networkErrorDialog.dismiss();
							networkErrorDialog = null;
						}
					});
				}

				@Override
		        public void a(com.rey.material.app.e fragment) {
					// Takes the same steps as the retry button, then the builder's own handling.
					startServiceStatusWait();
					networkErrorDialog.dismiss();
					networkErrorDialog = null;
		            super.a(fragment);
		            
		        }
		        
			};
		    
		    builder.nr(R.layout.network_not_stable);

		    builder.u(getActivity().getResources().getString(R.string.network_not_stable_title));
		    
		    builder.v(getActivity().getResources().getString(R.string.try_again));

		    networkErrorDialog = com.rey.material.app.e.b(builder);
		    networkErrorDialog.a(((EntryActivity)getActivity()).Y(), null);
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
