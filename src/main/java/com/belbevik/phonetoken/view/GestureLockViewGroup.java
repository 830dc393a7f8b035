/*
 * Custom view that draws a square 3 x 3 grid of points centred in the view and turns a touch into
 * a pattern string of point indices 0 to 8, in row-major order. onTouchEvent collects points into
 * chosen and onDraw paints them with the trailing line. On finger-up, inputComplete either checks
 * the pattern against the one stored through SpUtils or runs the two-step setting flow. In check
 * mode it calls gestureEventListener and unmatchedListener; in setting mode it calls
 * settingListener.
 */
package com.belbevik.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine points in a 3 x 3 grid. A touch connects points, each once, until the finger lifts. With
 * no stored pattern the first input is offered to the setting listener and a matching second
 * input is stored; with a stored pattern each input is checked against it, and after the given
 * number of misses no more input is taken.
 */
public class GestureLockViewGroup extends RelativeLayout {
    private static final String KEY_PASSWORD = "gesturePwd";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> chosen = new ArrayList<>();
    /**
     * Last touch position, kept so onDraw can draw the line from the last chosen point to the
     * finger.
     */
    private float touchX, touchY;
    private String firstInput;
    /**
     * Starts at Integer.MAX_VALUE, so misses never block input until
     * setGestureUnmatchedExceedListener sets a limit.
     */
    private int triesLeft = Integer.MAX_VALUE;
    private GestureEventListener gestureEventListener;
    private GesturePasswordSettingListener settingListener;
    private GestureUnmatchedExceedListener unmatchedListener;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the grid would never be painted.
        setWillNotDraw(false);
    }

    public boolean isSetPassword() {
        return !SpUtils.getSpMessage(KEY_PASSWORD).isEmpty();
    }

    public void setGestureEventListener(GestureEventListener listener) {
        gestureEventListener = listener;
    }

    public void setGesturePasswordSettingListener(GesturePasswordSettingListener listener) {
        settingListener = listener;
    }

    public void setGestureUnmatchedExceedListener(int limit, GestureUnmatchedExceedListener listener) {
        triesLeft = limit;
        unmatchedListener = listener;
    }

    public void resetView() {
        chosen.clear();
        invalidate();
    }

    private float cell() {
        // The grid is a square with side min(width, height), so for a 900 x 1200 view one cell is
        // 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Adds half the unused width, then moves to the middle of column point % 3; in the 900 x
        // 1200 view centerX(4) = 0 + 300 * 1.5 = 450.
        return (getWidth() - 3 * cell()) / 2 + cell() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        // Same for rows with point / 3: centerY(4) = (1200 - 900) / 2 + 300 * 1.5 = 600.
        return (getHeight() - 3 * cell()) / 2 + cell() * (point / 3 + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the misses have used up the limit, returning false drops the whole gesture, so no
        // more patterns are taken.
        if (triesLeft <= 0) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through on purpose so the point under the first touch is caught at once.
                chosen.clear();
            case MotionEvent.ACTION_MOVE:
                for (int point = 0; point < 9; point++) {
                    // Centres are a whole cell apart and the hit radius is 0.35 of a cell, so the
                    // hit circles never overlap and one event adds at most one point. A point the
                    // finger jumps over between two events is not added.
                    if (!chosen.contains(point) && Math.hypot(touchX - centerX(point), touchY - centerY(point)) < cell() * 0.35f) {
                        chosen.add(point);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that crossed no point is ignored and costs no try.
                if (!chosen.isEmpty()) {
                    inputComplete();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void inputComplete() {
        // Joins the indices in touch order, e.g. the top row left to right and then the centre
        // gives "0124".
        StringBuilder pattern = new StringBuilder();
        for (int point : chosen) {
            pattern.append(point);
        }
        String input = pattern.toString();
        // Cleared before any listener runs, so the next draw shows an empty grid.
        chosen.clear();
        if (isSetPassword()) {
            boolean matched = input.equals(SpUtils.getSpMessage(KEY_PASSWORD));
            if (!matched) {
                // Decremented before the listeners run, so with a limit of 5 the first miss
                // reports 4 and the fifth reports 0, after which onTouchEvent refuses input.
                triesLeft--;
            }
            gestureEventListener.onGestureEvent(matched);
            if (!matched) {
                unmatchedListener.onUnmatchedExceedBoundary(triesLeft);
            }
        } else if (firstInput == null) {
            // The listener sees only the pattern length and returns whether to accept it. A
            // refused input leaves the flow still waiting for a first input.
            if (settingListener.onFirstInputComplete(input.length())) {
                firstInput = input;
            }
        } else if (firstInput.equals(input)) {
            SpUtils.SaveSpMessage(KEY_PASSWORD, input);
            settingListener.onSuccess();
        } else {
            // A mismatch restarts the setting flow from the first input.
            firstInput = null;
            settingListener.onFail();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cell() * 0.2f;
        paint.setStrokeWidth(6);
        for (int point = 0; point < 9; point++) {
            boolean on = chosen.contains(point);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(getContext().getColor(on ? R.color.mytoken_blue : R.color.text_gray));
            canvas.drawCircle(centerX(point), centerY(point), radius, paint);
        }
        paint.setColor(getContext().getColor(R.color.mytoken_blue));
        for (int i = 0; i < chosen.size(); i++) {
            // The last segment runs from the last chosen point to the finger; after a completed
            // input chosen is empty, so no line is drawn.
            float endX = i + 1 < chosen.size() ? centerX(chosen.get(i + 1)) : touchX;
            float endY = i + 1 < chosen.size() ? centerY(chosen.get(i + 1)) : touchY;
            canvas.drawLine(centerX(chosen.get(i)), centerY(chosen.get(i)), endX, endY, paint);
        }
    }
}
