/*
 * Replacement of the iOS-style switch of the unserved library vn.luongvo.widget:iosswitchview,
 * with only the members the app calls: a view that toggles on tap while enabled (android:enabled
 * read from the layout) and draws its state as a rounded track and a round thumb (green when on,
 * grey when off, faded when disabled).
 */
package vn.luongvo.widget.iosswitchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    private static final int COLOR_ON = Color.rgb(76, 217, 100);
    private static final int COLOR_OFF = Color.rgb(190, 190, 190);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setEnabled(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        if (!isEnabled()) {
            return false;
        }
        checked = !checked;
        invalidate();
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), height);
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        float radius = height / 2;
        int alpha = isEnabled() ? 255 : 100;

        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(track, radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        float thumbX = checked ? track.right - radius : track.left + radius;
        canvas.drawCircle(thumbX, track.centerY(), radius - height / 16, paint);
    }
}
