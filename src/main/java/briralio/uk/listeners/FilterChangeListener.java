/*
 * Forwards user moves of the cost and distance seek bars to the main activity, which serves as
 * both callbacks. Progress changes made in code are ignored, and the distance value is kept at 1
 * or more.
 */
package briralio.uk.listeners;

import android.widget.SeekBar;

import briralio.uk.R;
import briralio.uk.activities.MainActivity;
import briralio.uk.interfaces.IDistance;
import briralio.uk.interfaces.IMinCost;

public class FilterChangeListener implements SeekBar.OnSeekBarChangeListener {

    private IDistance iDistance;
    private IMinCost iMinCost;

    public FilterChangeListener(MainActivity mainActivity) {
        iDistance = mainActivity;
        iMinCost = mainActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Filter car park markers with latest distance or cost changes
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.cost_seekbar: {
                    iMinCost.onMinCostChanged(progress);
                    break;
                }
                case R.id.distance_seekbar: {
                    // Minimum set to 1
                    if (progress == 0) {
                        progress = 1;
                        seekBar.setProgress(1); // display
                    }
                    iDistance.onDistanceChanged(progress);
                    break;
                }
            }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override public void onStopTrackingTouch(SeekBar seekBar) { }

}
