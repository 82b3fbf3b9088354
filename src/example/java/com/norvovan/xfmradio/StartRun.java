/*
 * Drives one scripted launch of the app under Robolectric and prints every screen it reaches. A
 * config file named by the start.config property is first copied into the app's files dir, when
 * the property is set. Streams are set to prepare as hour-long ones, and the splash activity is
 * set up. Its permission request is granted, and an AlertDialog is clicked when start.agree is
 * "agree". Five two-second rounds then follow any activity the app started, and a final
 * three-second run shows the last screen again.
 */
package com.norvovan.xfmradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start, run by StartMain: launches the app from its launcher activity and shows each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartRun {
    /**
     * Built with each test instance, so the constructor clears the app's singletons before the
     * splash activity is created.
     */
    private final AppRunner runner = new AppRunner();
    private int screens;

    /**
     * Runs pending work first so the printed texts and the screenshot show the settled screen; the
     * counter prefix, e.g. "3-XRadioSplashActivity", keeps file names in call order.
     */
    private void show(Activity activity) throws Exception {
        runner.run(0);
        String name = ++screens + "-" + activity.getClass().getSimpleName();
        System.out.println("== screen " + name + ": " + activity.getTitle() + "\n" + AppRunner.texts(activity.getWindow().getDecorView()));
        System.out.println("   saved " + AppRunner.screenshot(activity.getWindow().getDecorView(), name));
        Dialog dialog = AppRunner.latestDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            System.out.println("== dialog on " + name + "\n" + AppRunner.texts(decor));
            System.out.println("   saved " + AppRunner.screenshot(decor, name + "-dialog"));
        }
    }

    @Test
    public void start() throws Exception {
        String config = System.getProperty("start.config", "");
        if (!TextUtils.isEmpty(config)) {
            Files.copy(new File(config).toPath(), new File(runner.app.getFilesDir(), "config.json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // 3600000 ms is one hour, so a started stream does not complete within the few seconds
        // this run lasts.
        AppRunner.answerStreams(3600000);
        Activity activity = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        show(activity);
        runner.answerPermissions(activity, true);
        show(activity);
        Dialog dialog = AppRunner.latestDialog();
        if (dialog instanceof AlertDialog && "agree".equals(System.getProperty("start.agree"))) {
            System.out.println("-- pressing Agree");
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Each round lets timers and started services run for two seconds, then follows at most
        // one started activity; rounds where none was started keep the current screen.
        for (int i = 0; i < 5; i++) {
            runner.run(2000);
            Activity next = runner.nextActivity();
            if (next != null) {
                activity = next;
                show(activity);
            }
        }
        runner.run(3000);
        show(activity);
    }
}
