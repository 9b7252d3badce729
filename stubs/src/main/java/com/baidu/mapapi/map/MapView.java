// Stand-in for the Baidu map SDK's MapView: a plain view with no tiles. It keeps a centre and zoom
// (256 px per 360 degrees at zoom 0, doubling per level), draws its overlays over a blank map, lays
// out child views at the GeoPoint of their MapView.LayoutParams, and offers a tap (ACTION_UP) to
// the overlays, top first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(23129100, 113264400);
	float zoom = 12;
	boolean clickEnabled = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	/**
	 * Ignored, so no zoom buttons appear, unlike the real MapView, which shows its built-in zoom
	 * controls when this is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * These lifecycle calls do nothing here, while the real MapView pauses, resumes and releases
	 * its map rendering through them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("map_lat", center.getLatitudeE6());
		outState.putInt("map_lon", center.getLongitudeE6());
		outState.putFloat("map_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("map_lat")) {
			center = new GeoPoint(state.getInt("map_lat"), state.getInt("map_lon"));
			zoom = state.getFloat("map_zoom");
			moved();
		}
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	private double pixelsPerE6() {
		return 256 * Math.pow(2, zoom) / 360 / 1E6;
	}

	Point toPixels(GeoPoint p) {
		double s = pixelsPerE6();
		return new Point((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * s));
	}

	GeoPoint fromPixels(float x, float y) {
		double s = pixelsPerE6();
		return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2.0) / s),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2.0) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && clickEnabled) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			Point p = lp.point == null ? new Point(0, 0) : toPixels(lp.point);
			if (lp.align == LayoutParams.BOTTOM_CENTER) {
				p.offset(-w / 2, -h);
			}
			child.layout(p.x, p.y, p.x + w, p.y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = 51;
		public static final int BOTTOM_CENTER = 81;
		GeoPoint point;
		int align;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
			this.align = align;
		}
	}
}
