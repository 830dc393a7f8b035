/*
 * Draws a square countdown panel with a horizontal progress line and text. setDuration stores the
 * labels and listener, sets currentValue from the duration and starts a CountDownTimer. Each tick
 * of that timer rewrites currentValue and calls invalidate, so onDraw reads the shared field on
 * the next frame. onDraw recomputes coordinates from the current size and then calls drawLine and
 * drawText. When keyName is non-empty these draw a full layout with key number, name and system
 * name; otherwise they draw a compact layout with only the seconds.
 */
package com.belbevik.phonetoken.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.phonetoken.R;

public class HorCountDownBar extends View {

    /**
     * A null or empty keyName selects the compact layout in both drawLine and drawText.
     */
    private String keyName;
    private String keyNumber;
    private String sysName = "闪电云令牌";
    /**
     * Whole seconds left, written by setDuration and each timer tick and read by both draw
     * methods; it stays 0 until setDuration runs.
     */
    private int currentValue;
    private int name_x, name_y;
    private int number_x, number_y;
    private int time_x, time_y;
    private int line_x,line_y,line_stX;
    private Paint circlePaint,textPaint;
    /**
     * Only one timer is live at a time, because setDuration cancels the previous one before
     * starting another.
     */
    private CountDownTimer countDownTimer;
    private OnFinishListener listener;


    public HorCountDownBar(Context context) {
        this(context,null);
    }

    public HorCountDownBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HorCountDownBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        ImageView imageView =new ImageView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getWidth()-200,getHeight()-200);
        imageView.setLayoutParams(params1);
        imageView.setImageResource(R.drawable.newui_back);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is made square, with a side equal to the smaller of the screen-limited width
        // and height; e.g. a 1080x600 parent on a 1080x2340 screen gives 1080 and 600, so 600x600.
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
        // Positions depend on the current size, so they are recomputed on every draw; all text is
        // centred horizontally at width/2.
        name_x=time_x=getWidth()/2;
        name_y=150;
        line_x=17;
        number_x=17;
        // The track runs 17 px in from each side, so on a 600 px wide view it spans 17 to 583.
        line_stX=getWidth()-17;
        line_y=getHeight()/2+100;
        number_y=getHeight()/2;
        time_y=getHeight()*3/4;
        drawLine(canvas);
        drawText(canvas);
    }

    private void drawLine(Canvas canvas) {
        // The full layout uses a thicker track (15) than the compact one (10).
        if(!TextUtils.isEmpty(keyName)){
            circlePaint.setStrokeWidth(15);
        }else{
            circlePaint.setStrokeWidth(10);
        }
        // Clearing any shader lets the plain colours set below decide the paint's colour.
        circlePaint.setShader(null);
        circlePaint.setColor(getContext().getColor(R.color.countdown_back));
        canvas.drawLine(line_x,line_y,line_stX,line_y,circlePaint);
        circlePaint.setColor(getContext().getColor(R.color.mytoken_blue));
        // The filled part runs from line_x and shrinks toward it as seconds run down; 60 seconds
        // fill the track to line_stX.
        int endX = line_x + (line_stX - line_x) * currentValue / 60;
        canvas.drawLine(line_x,line_y,endX,line_y,circlePaint);
    }

    private void drawText(Canvas canvas){
        if(!TextUtils.isEmpty(keyName)){
            // The denominator is fixed at 60 whatever duration was passed, e.g. "42/60S".
            // textPaint is shared across draws and branches, so each block sets size, typeface and
            // colour again before drawing.
            String text = currentValue + "/60S";
            textPaint.setTextSize(72);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(getContext().getColor(R.color.mytoken_blue));
            textPaint.setStrokeWidth(0);
            Rect bound = new Rect();
            textPaint.getTextBounds(text,0,text.length(),bound);
            canvas.drawText(text,time_x,time_y-50,textPaint);
            textPaint.setTextSize(150);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The key number is drawn large and bold at the vertical centre; the typeface goes
            // back to DEFAULT right after so the later labels are not bold.
            canvas.drawText(keyNumber,time_x,number_y,textPaint);

            textPaint.setTextSize(52);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(getContext().getColor(R.color.token_name));
            canvas.drawText("NO."+keyName,name_x,name_y,textPaint);


            textPaint.setTextSize(52);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setColor(getContext().getColor(R.color.text_gray));
            canvas.drawText(sysName,time_x,time_y,textPaint);
        }else{
            // The compact layout shows only the bare number of seconds, in small text near three
            // quarters of the height.
            String text = currentValue + "";
            textPaint.setTextSize(15);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(getContext().getColor(R.color.mytoken_blue));
            textPaint.setStrokeWidth(0);
            Rect bound = new Rect();
            textPaint.getTextBounds(text,0,text.length(),bound);
            canvas.drawText(text,time_x,time_y+10,textPaint);

        }
    }

    /**
     * 设置倒计时的时间长度
     *
     */
    public void setDuration(int duration,String keyName,String keyNumber,String sysName,OnFinishListener listener) {
        // The duration is in milliseconds and currentValue keeps whole seconds, e.g. 60000 gives
        // 60 and 59500 gives 59.
        this.keyName = keyName;
        this.keyNumber = keyNumber;
        this.sysName=sysName;
        this.listener = listener;
        currentValue = duration / 1000;
        // Cancelling first keeps an older timer from also writing currentValue and calling the
        // listener it was given.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timer ticks every 1000 ms and redraws on each tick; onFinish only notifies the
        // listener and does not change currentValue.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Derived from the remaining milliseconds, so late or skipped ticks do not drift.
                currentValue = (int) (millisUntilFinished / 1000);
                invalidate();
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

        }.start();
    }

    /**
     * Called once, when the countdown started by setDuration ends.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
