package com.dradavel.haoyunlai.mainframe;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A tab of MainActivity. refresh() runs the reload hook that each tab overrides to read its data
 * again.
 */
public class BaseFragment2 extends Fragment {

    private Context attachedContext = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachedContext = activity;
    }

    public Context getAttachedContext() {
        return attachedContext;
    }

    public void refresh() {
        reload();
    }

    public void reload() {
    }
}
