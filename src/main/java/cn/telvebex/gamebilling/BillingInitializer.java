package cn.telvebex.gamebilling;

import android.app.Activity;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads the SDK settings, a UTF-8 properties file in assets (billing.properties), once before
 * any setting is asked for.
 */
public final class BillingInitializer {

    private static final String CONFIG_FILE = "billing.properties";
    private static Properties config = new Properties();

    private BillingInitializer() {
    }

    public static void initialize(Activity activity) {
        Properties loaded = new Properties();
        // The stream is closed by try-with-resources, also when loading fails.
        try (Reader reader = new InputStreamReader(activity.getAssets().open(CONFIG_FILE), "UTF-8")) {
            loaded.load(reader);
        } catch (Exception e) {
            Log.w("BillingInitializer", "cannot read " + CONFIG_FILE, e);
        }
        // Replaced even after a failure, so every key then reads as null; before initialize,
        // getConfig also gives null.
        config = loaded;
    }

    /**
     * Returns the setting, or null when the key is absent.
     */
    public static String getConfig(String key) {
        return config.getProperty(key);
    }

}
