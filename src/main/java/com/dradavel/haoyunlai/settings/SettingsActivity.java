/*
 * Hosts every settings page in one container and moves between them by position, 0 to 7.
 * navigateTo checks the range, then showFragment creates the page by reflection from fragmentSpecs
 * on first use, caches it in fragments and swaps it in with a back-stack entry named after the
 * position. Pages call setTitle with their position from onResume, and that call also routes the
 * toolbar back arrow to handleBack. handleBack, also used for the device back key, uses
 * getCurrentIndex to find the shown page and then finishes, pops one page, returns to the root or
 * asks for confirmation.
 */
package com.dradavel.haoyunlai.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.entry.BbtSetupFragment;
import com.dradavel.haoyunlai.entry.ScanQRCodeFragment;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.mainframe.PageNavigator;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

public class SettingsActivity extends android.support.v7.app.e
        implements PageNavigator {

    /**
     * Each spec maps a position to a fragment class. Array order does not matter, because lookups
     * search by position. Positions must stay unique and within 0..7, and must match the numbers
     * used by setTitle, handleBack and the fragments' navigateTo calls.
     */
    private final
    FragmentSpec [] fragmentSpecs = {
            new FragmentSpec(this, 0, SettingsFragment.class),
            new FragmentSpec(this, 4, SettingsOpenSourceFragment.class),
            new FragmentSpec(this, 1, SettingsAccountFragment.class),
            new FragmentSpec(this, 2, SettingsProfileFragment.class),
            new FragmentSpec(this, 3, SettingsRePasswordFragment.class),
            new FragmentSpec(this, 5, SettingsPolicyFragment.class),
            new FragmentSpec(this, 6, BbtSetupFragment.class),
            new FragmentSpec(this, 7, ScanQRCodeFragment.class),
    };
    private BaseFragment [] fragments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        a(toolbar);
        // Cache of created fragments, indexed by position. Its length must cover every position in
        // fragmentSpecs and the bound checked in navigateTo.
        fragments = new BaseFragment[8];

        // The root page also goes on the back stack, under the name "0". popBackStackTo and
        // popFragmentOrFinish rely on that entry. A recreated activity gets its pages back from
        // the saved back stack.
        if (savedInstanceState == null) {
            showFragment(0);
        }

    }

    /**
     * Overrides Activity.setTitle(int), whose argument is normally a string resource id, and
     * treats it as a page position instead; 6 and 7 share the change_bbt title and any other value
     * falls back to app_name.
     */
    @Override
    public void setTitle(int index){
        String title;
        switch(index) {
            case 0:
                title = getResources().getString(R.string.settings);
                break;
            case 1:
                title = getResources().getString(R.string.tag_account);
                break;
            case 2:
                title = getResources().getString(R.string.profile_data);
                break;

            case 3:
                title = getResources().getString(R.string.password);
                break;

            case 4:
                title = getResources().getString(R.string.tag_opensource);
                break;

            case 5:
                title = getResources().getString(R.string.tag_policy);
                break;
            case 6:
                title = getResources().getString(R.string.change_bbt);
                break;
            case 7:
                title = getResources().getString(R.string.change_bbt);
                break;
            default:
                title = getResources().getString(R.string.app_name);
                break;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        a(toolbar);
        ((Toolbar) findViewById(R.id.tool_bar)).setTitle(title);
        // Reapplied on every call, so each page's toolbar back arrow goes through handleBack, just
        // as onBackPressed does.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

    }

    /**
     * Chosen by the shown page: 2 and 3 return to the root, so going back from the password page
     * with stack "0","1","3" lands on "0" and skips the account page; 6 and 7 ask first; -1, from
     * an empty container or an unlisted class, takes the default pop.
     */
    public void handleBack(){

        switch(getCurrentIndex()) {
            case 0:
                finish();
                break;
            case 1:
            case 4:
            case 5:
                popFragmentOrFinish();
                break;
            case 2:
            case 3:
                popBackStackTo(0);
                break;
            case 6:
            case 7:
                showCancelDialog(getResources().getString(R.string.cancel_change),
                        getResources().getString(R.string.confirm_cancel_change_bbt));
                break;
            default:
                popFragmentOrFinish();
        }
    }

    @Override
    public void navigateTo(int index){
        // Out-of-range values such as 8 or -1 are ignored, which keeps showFragment inside the
        // bounds of fragments.
        if (-1 < index && index < 8)
            showFragment(index);
    }

    private void showFragment(int index) {

        // A page is built once and then reused on later visits, keeping its instance fields.
        if (fragments[index] == null){
            try {
                for (FragmentSpec fragmentSpec: fragmentSpecs){
                    if (fragmentSpec.getPosition() == index) {
                        // Needs a public no-argument constructor; any reflection or cast failure
                        // is caught below and leaves the current page in place.
                        fragments[index] = (BaseFragment) Class.forName(fragmentSpec.getClassName()).newInstance();
                        break;
                    }
                }
            }catch (Exception e){
                return ;
            }
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragments[index]);
        // The name is the position as text, for example "2", which popBackStackTo matches against.
        transaction.addToBackStack(index+"");

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logger sessions start here and end in onStop, bracketing each started period of the
        // activity.
        Logger.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.endSession(this);
    }

    /**
     * Walks from the top entry down, popping non-matching entries inclusively and the first entry
     * named index exclusively, so that entry ends on top. With names "0","1","2" and index 0, "2"
     * and "1" are popped and "0" stays; if no entry matches, all are popped.
     */
    public void popBackStackTo(int index){
        int backStackCount = getFragmentManager().getBackStackEntryCount();
        for (int i = backStackCount - 1; i >= 0; i--){
            int id = getFragmentManager().getBackStackEntryAt(i).getId();
            if ( getFragmentManager().getBackStackEntryAt(i).getName().equals(index+"")) {
                getFragmentManager().popBackStack(id, 0);
                break;
            }else{
                getFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

    }

    /**
     * Shows a non-cancelable yes/no dialog with the given title and message; the builder's a(...)
     * override returns to the root page, while b(...) keeps only the default behaviour.
     */
    public void showCancelDialog(String title, final String message){
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {

            @Override
            protected void a(Dialog dialog) {
                super.a(dialog);
                ((TextView)dialog.findViewById(R.id.dialog_content)).setText(message);
            }

            @Override
            public void a(final com.rey.material.app.e dialogFragment) {
                super.a(dialogFragment);
                popBackStackTo(0);
            }

            @Override
            public void b(final com.rey.material.app.e dialogFragment) {
                super.b(dialogFragment);
            }
        };
        builder.nr(R.layout.return_welcome);
        builder.u(title);
        builder.v(getResources().getString(R.string.yes));
        builder.w(getResources().getString(R.string.no));
        com.rey.material.app.e dlg = com.rey.material.app.e.b(builder);
        dlg.setCancelable(false);
        dlg.a(Y(), null);
    }

    /**
     * Returns the position of the first spec whose class name equals the shown fragment's class,
     * or -1 when the container is empty or the class is not listed.
     */
    public int getCurrentIndex(){
        Fragment onScreenFr = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (onScreenFr != null) {
            String className = onScreenFr.getClass().getName();
            for (FragmentSpec fragmentSpec: fragmentSpecs){
                if (className.equals(fragmentSpec.getClassName())){
                    return fragmentSpec.getPosition();
                }
            }
        }else{
            return -1;
        }
        return -1;
    }

    public void popFragmentOrFinish(){
        FragmentManager manager = getFragmentManager();
        // One entry left means only the root page is showing, so popping would empty the
        // container; for example, with "0","4" this pops back to "0", and with "0" alone it
        // finishes.
        if (manager.getBackStackEntryCount() == 1) {
            finish();
        }
        else
            manager.popBackStack();
    }
}
