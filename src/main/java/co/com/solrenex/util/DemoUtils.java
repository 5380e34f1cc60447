package co.com.solrenex.util;

import android.app.Activity;

/**
 * Demo-version check run at start: the device has to be registered on the licence server.
 */
public class DemoUtils {

    public static void verifyDemoVersion(Activity activity) {
        // The check runs for this activity; AppLauncher reads its outcome from the dialog it
        // shows.
        VerifyDeviceUtil.getInstance().verifyDevice(activity);
    }
}
