package com.dradavel.haoyunlai.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.mainframe.BaseFragment;

/**
 * Settings page 4: the open-source licences as plain text. Other text pages reuse it with their
 * own layout and position.
 */
public class SettingsOpenSourceFragment extends BaseFragment {

    private final int layoutId;
    private final int position;

    public SettingsOpenSourceFragment() {
        this(R.layout.settings_open_source_fragment, 4);
    }

    SettingsOpenSourceFragment(int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page's position in SettingsActivity selects the toolbar title.
        getActivity().setTitle(position);
    }
}
