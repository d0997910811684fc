package briralio.uk.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the drawer and its scroll view from taking a seek bar's drag; the seek bar handles the
 * touch itself.
 */
public class SeekbarTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        view.onTouchEvent(event);
        return true;
    }
}
