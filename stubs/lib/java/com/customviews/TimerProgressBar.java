// Replacement of the maker's library: a countdown drawn as a ring that empties. stratTimerProgress
// starts it; the listener hears the start, every tick, every draw and the end. It stops when the
// view leaves the window.
package com.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class TimerProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private TimerProgressListner listener;
    private CountDownTimer timer;
    private float remaining = 1f;

    public TimerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4CAF50);
    }

    public void setTimerProgressListner(TimerProgressListner listener) {
        this.listener = listener;
    }

    public void stratTimerProgress(final long totalMillis, long updateIntervalMillis) {
        if (timer != null) timer.cancel();
        remaining = 1f;
        if (listener != null) listener.onTimerProgressStart(this);
        timer = new CountDownTimer(totalMillis, updateIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = (float) millisUntilFinished / totalMillis;
                invalidate();
                if (listener != null) listener.onTimerProgress(TimerProgressBar.this, millisUntilFinished, totalMillis - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                remaining = 0f;
                invalidate();
                if (listener != null) listener.onTimerProgressEnd(TimerProgressBar.this);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, -90, 360 * remaining, false, paint);
        if (listener != null) listener.onTimerProgressDraw(this, canvas);
    }

    public interface TimerProgressListner {
        void onTimerProgressStart(TimerProgressBar bar);

        void onTimerProgress(TimerProgressBar bar, long millisLeftRemaining, long millisReached);

        void onTimerProgressDraw(TimerProgressBar bar, Canvas canvas);

        void onTimerProgressEnd(TimerProgressBar bar);
    }
}
