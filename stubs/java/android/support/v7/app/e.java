/*
 * Stand-in for the support library's AppCompatActivity (obfuscated as e): a FragmentActivity whose
 * toolbar becomes the framework action bar. a(Toolbar) is setSupportActionBar and Y() is
 * getSupportFragmentManager as the code writes them.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class e extends FragmentActivity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public FragmentManager Y() {
        return getSupportFragmentManager();
    }
}
