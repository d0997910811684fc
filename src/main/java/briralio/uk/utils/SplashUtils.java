/*
 * Shows a splash fragment with the action bar hidden, then removes it and brings the bar back;
 * close undoes show by finishing the fragment that show started.
 */
package briralio.uk.utils;

import androidx.appcompat.app.ActionBar;

import briralio.uk.activities.MainActivity;
import briralio.uk.fragments.SplashFragment;

public class SplashUtils {

    private SplashFragment splashFragment;
    private FragmentUtils fragmentUtils;
    private ActionBar actionBar;

    public SplashUtils(ActionBar actionBar, MainActivity mainActivity) {
        this.actionBar = actionBar;
        // One instance is made here, so show and close both act on the same fragment.
        splashFragment = SplashFragment.newInstance();
        fragmentUtils = new FragmentUtils(mainActivity.getSupportFragmentManager());
    }

    public void show() {
        showActionBar(false);
        fragmentUtils.startFragment(splashFragment);
    }

    public void close() {
        fragmentUtils.finishFragment(splashFragment);
        showActionBar(true);
    }

    /**
     * A method to show {@link ActionBar}
     * @param showBar to make visible or invisible
     */
    private void showActionBar(boolean showBar) {
        if (showBar) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }
}
