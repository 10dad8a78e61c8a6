/*
 * Stand-in for the support library's FragmentManager: a view of the activity's framework
 * FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }
}
