/*
 * Draws one filled, anti-aliased circle in a single colour, centred in the area inside the
 * padding, with a radius equal to the smaller half-dimension. setColor stores the colour and
 * invalidates, so the next onDraw repaints with it.
 */
package itech.innovation.lmtd.isecure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View{

    /**
     * Created once by init, which every constructor calls, so onDraw does not allocate a paint.
     */
    private Paint mPaint;

    private int color = Color.BLACK;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200x100 view with 10 px padding on every side leaves 180x80, which halves to
        // 90x40. The centre is then (100,50) and the radius is 40.
        double width = getWidth() - getPaddingLeft() - getPaddingRight();
        double height = getHeight() - getPaddingTop() - getPaddingBottom();

        width*=0.5;
        height*=0.5;

        double paddingLeft = getPaddingLeft();
        double paddingTop = getPaddingTop();

        paddingLeft+=width;
        paddingTop+=height;

        int radius = (int) Math.min(width , height);

        mPaint.setColor(color);
        canvas.drawCircle((int)paddingLeft, (int)paddingTop, radius, mPaint);
    }
}
