/*
 * Draws its image as an anti-aliased circle with an optional ring around it. Each change of
 * bitmap, size or border width runs updateShader, which turns the bitmap into a clamped
 * BitmapShader, scales it to cover the inner square center-crop style and computes the image and
 * border radii; onDraw then just paints two circles with those values. The ready and pendingSetup
 * flags hold off setup until the constructor has created the paints, since the ImageView
 * constructor can set a drawable first. Only FIT_XY is accepted as scale type.
 */
package com.landavel.antiobsession.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.attrs.AttrIds;

/**
 * 带边框的圆形imageview
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView
{
    /**
     * The only scale type accepted; placement is done by the shader matrix rather than by
     * ImageView.
     */
    public final static ScaleType SCALE_TYPE = ScaleType.FIT_XY;
    public final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**view 位置矩*/
    public final RectF viewRect = new RectF();
    /**图片范围矩形*/
    public final RectF imageRect = new RectF();
    public final Paint imagePaint;
    public final Paint borderPaint;

    /**边框颜色*/
    public int borderColor;
    /**边框宽度*/
    public int borderWidth;
    /**将要展示的bitmap*/
    public Bitmap bitmap;

    /**
     * borderRadius is the radius of the stroke's center line and circleRadius that of the image
     * disc; both are set in updateShader.
     */
    public float borderRadius;
    public float circleRadius;
    public int bitmapHeight;
    public int bitmapWidth;
    public BitmapShader shader;
    /**
     * ready is false while the superclass constructor runs, so updateShader calls made then only
     * set pendingSetup for the constructor to replay.
     */
    public boolean ready;
    public boolean pendingSetup;

    public CircleImageView (Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        this.borderColor = 0;
        this.borderWidth = 0;
        imagePaint = new Paint();
        borderPaint =new Paint();
        super.setScaleType(SCALE_TYPE);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.pairAttrs, 0, 0);
        // Index 1 of AttrIds.pairAttrs is read as the border width in pixels and index 0 as the
        // border color; both default to 0.
        this.borderWidth = typedArray.getDimensionPixelSize(1, 0);
        this.borderColor = typedArray.getColor(0, 0);
        typedArray.recycle();

        ready = true;
        if (pendingSetup)
        {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType){
        // FIT_XY is accepted without calling super, since the constructor already set it; any
        // other type throws.
        if (scaleType != SCALE_TYPE)
        {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.",scaleType));
        }
    }

    @Override
    public ScaleType getScaleType(){
        return SCALE_TYPE;
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public final void updateShader ()
    {
        if (!ready)
        {
            pendingSetup = true;
            return;
        }
        // Without a bitmap the previous shader and radii are kept.
        if (bitmap == null)
        {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        viewRect.set(0f, 0f, (float) getWidth(), (float) getHeight());

        // A stroke is centered on its path, so subtracting the width keeps the ring inside the
        // view: for a 100x100 view and border 4, borderRadius is 48 and the ring spans 46 to 50.
        borderRadius = Math.min((viewRect.height() - (float) borderWidth) / 2f, (viewRect.width() - (float) borderWidth) / 2f);
        // The image is inset by the border on every side; in the same example imageRect runs from
        // 4 to 96, 92 wide, so circleRadius is 46 and the image meets the ring's inner edge.
        imageRect.set(borderWidth, borderWidth, viewRect.width() - ((float) borderWidth), viewRect.height() - ((float) borderWidth));
        circleRadius = Math.min(imageRect.height() / 2f, imageRect.width() / 2f);

        shaderMatrix.set(null);
        float scale;
        float dx = 0f;
        float dy = 0f;
        // Cross-multiplied aspect test: true when bitmapWidth/bitmapHeight exceeds the rect's
        // width/height. The shorter side is fitted and the longer one centered and cropped: a
        // 200x100 bitmap in 92x92 gets scale 0.92, scaled width 184 and dx -46.
        if (((float) bitmapWidth) * imageRect.height() > imageRect.width() * ((float) bitmapHeight))
        {
            // 图片过胖
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - ((float) bitmapWidth) * scale) * 0.5f;
        }
        else
        {
            // 图片过瘦
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - ((float) bitmapHeight) * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // The offset is rounded to whole pixels and shifted by borderWidth because imageRect
        // starts at borderWidth, not at 0.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
        invalidate();
    }

    /**
     * Drawable to Bitmap
     */
    public final Bitmap toBitmap(Drawable drawable)
    {
        if (drawable == null)
        {
            return null;
        }
        else if (drawable instanceof BitmapDrawable)
        {
            // A BitmapDrawable's own bitmap is used directly, with no copy made here.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try
        {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            {
                // A drawable without an intrinsic size (a ColorDrawable, a shape or gradient without
                // a size) is drawn into a 1x1 bitmap, and CLAMP stretches it across the circle.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            }
            else
            {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        catch (OutOfMemoryError e)
        {
            // Out of memory yields null, which updateShader treats as having no bitmap.
            return null;
        }
    }

    public int getBorderColor ()
    {
        return borderColor;
    }

    public int getBorderWidth ()
    {
        return borderWidth;
    }

    @Override
    public void onDraw (Canvas canvas)
    {
        if (getDrawable() == null)
        {
            return;
        }
        // The center uses integer division, so for an odd width it sits half a pixel left of the
        // true middle. The image disc is drawn first and the ring over it.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), circleRadius, imagePaint);
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), borderRadius, borderPaint);
    }

    public void setBorderColor (int borderColor)
    {
        // A color change alters no geometry, so only the paint is updated and the view redrawn.
        if (borderColor == this.borderColor)
        {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth (int borderWidth)
    {
        if (borderWidth == this.borderWidth)
        {
            return;
        }
        // Width changes both radii and the image inset, so the full shader setup runs again.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap (Bitmap bm)
    {
        super.setImageBitmap(bm);
        // Each image setter updates bitmap after the superclass call and then recomputes the
        // shader; setImageResource reads the new drawable back through getDrawable.
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable (Drawable drawable)
    {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource (int resId)
    {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Declared last, but like every field initializer it is assigned right after the superclass
     * constructor returns, which is why updateShader must not reach it before ready is true.
     */
    public final Matrix shaderMatrix = new Matrix();
}
