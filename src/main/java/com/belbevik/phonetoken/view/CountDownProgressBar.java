/*
 * Draws a square countdown dial: a ring with a fixed short arc at the bottom, a progress arc whose
 * length tracks the remaining seconds, and centered text. setDuration stores the labels, starts a
 * CountDownTimer that updates currentValue each second and invalidates, and calls the listener
 * when time runs out. onDraw derives the center and text rows from the current size and hands off
 * to drawCircle and drawText. With an empty keyName only the seconds count is drawn inside a
 * thinner ring; otherwise the key number, name, system label and a seconds/60S readout are laid
 * out.
 */
package com.belbevik.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.belbevik.phonetoken.R;

public class CountDownProgressBar extends View {
    /**
     * Used only in the radius and the compact text offset; the ring's actual stroke width is set
     * in drawCircle.
     */
    private int circleWidth = 10; // 中间圆环宽度
    private String keyNumber;
    private String keyName;
    private String sysName = "闪电云令牌";
    private Paint circlePaint;
    private Paint textPaint;
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;
    private int time_y;
    private int time_x;
    private int home_y;
    private int name_y;
    private int number_y;
    /**
     * Remaining whole seconds; drawCircle turns it into arc length and drawText prints it.
     */
    private int currentValue;
    private float alphaAngle; // 运动到多少角度的值

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint = new Paint(); // 轮廓画笔
        circlePaint.setAntiAlias(true); // 设置是否抗锯齿
        circlePaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重新测量高度
        int widthScreen = getResources().getDisplayMetrics().widthPixels;
        int heightScreen = getResources().getDisplayMetrics().heightPixels;
        // The square side is the smallest of screen width, screen height and the two spec sizes;
        // e.g. a 1080x2340 screen with specs 1080 and 900 gives 900x900.
        widthScreen = Math.min(widthScreen, MeasureSpec.getSize(widthMeasureSpec));
        heightScreen = Math.min(heightScreen, MeasureSpec.getSize(heightMeasureSpec));
        widthScreen = Math.min(widthScreen, heightScreen);
        heightScreen = widthScreen;
        setMeasuredDimension(widthScreen, heightScreen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Positions are recomputed on every draw from the current size.
        time_x = getWidth() / 2;
        time_y = getHeight();
        // Text rows sit at one half, one quarter and three quarters of the height.
        number_y = time_y / 2;
        name_y = number_y / 2;
        home_y = time_y * 3 / 4;
        // The radius pulls the ring inside the view edge, e.g. width 900 gives 450 - 5 - 10 = 435.
        int halfWidth = time_x - circleWidth / 2 - 10; // 半径

        drawCircle(canvas, halfWidth);
        drawText(canvas);
    }

    // 圆环
    private void drawCircle(Canvas canvas, int halfWidth) {
        if (TextUtils.isEmpty(keyName)) {
            circlePaint.setStrokeWidth(10); // 圆环宽度
        } else {
            circlePaint.setStrokeWidth(15); // 圆环宽度
        }
        circlePaint.setShader(null); // 不使用渐变
        circlePaint.setColor(getContext().getColor(R.color.countdown_back)); // 设置颜色
        circlePaint.setStyle(Paint.Style.STROKE); // 设置空心

        // time_x also serves as the center's y, which holds because onMeasure makes the view
        // square.
        canvas.drawCircle(time_x, time_x, halfWidth, circlePaint);

        // 绘制运动效果
        RectF oval = new RectF(time_x - halfWidth, time_x - halfWidth, time_x + halfWidth, time_x + halfWidth);
        circlePaint.setColor(getContext().getColor(R.color.mytoken_blue_back));
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // Angles start at 3 o'clock and run clockwise, so 60 to 120 degrees is a fixed segment at
        // the bottom of the ring.
        canvas.drawArc(oval, 60, 60, false, circlePaint);
        circlePaint.setColor(getContext().getColor(R.color.mytoken_blue));
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // Five degrees per second: 60 s sweeps 300 degrees from 120 to 420, which is 60, closing
        // the ring up to the fixed segment; 30 s sweeps 150.
        alphaAngle = currentValue * 5;
        canvas.drawArc(oval, 120, alphaAngle, false, circlePaint);
    }

    // 进度文字显示
    private void drawText(Canvas canvas) {

        // With no key name only the seconds count is shown, in small text.
        if (TextUtils.isEmpty(keyName)) {
            String text = currentValue + "";

            textPaint.setTextSize(15); // 设置字体大小
            textPaint.setTextAlign(Paint.Align.CENTER); // 设置中心对其方式
            textPaint.setColor(getContext().getColor(R.color.mytoken_blue)); // 设置字体颜色
            textPaint.setStrokeWidth(0); // 设置字体宽度

            Rect r = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), r);
            // The baseline sits half the nominal ring width below center.
            canvas.drawText(text, time_x, number_y + circleWidth / 2, textPaint);
        } else {
            String num = currentValue + "";
            String time = num + "/60S";
            textPaint.setTextSize(72); // 设置字体大小
            textPaint.setTextAlign(Paint.Align.CENTER); // 设置中心对其方式
            textPaint.setColor(getContext().getColor(R.color.mytoken_blue)); // 设置字体颜色
            textPaint.setStrokeWidth(0); // 设置字体宽度
            Rect r = new Rect();
            textPaint.getTextBounds(time, 0, time.length(), r);

            // The readout sits 50 px above the bottom edge.
            canvas.drawText(time, time_x, time_y - 50, textPaint);

            textPaint.setTextSize(150); // 设置字体大小
            // The paint is shared across draws, so the bold typeface is set back to DEFAULT before
            // the smaller lines.
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(keyNumber, time_x, number_y, textPaint);

            textPaint.setTextSize(52); // 设置字体大小
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(getContext().getColor(R.color.text_color_33));
            canvas.drawText("NO:" + keyName, time_x, name_y, textPaint);

            textPaint.setTextSize(52);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(getContext().getColor(R.color.text_gray));
            canvas.drawText(sysName, time_x, home_y, textPaint);
        }
    }

    // 开始倒计时，每秒刷新一次
    public void setDuration(int progress, String keyName, String keyNum, String sysName, OnFinishListener listener) {
        this.keyName = keyName;
        this.keyNumber = keyNum;
        this.sysName = sysName;
        this.listener = listener;
        // The duration is in milliseconds; e.g. 60000 shows 60 until a tick replaces it.
        currentValue = progress / 1000;
        // Cancelling any running timer keeps a single countdown writing currentValue and firing a
        // listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(progress, 1000) {
            public void onTick(long millisUntilFinished) {
                // Taken from millisUntilFinished, so a late or skipped tick does not drift.
                currentValue = (int) (millisUntilFinished / 1000);
                invalidate();
            }

            public void onFinish() {
                // Calls the listener passed to this setDuration call, which must be non-null;
                // currentValue is not reset here, so the dial keeps the last ticked value.
                listener.onFinish();
            }
        }.start();
    }

    public interface OnFinishListener {
        void onFinish();

    }
}
