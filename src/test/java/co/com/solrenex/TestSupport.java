package co.com.solrenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.com.solrenex.co.com.solrenex.controller.UserController;
import co.com.solrenex.co.com.solrenex.entity.UserBO;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the tests: users made on the stub server through the app's own controller, the
 * session the login screens store, and waiting for the server's answers on the main looper.
 */
final class TestSupport {

    static final String PASSWORD = "clave1234";

    private TestSupport() {
    }

    // A nickname no earlier test used, typeable on the sign keyboard (lowercase letters and digits)
    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 2176782336L, 36);
    }

    // A new user on the stub server, with its id
    static UserBO newUser(String completeName) {
        String nickname = unique("user");
        assertTrue(new UserController().insertUser(completeName, nickname, PASSWORD));
        return new UserController().getUserByUsernameAndPassword(nickname, PASSWORD);
    }

    // The session TextLoginFormActivity stores after a login
    static void logIn(UserBO user) {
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
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    // Waits until the activity starts another screen, and returns that intent
    static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
