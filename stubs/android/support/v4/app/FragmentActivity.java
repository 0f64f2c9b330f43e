package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

// Stand-in for the support library's FragmentActivity: the platform's fragments.
public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // Platform manager here; the support library returns its own FragmentManager class.
        return getFragmentManager();
    }
}
