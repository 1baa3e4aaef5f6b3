package org.callemex.ovo.view.arc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.View;

import org.callemex.ovo.view.DensityScaler;
import org.callemex.ovo.view.Positionable;

/** Hand-drawn arc, fading and growing its stroke with the animator's progress.
 */
public final class ArcView extends View
		implements Positionable {
	// config
	private final ArcAnimator animator;
	private final RectF bounds;
	private final Paint paint;
	// state
	private float centerX, centerY, radius;
	private final float strokeBase;

	private float startFraction, sweepFraction;

	public ArcView(final Context context, final DensityScaler scaler) {
		super(context);
		// config
		this.strokeBase=scaler.toPixels(2, true);
		// state
		this.bounds=new RectF();
		this.paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(scaler.toPixels(2.4f, true));
		// children
		this.animator=new ArcAnimator(this);
	}



	/** Grows the radius by the stroke, sets either the horizontal (h) or the vertical edges of bounds around the
	 *  center to it and returns the new radius.
	 */
	private final float extendArc(final float tRadius, final float tStroke, final RectF bounds, final boolean h) {
		final float r=tRadius+tStroke;
		if(h) {
			bounds.left=centerX-r;
			bounds.right=centerX+r;
		}
		else {
			bounds.top=centerY-r;
			bounds.bottom=centerY+r;
		}
		return r;
	}

	@Override
	public final void setOffset(float x, float y) {
		this.centerX=x;
		this.centerY=y;
	}

	public final void setSweep(float start, float sweep, boolean overdrive) {
		// save metrics
		startFraction=start;
		sweepFraction=sweep;
		// setup colors
		paint.setColor(!overdrive ? 0xFFFFFFFF : 0xFFFF3434);
		// render
		this.animator.reset();
		invalidate();
	}
	@Override
	public final void setRadius(float radius, int offset) {
		this.radius=radius;
	}
	public final void setExpanded(boolean v) {
		if(v) animator.expand();
		else animator.collapse();
		invalidate();
	}

	@Override
	public final boolean hasOverlappingRendering() { return false; }



	@Override
	protected final void onDraw(Canvas canvas) {
		final float progress=animator.getProgress();
		// Alpha falls with distance from 1 in either direction: progress 1 gives 255, 0.5 gives
		// 128, 0 or 2 gives 0.
		final int visibility=255-Math.round((progress<1 ? 1-progress : progress-1)*255);
		// At full transparency the view hides itself and skips drawing.
		if(0==visibility) { setVisibility(View.INVISIBLE); return; }
		paint.setAlpha(visibility);
		// stroke grows with the animator's progress
		final float stroke=strokeBase*progress;
		// Starts four strokes outside the radius; each later arc then grows by one stroke.
		final float modelRadius=radius+4*stroke;
		float 	arcStart; // angle at which the next arc starts
		float 	arcAngle; // sweep of the first arc, up to the next quadrant boundary
		float 	extendedRadius; // radius of the last extended bounds
		float 	angularSize; // remaining sweep
		int 	step; // CCW(-) CW(+) angular direction
		int 	quadrant; // quadrant of the current arc
		bounds.set(centerX-modelRadius, centerY-modelRadius, centerX+modelRadius, centerY+modelRadius);
		// convert fractions to angles
		angularSize=sweepFraction*360;
		// Adds 90 so start fraction 0 maps to 90 degrees, which in Canvas angles points straight
		// down; e.g. 0.25 gives 180.
		arcStart=(startFraction*360+90) % 360;
		if(angularSize>0) {
			step=+1; // CW
			// Clockwise, the first arc runs up to the next multiple of 90; quadrant is kept in -1
			// to 2.
			quadrant=(int)FloatMath.ceil(arcStart/90)%4;
			if(quadrant>2) quadrant-=4;
			// Angles over 180 are taken as negative so the gap to the boundary stays small; e.g.
			// 100 gives quadrant 2 and arcAngle 80.
			arcAngle=quadrant*90-(arcStart>180 ? arcStart-360 : arcStart);
			arcAngle=Math.min(angularSize, arcAngle);
		}
		else {
			step=-1; // CCW
			// Counter-clockwise truncates instead, so the first arc runs back to the previous
			// boundary, in -2 to 1.
			quadrant=(int)(arcStart/90)%4;
			if(quadrant>=2) quadrant-=4;
			arcAngle=quadrant*90-(arcStart>180 ? arcStart-360 : arcStart);
			arcAngle=Math.max(angularSize, arcAngle);
		}
		// extend margin for first arc
		extendedRadius=extendArc(modelRadius, stroke, bounds, 0==(quadrant&0x1));
		// draw arc
		canvas.drawArc(bounds, arcStart, arcAngle, false, paint);
		// advance angle
		arcStart+=arcAngle;
		// reduce remaining sweep
		angularSize-=arcAngle;
		// then, for next full quadrant arcs
		while(1==step ? angularSize>90 : angularSize<(-90)) {
			// advance curve
			quadrant=(quadrant+step)%4;
			// extend margin by stroke
			extendedRadius=extendArc(extendedRadius, stroke, bounds, 0==(quadrant&0x1));
			// draw arc
			canvas.drawArc(bounds, arcStart, step*90, false, paint );
			// advance angle
			arcStart+=step*90;
			// reduce remaining sweep
			angularSize-=step*90;
		}
		// draw arc
		if((1==step)==(angularSize>0)) {
			// advance quadrant
			quadrant+=step;
			// extend margin by stroke
			extendArc(extendedRadius, stroke, bounds, 0==(quadrant&0x1));
			// Draws whatever sweep is left, less than one quadrant, after the full quadrants.
			canvas.drawArc(bounds, arcStart, angularSize, false, paint);
		}
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		// Requests a large default size unless the spec limits it.
		setMeasuredDimension(
				getDefaultSize(0xFFFFFF, widthSpec),
				getDefaultSize(0xFFFFFF, heightSpec));
	}
}
