package com.dradavel.haoyunlai.settings;

import android.view.View;
import android.widget.TextView;

import com.dradavel.haoyunlai.mainframe.BaseFragment;

/**
 * Settings page 2: the profile form.
 */
public class SettingsProfileFragment extends BaseFragment {

    TextView dateText = null;
    View dateView = null;
}
