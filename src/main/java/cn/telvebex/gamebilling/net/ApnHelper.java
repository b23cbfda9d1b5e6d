package cn.telvebex.gamebilling.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the device's APN list (the telephony carriers table) for an APN of a given kind.
 */
public final class ApnHelper {

    private final Context context;

    public ApnHelper(Context context) {
        this.context = context;
    }

    /**
     * True when an APN whose name or type contains apnType exists; false when there is none or the
     * table cannot be read.
     */
    public boolean isApnAvailable(String apnType) {
        // Used on both columns as a substring match; a % or _ in apnType also acts as a LIKE
        // wildcard.
        String like = "%" + apnType + "%";
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://telephony/carriers"),
                new String[] {"apn"}, "apn LIKE ? OR type LIKE ?", new String[] {like, like}, null)) {
            // try-with-resources allows a null cursor; no cursor counts as no APN.
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

}
