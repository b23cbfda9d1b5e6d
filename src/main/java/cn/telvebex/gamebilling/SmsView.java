/*
 * Static telephony helpers that BillingView uses to decide whether SMS billing can be offered.
 */
package cn.telvebex.gamebilling;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SmsView extends LinearLayout {

    public SmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only when the SIM state is ready; an absent, locked or unknown SIM gives false.
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Returns the IMSI exactly as the telephony service gives it, which may be null; BillingView
     * treats null and empty the same way.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

}
