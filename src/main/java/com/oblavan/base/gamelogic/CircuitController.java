package com.oblavan.base.gamelogic;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import common.utils.PointLocation;

import java.util.ArrayList;

public class CircuitController {
	public ArrayList<MapAnnotation> mapAnnotations = new ArrayList<MapAnnotation>();

	public int getAnnotationsNumber() {
		return mapAnnotations.size();
	}

	/**
	 * Bounds of the highlighted annotations' fake locations when more than minHighlighted are
	 * highlighted or orAll is false, else of all annotations' ones.
	 */
	public LatLngBounds getHighlightedAnnoationsOrAllBounds(int minHighlighted, boolean orAll) {
		LatLngBounds.Builder highlighted = LatLngBounds.builder();
		LatLngBounds.Builder all = LatLngBounds.builder();
		int nbHighlighted = 0;
		for (MapAnnotation annotation : mapAnnotations) {
			PointLocation p = annotation.getFakePointLocation();
			LatLng latLng = new LatLng(p.latitude, p.longitude);
			all.include(latLng);
			if (annotation.highlighted) {
				highlighted.include(latLng);
				nbHighlighted++;
			}
		}
		if ((nbHighlighted > minHighlighted) || !orAll) {
			return highlighted.build();
		}
		return all.build();
	}
}
