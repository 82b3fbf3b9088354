/*
 * Looks up the splash layout's toolbar, progress bar, texts and allow button once, at
 * construction. inflate builds the tree without a parent, so the caller attaches getRoot(). The
 * cast requires the layout's root to be a RelativeLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import com.stream.vybezradioke.R;

/** Hand-written view binding of layout activity_splash. */
public final class SplashBinding implements ViewBinding {
    private final RelativeLayout root;
    public final Toolbar toolbar;
    public final ContentLoadingProgressBar progressBar;
    public final TextView tvRequestPermission, tvPolicy, tvTos;
    public final Button btnAllow;

    private SplashBinding(RelativeLayout root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        // A missing id leaves its field null, since findViewById returns null.
        progressBar = root.findViewById(R.id.progress_bar);
        tvRequestPermission = root.findViewById(R.id.tv_request_permission);
        tvPolicy = root.findViewById(R.id.tv_policy);
        tvTos = root.findViewById(R.id.tv_tos);
        btnAllow = root.findViewById(R.id.btn_allow);
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return new SplashBinding((RelativeLayout) inflater.inflate(R.layout.activity_splash, null, false));
    }

    @Override
    public RelativeLayout getRoot() {
        // Returns the layout's RelativeLayout root itself.
        return root;
    }
}
