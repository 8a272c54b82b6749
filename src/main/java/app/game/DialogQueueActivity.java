/*
 * An activity that holds dialogs in a queue and shows them once it is resumed, tracking whether it
 * is resumed across pause and resume.
 */
package app.game;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;

public class DialogQueueActivity extends Activity {
  private boolean resumed;
  private ArrayList<Pair<DialogFragment, String>> dialogQueue;

  // Shows and removes every queued dialog, oldest first.
  private void showPendingDialogs() {
    Pair<DialogFragment, String> pending;
    while (!dialogQueue.isEmpty()) {
      pending = dialogQueue.remove(0);
      pending.first.show(getFragmentManager(), pending.second);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The queue is built in onCreate, so it is non-null by the time onResume drains it.
    dialogQueue = new ArrayList<>();
  }

  @Override
  public void onPause() {
    super.onPause();
    this.resumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    this.resumed = true;
    // The queue is drained only after the superclass resume has run and the flag is set.
    showPendingDialogs();
  }
}
