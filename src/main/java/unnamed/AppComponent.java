package unnamed;

import android.Manifest;
import android.os.Build;

public interface AppComponent {
    // the storage permission of this SDK; asked only where DeviceHelper does not skip permissions
    String[] PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_AUDIO}
            : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
