/*
 * Sweeps a white highlight across the text by drawing it with a horizontal gradient shader and
 * moving that shader each frame. onSizeChanged builds the gradient once the width is first known.
 * From then on, onDraw shifts the gradient and schedules the next draw 80 ms later, so the
 * animation repeats while the view keeps drawing.
 */
package com.landavel.antiobsession.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ShineTextView extends TextView {
    public LinearGradient gradient;

    public Matrix gradientMatrix;

    public int viewWidth = 0;

    public int shineOffset = 0;



    public ShineTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (gradientMatrix != null) {
            int width = viewWidth;

            //控制刷新速度
            //当前的坐标，是在前一个坐标基础上加上分段宽度的1/5
            shineOffset += width / 5;
            // A width of 500 steps by 100 up to 1000, then wraps to -500 and climbs again, about
            // 16 frames or 1.3 s per pass.
            if (shineOffset > (width * 2)) {
                shineOffset = -width;
            }

            //控制刷新，设置偏移量
            gradientMatrix.setTranslate(shineOffset, 0);
            gradient.setLocalMatrix(gradientMatrix);
            //设置延时 重绘此文本区域
            postInvalidateDelayed(80);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Built only on the first nonzero width; later size changes keep the old gradient.
        if (viewWidth == 0) {
            viewWidth = this.getMeasuredWidth();
            if (viewWidth > 0) {
                Paint paint = getPaint();
                // Text colour at both ends and white in the middle. CLAMP extends the end colour
                // past the gradient, so only the white band appears to move.
                gradient = new LinearGradient(0, 0, viewWidth, 0,
                        new int[]{getCurrentTextColor(), 0xffffffff, getCurrentTextColor()}, null,
                        Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                gradientMatrix = new Matrix();
            }
        }

    }
}
