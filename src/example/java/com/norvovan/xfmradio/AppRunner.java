package com.norvovan.xfmradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.ads.consent.ConsentInformation;

import unnamed.AdsManager;
import unnamed.AppExecutors;
import unnamed.ConfigManager;
import unnamed.PermissionHelper;
import unnamed.PlayerManager;

/**
 * Does the Android system's part for the app under Robolectric: runs its threads and looper,
 * starts the activities and the service that it asks for, answers permission requests and stream
 * urls; and shows a screen's texts and picture.
 */
public class AppRunner {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<XRadioMusicService> service;
    public ActivityController<? extends Activity> controller;
    private int startId;

    /**
     * A new run starts as a new process would: the app's singletons are dropped.
     */
    public AppRunner() {
        // Each type keeps its singleton in a static field named "instance". A type without that
        // field stops the run instead of starting with a stale singleton.
        for (Class<?> type : new Class<?>[]{ConfigManager.class, PlayerManager.class, AdsManager.class, PermissionHelper.class,
                ConsentInformation.class}) {
            try {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Every stream url answers as a stream of the given length, prepared after 100 ms.
     */
    public static void answerStreams(int durationMs) {
        // The provider answers for every source, so each url the app opens gets the same length.
        // The second number is the 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    /**
     * Lets the background executor finish, then runs the main looper for ms and starts the
     * services that were asked for.
     */
    public void run(long ms) throws InterruptedException {
        // The latch task is queued behind any work already handed to the background executor. The
        // wait gives up after 10 seconds and the run goes on regardless.
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.getInstance().getBackgroundExecutor().execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        // idleFor moves the looper's clock forward by ms and runs everything due in that time, so
        // delayed posts such as the one-second ticks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Each started-service intent is taken once. A service start made while handling a command
        // is picked up by this same loop.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            // One service instance is created per runner and reused for every later command, as
            // Android keeps one running instance.
            if (service == null) {
                service = Robolectric.buildService(XRadioMusicService.class, intent).create();
            }
            // startId counts up across all commands, starting at 1.
            service.withIntent(intent).startCommand(0, ++startId);
            // Idling after each command lets its posts and broadcasts run before the next intent
            // is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the activity's permission request as the user would.
     */
    public void answerPermissions(Activity activity, boolean grant) {
        // Only the latest request is answered. This is null when the activity asked for nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (grant) {
                // The grant is recorded first so that later permission checks see it. A denial
                // leaves the granted set as it was.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /**
     * Starts the next activity that the app asked for when it is one of its own; else null.
     */
    public Activity nextActivity() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // asSubclass throws when the component named in the intent is not an activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible. Window focus is then
        // given as a launched screen would receive it.
        controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        return controller.get();
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown also checks the ancestors, so the texts under a hidden parent are left out. Each
        // text goes on its own line, indented two spaces.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Leaf views end the loop at once through the instanceof test.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static File screenshot(View root, String name) throws Exception {
        // The view must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an earlier file of the same name is
        // replaced.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
