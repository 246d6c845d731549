package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture clipped to the largest circle that fits the view.
 */
public class RoundImageView extends ImageView {
	private final Path mClipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// Rebuilt on every draw so the circle follows size changes; save and restore keep the clip
		// to this view's own drawing.
		mClipPath.reset();
		mClipPath.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);

		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
