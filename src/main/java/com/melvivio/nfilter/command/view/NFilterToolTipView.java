/*
 * Custom view that draws a framed bitmap at a position chosen by the caller. Callers set the
 * foreground bitmap, the background bitmap, their shared size and x and y, and onDraw then paints
 * the background with the foreground inset 10 pixels on each side. onMeasure falls back to fixed
 * sizes when the parent gives only an upper bound. bitmapInvalidate recycles the foreground, after
 * which nothing is drawn.
 */
package com.melvivio.nfilter.command.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class NFilterToolTipView extends View {

	private String text = null;
	private int x;
	private int y;

	private Bitmap bitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	private Bitmap bgBitmap;

	public NFilterToolTipView(Context context) {
		super(context);
	}

	public NFilterToolTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads a "text" attribute with no namespace from the XML; the one-argument constructor
		// leaves text null, and onDraw never draws it.
		text = attrs.getAttributeValue(null, "text");
	}

	public NFilterToolTipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		// Runs only when the view is inflated from XML, so a view built in code is not made
		// clickable here.
		setClickable(true);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int specSize = 0;
		int width = 0, height = 0;

		// Height: UNSPECIFIED and EXACTLY take the spec size, while AT_MOST ignores the bound and
		// uses 20.
		int specMode = MeasureSpec.getMode(heightMeasureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			specSize = MeasureSpec.getSize(heightMeasureSpec);
			height = specSize;
			break;

		case MeasureSpec.AT_MOST:
			specSize = MeasureSpec.getSize(heightMeasureSpec);
			height = 20;
			break;

		case MeasureSpec.EXACTLY:
			specSize = MeasureSpec.getSize(heightMeasureSpec);
			height = specSize;
			break;
		}

		specMode = MeasureSpec.getMode(widthMeasureSpec);

		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			specSize = MeasureSpec.getSize(widthMeasureSpec);
			width = specSize;
			break;

		// Width under AT_MOST is fixed at 100 whatever the bound, so an at-most spec of 480 still
		// measures 100 wide.
		case MeasureSpec.AT_MOST:
			specSize = MeasureSpec.getSize(widthMeasureSpec);
			width = 100;
			break;

		case MeasureSpec.EXACTLY:
			specSize = MeasureSpec.getSize(widthMeasureSpec);
			width = specSize;
			break;

		}
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The background is drawn only inside this check, so nothing at all is drawn while the
		// foreground bitmap is null. With x=5, y=5, width 100 and height 60, the background fills
		// (5,5)-(105,65) and the foreground fills (15,15)-(95,55).
		if (bitmap != null) {

			canvas.drawBitmap(bgBitmap, null, new Rect(x, y, x + bitmapWidth,
					y + bitmapHeight), null);
			canvas.drawBitmap(bitmap, null, new Rect(x + 10, y + 10,
					x + bitmapWidth - 10, y + bitmapHeight - 10), null);
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getX_2() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY_2() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public void bitmapInvalidate() {

		// Recycles the bitmap before dropping the reference, and the null check makes a second
		// call do nothing.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
