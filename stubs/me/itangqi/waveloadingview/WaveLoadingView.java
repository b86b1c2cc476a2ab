/*
 * Stand-in for the WaveLoadingView library (not served by Maven Central): draws the level (0-100)
 * as a filled wave with its centre and top titles, moved by a repeating animation. Only the
 * members the app calls.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int progressValue = 50;
    private float shift;
    private String centerTitle = "";
    private String topTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour, text size and rectangular shape are fixed here, and the wlv_ XML attributes
        // that the library reads are ignored, so the wave fills the whole view rather than the
        // library's default circle.
        wavePaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public void setAnimDuration(long duration) {
        animator.setDuration(duration);
    }

    public void startAnimation() {
        animator.start();
    }

    public void pauseAnimation() {
        animator.pause();
    }

    public void resumeAnimation() {
        animator.resume();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float level = h * (1 - progressValue / 100f);
        float amplitude = h * 0.05f;
        wave.reset();
        wave.moveTo(0, h);
        for (int x = 0; x <= w; x++)
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x / (float) w + shift)));
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.drawText(topTitle, w / 2f, h * 0.25f, textPaint);
        canvas.drawText(centerTitle, w / 2f, h / 2f, textPaint);
    }
}
