package com.dradavel.haoyunlai.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.task.BbtPairDialog;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.settings.SettingsActivity;

/**
 * Pairs the thermometer: page 4 of EntryActivity during registration and position 6 of
 * SettingsActivity when the thermometer is changed. A pairing stores "tmp bbt id" and leads to the
 * product-code scan of the same host.
 */
public class BbtSetupFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bbt_setup_fragment, container, false);

        // Settings shows its own toolbar, so the page's one is hidden there.
        if (getActivity() instanceof EntryActivity) {
            ((EntryActivity) getActivity()).showPageToolbar(rootView, R.string.pair_bbt);
        } else {
            rootView.findViewById(R.id.tool_bar).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.btn_pair).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof SettingsActivity) {
            pageNavigator.setTitle(6);
        }
    }

    /**
     * Registration takes the strongest thermometer in reach (mode 0); a change in Settings pairs
     * the first one found (mode 2).
     */
    @Override
    public void onClick(View v) {
        final boolean register = getActivity() instanceof EntryActivity;
        new BbtPairDialog(getActivity(), register ? 0 : 2) {
            @Override
            public void onConfirmed(Object value) {
                // The scan is page 3 of EntryActivity and position 7 of SettingsActivity.
                pageNavigator.navigateTo(register ? 3 : 7);
            }

            @Override
            public void onError(int errorCode, String description) {
            }
        }.execute();
    }
}
