/*
 * Stand-in for MagicIndicator's WrapPagerIndicator (not served here): a pill in fillColor behind the
 * selected title, sliding to the next title as the pager scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Collections;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pill = new RectF();
    private List<Rect> titles = Collections.emptyList();
    private int position;
    private float offset;

    public WrapPagerIndicator(Context context) {
        super(context);
    }

    public int getFillColor() {
        return paint.getColor();
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        titles = titleBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) return;
        int last = titles.size() - 1;
        Rect current = titles.get(Math.min(position, last));
        Rect next = titles.get(Math.min(position + 1, last));
        // The pill fills the title's whole bounds, with no padding. The library's pill wraps the
        // title's content plus its vertical and horizontal padding.
        pill.set(current.left + (next.left - current.left) * offset, current.top,
                current.right + (next.right - current.right) * offset, current.bottom);
        // The corner radius is always half the height here. The library lets a set round radius
        // override this.
        float radius = pill.height() / 2;
        canvas.drawRoundRect(pill, radius, radius, paint);
    }
}
