/*
 * Runs one puzzle screen: the expression for the current level comes from GameDao, its numbers
 * become four card ranks, and the player combines cards through two operand slots and an operator
 * until one card worth 24 is left. Each hand card and slot keeps its value as a
 * numerator/denominator pair in parallel arrays. Clickable flags double as state: a filled slot is
 * clickable, and a hand card whose image moved to a slot is not. applyOperation writes each result
 * back into a hand card tracked by selectedPokerIndex. A win or a skip saves a record, advances
 * levelState and rebuilds the hand.
 */
package com.welsavex.game24;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.game.MathUtils;
import app.game.GameDao;
import app.game.PokerCardView;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.blankj.utilcode.util.ScreenUtils;

public class PlayGameActivity extends Activity implements View.OnClickListener {

    /**
     * Index 0 and 1 are the operand slots and index 2 is the result slot. The operand arrays and
     * onSlotClicked use the same indices.
     */
    private static final int[] cardSlotIds = {
            R.id.num_1_img_btn,
            R.id.num_2_img_btn,
            R.id.result_img_btn
    };

    /**
     * The order matches DrawableIds.operatorDrawables, focusDrawables and the children of
     * operators_layout, so one index selects the symbol, both images and the button.
     */
    public static final char[] operators = {'+', '-', '*', '/'};

    /**
     * the max level supported by game
     */
    private final int MAX_LEVEL = 22615;

    /**
     * slots holding the two operands and the result
     */
    private ImageButton[] slotButtons;

    /**
     * cards in hand
     */
    private ImageButton[] pokerButtons;

    /**
     * palette of addition, subtraction, multiplication and division
     */
    private ImageButton[] operatorButtons;

    /**
     * the root view
     */
    private ViewGroup rootLayout;

    /**
     * the button to show tool bar
     */
    private ImageView openToolBarButton;

    /**
     * the layout containing action buttons
     */
    private LinearLayout toolBarLayout;

    /**
     * show answer to the arithmetic puzzle
     */
    private Button showAnswerBtn;

    /**
     * show the last operator clicked
     */
    private TextView currentOperatorTv;

    /** <p>
     * show the number of levels finished
     * </p>
     * <p>
     * the level information is composed of three numbers:
     * 1. index of the current level
     * 2. the count of levels has finished(or its failure is ignored)
     * 3. the count of levels has finished successfully
     * </p>
     */
    private TextView progressTv;

    /**
     * the count of levels has finished(or its failure is ignored)
     */
    private TextView totalTv;

    /**
     * the time consumed on current level
     */
    private TextView timeTv;

    /**
     * the width of one card
     */
    private int cardWidth;

    /**
     * the height of one card
     */
    private int cardHeight;

    /**
     * it stores levels accomplished, displayed levels and current level of the game model
     */
    private int[] levelState;

    /**
     * computes time consumed on this level
     */
    private Timer timer;

    /**
     * update time consumed on this level
     */
    private final TimerHandler timerHandler = new TimerHandler(this);

    /**
     * the specified operator to apply to two selected operands
     */
    private char currentOperator = '+';

    /**
     * index of the current specified operator
     */
    private int operatorIndex = 0;

    /**
     * store the numerators of the values of the four cards in hand
     */
    private int[] numerators = new int[4];

    /**
     * store the denominators of the values of the four cards in hand
     */
    private int[] denominators = new int[4];

    /**
     * the decomposed numerators of the two operands and the result
     */
    private int[] operandNumerators = new int[3];

    /**
     * the decomposed denominators of the two operands and the result
     */
    private int[] operandDenominators = new int[3];

    /**
     * the puzzle to solve
     */
    private String puzzle;

    /**
     * ranks of the four cards in hand
     */
    private int[] cardRanks;

    /**
     * suits of the four cards in hand
     */
    private int[] cardSuits;

