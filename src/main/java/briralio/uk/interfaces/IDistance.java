/*
 * Callback that FilterChangeListener calls with the distance seek bar's progress, never below 1.
 */
package briralio.uk.interfaces;

public interface IDistance {
    void onDistanceChanged(int progress);
}
