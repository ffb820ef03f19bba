/*
 * Draws a ring chart with a time string and a fixed caption centred inside. A full circle in the
 * background colour lies under coloured stroke segments separated by small gaps. setList turns
 * values into parallel lists of sweep angles and colours, alternating a value segment with a gap,
 * and onDraw walks them clockwise from 12 o'clock. Styling comes from layout attributes read in
 * the constructor. onMeasure keeps the view square, which the text placement relies on by using
 * half the width as the vertical centre.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.attrs.AttrIds;

import java.util.ArrayList;
import java.util.List;

public class RoundRateView extends View {
    public Paint textPaint;
    public Paint ringPaint;
    public Paint auxPaint;

    /**
     * Stroke width in pixels. It stays 0 unless the attribute at index 4 is set, in which case it
     * is at least 2.
     */
    public int ringStrokeWidth;
    /**
     * Read as pixels from the attributes, but setList uses it as a gap in degrees.
     */
    public float gapWidth   = 1;
    public int backgroundColor = 0xFF888888;
    public int textColor = 0xFF888888;
    public int subTextColor = 0xFF888888;
    public int mainTextSize = 60;
    public int subTextSize = 40;

    public String timeText = "02:12:12";
    public String subText = "02:12:12";

    public boolean showText = true;

    /**
     * Segment colours by value index; its length of 10 caps how many values setList accepts.
     */
    public int[] palette = {0xFF41A8FF, 0xFF86C8FF,0xFFFF8B13,
                              0xFFFFB971,0xFFFF8A77,0xFFEEE685,
                                 0xFFEECBAD, 0xFFEEAEEE,0xFFEE3B3B, 0xFFEDEDED};

    public RectF arcRect;
    /**
     * Parallel lists filled by setList, with one entry each per segment or gap.
     */
    public List<Float> sweepAngles = new ArrayList<>();
    public List<Integer> sweepColors = new ArrayList<>();

    public Double totalValue = 0.00;


    public RoundRateView(Context context, AttributeSet attr) {
        super(context, attr);

        // getIndex below returns only attributes that are actually set, so unset ones keep the
        // field defaults.
        TypedArray a = context.getTheme().obtainStyledAttributes(attr, AttrIds.colorAttrs, 0, 0);

        int count = a.getIndexCount();
        // indices into the styleable attribute array
        for(int i = 0; i < count; ++i){
            int index= a.getIndex(i);
            switch (index){
                case 0:
                    textColor = a.getColor(index, 0xFF888888);
                    break;
                case 1:
                    mainTextSize = a.getDimensionPixelSize(index, (int) dpToPx(60));
                    break;
                case 2:
                    subTextColor = a.getColor(index, 0xFF888888);
                    break;
                case 3:
                    subTextSize = a.getDimensionPixelSize(index, (int) dpToPx(40));
                    break;
                case 4:
                    ringStrokeWidth = a.getDimensionPixelSize(index, (int) dpToPx(20));
                    ringStrokeWidth = ringStrokeWidth < 2 ? 2 : ringStrokeWidth;
                    break;
                case 5:
                    gapWidth = a.getDimensionPixelSize(index, (int) dpToPx(1));
                    break;
                case 6:
                    backgroundColor = a.getColor(index, 0xFF888888);
                    break;
                case 7:
                    showText = a.getBoolean(index, true);
                    break;
            }
        }

        a.recycle();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);

        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);
        auxPaint.setDither(true);

    }




    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built on the first draw from the size at that time, then reused. The stroke straddles
        // the rectangle's edge, so insetting by half a stroke keeps it inside the view: 400 by 400
        // with a stroke of 20 gives (10, 10, 390, 390).
        if (arcRect == null) {
            int w = getWidth();
            int h = getHeight();
            int r = Math.min(w - ringStrokeWidth / 2, h - ringStrokeWidth / 2);
            arcRect = new RectF(ringStrokeWidth / 2, ringStrokeWidth / 2, r, r);
        }
        //初始化为-90度，计算累计旋转的角度
        float currentAngle = -90;

        ringPaint.setColor(backgroundColor);
        // One pixel thinner than the segments, so the coloured strokes fully cover its edges.
        ringPaint.setStrokeWidth(ringStrokeWidth - 1);
        canvas.drawArc(arcRect, -90, 360, false, ringPaint);//最底层的画整个圆
        ringPaint.setStrokeWidth(ringStrokeWidth);

        for (int i = 0; i < sweepAngles.size(); i++) {

            ringPaint.setColor(sweepColors.get(i));
            // Each arc starts where the previous entry, segment or gap, ended.
            if (i > 0) {
                currentAngle += sweepAngles.get(i - 1);
            }

            canvas.drawArc(arcRect, currentAngle, sweepAngles.get(i), false, ringPaint);
        }

        if (showText) {

            int vernier = getWidth() / 2;

            Log.e("acmesoft_log","drawText,time:"+timeText);
            textPaint.setTextSize(mainTextSize);
            // Shrinks 1 px at a time until the text fits inside the ring, or down to 1 px when no
            // text fits (a view narrower than two strokes). The fields themselves decrease, so
            // later draws start smaller, and the sub text shrinks by the same amount.
            while (mainTextSize > 1 && textPaint.measureText(timeText) > getWidth() - ringStrokeWidth*2) {
                textPaint.setTextSize(--mainTextSize);
                subTextSize--;
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(textColor);
            textPaint.setStrokeWidth(0);

            Rect rect = new Rect();

            textPaint.getTextBounds(timeText, 0, timeText.length(), rect);

            // Centres the text's top-to-bottom span on vernier. For example, top -60, bottom 15
            // and vernier 200 give 200 + 37 - 15 = 222.
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int baseline = vernier + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            canvas.drawText(timeText, getWidth() / 2, baseline, textPaint);

            // Overwrites subText on every draw, so a value set elsewhere is never shown.
            subText = "今天屏幕使用时间";
            textPaint.setColor(subTextColor);
            textPaint.setTextSize(subTextSize);
            while (subTextSize > 1 && textPaint.measureText(subText) > getWidth() - ringStrokeWidth*2) {
                textPaint.setTextSize(--subTextSize);
            }

            // Drawn 3 px smaller than the fitted size, while the field keeps the fitted value.
            textPaint.setTextSize(subTextSize - 3);

            textPaint.getTextBounds(subText, 0, subText.length(), rect);

            Paint.FontMetricsInt fontMetrics1 = textPaint.getFontMetricsInt();
            // Placed 76 px below the main text's centre line, using the caption's span but the
            // main text's bottom.
            int baseline1 = vernier + (fontMetrics1.bottom - fontMetrics1.top) / 2 - fontMetrics.bottom + 76;
            canvas.drawText(subText, getWidth()/2, baseline1, textPaint);

        }
    }



    /**
     * Adds 0.5 without truncating, so callers that cast to int get the nearest pixel; it always
     * uses the system density.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Caps each side at both the screen size and the parent's offered size, then uses the
        // smaller side for both, giving a square.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }


    public void setIsShowMoney(boolean bln) {
        invalidate();
    }


    public void setIsShowText(boolean bln) {
        showText = bln;
        invalidate();
    }

    /**
     * Each nonzero value's share of the total sets its angle, so any unit works.
     */
    public void setList(List<Double> list) {

        // A list with more values than palette colours leaves the current chart unchanged.
        if (list.size() > palette.length) {
            return;
        }

        // With a nonzero gap, an empty or all-zero list leaves both lists empty, so only the
        // background circle is drawn.
        sweepAngles.clear();
        sweepColors.clear();
        totalValue = 0.00;

        for (int i = 0; i < list.size(); i++) {
            totalValue += list.get(i);
        }

        // A single value, or a single nonzero one below, fills the whole ring in the first palette
        // colour with no gap.
        if (list.size() == 1) {
            sweepAngles.add(360f);
            sweepColors.add(palette[0]);
        } else {
            float remainingAngle = 360f;
            float gapCount = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != 0) {
                    gapCount += gapWidth;
                }
            }

            // gapCount equals gapWidth exactly when one value is nonzero.
            if (gapCount == gapWidth) {
                sweepAngles.add(360f);
                sweepColors.add(palette[0]);
            } else {
                // For example, [1, 1, 2] with a gap of 1 leaves 357 degrees. The segments are
                // 89.25, 89.25, then 357 - 178.5 = 178.5, each followed by a 1 degree gap,
                // totalling 360.
                remainingAngle -= gapCount;

                float currentAngle = 0f;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != 0) {
                        float sweepAngle = (float) (list.get(i) / totalValue * remainingAngle);
                        if (i == list.size() - 1) {
                            // The last index takes what is left rather than its own share, so
                            // float rounding leaves no sliver; this holds only when the last value
                            // is nonzero.
                            sweepAngles.add(remainingAngle - currentAngle);
                        } else {
                            currentAngle += sweepAngle;
                            sweepAngles.add(sweepAngle);
                        }
                        sweepAngles.add(gapWidth);
                        sweepColors.add(palette[i]);
                        sweepColors.add(backgroundColor);
                    }
                }
            }
        }

        invalidate();
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void setShowText(String showText) {
        this.timeText = showText;
        Log.e("acmesoft_log","setShowText");
        this.postInvalidate();
    }
}
