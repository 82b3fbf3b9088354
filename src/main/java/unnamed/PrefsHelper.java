/*
 * Static accessors for the private radio_prefs SharedPreferences file. Each call fetches the file
 * by name. Every write uses apply(), which updates memory at once and saves to disk in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("radio_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isTermsAccepted(Context context) {
        // Defaults to false when nothing was stored.
        return prefs(context).getBoolean("terms_accepted", false);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("terms_accepted", accepted).apply();
    }

    public static void setAppRunning(Context context, boolean running) {
        prefs(context).edit().putBoolean("app_running", running).apply();
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static String getStartColor(Context context) {
        // Null means no theme colour has been stored.
        return prefs(context).getString("start_color", null);
    }

    public static String getEndColor(Context context) {
        return prefs(context).getString("end_color", null);
    }

    public static void setThemeColors(Context context, String startColor, String endColor) {
        // Both colours go in one edit, so they are saved together.
        prefs(context).edit().putString("start_color", startColor).putString("end_color", endColor).apply();
    }

    public static int getSleepMinutes(Context context) {
        // Zero is returned when no value was stored.
        return prefs(context).getInt("sleep_minutes", 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt("sleep_minutes", minutes).apply();
    }
}
