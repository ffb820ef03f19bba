/*
 * Draws a pie chart of percentage slices, each a filled wedge of the outer circle. It can add
 * leader lines with text labels, and a dot or small circle at the centre. The constructor centres
 * the chart horizontally and builds the outer and inner bounding rectangles from the dp fields.
 * onDraw then walks percentages in order and reads colors, labels and descriptions at the same
 * index, so those lists must hold at least as many entries before a draw. Geometry is kept in dp
 * and turned into pixels with dpToPx where it is used.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.landavel.antiobsession.R;

import java.util.ArrayList;
import java.util.List;

public class RingView extends View {

    /**
     * Offsets of the chart's bounding box from the view's top left, in dp; the constructor
     * recomputes leftMargin.
     */
    public int topMargin = 30;
    public int leftMargin = 80;
    public boolean showLabels;


    public Paint paint;

    public List<Float> percentages;
    public List<String> labels;
    public List<String> descriptions;


    public int labelTextSize = 10;


    /**
     * Centre and radius in dp, relative to the margins. With the defaults the outer circle spans 0
     * to 192 dp, and its centre sits at leftMargin + 96, the point the label code measures from.
     */
    public int centerX = 96;
    public int centerY = 96;
    public int ringRadius = 96;

    public int centerDotRadius = 33;
    public boolean showCenterDot;
    public boolean showCenterRing;

    /**
     * Radius in dp of the inner circle that holds the label anchors. It shares the outer circle's
     * centre, so 80 gives innerRect from leftMargin + 16 to leftMargin + 176.
     */
    public int innerInset = 80;


    /**
     * Built once in the constructor from the dp fields as they stand then. Later changes to
     * margins or radii move the labels and centre dot but not these rectangles.
     */
    public RectF outerRect;
    public RectF innerRect;


    /**
     * Label layout state carried from one slice to the next within a single onDraw, and reset at
     * its start.
     */
    public float labelOffsetFactor = 0.3f;
    public float labelLineLength = 15;

    /**
     * Percentage of the previous labelled slice.
     */
    public float previousValue;


    public Context context;
    public Resources resources;


    /**
     * Android colour resource ids, one per slice, resolved with resources.getColor at draw time.
     */
    public List<Integer> colors = new ArrayList<Integer>();
    public List<Point> pointCache = new ArrayList<Point>();
    /**
     * Label anchor points in pixels for the current draw, indexed by slice.
     */
    public List<Point> arcEndPoints = new ArrayList<Point>();
    public DisplayMetrics displayMetrics;
    /**
     * Angles in degrees, clockwise from the positive x axis as Canvas measures them; -90 starts at
     * 12 o'clock.
     */
    public float startAngle = -90;
    public float sweepAngle = -90;


    public RingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);


        this.context = context;
        resources = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);


        // Density from the default display; every dpToPx call below needs it first.
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // horizontal margin (in dp) that centres the ring on the screen
        leftMargin = ((int) (wm.getDefaultDisplay().getWidth() / displayMetrics.density + 0.5f) - centerX * 2) / 2;


        paint.setColor(getResources().getColor(R.color.green));
        paint.setStrokeWidth(dpToPx(0));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);


        // Outer square. For example, leftMargin 84 and topMargin 30 give 84 to 276 dp across and
        // 30 to 222 dp down.
        float left = dpToPx(0 + leftMargin);
        float top = dpToPx(0 + topMargin);
        float right = dpToPx(centerX + ringRadius + 0 + leftMargin);
        float bottom = dpToPx(centerY + ringRadius + 0 + topMargin);
        outerRect = new RectF(left, top, right, bottom);


        float inset_left = dpToPx(leftMargin + (ringRadius - innerInset));
        float inset_top = dpToPx(0 + topMargin + (ringRadius - innerInset));
        float inset_right = dpToPx(centerX + innerInset + 0 + leftMargin);
        float inset_bottom = dpToPx(centerY + innerInset + 0 + topMargin);
        innerRect = new RectF(inset_left, inset_top, inset_right, inset_bottom);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cleared on every draw so that arcEndPoints.get(i) below always refers to slice i of this
        // pass; the first slice starts at the top and the label spacing starts afresh.
        startAngle = -90;
        previousValue = 0;
        labelLineLength = 15;
        labelOffsetFactor = 0.3f;
        pointCache.clear();
        if (arcEndPoints != null) {
            arcEndPoints.clear();
        }

        // Values are on a 0 to 100 scale and their sum is not checked. A total under 100 leaves an
        // empty wedge at the end; a total over 100 runs past the first slice.
        if (percentages != null) {

            for (int i = 0; i < percentages.size(); i++) {

                paint.setColor(resources.getColor(colors.get(i)));
                paint.setStyle(Paint.Style.FILL);


                if (percentages != null && percentages.size() > 0) {
                    // For example, 25 gives 3.6 * 25 = 90 degrees.
                    sweepAngle = ((360f) / 100f) * (percentages.get(i));
                }


                // useCenter true draws a filled wedge to the centre rather than a bare arc.
                canvas.drawArc(outerRect, startAngle, sweepAngle, true, paint);

                if (showLabels) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(resources.getColor(R.color.colorTransparent));
                    paint.setStrokeWidth(dpToPx(1));


                    canvas.drawArc(innerRect, startAngle, sweepAngle / 2, true, paint);


                    // The half-sweep arc ends at the slice's middle angle, so its end point on the
                    // inner circle anchors this slice's label.
                    Path path = new Path();
                    path.addArc(innerRect, startAngle, sweepAngle / 2);

                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    float contourLen = pathMeasure.getLength();
                    float distance = contourLen / 1;
                    float[] posistion = new float[]{0f, 0f};
                    // Sampling at the full length returns the arc's end point.
                    pathMeasure.getPosTan(distance, posistion, null);
                    float x = posistion[0];
                    float y = posistion[1];

                    Point intPoint = new Point(Math.round(x), Math.round(y));
                    arcEndPoints.add(intPoint);


                    // Reads back the point just added. Index i matches because each slice adds
                    // exactly one point while showLabels is on.
                    Point reusablePoint = arcEndPoints.get(i);
                    paint.setColor(resources.getColor(R.color.white));


                    float percentage = percentages.get(i);
                    float previousHalf = previousValue / 2;
                    float currentHalf = percentage / 2;
                    float halfSum = currentHalf + previousHalf;
                    // Staggers labels of neighbouring narrow slices. When half this slice plus
                    // half the previous one is under 5, the line grows by 20 dp and the elbow
                    // moves inward by 0.05; slices of 4 then 3 give lengths 35 then 55 and factors
                    // 0.25 then 0.2. Any wider pair resets to 20 and 0.4.
                    if (halfSum < 5) {
                        labelLineLength = labelLineLength + 20;
                        labelOffsetFactor -= .05f;
                    } else {
                        labelLineLength = 20;
                        labelOffsetFactor = 0.4f;
                    }



                    // Vector from the chart centre to the anchor, scaled by 1 + labelOffsetFactor
                    // so the elbow lands outside the ring: 80 dp * 1.4 = 112 dp from the centre,
                    // against a radius of 96.
                    float dX1 = reusablePoint.x - dpToPx(leftMargin + ringRadius);
                    float dY1 = reusablePoint.y - dpToPx(topMargin + ringRadius);
                    float factorDX1 = 1 + labelOffsetFactor;
                    float factoredX1 = factorDX1 * dX1;
                    float factorDY1 = 1 + labelOffsetFactor;
                    float factoredY1 = factorDY1 * dY1;


                    // drawLines reads pairs of points, so these eight values make two segments:
                    // anchor to elbow, then a horizontal run from the elbow.
                    float[] bgPoints = new float[8];
                    bgPoints[0] = reusablePoint.x;
                    bgPoints[1] = reusablePoint.y;
                    bgPoints[2] = dpToPx(leftMargin + ringRadius) + factoredX1;
                    bgPoints[3] = dpToPx(topMargin + ringRadius) + factoredY1;
                    bgPoints[4] = dpToPx(leftMargin + ringRadius) + factoredX1;
                    bgPoints[5] = dpToPx(topMargin + ringRadius) + factoredY1;
                    // Slices on the right half run their line and left-aligned text rightward.
                    // Those on the left run leftward with right-aligned text, so the text always
                    // starts at the line's end.
                    if (reusablePoint.x >= dpToPx(leftMargin + ringRadius)) {
                        paint.setTextAlign(Paint.Align.LEFT);
                        bgPoints[6] = dpToPx(leftMargin + ringRadius) + factoredX1 + dpToPx(labelLineLength);
                    } else {
                        paint.setTextAlign(Paint.Align.RIGHT);
                        bgPoints[6] = dpToPx(leftMargin + ringRadius) + factoredX1 - dpToPx(labelLineLength);
                    }
                    bgPoints[7] = dpToPx(topMargin + ringRadius) + factoredY1;



                    paint.setColor(resources.getColor(R.color.black));



                    canvas.drawLines(bgPoints, paint);



                    int color = resources.getColor(colors.get(i));

                    paint.setColor(color);
                    paint.setTextSize(dpToPx(labelTextSize));
                    paint.setStyle(Paint.Style.FILL);



                    paint.setStrokeWidth(dpToPx(0.5F));

                    float floatPerc = percentages.get(i);
                    // Two decimals and a percent sign, so 12.5 becomes 12.50%.
                    String percentText = String.format("%.2f", floatPerc) + "%";
                    String stringLabel = percentText + " " + labels.get(i);



                    // Moves the baseline down a third of the text size so the label sits roughly
                    // centred on the horizontal line.
                    float labelYValues = dpToPx(labelTextSize) / 3;
                    float labelYValueLoc = labelYValues + (bgPoints[7]);



                    canvas.drawText(stringLabel, bgPoints[6], labelYValueLoc, paint);

                    // A pixel offset, not dp, placing the description below the label.
                    int labelYMetrics = 46;
                    float labelYDescriptionLoc = bgPoints[7] + labelYMetrics;


                    canvas.drawText(descriptions.get(i), bgPoints[6], labelYDescriptionLoc, paint);




                    // Updated only while labels are shown, since only the label spacing reads it.
                    previousValue = percentages.get(i);

                }



                // Slices are laid end to end, each starting where the previous one stopped.
                startAngle += sweepAngle;
            }
        }


        paint.setStyle(Paint.Style.FILL);

        // The centre is summed in dp and converted once; the dot's radius is centerDotRadius in
        // dp.
        if (showCenterDot) {

            paint.setColor(resources.getColor(R.color.white));
            float paintCenterX = centerX + 0 + leftMargin;
            float paintCenterY = centerY + 0 + topMargin;
            float paintRadius = dpToPx(centerDotRadius);
            canvas.drawCircle(dpToPx(paintCenterX), dpToPx(paintCenterY), paintRadius, paint);
        }


        // Draws a 1 dp circle over the centre.
        if (showCenterRing) {
            paint.setColor(resources.getColor(R.color.ring_color1));
            float paintCenterX = centerX + 0 + leftMargin;
            float paintCenterY = centerY + 0 + topMargin;
            canvas.drawCircle(dpToPx(paintCenterX), dpToPx(paintCenterY), dpToPx(1f), paint);
        }

    }


    /**
     * Rounds to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dpToPx(float dp) {
        return (int) (dp * displayMetrics.density + 0.5f);
    }


}
