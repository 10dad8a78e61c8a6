/*
 * Stand-in for the support library's Fragment: a framework android.app.Fragment, so that one
 * framework FragmentManager hosts every page. z() is the support getActivity() as the code writes
 * it, typed as the FragmentActivity that hosts the fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    public FragmentActivity z() {
        return (FragmentActivity) getActivity();
    }
}
