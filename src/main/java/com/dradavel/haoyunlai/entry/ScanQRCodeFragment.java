/*
 * Camera QR page shared by EntryActivity, which gets a toolbar, and SettingsActivity, where the
 * toolbar is hidden. A decoded text of at least 40 characters stops the camera and runs
 * ScanQrCodeTask with it. A confirmed result leads to a page chosen by where the scan started, and
 * an error turns the camera back on for another try.
 */
package com.dradavel.haoyunlai.entry;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.QRCodeReaderView;
import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.ResultCallback;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.settings.SettingsActivity;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.account.task.ScanQrCodeTask;

public class ScanQRCodeFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

    /**
     * Holds this fragment itself, set in onCreate, so setScanning can attach it again as the read
     * listener.
     */
    private ScanQRCodeFragment scanListener;
    private QRCodeReaderView qrReaderView;

    /**
     * Off detaches the listener and stops the preview; on restores both, which onError relies on
     * after a failed check.
     */
    final void setScanning(boolean scanning) {
        if (scanning) {
            qrReaderView.setOnQRCodeReadListener(scanListener);
            qrReaderView.getCameraManager().startPreview();
        } else {
            qrReaderView.setOnQRCodeReadListener(null);
            qrReaderView.getCameraManager().stopPreview();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scanListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.scan_qrcode_fragment, container, false);

        // Only EntryActivity gets the toolbar and its click handler, so the EntryActivity cast in
        // onClick is reached only there.
        if (getActivity() instanceof EntryActivity) {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
            ((EntryActivity) getActivity()).a(toolbar);
            toolbar.setTitle(getActivity().getResources().getString(R.string.activate));
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            toolbar.setNavigationOnClickListener(this);
        } else {
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
            toolbar.setVisibility(View.GONE);
        }

        qrReaderView = (QRCodeReaderView) rootView.findViewById(R.id.qrdecoderview);
        qrReaderView.setOnQRCodeReadListener(this);

        return rootView;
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
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // the toolbar's navigation button has no id
            case View.NO_ID:
                ((EntryActivity) getActivity()).showCancelRegisterDialog();
                break;
        }
    }

    @Override
    public void onPointsReceived(String text, PointF[] points) {
        // Null or shorter text is ignored and scanning goes on; for example, a 39-character text
        // does nothing, while a 40-character one starts a check.
        if (text != null && text.length() >= 40) {
            getProductCodeStatus(text);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    /**
     * The route is -1 inside SettingsActivity, which also sends the stored "tmp bbt id". Elsewhere
     * the route is EntryActivity's scanRoute and the id is null. Route 0 confirms to page 5, 1 to
     * page 6 and -1 to page 0, while any other route, such as the default 2, moves nowhere.
     * Auto-confirm is off only for route -1.
     */
    private void getProductCodeStatus(String productCode) {
        setScanning(false);

        // Final so the anonymous task can read it in its callbacks after this method returns.
        final int page;
        if (getActivity() instanceof SettingsActivity) {
            page = -1;
        } else {
            page = ((EntryActivity) getActivity()).getScanRoute();
        }
        MiscDataStore miscDataStore = (MiscDataStore) new DataStoreHub(getActivity())
                .getStore(5);
        String bbtId = (page == -1 ? miscDataStore.get("tmp bbt id") : null);

        new ScanQrCodeTask(getActivity(), productCode, bbtId) {
            @Override
            public void onConfirmed(Object value) {

                switch (page) {
                    case 0:
                        pageNavigator.navigateTo(5);
                        break;
                    case 1:
                        pageNavigator.navigateTo(6);
                        break;
                    case -1:
                        pageNavigator.navigateTo(0);
                        break;
                }
            }

            @Override
            public void onError(int error, String data) {
                // A failed check turns the camera and listener back on for another attempt.
                setScanning(true);
            }
        }.setAutoProceed(true).setAutoConfirm(page == -1 ? false : true).execute();
    }
}
