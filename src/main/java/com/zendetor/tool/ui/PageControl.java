/*
 * Draws the page dots in onDraw from two fields. Each setter calls invalidate, so the row is
 * redrawn with the new page count or current page.
 */
package com.zendetor.tool.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点指示器
 * One dot per page in a centred row; the current page's dot is white, the others grey.
 */
public class PageControl extends View {

    private int numberOfPages = 0;
    private int currentPage = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 4 dp at the display density, and dots are 16 dp apart centre to centre.
        float radius = getResources().getDisplayMetrics().density * 4;
        float gap = radius * 4;
        // Places the first centre so the row is centred. Example: a 300 px view at density 1 with
        // 3 pages has a gap of 16, so the first x is (300 - 32) / 2 = 134 and the centres are 134,
        // 150 and 166.
        float x = (getWidth() - gap * (numberOfPages - 1)) / 2f;
        for (int i = 0; i < numberOfPages; i++) {
            // A currentPage outside 0..numberOfPages-1 leaves every dot grey.
            paint.setColor(i == currentPage ? Color.WHITE : 0x99888888);
            canvas.drawCircle(x + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
