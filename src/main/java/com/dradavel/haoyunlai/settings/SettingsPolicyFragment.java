package com.dradavel.haoyunlai.settings;

import com.dradavel.haoyunlai.R;

/**
 * Settings page 5: the privacy policy as plain text.
 */
public class SettingsPolicyFragment extends SettingsOpenSourceFragment {

    public SettingsPolicyFragment() {
        super(R.layout.settings_policy_fragment, 5);
    }
}
