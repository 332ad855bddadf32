/*
 * Draws a column of index symbols, one per equal-height cell, and turns a touch's vertical
 * position into the symbol under the finger. selectedIndex is shared by drawing and touch
 * handling: onTouchEvent changes it and calls invalidate(), and onDraw then highlights that cell.
 * A listener hears the symbol only when the finger enters a new cell, and hears the end when the
 * gesture is released or cancelled.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：自上而下画出 "↑"、"☆"、"A"-"Z"、"#"。
 * <p>
 * While the finger is down the letter under it is reported through onLetterSelected (each time
 * it changes); lifting the finger (or a cancel) reports onLetterSelectionEnd.
 */
public class LetterIndexBar extends View {

    /**
     * The 29 entries are drawn top to bottom in this order, and touch positions map onto the same
     * indexes.
     */
    private static final String[] LETTERS = {
            "↑", "☆",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "#"};

    private static final int TEXT_COLOR = Color.GRAY;
    private static final int SELECTED_TEXT_COLOR = Color.BLACK;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 当前选中字母的下标，-1 表示没有选中 */
    private int selectedIndex = -1;

    private OnLetterIndexSelectionListener onLetterIndexSelectionListener;

    public LetterIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnLetterIndexSelectionListener(OnLetterIndexSelectionListener listener) {
        this.onLetterIndexSelectionListener = listener;
    }

    /**
     * 清除选中字母的高亮。
     */
    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a bar 580 px high gives 580 / 29 = 20 px per cell.
        float cellHeight = getHeight() / (float) LETTERS.length;
        float x = getWidth() / 2f;
        // Offset that puts the text's vertical centre at the cell's centre.
        float baselineOffset = -(paint.ascent() + paint.descent()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selectedIndex ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == selectedIndex);
            // With 20 px cells, "A" (index 2) is centred at 2 * 20 + 10 = 50 px. The offset then
            // moves the baseline so the glyph's middle sits there.
            canvas.drawText(LETTERS[i], x, cellHeight * i + cellHeight / 2f + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A finger above or below the bar selects the first or last letter.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // For example, on a 580 px bar y = 590 gives (int) 29.66 = 29, clamped to 28
                // ("#"). y = -30 gives (int) -1.5 = -1, clamped to 0 ("↑").
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // A move that stays inside the same cell changes nothing, so the listener is not
                // called again for the same letter.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    invalidate();
                    if (onLetterIndexSelectionListener != null) {
                        onLetterIndexSelectionListener.onLetterSelected(LETTERS[index]);
                    }
                }
                // Returning true for ACTION_DOWN claims the gesture, so the following MOVE and UP
                // events are delivered to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 also makes the next press on the same letter report it again.
                clearSelection();
                if (onLetterIndexSelectionListener != null) {
                    onLetterIndexSelectionListener.onLetterSelectionEnd();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnLetterIndexSelectionListener {
        void onLetterSelected(String letter);

        void onLetterSelectionEnd();
    }
}
