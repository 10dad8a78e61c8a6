package com.dradavel.haoyunlai.mainframe;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * A page of EntryActivity or SettingsActivity. pageNavigator is the host activity, set on attach.
 * onFragmentReady runs once the host activity is created and onDataRefresh on every resume.
 */
public class BaseFragment extends Fragment {

    public PageNavigator pageNavigator = null;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PageNavigator) {
            pageNavigator = (PageNavigator) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        onDataRefresh();
    }

    public void onFragmentReady() {
    }

    public void onDataRefresh() {
    }
}
