/*
 * Keeps one shared data folder. By default it is data under the external files directory, or under
 * internal files when external storage is unavailable. initData replaces it with the splash's
 * storage directory.
 */
package unnamed;

import android.content.Context;

import com.norvovan.xfmradio.ypylibs.activity.YPYSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's data folder, made once the storage permission is granted.
 */
public class PermissionHelper {
    private static PermissionHelper instance;
    private File directory;

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public File getDirectory(Context context) {
        if (directory == null) {
            File base = context.getExternalFilesDir(null);
            directory = new File(base != null ? base : context.getFilesDir(), "data");
        }
        return directory;
    }

    public void initData(YPYSplashActivity<?> activity) {
        File dir = activity.getStorageDir();
        // A null storage directory from the splash falls back to the default folder; mkdirs
        // creates it when missing.
        directory = dir != null ? dir : getDirectory(activity);
        directory.mkdirs();
    }

    /**
     * Makes the empty favourites list, so that the folder holds the app's data from the start.
     */
    public void prepare(YPYSplashActivity<?> activity) {
        File file = new File(getDirectory(activity), "favorites.json");
        // An existing file is kept, so saved favourites survive. Without the folder, which
        // initData creates, the write fails and is only printed.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("[]".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onUserClick() {
    }
}
