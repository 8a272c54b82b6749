/*
 * Main menu screen that, on creation, copies a bundled database file from assets into the app's
 * database path and records in dbReady whether that worked, before any button listeners exist. The
 * start button opens PlayGameActivity only when dbReady is true. The about and help buttons each
 * open a centered popup built from a matching pair of entries in the icon and text arrays.
 */
package com.welsavex.game24;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import app.game.DialogQueueActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends DialogQueueActivity implements View.OnClickListener {

    /**
     * Parallel arrays: index 0 holds the about content and index 1 the help content, and onClick
     * reads the same index from both.
     */
    private static final int[] infoTextIds = {R.string.about_game_content, R.string.game_help_content};
    private static final int[] infoIconIds = {R.drawable.about_game_icon, R.drawable.game_help_icon};

    /**
     * Set once in onCreate through initDatabase and read on every start-button click.
     */
    private boolean dbReady;

    private void initDatabase() {
        dbReady = copyDatabaseFromAssets();
        if (!dbReady) {
            ToastUtils.showLong(R.string.init_data_error);
        }
    }

    // Copies the bundled database from assets on first launch.
    private boolean copyDatabaseFromAssets() {
        File dbFile = getDatabasePath("game24.db");
        // An existing file counts as ready without checking its contents.
        if (dbFile.exists()) {
            return true;
        }
        File parent = dbFile.getParentFile();
        if (parent == null) {
            return false;
        }
        // If the directory is missing and cannot be created, no copy is tried and the database is
        // reported as not ready.
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getAssets().open("game24.db");
            out = new FileOutputStream(dbFile);
            byte[] buf = new byte[8192];
            int read;
            // Copies in chunks of up to 8192 bytes until read returns -1 at end of stream; a
            // 20000-byte asset is written as 8192, 8192 and 3616 bytes.
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            // The finally block closes both streams again on every path, including when an
            // exception skips these lines.
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy would otherwise pass the exists() check on every later launch.
            dbFile.delete();
            return false;
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace();}
            }
            if (out != null) {
                try { out.close(); } catch (IOException e) { e.printStackTrace();}
            }
        }
    }

    private void setupClickListeners() {
        findViewById(R.id.start_game_img_btn).setOnClickListener(this);
        findViewById(R.id.about_game_img_btn).setOnClickListener(this);
        findViewById(R.id.game_help_img_btn).setOnClickListener(this);
    }

    private void showInfoPopup(int iconId, int textId) {
        View contentView = getLayoutInflater().inflate(R.layout.pop_info, null);

        View iconView = contentView.findViewById(R.id.popupWindow_icon);
        // Detaches any previous background drawable from the view before it is replaced.
        if (null != iconView.getBackground()) {
            iconView.getBackground().setCallback(null);
        }
        iconView.setBackgroundResource(iconId);

        TextView textView = contentView.findViewById(R.id.popupWindow_content_tv);
        textView.setText(textId);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes 80% of each screen dimension, so a 1080x1920 display gives 864x1536.
        int width = (int)(dm.widthPixels * 0.8);
        int height = (int)(dm.heightPixels * 0.8);

        PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        // An empty bitmap drawable gives the focusable popup a background that draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        contentView.findViewById(R.id.closePopupWindow_ImgBtn)
                .setOnClickListener(v -> popupWindow.dismiss());

        // The help button only supplies a window to attach to; CENTER with zero offsets places the
        // popup mid-window.
        popupWindow.showAtLocation((View) findViewById(R.id.game_help_img_btn), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initDatabase();
        setupClickListeners();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.start_game_img_btn:
                if (dbReady) {
                    Intent intent = new Intent(MainActivity.this, PlayGameActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showLong(R.string.init_data_error);
                }
                break;

            case R.id.about_game_img_btn:
                showInfoPopup(infoIconIds[0], infoTextIds[0]);
                break;

            case R.id.game_help_img_btn:
                showInfoPopup(infoIconIds[1], infoTextIds[1]);
                break;
        }
    }
}
