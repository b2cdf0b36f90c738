/*
 * An image view carrying a map location and the last width and height recorded for it.
 */
package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.widget.ImageView;

import common.utils.PointLocation;

public class LocationImageView extends ImageView {
	public PointLocation location;
	public int rememberWidth = 0, rememberHeight = 0; // last known size

	public LocationImageView(Context context, PointLocation location) {
		super(context);
		this.location = location;
	}
}
