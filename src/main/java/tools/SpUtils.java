package tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Small preference store whose values expire after a given number of seconds.
 */
public class SpUtils {

    private SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public void setString(String key, String value, int seconds) {
        sp.edit().putString(key, value)
                .putLong(key + "_expire", System.currentTimeMillis() + seconds * 1000L)
                .apply();
    }

    /**
     * The stored value, or def when there is none or it has expired.
     */
    public String getString(String key, String def) {
        if (System.currentTimeMillis() > sp.getLong(key + "_expire", 0)) {
            return def;
        }
        return sp.getString(key, def);
    }

    /**
     * A random 6-digit SMS code.
     */
    public static String getRandomCode() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }
}
