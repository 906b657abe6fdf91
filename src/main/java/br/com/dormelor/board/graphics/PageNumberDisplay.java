/*
 * A view that draws one circle per page in a row along its bottom edge, white for the current page
 * and gray for the others. setPages stores the count and resets the selection to the first page.
 * onPageSelected redraws only when the page really changes. onMeasure derives the smallest size
 * from the page count, and onDraw lays the circles out with the fixed radius and spacing.
 */
package br.com.dormelor.board.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageNumberDisplay extends View {

	/**
	 * These sizes are raw pixels and are not scaled for screen density.
	 */
	private int fontSize = 13;
	private int currentPage;
	private int pages;
	private int textCircleSpace = 4;
	private int circRadius = 8;
	private Paint selectedPage;
	private Paint otherPage;

	public PageNumberDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The same paint setup is repeated in each constructor; any change has to be made in all
		// of them.
		this.selectedPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.selectedPage.setColor(Color.WHITE);
		this.selectedPage.setStyle(Paint.Style.FILL_AND_STROKE);
		this.selectedPage.setTextSize(fontSize);

		this.otherPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.otherPage.setColor(Color.GRAY);
		this.otherPage.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public PageNumberDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.selectedPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.selectedPage.setColor(Color.WHITE);
		this.selectedPage.setStyle(Paint.Style.FILL_AND_STROKE);
		this.selectedPage.setTextSize(fontSize);

		this.otherPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.otherPage.setColor(Color.GRAY);
		this.otherPage.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	public PageNumberDisplay(Context context) {
		super(context);

		this.selectedPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.selectedPage.setColor(Color.WHITE);
		this.selectedPage.setStyle(Paint.Style.FILL_AND_STROKE);
		this.selectedPage.setTextSize(fontSize);

		this.otherPage = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.otherPage.setColor(Color.GRAY);
		this.otherPage.setStyle(Paint.Style.FILL_AND_STROKE);

	}

	public void setPages(int pages) {
		this.pages = pages;
		// Any new page count starts with the first page selected.
		this.currentPage = 0;
	}

	public void onPageSelected(int newPage) {
		// Skips the redraw when the page is already the current one.
		if (newPage != currentPage) {
			currentPage = newPage;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int finalWidth;
		int finalHeight;

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		// Each page gets a slot the width of the larger of the widest page-number text and the
		// circle diameter, plus spacing. With 5 pages and text narrower than 16 pixels: 5 * (16 +
		// 4) = 100.
		int minimalWidth = (pages)
				* (Math.max((int) selectedPage.measureText("" + pages),
						2 * circRadius) + textCircleSpace);

		// 13 + 16 + 4 = 33 pixels with the defaults.
		int minimalHeight = fontSize + (2 * circRadius) + textCircleSpace;

		finalWidth = chooseDimension(wMode, wSize, minimalWidth);
		finalHeight = chooseDimension(hMode, hSize, minimalHeight);

		setMeasuredDimension(finalWidth, finalHeight);
	}

	/**
	 * EXACTLY takes the offered size, and so does AT_MOST when it is smaller than the minimum;
	 * UNSPECIFIED, or AT_MOST with enough room, takes the minimum. Example: AT_MOST 80 with a
	 * minimum of 100 gives 80.
	 */
	private int chooseDimension(int measureMode, int wSize, int minimalWidth) {
		return measureMode == MeasureSpec.EXACTLY
				|| (measureMode == MeasureSpec.AT_MOST && wSize < minimalWidth) ? wSize
				: minimalWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The first centre is at radius + half the spacing (10), and each next one is 2*radius +
		// spacing (20) further right.
		int currentX = circRadius + (textCircleSpace / 2);

		// Centres sit one radius above the bottom, so each circle touches the bottom edge.
		int radiusHeight = this.getHeight() - circRadius;
		for (int k = 0; k < pages; k++) {
			if (k == currentPage) {
				canvas.drawCircle(currentX, radiusHeight, circRadius,
						selectedPage);
			} else {
				canvas.drawCircle(currentX, radiusHeight, circRadius, otherPage);
			}
			currentX += 2 * circRadius + textCircleSpace;
		}

	}
}
