package app.game;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what outlives one test in this JVM is pointed at the test's own application. */
public final class FreshApp {
  public static Application start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // utilcodex keeps the first application it is given, and DatabaseManager its first helper.
    Utils.init(app);
    // Clearing the static field makes the next getInstance build a helper for this test's
    // application, not the last test's.
    Field instance = DatabaseManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    return app;
  }

  /** The text of the latest toast, once the main looper has delivered it. */
  public static String latestToast() {
    shadowOf(Looper.getMainLooper()).idle();
    // Assumes a toast was shown; with none, getLatestToast gives null and this throws.
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message))
        .getText().toString();
  }
}
