/*
 * Hosts the entry pages as fragments in one container and switches between them by integer page id
 * through navigateTo: ids 0–7 show a fragment, and 100 starts MainActivity and closes this
 * activity. Fragments are built lazily by reflection from the pageInfos table and cached in
 * fragments under the same id. Each page shown over another is pushed on the fragment back stack,
 * named by its id as a string. popBackStackTo and findCurrentPageId rely on those names and the
 * table to unwind and to tell which page is showing. Fragments read scanRoute and call goBack,
 * popBackStackTo and showCancelRegisterDialog to move through the flow.
 */
package com.dradavel.haoyunlai.entry;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.mainframe.MainActivity;
import com.dradavel.haoyunlai.mainframe.PageNavigator;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.SimpleDialog;

public class EntryActivity extends android.support.v7.app.e implements PageNavigator {

    private Context mContext = null;
    /**
     * Route read by ScanQRCodeFragment after a confirmed scan: 0 leads to page 5 and 1 to page 6.
     * The default 2 matches neither, so no page follows. logSignEvent puts it back to 2.
     */
    private int scanRoute = 2;
    // page id and the fragment shown for it
    private final PageInfo[] pageInfos = new PageInfo[]{
            new PageInfo(this, 1, WelcomeFragment.class),
            new PageInfo(this, 2, LoginFragment.class),
            new PageInfo(this, 3, ScanQRCodeFragment.class),
            new PageInfo(this, 0, SplashFragment.class),
            new PageInfo(this, 4, BbtSetupFragment.class),
            new PageInfo(this, 5, SignEventFragment.class),
            new PageInfo(this, 6, MigratePhoneFragment.class),
            new PageInfo(this, 7, UpgradePhoneFragment.class),
    };
    /**
     * One slot per page id, sized to 8 in onCreate to match the 0–7 range that navigateTo accepts.
     */
    private BaseFragment[] fragments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // These helpers are set up before the profile store is read below and before the first
        // page is shown.
        AppInitializer.init(getApplicationContext());

        DataManager.init(getApplicationContext());

        //init the logger
        Logger.init(this);

        CycleCalculator.init(getApplicationContext());

        setContentView(R.layout.entry_activity);
        fragments = new BaseFragment[8];

        ProfileStore profileStore = (ProfileStore) new DataStoreHub(getApplicationContext(), 0)
                .getCurrentStore();
        //first use: turn Bluetooth on so its address can be read as the phone id.
        if (profileStore.getPhoneId() == null) {
            // Blocks onCreate for up to about 2.2 s. The id is stored only when an address comes
            // back, so a null address leaves it unset and this check runs again on the next
            // launch.
            enableBluetoothAndWait();
            String phoneId = getBluetoothAddress();
            if (phoneId != null) {
                profileStore.setPhoneId(AccountController.derivePhoneKey(phoneId));
            }
        }

