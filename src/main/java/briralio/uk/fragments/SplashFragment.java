/*
 * Shows the splash layout and starts a timer when the view is created. When the timer fires, it
 * marks the host MainActivity's splash time as done and asks it to close the splash. The cast
 * means the fragment only works when hosted by MainActivity.
 */
package briralio.uk.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import briralio.uk.R;
import briralio.uk.activities.MainActivity;

/**
 * Splash screen
 */
public class SplashFragment extends Fragment {

    /**
     * Read when the timer is posted, so changing it has no effect on a timer already running.
     */
    private int SPLASH_DELAY = 3000; // Duration in milliseconds
    private MainActivity mainActivity;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        // The cast throws ClassCastException under any other activity; the reference is kept for
        // the delayed callback.
        mainActivity = (MainActivity) getActivity(); // Get activity calling this fragment
        startSplashTimeHandler();
        return view;
    }

    // Wait a couple seconds, then close the splash screen
    private void startSplashTimeHandler() {
        // A no-argument Handler uses the current thread's looper, and onCreateView runs on the
        // main thread, so run() executes there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before closeSplash is called, so it is already true during that
                // call.
                mainActivity.splashTimeCompleted = true;
                mainActivity.closeSplash();
            }
        }, SPLASH_DELAY);
    }
}
