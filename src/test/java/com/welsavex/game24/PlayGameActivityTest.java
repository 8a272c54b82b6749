/*
 * Drives the game screen the way a player does. open() launches the main screen and presses start,
 * and start() builds PlayGameActivity from the intent that click produced, so the activity gets
 * the same extras as in the app. The helpers tap hand cards and operators by child index and read
 * the screen back: handRanks maps card backgrounds to ranks through DrawableIds, shows compares a
 * drawn result card with a fresh PokerCardView, and lastScore reads the newest score row. The
 * tests cover dealing, the two operand slots and their result, the divide-by-zero refusal,
 * winning, the wrap after the last level, showing the answer, retry, skip, the toolbar, home and
 * the timer.
 */
package com.welsavex.game24;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.game.DatabaseManager;
import app.game.FreshApp;
import app.game.GameDao;
import app.game.PokerCardView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// NATIVE graphics, so that a result card's bitmap can be compared with the card of a given text.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PlayGameActivityTest {
  /**
   * These are the ranks of the four cards, in hand order, that the tests expect at level 1 and
   * level 2.
   */
  private static final int[] LEVEL_1 = {1, 1, 1, 8}; // (1+1+1)*8
  private static final int[] LEVEL_2 = {1, 1, 1, 11}; // (1+1)*(1+11)
  /**
   * These are child indexes in operators_layout, in the order the operator buttons appear.
   */
  private static final int PLUS = 0, MINUS = 1, TIMES = 2, DIVIDE = 3;

  private Application app;
  /**
   * This is kept so that tests can destroy the game screen and check what survives it.
   */
  private ActivityController<PlayGameActivity> controller;
  private PlayGameActivity game;

  @Before
  public void setUp() throws Exception {
    app = FreshApp.start();
  }

  /** Opens the game screen as the app does: the main screen's start button. */
  private void open() {
    start(Robolectric.buildActivity(MainActivity.class).setup().get());
  }

  private void start(MainActivity main) {
    main.findViewById(R.id.start_game_img_btn).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    // setup() runs the activity through create, start and resume, so the hand is dealt and the
    // timer runs before the test's first step.
    controller = Robolectric.buildActivity(PlayGameActivity.class, intent).setup();
    game = controller.get();
  }

  private View card(int i) {
    // Hand cards are the children of pokers_layout, so i runs from 0 to 3.
    return ((ViewGroup) game.findViewById(R.id.pokers_layout)).getChildAt(i);
  }

  private View slot(int id) {
    return game.findViewById(id);
  }

  private void tap(int... cards) {
    for (int i : cards) {
      card(i).performClick();
    }
  }

  private void choose(int operator) {
    ((ViewGroup) game.findViewById(R.id.operators_layout)).getChildAt(operator).performClick();
  }

  private String text(int id) {
    return ((TextView) game.findViewById(id)).getText().toString();
  }

  /**
   * This gives the drawable resource a background was created from, so cards, slots and operators
   * can be compared by id.
   */
  private static int resId(View view) {
    return shadowOf(view.getBackground()).getCreatedFromResId();
  }

  /**
   * Each card's background id is searched for in every suit row of DrawableIds.pokerDrawables, and
   * the row index is taken as the rank. Index 0 of a row is skipped. A card drawn from a result
   * bitmap matches no id and keeps rank 0.
   */
  private int[] handRanks() {
    int[] ranks = new int[4];
    for (int i = 0; i < 4; i++) {
      for (int[] suit : DrawableIds.pokerDrawables) {
        for (int rank = 1; rank < suit.length; rank++) {
          if (suit[rank] == resId(card(i))) {
            ranks[i] = rank;
          }
        }
      }
    }
    return ranks;
  }

  /** Whether the view shows the card that PokerCardView draws for this text. */
  private boolean shows(View view, String text) {
    // The expected card is drawn at the view's own background size, so the two bitmaps can match
    // pixel for pixel.
    PokerCardView expected = new PokerCardView(game);
    expected.setCard(text, view.getBackground().getIntrinsicWidth(),
        view.getBackground().getIntrinsicHeight());
    return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(expected.createBitmap());
  }

  private void assertDealt(int[] ranks, String solved, String played) {
    assertArrayEquals(ranks, handRanks());
    assertEquals(solved, text(R.id.progress_tv));
    assertEquals(played, text(R.id.total_tv));
    // A "0" on the timer shows that the deal restarted the clock.
    assertEquals("0", text(R.id.time_tv));
  }

  /** The last score row: exp_id, begin_time, end_time. */
  private long[] lastScore() {
    // The acquire is released in finally even when the assert fails, so later tests do not inherit
    // a raised count.
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    try (Cursor cursor = database.rawQuery(
        "SELECT exp_id, begin_time, end_time FROM score ORDER BY rowid DESC LIMIT 1", null)) {
      assertTrue(cursor.moveToFirst());
      return new long[] {cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)};
    } finally {
      DatabaseManager.getInstance().release();
    }
  }

  private void idle(long millis) {
    // This advances the main looper's clock, so posted animations and delayed work finish without
    // real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void dealShowsTheSavedLevelsPuzzle() {
    open();
    // The progress line starts with zero solved and the played count starts at 1.
    assertDealt(LEVEL_1, app.getString(R.string.level_info, 0), "1");
    Set<Integer> distinct = new HashSet<>();
    for (int i = 0; i < 4; i++) {
      distinct.add(resId(card(i)));
    }
    // Four different background ids mean each card shows its own drawable, even though three of
    // them have rank 1.
    assertEquals(4, distinct.size());
    // PLUS is the operator selected after a deal, shown both by its focused drawable and by the
    // current-operator text.
    assertEquals(R.drawable.focus_add,
        resId(((ViewGroup) game.findViewById(R.id.operators_layout)).getChildAt(PLUS)));
    assertEquals("+", text(R.id.curr_operator_img_btn));
    // The layout's ad slot inflates as an AdView.
    assertTrue(game.findViewById(R.id.adView) instanceof AdView);
  }

  @Test
  public void playedCardsFillTheSlotsAndTheirResultGoesOn() {
    open();
    int first = resId(card(0));
    tap(0);
    assertEquals(first, resId(slot(R.id.num_1_img_btn)));
    assertFalse(card(0).isClickable());
    tap(3);
    // Card 0 (1) and card 3 (8) make 1+8 = 9 under the default plus, and the 9 returns to the hand
    // at position 0.
    assertTrue(shows(slot(R.id.result_img_btn), "9"));
    assertTrue(shows(card(0), "9"));
    // A tap with both slots full starts a new pair; the 9 in the hand goes on into it.
    tap(1, 0);
    // Card 1 (1) goes into slot 1 and the 9 into slot 2, so 1+9 = 10 lands on card 0.
    assertTrue(shows(card(0), "10"));
  }

  @Test
  public void choosingAnOperatorFocusesItAndRecomputesThePair() {
    open();
    ViewGroup operators = game.findViewById(R.id.operators_layout);
    tap(0, 3);
    // Changing the operator recomputes the pair already in the slots: 1*8 = 8.
    choose(TIMES);
    assertEquals(R.drawable.focus_mulitply, resId(operators.getChildAt(TIMES)));
    // Only the chosen operator has a focus drawable, and the one before it goes back to its plain
    // drawable.
    assertEquals(R.drawable.add, resId(operators.getChildAt(PLUS)));
    assertEquals("*", text(R.id.curr_operator_img_btn));
    assertTrue(shows(slot(R.id.result_img_btn), "8"));
    choose(DIVIDE);
    // 1/8 is kept and shown as a fraction, not rounded.
    assertTrue(shows(card(0), "1/8"));
  }

  @Test
  public void divisionByZeroIsRefused() {
    open();
    String refused = app.getString(R.string.divisor_of_0);
    choose(MINUS);
    tap(0, 1, 2); // 1-1 = 0 on card 0, then 1 into a new pair
    choose(DIVIDE);
    // The 0 is now offered as the divisor of 1/0, so it is refused. The 0 stays in the hand and
    // slot 2 stays empty.
    tap(0);
    assertEquals(refused, FreshApp.latestToast());
    assertTrue(card(0).isClickable());
    assertFalse(slot(R.id.num_2_img_btn).isClickable());

    choose(MINUS);
    // Under minus, 1-0 fills both slots with the 0 as the second operand.
    tap(0); // 1-0
    choose(DIVIDE);
    // Choosing divide while slot 2 holds a 0 is refused, and the operator stays minus.
    assertEquals(refused, FreshApp.latestToast());
    assertEquals("-", text(R.id.curr_operator_img_btn));

    // With slot 0 given back, the 0 stays in slot 1: '/' is still refused, and a card placed
    // into slot 0 divides by nothing.
    slot(R.id.num_1_img_btn).performClick();
    choose(DIVIDE);
    tap(0);
    assertEquals("-", text(R.id.curr_operator_img_btn));
  }

  @Test
  public void aFilledSlotGivesItsCardBack() {
    open();
    int first = resId(card(0));
    int last = resId(card(3));
    tap(0);
    // Tapping a filled slot puts its card back in its hand position, makes it tappable again and
    // shows the empty border.
    slot(R.id.num_1_img_btn).performClick();
    assertEquals(first, resId(card(0)));
    assertTrue(card(0).isClickable());
    assertEquals(R.drawable.poker_border, resId(slot(R.id.num_1_img_btn)));

    tap(0, 3);
    // Giving back slot 2's card clears the result as well, since the pair is no longer complete.
    slot(R.id.num_2_img_btn).performClick();
    assertEquals(last, resId(card(0)));
    assertEquals(R.drawable.poker_border, resId(slot(R.id.result_img_btn)));
    assertFalse(slot(R.id.num_2_img_btn).isClickable());
  }

  @Test
  public void makingTwentyFourWinsAndDealsTheNextLevel() {
    open();
    // The taps trace as 1+1 = 2 on card 0, then card 2 (1) plus card 0 (2) = 3, then the 8 of card
    // 3 into slot 1 of a new pair.
    tap(0, 1, 2, 0, 3); // 1+1, then 1+2, then 8 into a new pair
    choose(TIMES);
    tap(0); // 8*3
    assertEquals(app.getString(R.string.game_upgrade), FreshApp.latestToast());
    // The win moves the state from {1, 0, 0} to {2, 1, 1}.
    assertArrayEquals(new int[] {2, 1, 1}, GameDao.querySolveInfo());
    long[] score = lastScore();
    assertEquals(1, score[0]);
    // The score row keeps a set begin time and an end time that is not before it.
    assertTrue(score[2] >= score[1] && score[1] > 0);
    // The next level is dealt at once with the new counts and a restarted timer.
    assertDealt(LEVEL_2, app.getString(R.string.level_info, 1), "2");
  }

  @Test
  public void winningTheLastLevelFinishesAndWrapsToTheFirst() {
    // The main screen is launched first so that the database copy exists before its level is
    // changed.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    SQLiteDatabase database = DatabaseManager.getInstance().acquire();
    // This sets the saved level to the last one before start is pressed, so the game deals that
    // puzzle.
    database.execSQL("UPDATE solveInfo SET present = ?", new Object[] {22615});
    // The release is done at once, so the game screen's own acquire and release stay balanced.
    DatabaseManager.getInstance().release();
    start(main); // 13-(13/13-12): 13 13 13 12
    choose(DIVIDE);
    // 13/13 = 1 lands on card 1, and tapping card 1 again puts that 1 into a new pair.
    tap(1, 2, 1); // 13/13, then 1 into a new pair
    choose(MINUS);
    // 1-12 = -11 lands on card 1, then card 0's 13 starts a new pair and 13-(-11) = 24.
    tap(3, 0, 1); // 1-12, then 13-(-11)
    assertEquals(app.getString(R.string.finish_info), FreshApp.latestToast());
    // After the last level the saved level wraps to 1, and the hand is level 1 again.
    assertArrayEquals(new int[] {1, 1, 1}, GameDao.querySolveInfo());
    assertEquals(22615, lastScore()[0]);
    assertArrayEquals(LEVEL_1, handRanks());
  }

  @Test
  public void showAnswerRevealsThePuzzleOnce() {
    open();
    TextView answer = game.findViewById(R.id.show_answer_btn);
    answer.performClick();
    // The reveal is delayed, so the looper is moved on before the text is read.
    idle(1000);
    assertEquals("(1+1+1)*8", answer.getText().toString());
    // The button is no longer clickable once the answer is shown, so it can only be revealed once.
    assertFalse(answer.isClickable());
  }

  @Test
  public void retryGivesBackTheLevelsCards() {
    open();
    int[] dealt = new int[4];
    for (int i = 0; i < 4; i++) {
      dealt[i] = resId(card(i));
    }
    // These taps leave the slots filled, the result on the hand and a new pair started, so retry
    // has something to undo.
    tap(0, 3, 1);
    game.findViewById(R.id.retry_btn).performClick();
    for (int i = 0; i < 4; i++) {
      assertEquals(dealt[i], resId(card(i)));
      assertTrue(card(i).isClickable());
    }
    for (int id : new int[] {R.id.num_1_img_btn, R.id.num_2_img_btn, R.id.result_img_btn}) {
      assertEquals(R.drawable.poker_border, resId(slot(id)));
    }
    // After retry, slot 1 is not tappable again until a card fills it.
    assertFalse(slot(R.id.num_1_img_btn).isClickable());
  }

  @Test
  public void skipDealsTheNextLevelUnsolvedAndItLasts() {
    open();
    game.findViewById(R.id.skip_btn).performClick();
    String noneSolved = app.getString(R.string.level_info, 0);
    assertDealt(LEVEL_2, noneSolved, "2");
    // A skip moves the level on without a win: {2, 1, 0}, against {2, 1, 1} after a win.
    assertArrayEquals(new int[] {2, 1, 0}, GameDao.querySolveInfo());
    long[] score = lastScore();
    assertEquals(1, score[0]);
    // The skipped level's score row keeps an end time of 0.
    assertEquals(0, score[2]);

    // Destroying and reopening shows that the skip was saved in the database, not just held on the
    // screen.
    controller.destroy();
    open();
    assertDealt(LEVEL_2, noneSolved, "2");
  }

  @Test
  public void toolbarOpensAndHidesByItsButtonsAndTheMenuKey() {
    open();
    View toolbar = game.findViewById(R.id.tool_bar_layout);
    View openButton = game.findViewById(R.id.open_tool_bar_btn);
    openButton.performClick();
    // Opening and hiding are animated, so the clock is moved on before visibility is checked.
    idle(1000);
    assertEquals(View.VISIBLE, toolbar.getVisibility());
    assertEquals(View.GONE, openButton.getVisibility());
    game.findViewById(R.id.hide_tool_bar_btn).performClick();
    idle(1000);
    assertEquals(View.GONE, toolbar.getVisibility());
    assertEquals(View.VISIBLE, openButton.getVisibility());

    KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
    // onKeyDown returns true for the menu key, and each press switches the toolbar between shown
    // and hidden.
    assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
    idle(1000);
    assertEquals(View.VISIBLE, toolbar.getVisibility());
    game.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
    idle(1000);
    assertEquals(View.GONE, toolbar.getVisibility());
  }

  @Test
  public void homeClosesTheGameScreen() {
    open();
    game.findViewById(R.id.home_page_btn).performClick();
    assertTrue(game.isFinishing());
  }

  @Test
  public void timerCountsSecondsUntilDestroyed() throws Exception {
    open();
    TextView time = game.findViewById(R.id.time_tv);
    // The test sleeps in real time rather than advancing the looper clock, and then lets the main
    // looper deliver the pending updates.
    Thread.sleep(1300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("1", time.getText().toString());
    controller.destroy();
    shadowOf(Looper.getMainLooper()).idle();
    // The text is read after destroy, so any tick after that point would change it.
    String stopped = time.getText().toString();
    Thread.sleep(1300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(stopped, time.getText().toString());
  }
}
