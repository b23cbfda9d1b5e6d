package cn.telvebex.gamebilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

/**
 * Dialogs and intents shared by the billing screens; DialogClickAdapter turns the View listeners
 * into dialog button listeners.
 */
public final class BillingUtils {

    private BillingUtils() {
    }

    public static void showAlertDialog(Activity activity, String msg, View.OnClickListener ok) {
        // The ok listener goes through DialogClickAdapter, which calls it when the button is
        // pressed.
        new AlertDialog.Builder(activity).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogClickAdapter(ok)).show();
    }

    /**
     * The negative listener may be null: its button then only closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, boolean cancelable, String msg,
            View.OnClickListener positive, View.OnClickListener negative) {
        // With cancelable false, the back key and outside taps do not close the dialog; only the
        // buttons do.
        new AlertDialog.Builder(activity).setCancelable(cancelable).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogClickAdapter(positive))
                .setNegativeButton(android.R.string.cancel, new DialogClickAdapter(negative)).show();
    }

    public static void startActivityByAction(Activity activity, String action) {
        // Only an action is set; startActivity throws ActivityNotFoundException when no activity
        // handles it.
        activity.startActivity(new Intent(action));
    }

}
