/*
 * Sets elevation through ViewCompat, which has no effect below API 21.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils {
    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }
}
