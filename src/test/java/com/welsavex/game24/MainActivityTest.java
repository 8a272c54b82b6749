/*
 * Tests the main screen. Each launch copies the bundled game24.db asset into the app's databases
 * folder unless a file is already there. A failed copy is reported by a toast both at launch and
 * when start is pressed, and start then opens nothing. After a good copy, start opens
 * PlayGameActivity. The about and help buttons each open a popup with their own icon and text and
 * a close button. Every test resets the application through FreshApp first, so no database file
 * exists before the first launch.
 */
package com.welsavex.game24;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.game.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Application app;
  private File dbFile;

  @Before
  public void setUp() throws Exception {
    app = FreshApp.start();
    // This is where launch() copies to, and its parent folder is the databases folder that the
    // failure test replaces.
    dbFile = app.getDatabasePath("game24.db");
  }

  private MainActivity launch() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void launchCopiesTheBundledDatabaseOnceAndKeepsAnExistingOne() throws Exception {
    // The check only holds because no earlier launch in this test has run the copy.
    assertFalse(dbFile.exists());
    launch();
    try (InputStream asset = app.getAssets().open("game24.db")) {
      // The copied file must match the asset byte for byte.
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(dbFile.toPath()));
    }
    // A one-byte file that no copy could produce: if it survives the second launch, the copy ran
    // only because the file was missing.
    Files.write(dbFile.toPath(), new byte[] {42});
    launch();
    assertArrayEquals(new byte[] {42}, Files.readAllBytes(dbFile.toPath()));
  }

  @Test
  public void startOpensTheGameScreenAfterAGoodCopy() {
    MainActivity main = launch();
    main.findViewById(R.id.start_game_img_btn).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(PlayGameActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void aFailedCopyShowsTheErrorAtLaunchAndAtStart() throws Exception {
    // A plain file where the databases folder should be makes the copy fail.
    File databases = dbFile.getParentFile();
    // delete() succeeds here only because the folder is still empty before any launch.
    assertTrue(databases.delete());
    Files.write(databases.toPath(), new byte[0]);
    MainActivity main = launch();
    String error = app.getString(R.string.init_data_error);
    assertEquals(error, FreshApp.latestToast());

    // Clearing the queue means a null below shows that the click itself started nothing, not just
    // that an older intent was used up.
    shadowOf(main).clearNextStartedActivities();
    main.findViewById(R.id.start_game_img_btn).performClick();
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals(error, FreshApp.latestToast());
  }

  @Test
  public void aboutAndHelpShowTheirIconAndTextInAPopupThatCloses() {
    MainActivity main = launch();
    // Each row holds a button, the drawable its popup icon must be created from, and the string
    // its popup must show.
    int[][] buttonIconText = {
        {R.id.about_game_img_btn, R.drawable.about_game_icon, R.string.about_game_content},
        {R.id.game_help_img_btn, R.drawable.game_help_icon, R.string.game_help_content}};
    for (int[] row : buttonIconText) {
      main.findViewById(row[0]).performClick();
      // This takes the popup most recently shown by the app, so each pass checks the popup that
      // its own click opened.
      PopupWindow popup = shadowOf(app).getLatestPopupWindow();
      assertTrue(popup.isShowing());
      // getCreatedFromResId gives the resource a drawable was loaded from, which ties the icon to
      // its drawable id.
      assertEquals(row[1], shadowOf(
          popup.getContentView().findViewById(R.id.popupWindow_icon).getBackground())
          .getCreatedFromResId());
      TextView text = popup.getContentView().findViewById(R.id.popupWindow_content_tv);
      assertEquals(app.getString(row[2]), text.getText().toString());
      popup.getContentView().findViewById(R.id.closePopupWindow_ImgBtn).performClick();
      assertFalse(popup.isShowing());
    }
  }
}
