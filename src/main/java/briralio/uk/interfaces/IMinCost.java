/*
 * Callback that FilterChangeListener calls with the cost seek bar's progress after a user drag.
 */
package briralio.uk.interfaces;

public interface IMinCost {
    void onMinCostChanged(int progress);
}
