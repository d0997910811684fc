/*
 * Highlights the tapped row and restores the previously highlighted row to white. At most one row
 * clicked through this listener is off-white at a time.
 */
package briralio.uk.listeners;

import android.content.Context;
import android.view.View;

import briralio.uk.R;

public class ChargesTableClickListener implements View.OnClickListener {

    private Context context;
    /**
     * Last row clicked; null until the first click.
     */
    private View rowSelected;

    public ChargesTableClickListener(Context context) {
        this.context = context;
    }

    // Change backgound color of selected row
    @Override
    public void onClick(View view) {
        select(view);
    }

    private void select(View view) {
        unselect();
        // Assign backgound color
        view.setBackgroundColor(context.getResources().getColor(R.color.off_white));
        rowSelected = view;
    }

    private void unselect() {
        if (rowSelected != null) {
            rowSelected.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }
}