    /**
     * Wall-clock start of the current level. saveLevelTime passes it to GameDao.saveResult and
     * then moves it to the save time, so the next level is timed from there.
     */
    private long levelStartMillis;

    /**
     * index of the card holding the last result, -1 if none
     */
    private int selectedPokerIndex = -1;

    /**
     * Loads a banner into the layout's adView and logs its close, load and open events. It must
     * run after setContentView because it looks the view up.
     */
    private void initAd() {
        final String TAG = "PlayGameActivity";
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.e(TAG, "AdMob: onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                Log.e(TAG, "AdMob: onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                Log.e(TAG, "AdMob: onAdOpened");
            }
        });
    }

    /**
     * Moves the hand card at position into an operand slot. If both slots are already filled, the
     * card starts a new pair in slot 0 and the other slots are emptied, while the earlier result
     * stays in the hand. Otherwise the card fills slot 0 if it is empty, else slot 1, and a second
     * filled slot computes the result at once.
     */
    private void onPokerClicked(int position) {
        if (slotButtons[0].isClickable() && slotButtons[1].isClickable()) {
            // both slots are filled, put the card into the first one and clear the rest
            operandNumerators[0] = numerators[position];
            operandDenominators[0] = denominators[position];
            setButtonDrawable(slotButtons[0], pokerButtons[position].getBackground());
            setButtonBackgroundRes(slotButtons[1], R.drawable.poker_border);
            setButtonBackgroundRes(slotButtons[2], R.drawable.poker_border);
            setButtonBackgroundRes(pokerButtons[position], R.drawable.poker_border);
            slotButtons[1].setClickable(false);
            pokerButtons[position].setClickable(false);
            // The moved card is the first operand of a new pair, so no hand card holds a pending
            // result any more. applyOperation will then pick an emptied position instead.
            selectedPokerIndex = -1;
        } else {
            // An empty slot 0 takes the card first, so after a reset the first click fills slot 0
            // and the second fills slot 1.
            int index = slotButtons[0].isClickable() ? 1 : 0;
            // avoid divisor of 0
            if (currentOperator == '/' && index == 1 && (numerators[position] == 0 || denominators[position] == 0)) {
                ToastUtils.showShort(R.string.divisor_of_0);
                return;
            }

            operandNumerators[index] = numerators[position];
            operandDenominators[index] = denominators[position];
            // The swap gives the slot the card image and gives the hand position the slot's empty
            // border, which is how an emptied hand position looks.
            swapButtonDrawables(slotButtons[index], pokerButtons[position]);

            pokerButtons[position].setClickable(false);
            slotButtons[index].setClickable(true);
            if (slotButtons[0].isClickable() && slotButtons[1].isClickable()) {
                applyOperation();
            }
        }
    }

    /**
     * Slides the open button right by its own width over 300 ms, then slides the tool bar in
     * starting at 300 ms. fillAfter keeps each view at its end position, and
     * HideOpenButtonListener hides the open button once the bar is in.
     */
    private void showToolBar() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, openToolBarButton.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0
        );
        animation.setDuration(300);
        animation.setFillAfter(true);
        openToolBarButton.startAnimation(animation);
        Animation translationAnim = AnimationUtils.loadAnimation(this, R.anim.toolbar_translation_left);
        translationAnim.setFillAfter(true);
        translationAnim.setStartOffset(300);
        translationAnim.setAnimationListener(new HideOpenButtonListener());
        toolBarLayout.setVisibility(View.VISIBLE);
        toolBarLayout.startAnimation(translationAnim);
    }

    /**
     * Returns the current puzzle to its start: card values go back to their ranks over 1, the
     * original images return, all cards become selectable, the slots are emptied and the answer
     * button is restored. The operator choice is kept, and levelState is reloaded through
     * refreshLevelInfo.
     */
    private void restartLevel() {
        resetCards();
        showAnswerBtn.setText(Html.fromHtml("<u>" + getString(R.string.show_answer) + "</u>"));
        showAnswerBtn.setClickable(true);
        for (int i = 0; i < 4; i++) {
            setButtonBackgroundRes(pokerButtons[i], DrawableIds.pokerDrawables[cardSuits[i]][cardRanks[i]]);
            pokerButtons[i].setClickable(true);
        }
        for (ImageButton btn : slotButtons) {
            setButtonBackgroundRes(btn, R.drawable.poker_border);
            btn.setClickable(false);
        }
        refreshLevelInfo();
    }

    /**
     * Clears the callback of the old background before replacing it, so the old drawable stops
     * pointing at this button. A null button is ignored.
     */
    private void setButtonBackgroundRes(ImageButton btn, int resID) {
        if (btn == null) {
            return;
        }

        if (btn.getBackground() != null) {
            btn.getBackground().setCallback(null);
        }
        btn.setBackgroundResource(resID);
    }

    /**
     * Works like setButtonBackgroundRes but takes a drawable object, which lets a card image pass
     * from one button to another.
     */
    private void setButtonDrawable(ImageButton btn, Drawable drawable) {
        if (btn == null) {
            return;
        }
        if (btn.getBackground() != null) {
            btn.getBackground().setCallback(null);
        }
        btn.setBackground(drawable);
    }

    /**
     * show the answer once the button has slid out, then slide it back
     */
    private class ShowAnswerAnimationListener implements Animation.AnimationListener {
        /**
         * Runs once the button has slid out to the right. The button text becomes the stored
         * expression and it stops taking clicks, then it slides back from width + 80 px over 200
         * ms. restartLevel restores the label and clickability.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            showAnswerBtn.clearAnimation();
            showAnswerBtn.setText(puzzle);
            showAnswerBtn.setClickable(false);
            TranslateAnimation toRightAnim = new TranslateAnimation(
                    Animation.ABSOLUTE, showAnswerBtn.getWidth() + 80,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0
            );
            toRightAnim.setFillAfter(true);
            toRightAnim.setDuration(200);
            showAnswerBtn.startAnimation(toRightAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * hide the tool bar after animation finished
     */
    private class HideToolBarListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Runs when the slide-out ends, so the bar leaves the layout only after it has moved away.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            toolBarLayout.clearAnimation();
            toolBarLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * hide the open button after animation finished
     */
    private class HideOpenButtonListener implements Animation.AnimationListener {
        /**
         * Runs when the slide-out ends, so the open button leaves the layout only after the tool
         * bar has started sliding in.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            openToolBarButton.clearAnimation();
            openToolBarButton.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Takes the first four children of operators_layout as the operator buttons and tags each with
     * its index. Button 0 starts unclickable because '+' is the initial operator. The selected
     * operator's button is kept unclickable so that it cannot be picked again.
     */
    private void initOperatorButtons() {
        LinearLayout layout = findViewById(R.id.operators_layout);
        operatorButtons = new ImageButton[operators.length];
        for (int i = 0; i < operatorButtons.length; ++i) {
            operatorButtons[i] = (ImageButton)layout.getChildAt(i);
            operatorButtons[i].setTag(i);
            operatorButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    // Switching to '/' while slot 1 holds an operand would divide by it, at once or
                    // when slot 0 is filled, so a zero value there is rejected.
                    if (slotButtons[1].isClickable()) {
                        // avoid divisor of 0
                        if (operators[index] == '/' && (operandNumerators[1] == 0 || operandDenominators[1] == 0)) {
                            ToastUtils.showShort(R.string.divisor_of_0);
                            return;
                        }
                    }
                    // Highlights the chosen button, then restores the plain image and clickability
                    // of the previous one, which is found through operatorIndex before that field
                    // is overwritten.
                    currentOperatorTv.setText(String.valueOf(operators[index]));
                    operatorButtons[index].setClickable(false);
                    setButtonBackgroundRes(operatorButtons[index], DrawableIds.focusDrawables[index]);
                    operatorButtons[operatorIndex].setClickable(true);
                    setButtonBackgroundRes(operatorButtons[operatorIndex], DrawableIds.operatorDrawables[operatorIndex]);
                    currentOperator = operators[index];
                    operatorIndex = index;
                    // With both operands in place, the result is recomputed with the new operator
                    // into the same hand card, since selectedPokerIndex still points at it. After
                    // '+' or '-' the operands were rewritten over a common denominator, which
                    // keeps their values, so the recomputation stays exact.
                    if (slotButtons[0].isClickable() && slotButtons[1].isClickable()) {
                        applyOperation();
                    }
                }
            });
        }
        operatorButtons[0].setClickable(false);
    }

    /**
     * Looks up the views of activity_play_game and routes the answer, tool bar, home, skip and
     * retry buttons to onClick. It must run after setContentView.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        timeTv = findViewById(R.id.time_tv);
        totalTv = findViewById(R.id.total_tv);
        progressTv = findViewById(R.id.progress_tv);
        showAnswerBtn = findViewById(R.id.show_answer_btn);
        // The label is underlined through HTML markup. restartLevel sets it again after the answer
        // has replaced it.
        showAnswerBtn.setText(Html.fromHtml("<u>" + getString(R.string.show_answer) + "</u>"));
        showAnswerBtn.setOnClickListener(this);
        currentOperatorTv = findViewById(R.id.curr_operator_img_btn);
        openToolBarButton = findViewById(R.id.open_tool_bar_btn);
        openToolBarButton.setOnClickListener(this);
        toolBarLayout = findViewById(R.id.tool_bar_layout);
        findViewById(R.id.home_page_btn).setOnClickListener(this);
        findViewById(R.id.skip_btn).setOnClickListener(this);
        findViewById(R.id.retry_btn).setOnClickListener(this);
        findViewById(R.id.hide_tool_bar_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_answer_btn:
                animateShowAnswer();
                break;

            case R.id.hide_tool_bar_btn:
                hideToolBar();
                break;

            // Finishing the activity leads to onDestroy, which cancels the timer and detaches the
            // views.
            case R.id.home_page_btn:
                finish();
                break;

            case R.id.retry_btn:
                restartLevel();
                break;

            case R.id.skip_btn:
                skipLevel();
                break;

            case R.id.open_tool_bar_btn:
                showToolBar();
                break;
        }
    }

    /**
     * animate to show the puzzle
     */
    private void animateShowAnswer() {
        // Slides the button to the right by its width plus 80 px over 200 ms.
        // ShowAnswerAnimationListener swaps in the answer when the slide ends.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, showAnswerBtn.getWidth() + 80,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0
        );
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setAnimationListener(new ShowAnswerAnimationListener());
        showAnswerBtn.startAnimation(animation);
    }

    /**
     * Sizes all three slots to the card size and gives them the empty border. Only the two operand
     * slots get a click handler, which returns their card to the hand. setOnClickListener makes a
     * view clickable, so these slots are set unclickable afterwards to mark them empty.
     */
    private void initSlotButtons() {
        slotButtons = new ImageButton[cardSlotIds.length];
        for (int i = 0; i < cardSlotIds.length; i++) {
            slotButtons[i] = findViewById(cardSlotIds[i]);
            ViewGroup.LayoutParams layoutParams = slotButtons[i].getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            slotButtons[i].setLayoutParams(layoutParams);
            slotButtons[i].setBackgroundResource(R.drawable.poker_border);
            if (i < 2) {
                slotButtons[i].setTag(i);
                slotButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSlotClicked((int)view.getTag());
                    }
                });
                slotButtons[i].setClickable(false);
            }
        }
    }

    /**
     * Exchanges the background drawables of two buttons, moving a card image into a slot and the
     * empty border back into the hand.
     */
    private static void swapButtonDrawables(ImageButton a, ImageButton b) {
        Drawable drawable = a.getBackground();
        a.setBackground(b.getBackground());
        b.setBackground(drawable);
    }

    /**
     * Creates the four hand buttons in code. Each is cardWidth by cardHeight with a 6 dp left
     * margin and shows the image for its suit and rank, so computeCardSize and generatePuzzle must
     * run first.
     */
    private void initPokerButtons() {
        LinearLayout layout = findViewById(R.id.pokers_layout);
        pokerButtons = new ImageButton[4];
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
            layoutParams.setMargins(SizeUtils.dp2px(6), 0, 0, 0);
            pokerButtons[i] = new ImageButton(this);
            pokerButtons[i].setLayoutParams(layoutParams);
            pokerButtons[i].setBackgroundResource(DrawableIds.pokerDrawables[cardSuits[i]][cardRanks[i]]);
            pokerButtons[i].setTag(i);
            pokerButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int)view.getTag();
                    onPokerClicked(index);
                }
            });
            layout.addView(pokerButtons[i]);
        }
    }

    /**
     * refresh the level info, which includes two parts:
     * 1. the count of levels finished successfully
     * 2. the number of the current level among the levels played
     */
    private void refreshLevelInfo() {
        // levelState is replaced by whatever GameDao returns, so any in-memory change not yet
        // passed to GameDao.saveResult is dropped here.
        this.levelState = GameDao.querySolveInfo();
        progressTv.setText(getString(R.string.level_info, levelState[2]));
        // Index 1 counts levels finished or skipped. Showing it plus one gives the number of the
        // level being played, so 0 finished shows 1.
        totalTv.setText(String.valueOf(levelState[1] + 1));
    }

    /**
     * skip current level and change to a new one
     */
    private void skipLevel() {
        // wrap around to the first level after the last one
        if (levelState[0] >= MAX_LEVEL) {
            ToastUtils.showShort(R.string.game_upgrade);
            levelState[0] = 1;
        } else {
            levelState[0]++;
        }
        // A skip grows only the played count. The success count at index 2 is left unchanged, and
        // saveLevelTime(false) records no success time.
        levelState[1]++;
        // Saving must come before restartLevel, because restartLevel reloads levelState from
        // GameDao through refreshLevelInfo. generatePuzzle still uses the in-memory next level
        // index.
        saveLevelTime(false);
        generatePuzzle();
        restartLevel();
        // The timer keeps running across levels, so resetting this text is what restarts the
        // seconds count: tickTimer adds one to the shown number.
        timeTv.setText(R.string.zero);
    }

    /**
     * Runs tickTimer on message 0. It holds the activity only weakly, so a pending message does
     * not keep a destroyed activity alive, and messages are dropped once the activity is
     * collected.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<PlayGameActivity> activityRef;

        TimerHandler(PlayGameActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayGameActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 0) {
                activity.tickTimer();
            }
        }
    }

    /**
     * Records the level start and creates the activity's single Timer, which onDestroy cancels.
     */
    private void startTimer() {
        this.levelStartMillis = System.currentTimeMillis();
        this.timer = new Timer();
        // The TimerTask runs on a background thread. It posts to the handler so that tickTimer
        // updates the view on the main thread once a second, starting one second in.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * Walks the view tree depth first, detaching each background's callback, and empties each
     * ViewGroup after its children are handled.
     */
    private void recycleView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                recycleView(viewGroup.getChildAt(i));
            }
            viewGroup.removeAllViews();
        }
    }

    /**
     * Returns the card in operand slot index to the hand and empties the result slot. With no
     * pending result, the card goes to the first emptied hand position; for example, if cards 0
     * and 2 are still in hand, it goes to position 1. With a pending result, it replaces the
     * result card, which undoes the operation for that operand. Either way, the hand value is
     * taken from the slot's fraction.
     */
    private void onSlotClicked(int index) {
        int position;
        if (selectedPokerIndex == -1) {
            // find the first card that has been moved to a slot
            for (position = 0; position < 4; position++) {
                // An emptied position is recognised by being unclickable.
                if (!pokerButtons[position].isClickable()) {
                    break;
                }
            }
            Drawable drawable = pokerButtons[position].getBackground();
            setButtonDrawable(pokerButtons[position], slotButtons[index].getBackground());
            setButtonDrawable(slotButtons[index], drawable);
            setButtonBackgroundRes(slotButtons[2], R.drawable.poker_border);
        } else {
            position = selectedPokerIndex;
            setButtonDrawable(pokerButtons[position], slotButtons[index].getBackground());
            setButtonBackgroundRes(slotButtons[index], R.drawable.poker_border);
            setButtonBackgroundRes(slotButtons[2], R.drawable.poker_border);
            selectedPokerIndex = -1;
        }
        numerators[position] = operandNumerators[index];
        denominators[position] = operandDenominators[index];
        slotButtons[index].setClickable(false);
        pokerButtons[position].setClickable(true);
    }

    /**
     * save the record of this level
     */
    private void saveLevelTime(boolean success) {
        long levelEndMillis = System.currentTimeMillis();
        // A skip stores 0 as the success time, and a win stores the end time.
        long successMillis = success ? levelEndMillis : 0;
        // levelState[0] already names the next level; the record is for the one just played.
        int playedLevel = levelState[0] == 1 ? MAX_LEVEL : levelState[0] - 1;
        // For example, index 5 after advancing records level 4, and index 1 after wrapping records
        // MAX_LEVEL.
        GameDao.saveResult(playedLevel, levelStartMillis, successMillis, levelState[0], levelState[1], levelState[2]);
        levelStartMillis = levelEndMillis;
    }

    private void tickTimer() {
        // Reads the seconds back from the shown text, so that text must be an integer string.
        // Level changes reset it to R.string.zero.
        int currentSeconds = Integer.parseInt(timeTv.getText().toString()) + 1;
        timeTv.setText(String.valueOf(currentSeconds));
    }

    /**
     * Does nothing unless the bar is shown. The bar slides out at once while the open button is
     * made visible and bounces back in by its width starting at 300 ms. HideToolBarListener hides
     * the bar when that ends.
     */
    private void hideToolBar() {
        if (toolBarLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation translationAnim = AnimationUtils.loadAnimation(this, R.anim.toolbar_translation_right);
        translationAnim.setFillAfter(true);
        toolBarLayout.startAnimation(translationAnim);

        TranslateAnimation reverseSlideInAnim = new TranslateAnimation(
                Animation.ABSOLUTE, openToolBarButton.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0
        );
        reverseSlideInAnim.setFillAfter(true);
        reverseSlideInAnim.setStartOffset(300);
        reverseSlideInAnim.setDuration(300);
        reverseSlideInAnim.setInterpolator(new BounceInterpolator());
        reverseSlideInAnim.setAnimationListener(new HideToolBarListener());
        openToolBarButton.setVisibility(View.VISIBLE);
        openToolBarButton.startAnimation(reverseSlideInAnim);
    }

    /**
     * Draws the result text on a card-sized PokerCardView and wraps its bitmap as a drawable for a
     * slot or hand button.
     */
    private BitmapDrawable createExpressionDrawable(String expression) {
        PokerCardView cardView = new PokerCardView(this);
        cardView.setCard(expression, cardWidth, cardHeight);
        return new BitmapDrawable(getResources(), cardView.createBitmap());
    }

    /**
     * Loads the expression for levelState[0] and turns its numbers into four card ranks. When none
     * is stored, it returns false with puzzle set to null and keeps the previous ranks and suits.
     */
    private boolean generatePuzzle() {
        if ((puzzle = GameDao.queryExpression(levelState[0])) == null) {
            return false;
        }

        /* store the operands */
        cardRanks = new int[4];
        int operandIndex = 0;
        int operand = 0;
        boolean hasDigits = false;
        // Digit runs form numbers and any other character ends one, so "(10-4)*(2+2)" gives ranks
        // 10, 4, 2, 2. At most four numbers fit in cardRanks, and each must be 1 to 13 to index
        // DrawableIds.pokerDrawables.
        for (int j = 0; j < puzzle.length(); j++) {
            char c = puzzle.charAt(j);
            if (Character.isDigit(c)) {
                operand = operand * 10 + (c - '0');
                hasDigits = true;
            } else if (hasDigits){
                cardRanks[operandIndex++] = operand;
                operand = 0;
                hasDigits = false;
            }
        }
        // the expression may end with an operand
        if (Character.isDigit(puzzle.charAt(puzzle.length() - 1))) {
            // A number is stored only when a non-digit follows it, so without this step a final
            // number would be lost. The expression must not be empty.
            cardRanks[operandIndex] = operand;
        }

        // pick random suits so that no two cards are the same
        cardSuits = new int[4];
        Random random = new Random();
        // A suit is drawn again while it matches an earlier card of equal rank. With four suits
        // and four cards, even four equal ranks can all get distinct suits.
        for (int i = 0; i < 4; ) {
            boolean duplicate = true;
            while (duplicate) {
                duplicate = false;
                cardSuits[i] = random.nextInt(4);
                for (int j = 0; j < i; j++) {
                    if (cardRanks[i] == cardRanks[j] && cardSuits[i] == cardSuits[j]) {
                        duplicate = true;
                        break;
                    }
                }
            }
            i++;
        }
        return true;
    }

    /**
     * compute width and height so that four cards and their margins fit the screen width
     */
    private void computeCardSize() {
        // For example, on a 1080 px screen where 6 dp is 18 px: (1080 - 90) / 4 = 247.5, and the
        // scale is 247.5 / 172 ≈ 1.439. Cards are then 247 by 368 px, which keeps the 172:256
        // shape.
        int screenWidth = ScreenUtils.getScreenWidth();
        float expectedCardWidth = (screenWidth - SizeUtils.dp2px(6) * 5) / 4f;
        float scale = expectedCardWidth / 172f;
        cardWidth = (int)(172f * scale);
        cardHeight = (int)(256f * scale);
    }

    /**
     * Sets each hand value to its card rank over 1 and clears the pending result index. Card
     * images and clickability are left to the caller.
     */
    private void resetCards() {
        for (int i = 0; i < 4; i++) {
            numerators[i] = cardRanks[i];
            denominators[i] = 1;
        }
        selectedPokerIndex = -1;
    }

    /**
     * Combines slot 0 and slot 1 with currentOperator into slot 2 as an unreduced fraction, shows
     * it in the result slot and puts it into a hand card. Returns true when this finishes the
     * level.
     */
    private boolean applyOperation() {
        switch (currentOperator) {
            case '+':
            case '-':
                // get LCM of two denominators
                int denominator1 = operandDenominators[0];
                int denominator2 = operandDenominators[1];
                if (denominator1 < denominator2) {
                    int temp = denominator1;
                    denominator1 = denominator2;
                    denominator2 = temp;
                }
                int lcm = (denominator1 * denominator2) / MathUtils.gcd(denominator1, denominator2);
                // Both operands are rewritten over the common denominator in place. For 1/2 and
                // 1/3, lcm 6 gives 3/6 and 2/6, so '+' yields 5/6.
                operandNumerators[0] *= (lcm / operandDenominators[0]);
                operandNumerators[1] *= (lcm / operandDenominators[1]);
                if (currentOperator == '+') {
                    operandNumerators[2] = operandNumerators[0] + operandNumerators[1];
                } else {
                    operandNumerators[2] = operandNumerators[0] - operandNumerators[1];
                }
                operandDenominators[0] = lcm;
                operandDenominators[1] = lcm;
                operandDenominators[2] = lcm;
                break;

            case '*':
                // No reduction is done, so 2/3 * 3/4 gives 6/12.
                operandNumerators[2] = operandNumerators[0] * operandNumerators[1];
                operandDenominators[2] = operandDenominators[0] * operandDenominators[1];
                break;

            case '/':
                // Multiplies by the reciprocal of slot 1: 3 / (1/2) gives 3*2 over 1*1, which is
                // 6/1. The callers reject a zero slot-1 numerator under '/' because it would make
                // this denominator 0.
                operandNumerators[2] = operandNumerators[0] * operandDenominators[1];
                operandDenominators[2] = operandNumerators[1] * operandDenominators[0];
                break;
        }

        /* check whether the result is an integer */
        int result = operandNumerators[2] / operandDenominators[2] * operandDenominators[2];
        String resultString;
        // Truncating division followed by multiplication returns the numerator only when it
        // divides evenly. 8/4 gives 2*4 = 8 and shows "2", while 7/2 gives 6 and shows "7/2".
        if (result == operandNumerators[2]) {
            resultString = "" + operandNumerators[2] / operandDenominators[2];
        } else {
            resultString = "" + operandNumerators[2] + "/" + operandDenominators[2];
        }

        /* render to image view */
        setButtonDrawable(slotButtons[2], createExpressionDrawable(resultString));

        int position;
        // A pending result card is overwritten, which is how an operator change recomputes in
        // place. Otherwise the first emptied hand position takes the result.
        if (selectedPokerIndex != -1) {
            position = selectedPokerIndex;
        } else {
            // find the first card that has been moved to a slot
            for (position = 0; position < 4; position++) {
                if (!pokerButtons[position].isClickable()) {
                    break;
                }
            }
        }

        // The result card becomes selectable and holds the new fraction. The operand positions
        // stay empty, so the hand shrinks by one card.
        pokerButtons[position].setClickable(true);
        setButtonDrawable(pokerButtons[position], createExpressionDrawable(resultString));
        numerators[position] = operandNumerators[2];
        denominators[position] = operandDenominators[2];
        selectedPokerIndex = position;

        /* all operations finished when only the result card is left in hand */
        int n = 0;
        for (ImageButton button : pokerButtons) {
            if (!button.isClickable()) {
                n++;
            }
        }
        // Three empty positions mean a single card is left, and it wins only as a whole 24: 48/2
        // counts but 49/2 does not.
        if (n == 3 && operandNumerators[2] % operandDenominators[2] == 0 && operandNumerators[2] / operandDenominators[2] == 24) {
            if (levelState[0] >= MAX_LEVEL) {
                ToastUtils.showLong(R.string.finish_info);
                // After the last level the game wraps to level 1 and shows a longer toast.
                levelState[0] = 1;
            } else {
                ToastUtils.showShort(R.string.game_upgrade);
                levelState[0]++;
            }
            // A win raises both the played and the success counts before saving, for the same
            // reload reason as in skipLevel.
            levelState[1]++;
            levelState[2]++;
            saveLevelTime(true);
            generatePuzzle();
            restartLevel();
            timeTv.setText(R.string.zero);
            return true;
        }

        return false;
    }

    /**
     * The call order is required. refreshLevelInfo supplies levelState for generatePuzzle.
     * computeCardSize and generatePuzzle supply the size, ranks and suits that initPokerButtons
     * uses, and resetCards needs the ranks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_game);
        bindViews();
        refreshLevelInfo();
        computeCardSize();
        generatePuzzle();
        initPokerButtons();
        initSlotButtons();
        initOperatorButtons();
        resetCards();
        startTimer();
        initAd();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its background thread from posting further ticks.
        if (timer != null) {
            timer.cancel();
        }
        // Detaches the drawables and empties the view tree as the activity is destroyed.
        recycleView(rootLayout);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the tool bar with the same animations as its buttons and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolBarLayout.getVisibility() == View.VISIBLE) {
                hideToolBar();
            } else {
                showToolBar();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
