package us.syvitro.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import us.syvitro.ellipse.R;

/**
 * Swaps the content fragment of an activity.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Puts fragment into the activity's R.id.container in place of the current one, which goes
     * on the back stack (the activity's first fragment stays the root). The commit may come after
     * the activity saved its state (for example from a service connection), so that state loss is
     * allowed.
     */
    public static void replaceFragment(AppCompatActivity activity, Fragment fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.container, fragment);
        if (manager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
