/*
 * Draws a line chart on a grid: a left and bottom axis, labelled horizontal grid lines, a smoothed
 * curve with a shaded area under it, and a dot for each value with its count and, when nonzero, a
 * minute figure above it. Callers set bottomLabels through setBottomStr, and also values, minutes
 * and sevenDay. onLayout turns the label count and gridLines into the stepX and stepY spacing that
 * onDraw uses for every coordinate. onDraw rebuilds the shared points list on each pass and reads
 * it back through getPoints for both the fill and the curve. minutes must have at least as many
 * entries as values.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import app.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsView extends View {
    //标题字号
    public int titleSize = 24;
    /**
     * Horizontal spacing in pixels, set by onLayout: the width is split into one more slot than
     * there are labels, so point i sits at (i + 1) * stepX.
     */
    public float stepX;
    /**
     * Vertical spacing set by onLayout: the height is split into gridLines + 2 bands, which leaves
     * one band above the top grid line and one below the horizontal axis.
     */
    public float stepY;
    //各种画笔
    public Paint axisPaint, linePaint, dotPaint;
    //X坐标的小标题
    public String[] bottomLabels;
    //各点的值
    public int[] values;
    //每个点对应的分钟数
    public int[] minutes;
    //从值的顶部到图表顶部的边距。
    public final int topMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
            getContext().getResources().getDisplayMetrics()));
    //标题名称
    public String title = "七日学习情况（单位节）";
    public TextPaint labelPaint;
    //每一格代表的值
    public int maxValue = 8;
    //轴顶部标识之间的分级程度
    public int gridLines = 3;
    //已有黑点数据
    public final List<Pair<Float, Float>> points = new ArrayList<>();
    //值的画笔
    public TextPaint valuePaint;
    //添加值之间的填充
    public Paint fillPaint;
    //从图表底部到值的底部的边距。
    public final int bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
            getContext().getResources().getDisplayMetrics()));
    /**
     * Only moves the x offsets of the minute labels in onDraw; the curve, the dots and the count
     * labels are placed the same either way.
     */
    public boolean sevenDay;

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // These assignments replace the field initialisers, so every instance starts with 3 grid
        // lines and this title.
        titleSize = 15;
        gridLines = 3;
        title = "七日按键情况";


        axisPaint = new Paint();
        dotPaint = new Paint();
        linePaint = new Paint();

        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(1f);
        axisPaint.setStyle(Paint.Style.STROKE);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);

        labelPaint = new TextPaint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(dpToPx(getContext(), 12));

        new Path();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        labelPaint = new TextPaint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(dpToPx(getContext(), 12));

        valuePaint = new TextPaint();
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextSize(dpToPx(getContext(), 10));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        // Both gradient stops use the same colour, so the area under the curve is filled with one
        // flat colour.
        LinearGradient shader = new LinearGradient((float) getWidth() / 2, (float) getHeight(),
                (float) getWidth() / 2, (float) 0,
                Color.parseColor("#ffbbdfff"),
                Color.parseColor("#ffbbdfff"),
                Shader.TileMode.MIRROR);
        //设置渐变效果
        fillPaint.setShader(shader);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 1.75, 10dp gives
     * 17.5 + 0.5 = 18.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //如果结果为空，则返回
        if (bottomLabels == null || bottomLabels.length == 0) {
            return;
        }
        //画纵轴
        canvas.drawLine(stepX, getHeight() - stepY, stepX, stepY, axisPaint);
        //文字高度
        float textHeight = labelPaint.getFontMetrics().descent - labelPaint.getFontMetrics().ascent;
        //画横轴
        canvas.drawLine(stepX, getHeight() - stepY, getWidth() - stepX, getHeight() - stepY, axisPaint);
        //在横轴上画圆点和标签
        for (int i = 1; i <= bottomLabels.length; i++) {
            // Each label is centred under its tick at stepX * i, and i starts at 1, so the first
            // tick sits one step right of the vertical axis.
            canvas.drawCircle(stepX * i, getHeight() - stepY, 6, dotPaint);
            canvas.drawText(bottomLabels[i - 1], stepX * i - labelPaint.measureText(bottomLabels[i - 1]) / 2
                    , getHeight() - (stepY / 2) + textHeight / 2 - 10, labelPaint);
        }

        //画标题
        canvas.drawText(title, stepX, stepY / 2, labelPaint);

        //画Y轴数据和分割线
        for (int i = 1; i <= gridLines + 1; i++) {
            // Grid line i carries the label maxValue * (i - 1) at y = (gridLines + 2 - i) * stepY;
            // with gridLines 3, maxValue 8 and stepY 100, the labels 0, 8, 16 and 24 land at 400,
            // 300, 200 and 100, matching the lines drawn at getHeight() - stepY * i when the
            // height is 500.
            canvas.drawText((maxValue * (i - 1)) + "", stepX / 2 - labelPaint.measureText((maxValue * (i - 1)) + "") / 2, (gridLines + 1 - i + 1) * stepY + textHeight / 2, labelPaint);
            canvas.drawLine(stepX, getHeight() - stepY * i, getWidth() - stepX, getHeight() - stepY * i, axisPaint);
        }

        //initialize the points
        points.clear();//清除点数据
        for (int i = 0; i < values.length; i++) {
            //添加新点数据
            Pair<Float, Float> mNewPoint = new Pair((i + 1) * stepX, (gridLines + 1) * stepY - (values[i] * stepY / maxValue));
            points.add(mNewPoint);
        }

        // getPoints returns new PointF copies of the pairs; with fewer than two points the loop
        // below adds nothing to the path.
        List<PointF> mNewPoints = getPoints();

        Path fillPath = new Path();
        for (int i = 0; i < mNewPoints.size() - 1; i++) {
            //设置起始点
            PointF mStartPoint = mNewPoints.get(i);
            //设置终点
            PointF mEndPoint = mNewPoints.get(i + 1);
            //设置控制点1
            PointF mControlPoint = new PointF();
            //设置控制点2
            PointF mControlPoint2 = new PointF();

            // Both control points share the segment's midpoint x, the first at the start height
            // and the second at the end height, so the curve leaves and enters each point
            // horizontally and neighbouring segments join without a kink.
            mControlPoint.x = (mStartPoint.x + mEndPoint.x) / 2;
            mControlPoint.y = mStartPoint.y;

            mControlPoint2.x = mControlPoint.x;
            mControlPoint2.y = mEndPoint.y;
            // Each segment becomes its own subpath: the curve, then a straight line down to a
            // fixed baseline under the end point and back under the start point. Filling treats
            // each open subpath as closed, so together the bands form the shaded area.
            fillPath.moveTo(mStartPoint.x, mStartPoint.y);
            fillPath.cubicTo(mControlPoint.x, mControlPoint.y, mControlPoint2.x, mControlPoint2.y, mEndPoint.x, mEndPoint.y);
            fillPath.lineTo(mEndPoint.x, getHeight() - bottomMargin - topMargin - 58);
            fillPath.lineTo(mStartPoint.x, getHeight() - bottomMargin - topMargin - 58);
        }
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);

        List<PointF> mNewPoints2 = getPoints();

        Path linePath = new Path();
        for (int i = 0; i < mNewPoints2.size() - 1; i++) {
            //设置起始点
            PointF mStartPoint = mNewPoints2.get(i);
            //设置终点
            PointF mEndPoint = mNewPoints2.get(i + 1);
            //设置控制点1
            PointF mControlPoint = new PointF();
            //设置控制点2
            PointF mControlPoint2 = new PointF();

            mControlPoint.x = (mStartPoint.x + mEndPoint.x) / 2;
            mControlPoint.y = mStartPoint.y;

            mControlPoint2.x = mControlPoint.x;
            mControlPoint2.y = mEndPoint.y;
            // Uses the same control-point rule as the fill, so the stroked curve follows the top
            // edge of the shaded area.
            linePath.moveTo(mStartPoint.x, mStartPoint.y);
            linePath.cubicTo(mControlPoint.x, mControlPoint.y, mControlPoint2.x, mControlPoint2.y, mEndPoint.x, mEndPoint.y);
            canvas.drawPath(linePath, linePaint);
        }

        //画黑圆圈的注释
        for (int i = 0; i < values.length; i++) {
            // Each dot is redrawn at the same y as its curve point; the count label sits 5px above
            // it and the minute label 33px above.
            canvas.drawCircle((i + 1) * stepX, (gridLines + 1) * stepY - (values[i] * stepY / maxValue), 6, dotPaint);
            if (sevenDay) {
                // The last point's count label is shifted 10px left instead of 3px right, so it
                // stays within the width to the right of the last tick.
                if (i == values.length - 1) {//为了显示最后一位

                    canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), values[i], ("次")),
                            (i + 1) * stepX - 10,
                            (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 5),
                            valuePaint);

                    // A minute count of zero draws no minute label, only the count.
                    if (minutes[i] != 0) {
                        canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), minutes[i], ("分钟")),
                                (i + 1) * stepX - 8,
                                (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 33),
                                valuePaint);
                    }


                } else {
                    canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), values[i], ("次")),
                            (i + 1) * stepX + 3,
                            (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 5),
                            valuePaint);
                    if (minutes[i] != 0) {
                        canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), minutes[i], ("分钟")),
                                (i + 1) * stepX - 6,
                                (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 33),
                                valuePaint);
                    }
                }
            } else {

                if (i == values.length - 1) {
                    canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), values[i], ("次")),
                            (i + 1) * stepX - 10,
                            (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 5),
                            valuePaint);
                    if (minutes[i] != 0) {
                        canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), minutes[i], ("分钟")),
                                (i + 1) * stepX - 16,
                                (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 33),
                                valuePaint);
                    }

                } else {
                    canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), values[i], ("次")),
                            (i + 1) * stepX + 3,
                            (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 5),
                            valuePaint);
                    if (minutes[i] != 0) {
                        canvas.drawText(StringUtils.appendToString(StringUtils.newBuilder(""), minutes[i], ("分钟")),
                                (i + 1) * stepX - 16,
                                (gridLines + 1) * stepY - ((values[i] * stepY / maxValue) + 33),
                                valuePaint);
                    }
                }
            }
        }

    }

    /**
     * Converts the pairs into new PointF objects for the path code; the list length equals
     * values.length from the latest onDraw.
     */
    private List<PointF> getPoints() {
        List<PointF> mPoints = new ArrayList<>();
        for (Pair<Float, Float> mPoint : points) {
            PointF mTempPoint = new PointF(mPoint.first, mPoint.second);
            mPoints.add(mTempPoint);
        }
        return mPoints;
    }

    //显示
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //步骤：1、设置好X,y之间的跨度
        this.stepX = getWidth() / (bottomLabels.length + 1);
        // Both divisions are integer divisions done before the float assignment: width 800 with 7
        // labels gives stepX 100, and height 500 with gridLines 3 gives stepY 100. bottomLabels
        // must be set before the first layout pass, because its length is read here.
        stepY = getHeight() / (gridLines + 2);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽-测量规则的模式和大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取高-测量规则的模式和大小
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With both sides exact the given size is used; with only one side exact the view becomes
        // a square of that side; if neither is exact, the size from super.onMeasure stays.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, heightSize);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(heightSize, heightSize);
        }
    }

    /**
     * requestLayout makes onLayout run again, so stepX follows the new label count.
     */
    public void setBottomStr(String[] Str) {
        this.bottomLabels = Str;
        //从新获得宽度
        requestLayout();
    }

    /**
     * Takes effect on the next draw; nothing here invalidates the view.
     */
    public void setB7Day(boolean is7day) {
        this.sevenDay = is7day;

    }
}
