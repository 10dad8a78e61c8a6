/*
 * Sends a scanned product code to the account service and turns the broadcast reply into profile
 * updates and dialog text. With no BBT id it only queries the code's status; with one it asks to
 * replace the registered BBT. onStart initialises the controller, registers the receiver and
 * issues one of the two calls with the code URL-encoded; onStop unregisters and releases the
 * controller. The receiver matches replies by their action name extra. On success it stores the
 * product code and type, or the new BBT id. On failure it maps the error code to errorMessage,
 * which state 5 shows as content. The failure reason is kept under "scan qr code error reason" in
 * misc store 5.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class ScanQrCodeTask extends DialogFlow {
    /**
     * Cached from the activity and used both by the text getters and by the receiver to build
     * errorMessage.
     */
    final Resources resources;
    final ProfileStore mMemberProf;
    /**
     * Misc store 5; this task writes the error reason key and removes "tmp bbt id" after a
     * successful replacement.
     */
    final MiscDataStore tmpStorage;
    private final AccountController accountApi;
    /**
     * Shown as the content of state 5; the receiver overwrites it before every failUnknown call.
     */
    String errorMessage;
    private final String productCode;
    /** Omron BBT id. Could be {@code null}. */
    final String bbtId;

    /**
     * Construct a ScanQrCode task with the QR-code read.
     *
     * @param activity
     *            the activity that created this dialog.
     * @param productCode
     *            QR-code read.
     * @param bbtId
     *            Omron BBT id. Could be {@code null}, in which case only the
     *            status of the product code is queried.
     */
    public ScanQrCodeTask(Activity activity, String productCode, String bbtId) {
        super(activity);
        resources = activity.getResources();

        this.productCode = productCode;
        this.bbtId = bbtId;

        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
        tmpStorage = (MiscDataStore) new DataStoreHub(activity)
                .getStore(5);

        accountApi = new AccountController(getContext());

        // Default text for state 5 until the receiver sets a more specific message.
        errorMessage = resources.getString(R.string.err_unknown_error);
        // Clears any reason left by an earlier scan, so a stale value is not read as this scan's
        // result.
        tmpStorage.put("scan qr code error reason", null);
    }

    /**
     * States 3 and 5 share the scan-failure title, and state 4 uses the change_bbt title.
     */
    @Override
    protected String getTitle(int state) {
        String title = "";
        switch (state) {
        case 2:
            title = resources.getString(R.string.qrcode_scaning);
            break;

        case 3:
            title = resources.getString(R.string.qrcode_scan_fail);
            break;

        case 4:
            title = resources.getString(R.string.change_bbt);
            break;

        case 5:
            title = resources.getString(R.string.qrcode_scan_fail);
            break;

        default:
            break;
        }
        return title;
    }

    @Override
    protected String getPositiveText(int state) {
        String label = "";
        switch (state) {
        case 3:
            label = resources.getString(R.string.try_again);
            break;

        case 4:
            label = resources.getString(R.string.OK2);
            break;

        case 5:
            label = resources.getString(R.string.OK);
            break;

        default:
            break;
        }
        return label;
    }

    /**
     * State 5 content is the dynamic errorMessage, not a fixed resource, so it reflects the last
     * error code received.
     */
    @Override
    protected String getContent(int state) {
        String content = "";
        switch (state) {
        case 3:
            content = resources.getString(R.string.qrcode_scan_fail__retry);
            break;

        case 4:
            content = resources.getString(R.string.change_bbt_success);
            break;

        case 5:
            content = errorMessage;
            break;

        default:
            break;
        }
        return content;
    }

    @Override
    protected String getNegativeText(int state) {
        String label = "";
        switch (state) {
        case 2:
            label = resources.getString(R.string.cancel);
            break;

        case 3:
            label = resources.getString(R.string.cancel);
            break;
        }
        return label;
    }

    /**
     * Both result kinds arrive under ACTION_ACCOUNT_CONTROL_RESULT and are told apart by the
     * "action name" extra; results naming other calls are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {
                String actionName = intent.getStringExtra("action name");
                if (actionName != null && actionName.equals("com.dradavel.haoyunlai.account.ACTION_GET_PRODUCT_CODE_STATUS")) {
                    // A missing status extra counts as a failure.
                    if (intent.getBooleanExtra("status", false)) {
                        tmpStorage.put("scan qr code error reason", null);
                        // This local shadows the field, so the profile gets the code echoed in the
                        // reply rather than the scanned text passed to the constructor.
                        String productCode = intent
                                .getStringExtra("product code");
                        String productType = intent.getStringExtra("plan type");
                        mMemberProf.setProductCode(productCode);
                        mMemberProf.setProductCodeType(productType);
                        onSuccess();
                    } else {
                        // An absent code reads as -1 and, like 999, falls to the unknown-error
                        // text; only 101 and 102 get their own messages.
                        int faultCode = intent.getIntExtra("error code", -1);
                        switch (faultCode) {
                        case 101:
                            errorMessage = resources.getString(R.string.err_used_code);
                            break;
                        case 102:
                            errorMessage = resources.getString(R.string.err_invalid_code);
                            break;
                        case 999:
                            errorMessage = resources.getString(R.string.err_unknown_error);
                            break;
                        default:
                            errorMessage = resources.getString(R.string.err_unknown_error);
                            break;
                        }
                        // Stored as text, for example 101 becomes "101" and a missing code becomes
                        // "-1".
                        tmpStorage.put("scan qr code error reason", faultCode + "");
                        failUnknown();
                    }
                } else if (actionName != null && actionName.equals("com.dradavel.haoyunlai.account.ACTION_REPLACE_BBT")) {
                    if (intent.getBooleanExtra("status", false)) {
                        tmpStorage.put("scan qr code error reason", null);
                        // The id given to the constructor becomes the registered BBT, and the
                        // pending "tmp bbt id" entry is dropped.
                        mMemberProf.setBbtId(bbtId);
                        tmpStorage.remove("tmp bbt id");
                        onSuccess();
                    } else {
                        int faultCode = intent.getIntExtra("error code", -1);
                        switch (faultCode) {
                        case 101:
                            errorMessage = resources.getString(R.string.err_used_code);
                            break;
                        case 102:
                            errorMessage = resources.getString(R.string.err_invalid_code);
                            break;
                        case 999:
                            errorMessage = resources.getString(R.string.err_unknown_error);
                            break;
                        default:
                            errorMessage = resources.getString(R.string.err_unknown_error);
                            break;
                        }
                        tmpStorage.put("scan qr code error reason", faultCode + "");
                        failUnknown();
                    }
                }
            } else if (intent.getAction().equals("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR")) {
                // A web API error fails the task with the network message whichever call was
                // pending, and records the action string as the reason.
                errorMessage = resources.getString(R.string.network_not_stable);
                tmpStorage.put("scan qr code error reason", "com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
                failUnknown();
            }
        }
    };

    /**
     * Unregisters before releasing, so no reply is handled after the controller is released.
     */
    @Override
    protected void onStop(DialogFlow flow) {
        getContext().unregisterReceiver(receiver);
        accountApi.release();
    }

    @Override
    protected void onStart(DialogFlow flow) {
        // The controller is initialised before the request, and the receiver is registered before
        // the call, so a quick reply is not missed.
        accountApi.init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT");
        filter.addAction("com.dradavel.haoyunlai.account.ACTION_REPLACE_BBT");
        filter.addAction("com.dradavel.haoyunlai.account.ACTION_WEBAPI_ERROR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // URLEncoder turns "AB 12/3" into "AB+12%2F3"; every Java platform must support UTF-8, so
        // the checked exception is not thrown in practice.
        try {
            // A null bbtId means status query only; otherwise the code is sent with bbtId to
            // replace the BBT.
            if (bbtId == null) {
                accountApi.getProductCodeStatus(URLEncoder.encode(productCode, "UTF-8"));
            } else {
                accountApi.replaceBBT(URLEncoder.encode(productCode, "UTF-8"), bbtId);
            }
        } catch (UnsupportedEncodingException e) {
        }
    }
}
