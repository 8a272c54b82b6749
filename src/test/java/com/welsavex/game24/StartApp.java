/*
 * Launches the app the way a launcher does, taking the activity from the package's launch intent
 * instead of naming it. The test sets up that activity and prints its view tree, one line per
 * view. Each line shows the class name, the resource entry name when the view has an id, and the
 * text of any TextView. Children are indented by two spaces per level. It then draws the decor
 * view into a bitmap and saves it as a PNG.
 */
package com.welsavex.game24;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, with Robolectric as the device: `mvn -B test -Dtest=StartApp`.
 * It prints the views on the screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // This is the same intent a home screen would send, resolved from the launcher entry in the
    // manifest.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcherClass =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
    View screen = activity.getWindow().getDecorView();
    System.out.println("Started " + launcherClass.getName());
    print(screen, "");
    // The bitmap takes the decor view's laid-out size, which setup() has already measured.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, so the target folder must exist there.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to target/screen.png");
  }

  private static void print(View view, String indent) {
    // Only views with a positive id are looked up by name, since views without an id have none to
    // give.
    String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + text);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // Each child is printed two spaces deeper than its parent, so the output shows how the
        // views nest.
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
