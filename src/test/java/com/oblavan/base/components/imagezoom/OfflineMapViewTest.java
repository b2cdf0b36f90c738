/*
 * Robolectric tests drive OfflineMapView with synthesized touch events and simulated location
 * fixes. Each test starts a fresh activity and points Settings at its application and at a new
 * circuit. It also writes a blank 200x100 PNG to the files directory and adds three annotations,
 * the last north of the map. show() installs a view as the content and runs the looper. touch,
 * tap, drag and pinch build MotionEvents and dispatch them, while matrix and onScreen read
 * positions back through the inner mapView's image matrix.
 */
package com.oblavan.base.components.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.gamelogic.MapAnnotation;

import common.utils.Point2D;
import common.utils.PointLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The view fills a 320x414 window; the 200x100 picture is fitted at scale 1.6, 127 px from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapViewTest {
	/**
	 * A picture name and three latitude, longitude pairs; the screen-coordinates test shows the
	 * first pair at fractions (0, 0) and the second at (1, 0).
	 */
	static final String[] MAP = { "map.png", "48.0", "2.0", "48.0", "2.2", "48.1", "2.2" };

	Activity activity;
	Circuit circuit = new Circuit();
	MapAnnotation well, mill;
	OfflineMapView view;
	ArrayList<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.getInstance().context = activity.getApplication();
		Settings.getInstance().playedCircuit = circuit;
		try (FileOutputStream out = new FileOutputStream(Settings.getInstance().getFilesDirectory("map.png"))) {
			// The size sets the worked numbers: 320/200 = 1.6 beats 414/100 = 4.14, and (414 −
			// 160)/2 = 127.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		well = annotation("Old well", 48.05, 2.1);
		mill = annotation("Mill", 48.02, 2.05);
		// 48.2 lies north of the map's 48.1, so this one gets no pin.
		annotation("Beyond the north edge", 48.2, 2.1);
	}

	MapAnnotation annotation(String title, double latitude, double longitude) {
		MapAnnotation annotation = new MapAnnotation(title, new PointLocation(latitude, longitude));
		annotation.markers = new Drawable[] { new ColorDrawable(Color.RED) };
		circuit.controller.mapAnnotations.add(annotation);
		return annotation;
	}

	OfflineMapView show(OfflineMapView shown) {
		view = shown;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calls.add("click");
			}
		});
		activity.setContentView(view);
		idle();
		return view;
	}

	static void idle() {
		// Runs looper work due within half a second of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Sends one touch event with a finger at each (x, y) pair. */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer index equals pointer id, 0 to n − 1.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The same point down and up stays within the slop, so it counts as a tap.
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	void drag(float x, float y, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A single move for the whole distance, far past the slop, so it pans at once.
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
	}

	/** Two fingers on a vertical line through x = 160, from the spans given about y to the new ones. */
	void pinch(float y, float span, float newSpan) {
		touch(MotionEvent.ACTION_DOWN, 160, y - span / 2);
		// Pointer index 1 in the action bits marks the second finger landing, span px below the
		// first.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, y - span / 2, 160, y + span / 2);
		for (int i = 1; i <= 4; i++) {
			// Four even steps: from 250 to 500 the spans are 312.5, 375, 437.5 and 500.
			float s = span + (newSpan - span) * i / 4;
			touch(MotionEvent.ACTION_MOVE, 160, y - s / 2, 160, y + s / 2);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, y - newSpan / 2, 160, y + newSpan / 2);
		touch(MotionEvent.ACTION_UP, 160, y - newSpan / 2);
	}

	float[] matrix() {
		float[] values = new float[9];
		view.mapView.getImageMatrix().getValues(values);
		return new float[] { values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y] };
	}

	/** Where the annotation's place is on screen. */
	float[] onScreen(MapAnnotation annotation) {
		Point2D p = view.screenCoordinates(annotation.getFakePointLocation());
		// Fractions have y upward, so y is flipped before scaling to picture pixels; (0.5, 0.5)
		// becomes (100, 50), which the fitted matrix maps to (160, 207).
		float[] point = { (float) p.x * 200, (float) (1 - p.y) * 100 };
		view.mapView.getImageMatrix().mapPoints(point);
		return point;
	}

	void assertMatrix(float scale, float translateX, float translateY) {
		float[] m = matrix();
		assertEquals(scale, m[0], 0.01);
		assertEquals(translateX, m[1], 0.5);
		assertEquals(translateY, m[2], 0.5);
	}

	void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow LocationManager hands the fix to its listeners; idle lets them run.
		locationManager().simulateLocation(location);
		idle();
	}

	ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
	}

	@Test
	public void pictureShowsFittedAndTapClicksTheView() {
		show(new OfflineMapView(activity, "map.png"));
		assertTrue(view.mapView.isReady());
		assertMatrix(1.6f, 0, 127);
		tap(100, 200);
		assertEquals("[click]", calls.toString());
	}

	@Test
	public void mapPinsOnlyTheAnnotationsInsideWithTheirBottomCentreOnTheirPlace() {
		show(new OfflineMapView(activity, MAP, null));
		// Three annotations, but the one beyond the north edge gets no pin.
		assertEquals(2, view.overlays.size());
		MapAnnotation[] inside = { well, mill };
		for (int i = 0; i < 2; i++) {
			LocationImageView pin = view.overlays.get(i);
			float[] place = onScreen(inside[i]);
			assertEquals(48, pin.getWidth());
			assertEquals(place[0], (pin.getLeft() + pin.getRight()) / 2f, 1);
			assertEquals(place[1], pin.getBottom(), 1);
			assertEquals(View.VISIBLE, pin.getVisibility());
		}
		circuit.controller.mapAnnotations.remove(mill);
		view.annotationsChanged();
		assertEquals(1, view.overlays.size());
		// PointLocation has no equals, so this checks that the pin holds the same object.
		assertEquals(well.getFakePointLocation(), view.overlays.get(0).location);
	}

	@Test
	public void calloutOpensOnAPinRunsItsActionAndATapOnTheMapClosesIt() {
		show(new OfflineMapView(activity, MAP, null));
		well.intent = new Intent("com.oblavan.base.WELL");
		LocationImageView pin = view.overlays.get(0);
		// Half the pin's 48 px width in from its left, and the same distance down from its top.
		tap(pin.getLeft() + 24, pin.getTop() + 24);
		assertEquals("Old well", view.calloutView.getText().toString());
		assertEquals(View.VISIBLE, view.calloutView.getVisibility());
		// the place is in the lower half: the callout sits above the pin, its arrow down on the pin
		assertEquals(pin.getLeft() + 24, view.calloutView.getLeft() + view.calloutView.getArrowOffsetPixelsLeft(), 1);
		assertEquals(pin.getTop(), view.calloutView.getBottom());
		// 3 px inside the callout's left edge and 12 px below its top: a tap on the callout starts
		// the intent set after the view was shown.
		tap(view.calloutView.getLeft() + 3, view.calloutView.getTop() + 12);
		assertEquals("com.oblavan.base.WELL", shadowOf(activity).getNextStartedActivity().getAction());
		// Tapping the map away from any pin closes and drops the callout, and that tap is not a
		// click.
		tap(10, 10);
		assertNull(view.calloutView);
		assertEquals("[]", calls.toString());
		// With no callout open, the same tap reaches the click listener.
		tap(10, 10);
		assertEquals("[click]", calls.toString());
	}

	@Test
	public void playerMarkerFollowsEachFixAndStopsWithOnStop() {
		show(new OfflineMapView(activity, MAP, null));
		view.onStart();
		assertFalse(view.isPaused());
		// Starting registers one listener with each of the GPS and network providers.
		assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locationManager().getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		locate(48.05, 2.1);
		float[] place = onScreen(well);
		LocationImageView marker = view.locationView;
		assertEquals(place[0], (marker.getLeft() + marker.getRight()) / 2f, 1);
		assertEquals(place[1], (marker.getTop() + marker.getBottom()) / 2f, 1);
		assertEquals(View.VISIBLE, marker.getVisibility());
		locate(48.2, 2.1); // beyond the north edge
		assertEquals(View.INVISIBLE, marker.getVisibility());
		view.onStop();
		assertTrue(view.isPaused());
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noGeoMapHasNoMarkerAndRequestsNoUpdates() {
		// MAP plus a trailing NOGEO entry, which the assertions show turns off the marker and
		// location updates.
		show(new OfflineMapView(activity, new String[] { "map.png", "48.0", "2.0", "48.0", "2.2", "48.1", "2.2", "NOGEO" }, null));
		view.onStart();
		assertNull(view.locationView);
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void recenterFitsTheHighlightedAnnotationsOnceStarted() {
		show(new OfflineMapView(activity, MAP, null));
		well.highlighted = true;
		mill.highlighted = true;
		view.requestRecenter();
		idle();
		assertMatrix(1.6f, 0, 127); // paused: it waits
		view.onStart();
		idle();
		// mill to well spans 50 px of the picture across, which fills 320 less 2 * 50 dp of padding
		assertEquals(50, onScreen(mill)[0], 1);
		assertEquals(270, onScreen(well)[0], 1);
		assertEquals(4.4f, matrix()[0], 0.05);
	}

	@Test
	public void newViewRestoresTheZoomStateAndInactiveTouchIsLeftToTheParent() {
		show(new OfflineMapView(activity, MAP, null));
		pinch(200, 250, 500);
		drag(100, 100, 150, 150);
		float[] zoomed = matrix();
		assertTrue(zoomed[0] > 1.6f);
		// The old view's matrix seeds the new one, which shows the same scale and translation.
		show(new OfflineMapView(activity, MAP, view.getMatrix()));
		assertMatrix(zoomed[0], zoomed[1], zoomed[2]);
		view.setTouchActive(false);
		// With touch off the drag goes to the parent and the matrix stays.
		drag(150, 150, 100, 100);
		assertMatrix(zoomed[0], zoomed[1], zoomed[2]);
	}

	@Test
	public void outerDelegateGetsUpdatesTheUnusedDragAndItsEnd() {
		show(new OfflineMapView(activity, MAP, null));
		view.delegate = new TouchImageViewDelegate() {
			@Override
			public void touchImageViewUpdated() {
				if (!calls.contains("updated")) {
					calls.add("updated");
				}
			}

			@Override
			public void unusedTouchMoveOffset(float x, float y) {
				calls.add("unused " + x + " " + y);
			}

			@Override
			public void touchMoveOver() {
				calls.add("over");
			}
		};
		view.onStart();
		// the fitted picture is as wide as the view and centred in its height: no move is used
		drag(100, 100, 160, 120);
		// The fitted picture is 320 wide and 160 high, both centred, so translations stay at 0 and
		// 127 and the whole 60, 20 comes back; the finger lifting adds over.
		assertEquals("[updated, unused 60.0 20.0, over]", calls.toString());
		view.onDestroy();
		assertNull(view.mapView.getDrawable());
		assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void screenCoordinatesGiveTheFractionsAndIsInBoundsKeepsToTheEdges() {
		show(new OfflineMapView(activity, MAP, null));
		Point2D bottomLeft = view.screenCoordinates(new PointLocation(48.0, 2.0));
		Point2D bottomRight = view.screenCoordinates(new PointLocation(48.0, 2.2));
		Point2D middle = view.screenCoordinates(new PointLocation(48.05, 2.1));
		assertEquals(0, bottomLeft.x, 1e-9);
		assertEquals(0, bottomLeft.y, 1e-9);
		assertEquals(1, bottomRight.x, 1e-9);
		// y counts northward from the south edge at latitude 48.0.
		assertEquals(0, bottomRight.y, 1e-9);
		assertEquals(0.5, middle.x, 0.01);
		assertEquals(0.5, middle.y, 0.01);
		assertTrue(view.isInBounds(new PointLocation(48.05, 2.1)));
		assertFalse(view.isInBounds(new PointLocation(48.05, 1.99)));
		assertFalse(view.isInBounds(new PointLocation(48.05, 2.21)));
		assertFalse(view.isInBounds(new PointLocation(47.99, 2.1)));
		assertFalse(view.isInBounds(new PointLocation(48.11, 2.1)));
	}

	@Test
	public void calloutArrowIsClampedFromEitherSideOnTopAndAtTheBottom() {
		// Just inside the top-right and bottom-left corners, so their pins come third and fourth,
		// after well and mill.
		MapAnnotation topRight = annotation("A long title that makes a wide callout", 48.099, 2.199);
		MapAnnotation bottomLeft = annotation("A long title that makes a wide callout", 48.001, 2.001);
		show(new OfflineMapView(activity, MAP, null));
		for (int i = 2; i < 4; i++) {
			LocationImageView pin = view.overlays.get(i);
			tap(pin.getLeft() + 24, pin.getTop() + 24);
			float[] place = onScreen(i == 2 ? topRight : bottomLeft);
			// the tip stays on the pin, 16 px from the callout's edge: the arrow's half base and the corner
			assertEquals(place[0], view.calloutView.getLeft() + view.calloutView.getArrowOffsetPixelsLeft(), 1);
			// 16 is the 10 dp arrow plus the 6 dp corner at one px per dp. The callout's near edge
			// lies 16 px beyond the place, to its right at the top-right and to its left at the
			// bottom-left.
			assertEquals(i == 2 ? place[0] + 16 : place[0] - 16, i == 2 ? view.calloutView.getRight() : view.calloutView.getLeft(), 1);
			// Near the top the callout hangs below, its top at the place; near the bottom it sits
			// above, its bottom at the pin's top.
			assertEquals(i == 2 ? (int) place[1] : pin.getTop(), i == 2 ? view.calloutView.getTop() : view.calloutView.getBottom());
			tap(10, 10);
		}
	}

	@Test
	public void touchZoomStaysBetweenTheFittedAndMaximumScalesWithoutGaps() {
		show(new OfflineMapView(activity, "map.png"));
		pinch(200, 200, 400);
		float[] zoomed = matrix();
		// 6.4 is MAX_ZOOM, 4, times the fitted 1.6.
		assertTrue(zoomed[0] > 1.6f && zoomed[0] < 6.4f);
		pinch(200, 250, 5000);
		assertEquals(6.4f, matrix()[0], 0.01);
		for (int i = 0; i < 3; i++) {
			drag(10, 10, 310, 400);
		}
		assertMatrix(6.4f, 0, 0); // the top-left corner
		for (int i = 0; i < 6; i++) {
			// The picture is now 1280 × 640, so the translation floors are 320 − 1280 = −960 and
			// 414 − 640 = −226.
			drag(310, 400, 10, 10);
		}
		assertMatrix(6.4f, 320 - 1280, 414 - 640); // the bottom-right corner
		// Each pinch halves the span, so three ask for about 6.4 / 8 = 0.8; that is held at the
		// 1.6 floor and centred again.
		pinch(200, 400, 200);
		pinch(200, 400, 200);
		pinch(200, 400, 200);
		assertMatrix(1.6f, 0, 127);
	}
}
