package com.oblavan.base.gamelogic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import common.utils.PointLocation;

/**
 * A place of the circuit, shown on maps.
 */
public class MapAnnotation {
	public String title;
	public boolean highlighted = false;
	public Drawable[] markers;
	public Intent intent; // the screen the game opens for this place

	private PointLocation fakePointLocation; // where maps show it

	public MapAnnotation(String title, PointLocation fakePointLocation) {
		this.title = title;
		this.fakePointLocation = fakePointLocation;
	}

	public PointLocation getFakePointLocation() {
		return fakePointLocation;
	}

	public Drawable getMarker(int variant) {
		return markers[variant];
	}

	public void okAction(Context context) {
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
