/*
 * Adapts a dialog button click to a View.OnClickListener, passing null as the view; a null
 * listener makes the click do nothing.
 */
package cn.telvebex.gamebilling;

import android.content.DialogInterface;
import android.view.View;

final class DialogClickAdapter implements DialogInterface.OnClickListener {

    private final View.OnClickListener listener;

    DialogClickAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        if (listener != null) {
            listener.onClick(null);
        }
    }

}
