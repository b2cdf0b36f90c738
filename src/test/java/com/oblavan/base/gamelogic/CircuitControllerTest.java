/*
 * Checks which bounds getHighlightedAnnoationsOrAllBounds returns for one highlighted annotation
 * out of three.
 */
package com.oblavan.base.gamelogic;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import common.utils.PointLocation;

import org.junit.Test;

public class CircuitControllerTest {
	@Test
	public void boundsAreTheHighlightedOnesWhenMoreThanTheMinimumOrNotOrAll() {
		CircuitController controller = new CircuitController();
		controller.mapAnnotations.add(new MapAnnotation("Church", new PointLocation(48.0, 2.0)));
		controller.mapAnnotations.add(new MapAnnotation("Bridge", new PointLocation(48.1, 2.3)));
		controller.mapAnnotations.add(new MapAnnotation("Mill", new PointLocation(48.2, 2.1)));
		controller.mapAnnotations.get(1).highlighted = true;
		LatLngBounds all = new LatLngBounds(new LatLng(48.0, 2.0), new LatLng(48.2, 2.3));
		// One highlighted place collapses its bounds to a single point.
		LatLngBounds highlighted = new LatLngBounds(new LatLng(48.1, 2.3), new LatLng(48.1, 2.3));
		// 1 highlighted is more than 0, so the highlighted bounds come back.
		assertEquals(highlighted, controller.getHighlightedAnnoationsOrAllBounds(0, true));
		// 1 is not more than 1 and orAll is set, so all three places count.
		assertEquals(all, controller.getHighlightedAnnoationsOrAllBounds(1, true));
		// With orAll false the highlighted bounds win whatever the count.
		assertEquals(highlighted, controller.getHighlightedAnnoationsOrAllBounds(1, false));
	}
}