        // Page 0 goes into an empty container, so it gets no back stack entry.
        navigateTo(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.endSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataManager.startSyncService();
    }


    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = getBluetoothManager(mContext).getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private static BluetoothManager getBluetoothManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Asks the adapter to turn on if it is off, then polls. The do-while sleeps 200 ms before each
     * check and allows ten more rounds after the first. It therefore waits at least 200 ms even
     * when Bluetooth is already on, and at most 11 × 200 = 2200 ms. It returns whether or not
     * Bluetooth came on.
     */
    private void enableBluetoothAndWait() {
        if (!isBluetoothEnabled()) {
            BluetoothAdapter bluetoothAdapter = getBluetoothManager(mContext).getAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.enable();
            }
        }
        int count = 10;
        do {
            DateUtil.sleep(200);
        } while (count-- > 0 && !isBluetoothEnabled());
    }

    public static String getBluetoothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null ? null : bluetoothAdapter.getAddress();
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 0);
        this.finish();
    }

    @Override
    public void navigateTo(int page) {
        if (-1 < page && page < 8) {
            showPage(page);
        } else if (page == 100) {
            //open main page.
            openMainScreen();
        }
    }

    public void setScanRoute(int route) {
        scanRoute = route;
    }

    public int getScanRoute() {
        return scanRoute;
    }

    /**
     * Stores null under "sign event" and resets scanRoute to 2. Runs whenever page 1 is shown or
     * left by back press or unwinding.
     */
    private void logSignEvent() {
        setScanRoute(2);
        ((MiscDataStore) new DataStoreHub(this)
                .getStore(5)).put("sign event", null);
    }

    /**
     * A fragment is created once, with its no-argument constructor, and reused after that. If
     * creation throws, nothing is shown and the slot stays null, so the next call tries again.
     */
    private void showPage(int page) {

        if (page == 1) {
            logSignEvent();
        }

        if (fragments[page] == null) {
            try {
                for (PageInfo pageInfo : pageInfos) {
                    if (pageInfo.getPageId() == page) {
                        Class<?> fragmentClass = Class.forName(pageInfo.getClassName());
                        fragments[page] = (BaseFragment) fragmentClass.newInstance();
                        break;
                    }
                }
            } catch (Exception e) {
                return;
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragments[page]);

        // Read before commit, so this is the page being replaced. Only a page shown over an
        // existing one gets a back stack entry, named by its id; for example, page 3 is named "3".
        Fragment topFragment = fragmentManager.findFragmentById(R.id.container);
        if (topFragment != null) {
            ft.addToBackStack("" + page);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        int pageId = findCurrentPageId();

        // Case 1 falls through into default, so page 1 clears the sign event and then goes back
        // like pages -1, 0 and 2. Pages 3–7 ask before leaving instead.
        switch (pageId) {
            case 1:
                logSignEvent();
            default:
                goBack();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                showCancelRegisterDialog();
                break;
        }
    }

    /**
     * A single entry means popping would reveal the first page, which was added without an entry,
     * so the activity finishes instead. With more entries only the top page is popped.
     */
    public void goBack() {
        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 1) {
            this.finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Walks entries from the top. Each entry not named after the page is popped with its entry,
     * and the first match is kept on top, clearing the sign event when it is page 1. Example: with
     * entries "1","3","5" and page 1, "5" and "3" are popped and page 1 shows. If nothing matches,
     * every entry is popped. popBackStack only queues the pop, so getBackStackEntryAt still sees
     * all entries while the loop runs.
     */
    public void popBackStackTo(int page) {
        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = count - 1; i >= 0; --i) {
            int id = fragmentManager.getBackStackEntryAt(i).getId();
            if (!fragmentManager.getBackStackEntryAt(i).getName().equals("" + page)) {
                fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if (page == 1) {
                    logSignEvent();
                }
                fragmentManager.popBackStack(id, 0);
                break;
            }
        }
    }

    /**
     * The dialog cannot be cancelled. Its a handler unwinds to page 1 through popBackStackTo,
     * while b only runs the base handling.
     */
    public void showCancelRegisterDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void a(com.rey.material.app.e dialog) {
                super.a(dialog);
                popBackStackTo(1);
            }

            @Override
            public void b(com.rey.material.app.e dialog) {
                super.b(dialog);
            }
        };
        builder.nr(R.layout.return_welcome);
        builder.u(getResources().getString(R.string.cancel_register));
        builder.v(getResources().getString(R.string.yes));
        builder.w(getResources().getString(R.string.no));

        com.rey.material.app.e dialog = com.rey.material.app.e.b(builder);
        dialog.setCancelable(false);
        dialog.a(Y(), null);
    }


    /**
     * Sets up the toolbar of a registration page: its title, and a back arrow that asks before
     * abandoning registration, like the back key.
     */
    Toolbar showPageToolbar(View page, int title) {
        Toolbar toolbar = (Toolbar) page.findViewById(R.id.tool_bar);
        a(toolbar);
        toolbar.setTitle(getResources().getString(title));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelRegisterDialog();
            }
        });
        return toolbar;
    }

    /**
     * Matches by class name, so the container's fragment resolves to the first table entry with
     * its class, or -1 when the container is empty.
     */
    public int findCurrentPageId() {
        int pageId = -1;
        Fragment topFragment = getFragmentManager().findFragmentById(R.id.container);
        if (topFragment != null) {
            String className = topFragment.getClass().getName();
            for (PageInfo pageInfo : pageInfos) {
                if (className.equals(pageInfo.getClassName())) {
                    pageId = pageInfo.getPageId();
                    break;
                }
            }
        }
        return pageId;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DataManager.stopSyncService();
        finish();
    }

    @Override
    public void onDestroy() {
        DataManager.stopSyncService();
        super.onDestroy();
    }
}
