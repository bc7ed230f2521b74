/*
 * Stand-in for the pattern lock library, which no registry here serves: written from this app's callers.
 * A 3 by 3 grid of dots; a finger joins them, the path is drawn, and the listeners are told.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    /**
     * The grid is fixed at 3 by 3 in this stub, whereas the library reads the number of dots per
     * side from its dotCount attribute.
     */
    public static final int SIZE = 3;

    public static class PatternViewMode {
        public static final int CORRECT = 0;
        public static final int AUTO_DRAW = 1;
        public static final int WRONG = 2;
    }

    public static class Dot {
        private final int mRow;
        private final int mColumn;

        Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }
    }

    private final List<PatternLockViewListener> mListeners = new ArrayList<>();
    private final List<Dot> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewMode = PatternViewMode.CORRECT;
    private boolean mInStealthMode;
    private boolean mTactileFeedbackEnabled = true;
    private float mFingerX = -1;
    private float mFingerY = -1;

    /**
     * attrs only reach the View superclass here; the library's own attributes for colors, dot
     * sizes and path width are ignored, and the path width stays at 12 pixels.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(12);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void clearPattern() {
        mPattern.clear();
        mViewMode = PatternViewMode.CORRECT;
        mFingerX = -1;
        invalidate();
        for (PatternLockViewListener listener : mListeners) {
            listener.onCleared();
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The dot whose inner circle holds the point, not yet in the pattern, else null. */
    private Dot hitDot(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) / 3;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius && !isSelected(row, column)) {
                    return new Dot(row, column);
                }
            }
        }
        return null;
    }

    private boolean isSelected(int row, int column) {
        for (Dot dot : mPattern) {
            if (dot.mRow == row && dot.mColumn == column) {
                return true;
            }
        }
        return false;
    }

    private void addDot(Dot dot) {
        mPattern.add(dot);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        for (PatternLockViewListener listener : mListeners) {
            listener.onProgress(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mViewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener listener : mListeners) {
                    listener.onStarted();
                }
                // fall through: the first dot may be under the finger already
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    Dot dot = hitDot(event.getHistoricalX(i), event.getHistoricalY(i));
                    if (dot != null) {
                        addDot(dot);
                    }
                }
                Dot dot = hitDot(x, y);
                if (dot != null) {
                    addDot(dot);
                }
                mFingerX = x;
                mFingerY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                mFingerX = -1;
                if (!mPattern.isEmpty()) {
                    List<Dot> pattern = new ArrayList<>(mPattern);
                    for (PatternLockViewListener listener : mListeners) {
                        listener.onComplete(pattern);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colors are fixed here, red for WRONG, cyan for AUTO_DRAW and white otherwise, unlike the
        // library, which takes its state colors from attributes; dots are also drawn without the
        // library's animations.
        int pathColor = mViewMode == PatternViewMode.WRONG ? Color.RED
                : mViewMode == PatternViewMode.AUTO_DRAW ? Color.CYAN : Color.WHITE;
        float radius = Math.min(cellWidth(), cellHeight()) / 10;
        boolean showPath = !mInStealthMode || mViewMode == PatternViewMode.WRONG;
        mPaint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                mPaint.setColor(showPath && isSelected(row, column) ? pathColor : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, mPaint);
            }
        }
        if (!showPath) {
            return;
        }
        mPaint.setColor(pathColor);
        for (int i = 1; i < mPattern.size(); i++) {
            Dot from = mPattern.get(i - 1);
            Dot to = mPattern.get(i);
            canvas.drawLine(centerX(from.mColumn), centerY(from.mRow), centerX(to.mColumn), centerY(to.mRow), mPaint);
        }
        if (!mPattern.isEmpty() && mFingerX >= 0) {
            Dot last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.mColumn), centerY(last.mRow), mFingerX, mFingerY, mPaint);
        }
    }
}
