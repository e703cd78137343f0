/*
 * Runs a 3x3 gesture grid in which onTouchEvent builds the pattern and onDraw paints it from the
 * same state. A press clears any previous pattern and any red Wrong display. Each move then adds
 * the dot under the finger through addCellAt, and lifting the finger reports the pattern if at
 * least one dot was hit; a cancel clears it. pattern keeps the dots in order and selected marks
 * the same dots by row and column, so the two always change together. Callers answer a detected
 * pattern with setDisplayMode, and can block further touches with disableInput until enableInput.
 */
package com.bramevo.international.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3x3 gesture lock: the finger is drawn through dots, each dot joins the pattern once, and the
 * pattern is reported when the finger lifts. A Wrong display shows the pattern in red.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. There is a single instance per dot, so patterns compare with equals.
     */
    public static class Cell {
        /**
         * Filled once by the static block below; addCellAt only ever adds these shared instances
         * to a pattern.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Dots in the order the finger reached them; selected marks the same dots by row and column
     * for a quick used-or-not test.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[3][3];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress;
    /**
     * Last touch point, kept so onDraw can draw the line from the last dot to the finger while a
     * gesture is in progress.
     */
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The pattern as the digits of its dots in order, numbered 0 to 8 row by row.
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // Row times three plus column, e.g. row 1, column 2 gives 5, so top-left, centre,
            // bottom-right gives "048".
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        // Clearing also ends a Wrong display, so the next gesture starts in the normal colour.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        // The grid is a square of side min(width, height), e.g. a 300x450 view gives 100 px cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // Offset of the centred square plus the middle of the cell; in a 300x450 view with 100 px
        // cells, centerX(0) is 0 + 50 = 50.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        // Same for rows: centerY(0) in that view is (450 - 300) / 2 + 50 = 125.
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    /**
     * Adds the dot under the finger, if it is close enough to the dot's centre and not yet used.
     */
    private void addCellAt(float x, float y) {
        // The hit area is a square of half-side cellSize / 3 around each centre, 33 px for 100 px
        // cells. Neighbouring areas leave a gap, so one call adds at most one dot, and a dot the
        // finger jumps over between two move events is not added.
        float hitRadius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (!selected[row][column] && Math.abs(x - centerX(column)) < hitRadius
                        && Math.abs(y - centerY(row)) < hitRadius) {
                    selected[row][column] = true;
                    pattern.add(Cell.CELLS[row][column]);
                    if (listener != null) {
                        // The listener gets the view's own list, which later dots and clears keep
                        // changing.
                        listener.onPatternCellAdded(pattern);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unhandled, and nothing is redrawn.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener sees onPatternCleared before onPatternStart, and the pressed point
                // may already add the first dot.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A gesture that hit no dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // Every handled event redraws, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.parseColor("#FF4A4A") : Color.parseColor("#616AFF");
        float size = cellSize();
        linePaint.setColor(color);
        // Sizes follow the cell: with 100 px cells the lines are 5 px wide and the dots 12.5 px in
        // radius.
        linePaint.setStrokeWidth(size / 20);
        // Lines are drawn first so the dots lie on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), linePaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(selected[row][column] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), size / 8, dotPaint);
            }
        }
    }
}
