package com.norvovan.xfmradio;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs StartRun outside surefire (its name keeps it out of `mvn test`).
 */
public class StartMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
