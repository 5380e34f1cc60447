package co.com.solrenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way a launcher does: MainActivity under Robolectric, against the stub server.
 * Writes a screenshot of the screen to target/main-activity.png and prints what the screen and the
 * demo-version check show. Run it with the README's start command (it is no test of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // A device has an ANDROID_ID; the demo-version check sends it to the licence server
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // setup() creates, starts and resumes the activity and makes its window visible, so the
        // views have a size for the screenshot.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop waits up to 200 × 50 ms = 10 s for the check's dialog, idling the main looper
        // so its callback can run.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which the visible window avoids.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must exist or
        // FileOutputStream throws.
        File file = new File("target/main-activity.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.main_activity_text_button)).getText()
                + " / " + activity.findViewById(R.id.main_activity_sign_language_button).getContentDescription());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog after 10 s, only the screen line and the screenshot path are printed.
        if (dialog != null) {
            // alertTitle is AppCompat's title id, so this expects an AppCompat AlertDialog.
            System.out.println("Demo-version check: "
                    + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText() + ": "
                    + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        System.out.println("Screenshot: " + file);
    }
}
