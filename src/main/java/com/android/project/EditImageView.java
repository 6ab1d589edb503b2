/*
 * Shows a photo scaled to fill the view and lets the user draw finger strokes over it without
 * touching the photo itself. setBitmap stores the photo, and reset paints a fresh scaled copy into
 * drawBitmap through drawCanvas. Touch events draw line segments onto that copy, and onDraw copies
 * it to the screen. reset needs a laid-out size, so onSizeChanged runs it again; until then
 * drawCanvas is null and touches are ignored. Before layout, getBitmap returns a mutable copy of
 * the photo instead of the drawn copy.
 */
package com.android.project;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可在照片上画线的控件
 */
public class EditImageView extends View {

	/**
	 * Static, so every instance shares it; it is read at each segment, so a change applies from
	 * the next segment drawn, and it must stay within 0..2 to index COLORS.
	 */
	public static int index = 0;		//画笔颜色: 0红色 1蓝色 2绿色
	private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN};

	private Bitmap photo;				//原图
	private Bitmap drawBitmap;			//画过的副本(缩放到控件大小)
	private Canvas drawCanvas;
	private Paint paint = new Paint();
	private float lastX, lastY;

	public EditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * 设置照片
	 */
	public void setBitmap(Bitmap bitmap) {
		photo = bitmap;
		reset();
	}

	/**
	 * 返回画过的图片
	 */
	public Bitmap getBitmap() {
		if (drawBitmap == null && photo != null) {	//控件尚未布局
			return photo.copy(Bitmap.Config.ARGB_8888, true);
		}
		return drawBitmap;
	}

	/**
	 * 清除所画内容,恢复原图
	 */
	public void clear() {
		reset();
	}

	//把原图缩放画到新的副本上
	private void reset() {
		int w = getWidth();
		int h = getHeight();
		if (photo == null || w == 0 || h == 0) {
			drawBitmap = null;
			drawCanvas = null;
			return;
		}
		drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(drawBitmap);
		// A null source rect takes the whole photo and stretches it to exactly w×h without keeping
		// the aspect ratio, e.g. a 400×300 photo in a 200×200 view is halved across but only
		// shrunk by a third down.
		drawCanvas.drawBitmap(photo, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawBitmap != null) {
			canvas.drawBitmap(drawBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawCanvas == null) {
			// Returning false on ACTION_DOWN declines the gesture, so no MOVE or UP events of that
			// touch arrive here.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		// UP falls through so the last segment up to the lift point is drawn; each segment starts
		// where the previous one ended.
		case MotionEvent.ACTION_UP:
			paint.setColor(COLORS[index]);
			drawCanvas.drawLine(lastX, lastY, x, y, paint);	//画线
			lastX = x;
			lastY = y;
			invalidate();
			break;
		}
		return true;
	}
}
