package com.lanveza.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that scales its image to fill the content area and crops what overflows. The
 * crop offsets choose which part stays: 0 keeps the left (top) edge, 1 the right (bottom) edge;
 * both default to 0.5, the centre.
 */
public class CropImageView extends AppCompatImageView {

    private float mOffsetX = 0.5f;
    private float mOffsetY = 0.5f;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropOffset(float offsetX, float offsetY) {
        // Offsets are not clamped. Values outside 0..1 shift the image past the crop and leave an
        // empty band.
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        updateCropMatrix();
    }

    /** AppCompat's setImageResource also ends here. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateCropMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The scale depends on the view size, so it is recomputed on every frame change.
        updateCropMatrix();
        return changed;
    }

    private void updateCropMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is done before layout or for drawables without an intrinsic size, such as colour
        // drawables, which report -1.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // The larger ratio fills both sides. For example, a 200x100 view with a 100x100 image
        // scales by 2 to 200x200, overflowing 100 vertically. With offset 0.5, y shifts by -50.
        float scale = Math.max((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // the overflow is negative; the offset is the share of it cut from the left (top)
        matrix.postTranslate((viewWidth - drawableWidth * scale) * mOffsetX,
                (viewHeight - drawableHeight * scale) * mOffsetY);
        setImageMatrix(matrix);
    }
}
