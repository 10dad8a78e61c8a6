/*
 * Stand-in for the support library's DialogFragment: a framework android.app.DialogFragment that
 * can also be shown through the support FragmentManager stand-in.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public FragmentActivity z() {
        return (FragmentActivity) getActivity();
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.framework, tag);
    }
}
