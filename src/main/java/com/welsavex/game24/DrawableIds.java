/*
 * Maps game values to drawable resource ids: card images by suit and rank, and the plain and
 * highlighted images of the four operators.
 */
package com.welsavex.game24;

public class DrawableIds {

    /**
     * Rows are suits 0 to 3 and columns are ranks 1 to 13, so PlayGameActivity reads
     * [cardSuits[i]][cardRanks[i]] directly. Column 0 holds -1 as a filler so that a rank is its
     * own column index.
     */
    static final int[][] pokerDrawables = {
            {
                    -1, R.drawable.poker_11, R.drawable.poker_21, R.drawable.poker_31, R.drawable.poker_41,
                    R.drawable.poker_51, R.drawable.poker_61, R.drawable.poker_71, R.drawable.poker_81, R.drawable.poker_91,
                    R.drawable.poker_a1, R.drawable.poker_b1, R.drawable.poker_c1, R.drawable.poker_d1
            },
            {
                    -1, R.drawable.poker_12, R.drawable.poker_22, R.drawable.poker_32, R.drawable.poker_42,
                    R.drawable.poker_52, R.drawable.poker_62, R.drawable.poker_72, R.drawable.poker_82, R.drawable.poker_92,
                    R.drawable.poker_a2, R.drawable.poker_b2, R.drawable.poker_c2, R.drawable.poker_d2
            },
            {
                    -1, R.drawable.poker_13, R.drawable.poker_23, R.drawable.poker_33, R.drawable.poker_43,
                    R.drawable.poker_53, R.drawable.poker_63, R.drawable.poker_73, R.drawable.poker_83, R.drawable.poker_93,
                    R.drawable.poker_a3, R.drawable.poker_b3, R.drawable.poker_c3, R.drawable.poker_d3
            },
            {
                    -1, R.drawable.poker_14, R.drawable.poker_24, R.drawable.poker_34, R.drawable.poker_44,
                    R.drawable.poker_54, R.drawable.poker_64, R.drawable.poker_74, R.drawable.poker_84, R.drawable.poker_94,
                    R.drawable.poker_a4, R.drawable.poker_b4, R.drawable.poker_c4, R.drawable.poker_d4
            }
    };

    /**
     * Shown on an unselected operator button. The index order follows PlayGameActivity.operators:
     * '+', '-', '*', '/'.
     */
    static final int[] operatorDrawables = {
            R.drawable.add,
            R.drawable.subtract,
            R.drawable.multiply,
            R.drawable.divide,
    };

    /**
     * Shown on the selected operator button and indexed like operatorDrawables, so changing the
     * selection moves a button between the two tables at the same index.
     */
    static final int[] focusDrawables = {
            R.drawable.focus_add,
            R.drawable.focus_substract,
            R.drawable.focus_mulitply,
            R.drawable.focus_divide
    };
}
