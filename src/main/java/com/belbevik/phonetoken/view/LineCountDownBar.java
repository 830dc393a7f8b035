/*
 * Draws a square view with a progress bar along its bottom edge, whose blue part shrinks as a
 * countdown runs. setDuration sets currentValue in seconds and starts a CountDownTimer. Each tick
 * updates currentValue, passes it to the listener's onTick and invalidates, so onDraw repaints
 * from that shared field. When the timer ends, only onFinish is called.
 */
package com.belbevik.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.phonetoken.R;

public class LineCountDownBar extends View {


    private int currentValue;
    private int line_x,line_y,line_stX,line_child;
    private Paint circlePaint;
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;


    public LineCountDownBar(Context context) {
        this(context,null);
    }

    public LineCountDownBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LineCountDownBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The pale track starts 8 px from the left edge.
        line_x=8;
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        ImageView imageView =new ImageView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getWidth()-200,getHeight()-200);
        imageView.setLayoutParams(params1);
        imageView.setImageResource(R.drawable.newui_back);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This uses the same square sizing as the other bar: the side is the smaller of the
        // screen-limited width and height.
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        int parent_width = MeasureSpec.getSize(widthMeasureSpec);
        int parent_height = MeasureSpec.getSize(heightMeasureSpec);
        int width = Math.min(screenWidth, parent_width);
        int height = Math.min(screenHeight, parent_height);
        width = Math.min(width, height);
        height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        line_stX=getWidth();
        // This is one second's share of the width, in whole pixels after integer division; e.g. a
        // 600 px width gives 10.
        line_child=(getWidth())/60;
        // The bar is drawn at y equal to the height, the view's bottom edge.
        line_y=getHeight();
        drawLine(canvas);
    }

    private void drawLine(Canvas canvas) {

        circlePaint.setStrokeWidth(20);

        circlePaint.setShader(null);
        circlePaint.setColor(getContext().getColor(R.color.banner_whiteblue));
        canvas.drawLine(line_x,line_y,line_stX,line_y,circlePaint);
        circlePaint.setColor(getContext().getColor(R.color.banner_blue));
        float endX;
        // At a full 60 seconds the blue part starts at line_x and covers the whole track.
        // Otherwise it starts at line_child times the elapsed seconds; e.g. 600 px wide with 45 s
        // left gives 10*15=150, so blue runs from 150 to 600.
        if (currentValue==60){
            endX = line_x;
        }else {
           endX = line_child*(60-currentValue);
        }
        canvas.drawLine(endX,line_y,line_stX,line_y,circlePaint);
    }
    /**
     * 设置倒计时的时间长度
     *
     */
    public void setDuration(int duration,OnFinishListener listener) {
        this.listener = listener;
        // The duration is in milliseconds and whole seconds are kept, so 60000 gives 60.
        currentValue = duration / 1000;
        // Cancelling the old timer stops it from also updating currentValue and calling its own
        // listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                currentValue = (int) (millisUntilFinished / 1000);
                // The listener receives the seconds left, taken from the remaining milliseconds.
                listener.onTick(currentValue);
                invalidate();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

        }.start();
    }

    /**
     * onTick receives the whole seconds left after each tick, and onFinish runs once at the end.
     */
    public interface OnFinishListener {
        void onTick(int value);
        void onFinish();
    }
}
