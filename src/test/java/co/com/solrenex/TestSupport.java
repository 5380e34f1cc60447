package co.com.solrenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shared steps of the tests: users made on the stub server through the app's own controller, the
 * session the login screens store, and waiting for the server's answers on the main looper.
 */
final class TestSupport {

    /**
     * Passes the sign-up password rules: nine characters, with both letters and a digit.
     */
    static final String PASSWORD = "clave1234";

    private TestSupport() {
    }

    // A nickname no earlier test used, typeable on the sign keyboard (lowercase letters and digits)
    static String unique(String prefix) {
        // 2176782336 is 36^6, so the suffix has at most six base-36 characters, all 0-9 or a-z.
        // For example, a remainder of 35 gives "userz".
        return prefix + Long.toString(System.nanoTime() % 2176782336L, 36);
    }

    // A new user on the stub server, with its id
    static UserBO newUser(String completeName) {
        String nickname = unique("user");
        // Asserting here makes a refused registration fail the test at this line instead of at the
        // lookup.
        assertTrue(new UserController().insertUser(completeName, nickname, PASSWORD));
        return new UserController().getUserByUsernameAndPassword(nickname, PASSWORD);
    }

    // The session TextLoginFormActivity stores after a login
    static void logIn(UserBO user) {
        // commit() writes synchronously, so the session can be read as soon as logIn returns. The
        // id is stored as text.
        RuntimeEnvironment.getApplication().getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE).edit()
                .putString("ID_USER", "" + user.getId())
                .putString("NAME_USER", user.getCompleteName())
                .putString("NICKNAME_USER", user.getUniqueUsername()).commit();
    }

    static String session(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SESSION_VALUES", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    // Runs the main looper, letting time pass, until the condition holds (at most 20 s)
    static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock 100 ms and sleeps 50 ms of real time, so answers
        // from background threads can be posted. 400 rounds cap the real sleeping at 20 s.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the last round, so one met on the final idle
        // still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    // Waits until the activity starts another screen, and returns that intent
    static Intent nextStarted(Activity activity) {
        // Peeking leaves the intent queued. The get below removes it, so a later call sees the
        // next started screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // Runs the steps while the stub server is stopped, as on a network that doesn't answer
    static void withServerStalled(Runnable steps) throws Exception {
        String pid = new String(Files.readAllBytes(Paths.get("stubs/run/server.pid"))).trim();
        // SIGSTOP freezes the server process without closing its socket, so requests hang instead
        // of being refused.
        new ProcessBuilder("bash", "-c", "kill -STOP " + pid).start().waitFor();
        try {
            steps.run();
        } finally {
            // The server is resumed in finally, so a failing step doesn't leave it frozen for the
            // tests that follow.
            new ProcessBuilder("bash", "-c", "kill -CONT " + pid).start().waitFor();
        }
    }

    // MediaStore's picture read as Android does it, so a picked picture that can't be read fails
    // (Robolectric's own answers any address with a bitmap)
    @Implements(MediaStore.Images.Media.class)
    public static class PictureReadAsOnAPhone {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // A missing file makes openInputStream throw, and undecodable data makes decodeStream
            // return null.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
