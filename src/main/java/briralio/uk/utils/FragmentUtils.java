/*
 * Adds and removes fragments through one FragmentManager supplied at construction, applying each
 * change at once.
 */
package briralio.uk.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 *
 * Fragment Utils
 * ================================================================================
 */

public class FragmentUtils {

    private FragmentManager fragmentManager;

    public FragmentUtils(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Fragment Transaction Operations
     * ================================================================================
     */

    public void startFragment(Fragment fragment) {
        // The fragment is added to android.R.id.content, the activity's root content view.
        // commitAllowingStateLoss lets the commit proceed even after state has been saved, and
        // executePendingTransactions applies it at once, so the fragment is attached when this
        // returns.
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public void finishFragment(Fragment fragment) {
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Pending transactions run at once, so the fragment is already removed when the caller
        // continues.
        fragmentManager.executePendingTransactions();
    }
}
