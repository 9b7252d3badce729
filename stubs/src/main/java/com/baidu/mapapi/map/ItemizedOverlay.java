// Stand-in for the Baidu map SDK's ItemizedOverlay: holds OverlayItems (or takes them from a
// subclass's createItem/size), draws each item's marker (or the default one) with its bottom centre
// on the item's point, and turns a tap on a marker into onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private Drawable defaultMarker;
	private ArrayList<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		items.add(item);
	}

	protected T createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	public T getItem(int i) {
		return createItem(i);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point pt = mapView.toPixels(p);
		for (int i = size() - 1; i >= 0; i--) {
			if (bounds(i, mapView).contains(pt.x, pt.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; i < size(); i++) {
			Drawable d = marker(i);
			d.setBounds(bounds(i, mapView));
			d.draw(canvas);
		}
	}

	private Drawable marker(int i) {
		Drawable d = getItem(i).marker;
		return d != null ? d : defaultMarker;
	}

	private Rect bounds(int i, MapView mapView) {
		Drawable d = marker(i);
		Point p = mapView.toPixels(getItem(i).getPoint());
		int w = d.getIntrinsicWidth();
		return new Rect(p.x - w / 2, p.y - d.getIntrinsicHeight(), p.x - w / 2 + w, p.y);
	}
}
