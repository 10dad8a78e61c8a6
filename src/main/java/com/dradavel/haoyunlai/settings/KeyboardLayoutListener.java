package com.dradavel.haoyunlai.settings;

import android.view.ViewTreeObserver;

/**
 * Hides the submit button while the root view is shorter than half the height stored on its first
 * layout.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    KeyboardLayoutListener(SettingsRePasswordFragment outer) {
        fragment = outer;
    }

    final SettingsRePasswordFragment fragment;

    @Override
    public void onGlobalLayout() {
        // The height is stored as text. Example: a first height of 1200 and a later one of 500
        // give 0.42, so the button is hidden; 700 gives 0.58, so it is shown.
        int firstHeight = Integer.parseInt(fragment.preferences.get("password fragment height"));
        int height = fragment.rootView.getHeight();
        if (firstHeight == -1) {
            // First layout: remember the full height
            fragment.preferences.put("password fragment height", "" + height);
        } else {
            // Hide the submit button while the view is shrunk below half of its first height
            float ratio = ((float)height)/firstHeight;
            if (ratio < 0.5) {
                fragment.setSubmitVisible(false);
            } else {
                fragment.setSubmitVisible(true);
            }
        }
    }
}
