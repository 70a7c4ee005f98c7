/*
 * Stand-in for MagicIndicator's LinePagerIndicator (not served here): a rounded line along the bottom
 * under the selected title. In MODE_EXACTLY it is lineWidth wide and centred on the title; in any
 * other mode it spans the title. While the pager scrolls, its left end moves to the next title along
 * startInterpolator and its right end along endInterpolator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_EXACTLY = 2;
    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors = Collections.emptyList();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> titles = Collections.emptyList();
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = UIUtil.dip2px(context, 3);
        lineWidth = UIUtil.dip2px(context, 10);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public Interpolator getEndInterpolator() {
        return endInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    /** One colour per page, repeating; the line takes the colour of the page it is under. */
    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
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
        float half = mode == MODE_EXACTLY ? lineWidth / 2 : 0;
        // Any mode other than MODE_EXACTLY spans the title's whole bounds here. In the library,
        // MODE_MATCH_EDGE spans the whole title and MODE_WRAP_CONTENT spans only the title's
        // content.
        float fromLeft = mode == MODE_EXACTLY ? current.exactCenterX() - half : current.left;
        float fromRight = mode == MODE_EXACTLY ? current.exactCenterX() + half : current.right;
        float toLeft = mode == MODE_EXACTLY ? next.exactCenterX() - half : next.left;
        float toRight = mode == MODE_EXACTLY ? next.exactCenterX() + half : next.right;
        line.set(fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(offset),
                getHeight() - lineHeight,
                fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(offset),
                getHeight());
        // The colour jumps to the current page's colour. The library blends it toward the next
        // page's colour by the scroll offset.
        if (!colors.isEmpty()) paint.setColor(colors.get(position % colors.size()));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
