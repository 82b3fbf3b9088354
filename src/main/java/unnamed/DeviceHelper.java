package unnamed;

import android.os.Build;

public class DeviceHelper {
    /**
     * Before Android 6 permissions are granted at install time, so none is asked at run time.
     */
    public static boolean isSkipPermissions() {
        // VERSION_CODES.M is API 23, so levels up to 22 skip the check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
