/*
 * Shows a random verification code, drawn once into a cached bitmap with each character tilted and
 * sized at random. The constructor reads the length, colour, text size and letter option from
 * layout attributes, generates the code and prepares the shared paint. onMeasure sizes
 * wrap_content sides to fit that code. The first onDraw records the view width and a 60px height
 * in static fields, which createCodeBitmap reads before it renders. The code and bitmap are kept
 * afterwards, so later draws reuse the same image.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.attrs.AttrIds;

import java.util.Random;

public class VerifyCode extends View {

    /**
     * Static, so all instances share it; each onDraw overwrites it with its own width just before
     * createCodeBitmap reads it.
     */
    public static int canvasWidth;
    public static int canvasHeight;


    public int codeLength = 4;
    /**
     * Shared by all instances and used only for the tilt angles; generateCode uses its own Random.
     */
    public static Random random = new Random();
    public boolean mixedChars;
    public String code;
    public int textSize;
    public int textColor = 0xFF0084FF;
    public Paint paint;
    public Rect textBounds;
    public Bitmap bitmap;

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取样式文件里的自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.textAttrs);
        int count = ta.getIndexCount();

        // 给属于验证码的自定义属性赋值，从而不影响其他带自定义属性的使用。
        for (int i = 0; i < count; i++) {
            int attr = ta.getIndex(i);
            // Cases are positions in AttrIds.textAttrs. The getter defaults only apply to
            // attributes present in the layout; absent ones leave the fields at their initial
            // values (4 characters, blue, textSize 0, no letters).
            switch (attr) {
                case 1:
                    // 默认值为4
                    codeLength = ta.getInteger(attr, 4);
                    break;
                case 3:
                    // 默认值为16sp
                    textSize = ta.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                    getResources().getDisplayMetrics()));
                    break;
                case 2:
                    // 默认值为蓝色
                    textColor = ta.getColor(2, 0xFF0084FF);
                    break;
                case 4:
                    // 默认为不加入字母，只用数字
                    mixedChars = ta.getBoolean(attr, false);
                    break;
                default:
                    break;
            }
        }

        // 释放TypedArray资源
        ta.recycle();

        // 生成验证码
        code = generateCode(codeLength, mixedChars);

        // Paint
        paint = new Paint();
        paint.setAntiAlias(true);

        textBounds = new Rect();
        // Measured at the paint's default size; onMeasure measures again into textBounds at size
        // 52 when the width is not exact.
        paint.getTextBounds(code, 0, code.length(), textBounds);//精准获取文字的宽高
        paint.setColor(textColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取画布的宽度
        canvasWidth = getWidth();
        // 设置一个高度
        canvasHeight = 60;

        // The bitmap is built only on the first draw, so later draws keep the first image even if
        // the width changes.
        if (bitmap == null) {
            // 生成位图
            bitmap = createCodeBitmap();
        }
        // 画位图
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //宽-测量规则的模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //高-测量规则的模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //宽-测量规则的大小
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //高-测量规则的大小
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //计算出合适的宽高
        int resultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int resultHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // A wrap_content side fits the code as createCodeBitmap draws it: characters up to the
        // largest size randomTextSize gives, in a bitmap 60px high, plus padding.
        if (widthMode != MeasureSpec.EXACTLY) { //如果宽-wrap_content,使用指定大小

            // This size stays on the paint until createCodeBitmap sets textSize and then a random
            // size for each character.
            paint.setTextSize(52);
            //精准获取文字的宽高
            paint.getTextBounds(code, 0, code.length(), textBounds);
            resultWidth = getPaddingLeft() + textBounds.width() + getPaddingRight();
        }

        if (heightMode != MeasureSpec.EXACTLY) { //如果高-wrap_content,使用指定大小
            resultHeight = getPaddingTop() + 60 + getPaddingBottom();
        }

        setMeasuredDimension(resultWidth, resultHeight);
    }


    /**
     * 生成验证码
     *
     * @param codeLength 验证码长度
     * @param mixedChars true为加入字母，false为不加入字母
     * @return 随机生成的验证码
     */
    public String generateCode(int codeLength, boolean mixedChars) {
        // Each character is a digit 0 to 9 unless mixedChars is true. In that case a coin flip
        // picks a digit or a letter, and a second flip picks upper case from 65 or lower case from
        // 97, plus an offset of 0 to 25; flips 0 and 0 with offset 2 give 'C'. A codeLength of 0
        // or less returns an empty string.
        Random mRandom = new Random();
        String tmpCode = "";
        for (int i = 0; i < codeLength; i++) {
            if (mixedChars) {
                int chance = mRandom.nextInt(2);
                String charOrInt = chance % 2 == 0 ? "char" : "num";
                if ("char".equalsIgnoreCase(charOrInt)) {
                    int upOrLowChance = mRandom.nextInt(2);
                    int upChar = 65;
                    int lowChar = 97;
                    int aChar = upOrLowChance % 2 == 0 ? upChar : lowChar;
                    tmpCode += (char) (aChar + mRandom.nextInt(26));
                    continue;
                }
                // A letter ends with continue, so reaching this test means the digit branch was
                // picked and it always holds.
                if ("num".equalsIgnoreCase(charOrInt)) {
                    tmpCode += String.valueOf(mRandom.nextInt(10));
                    continue;
                }
            } else {
                tmpCode += String.valueOf(mRandom.nextInt(10));
            }
        }
        return tmpCode;
    }

    /**
     * 生成位图
     *
     * @return bitmap
     */
    public final Bitmap createCodeBitmap() {
        // 创建位图
        if (bitmap != null && !bitmap.isRecycled()) {
            // The field bitmap is recycled and cleared before a local bitmap of the same name is
            // created; the caller stores the returned one.
            bitmap.recycle();
            bitmap = null;
        }

        // Sized from the static fields that onDraw set just before the call, so the image is the
        // view width by 60px.
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

        // 创建画布
        Canvas canvas = new Canvas(bitmap);

        // 设置画笔属性
        int strokeWidth = 3;
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(this.textSize);
        // 精准获取文字宽度
        float codeWidth = paint.measureText(code);

        // （根据验证码长度）计算每位验证码所在画布的宽度
        int codeChars = code.length();

        // 每位验证码左边的x坐标
        int codeLeft = (canvasWidth / codeChars) / 2;

        // 画验证码
        for (int i = 1; i <= codeChars; i++) {
            // Characters start at half of canvasWidth / codeChars and move right by canvasWidth /
            // (codeChars + 1), all in integer math; width 300 with 4 characters puts them at 37,
            // 97, 157 and 217. codeChars must be at least 1 for the division that sets the start.
            // Each character gets an angle from -9 to 9 degrees.
            int angle = random.nextInt(10);

            // 随机决定倾斜方向
            if (random.nextInt(2) == 1) {
                angle = -angle;
            }
            // 角度倾斜
            canvas.save();
            // The rotation is about the canvas centre and is undone by restore, so each character
            // tilts on its own and the angles do not add up.
            canvas.rotate(angle, canvasWidth / 2, canvasHeight / 2);

            //验证码字号
            paint.setTextSize(randomTextSize());

            //画文字
            canvas.drawText(String.valueOf(code.charAt(i - 1)), //把字符串的第i个元素抽取出来
                    codeLeft,//验证码左边的x坐标
                    canvasHeight * 4 / 5f,//文字基线的y坐标
                    paint);//画笔

            // 恢复
            canvas.restore();

            // 右移
            codeLeft += canvasWidth / (codeChars + 1);
        }

        return bitmap;
    }

    /**
     * 随机生成文字大小
     *
     * @return 文字大小
     */
    public float randomTextSize() {
        // Each character gets a random size from 32 to 52, so textSize only affects measureText
        // above.
        return (float) (32 + (int) (Math.random() * 21));
    }
}
