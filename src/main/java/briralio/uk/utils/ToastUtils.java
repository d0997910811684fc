/*
 * Shows a message as a short or long toast using the context given at construction; each call
 * makes and shows a new toast.
 */
package briralio.uk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    Context context;

    public ToastUtils(Context context) {
        this.context = context;
    }

    public void showShortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

}
