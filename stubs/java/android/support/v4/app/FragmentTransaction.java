/*
 * Stand-in for the support library's FragmentTransaction over a framework transaction.
 * a(int, Fragment) is add(containerId, fragment) as the code writes it.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    public FragmentTransaction a(int containerViewId, android.app.Fragment fragment) {
        framework.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(android.app.Fragment fragment) {
        framework.remove(fragment);
        return this;
    }

    public int commit() {
        return framework.commit();
    }

    public int commitAllowingStateLoss() {
        return framework.commitAllowingStateLoss();
    }
}
