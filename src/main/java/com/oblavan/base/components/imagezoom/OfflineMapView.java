/*
 * Shows a zoomable image in a frame and, when given three geographic corner points, places pins on
 * it for the player's position and for the played circuit's annotations, plus a callout for a
 * tapped pin. Latitude and longitude are turned into fractions of the image by intersecting a line
 * with the plane of the corners, and those fractions are mapped through the image matrix into view
 * margins. Pins are placed again on resize, on each touch update from the image, and every 50 ms
 * while started. A global layout listener retries placement until views are measured. onStart
 * registers location updates and the loop, onStop removes them, and every change is reported
 * through dirty() to an outer delegate.
 */
package com.oblavan.base.components.imagezoom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.gamelogic.MapAnnotation;
import com.oblavan.base.mapoverlay.AnnotationInfoView;
import com.google.android.gms.maps.model.LatLngBounds;

import common.utils.MeasureUtils;
import common.utils.Point2D;
import common.utils.Point3D;
import common.utils.PointLocation;

import java.util.ArrayList;

/**
 * Acts as the TouchImageViewDelegate of its inner image while started, and forwards touch
 * callbacks to its own public delegate.
 */
public class OfflineMapView extends FrameLayout implements TouchImageViewDelegate  {

	AnnotationInfoView calloutView;

	Boolean map = false; // false for simple image
	 Boolean mapGeoloc = true; // false when no geoloc requested, only usefull for map
	
	/**
	 * Fractions of the image from screenCoordinates, with x running left to right and y bottom to
	 * top, so callers pass 1 - y to setPosition.
	 */
	Point2D playerPosition = new Point2D(); // in map coordinates
	Point2D calloutPosition = new Point2D(); // in map coordinates
	
	Point3D bl,br,tr,tl; // points for screen coordinates translation
	PointLocation bottomLeft, bottomRight, topRight;

	LocationManager locationManager = null;
	LocationListener locationListener = null;
	
	ArrayList <LocationImageView> overlays = new ArrayList<LocationImageView>(); 
	
	/**
	 * Starts true, so requestRecenter only sets the flag until onStart runs.
	 */
	private Boolean paused = true;

	// public attributes
	public TouchImageViewDelegate delegate;
	public int indexInGallery = 0;
	
	// private attributes
	private Handler mHandler = null;
	/**
	 * Ensures setNeedUpdate adds only one layout listener at a time.
	 */
	protected boolean needUpdatePositions = false;
		void startRepeatingTask()
		{
			if( mHandler == null ) {
				mHandler = new Handler();
			}
			// Runs one pass now, and that pass re-posts itself every 50 ms; run() needs mHandler,
			// which is created just above.
			mStatusChecker.run();
		}

		void stopRepeatingTask()
		{
			if( mHandler != null ) {
				// removeCallbacks drops every pending post of the runnable, which ends the chain.
				mHandler.removeCallbacks(mStatusChecker);
			}
		}
		
		Runnable mStatusChecker = new Runnable() {
			@Override 
			public void run() {
				if (map ) { // false for simple image
					updatePlayerLocationOnMap();
					dirty();
				}
				
				mHandler.postDelayed(mStatusChecker, 50);
			}
		};	
		
		public Boolean isPaused() {
			return paused;
		}
	
	public void onStart() {
		paused = false;
		// Listening starts first so that a last known location is already in playerPosition when
		// positions are computed below.
		startListening();
		
		if (map ) { // false for simple image
			startRepeatingTask();
			// A failed pass (views not yet measured, or no drawable) is retried on later layout
			// passes.
			if (!updateAllPositions() ) {
				setNeedUpdate();
			}	
			checkRecenter();
		}
	}
	
	public void onStop() {
		paused = true;
		stopListening();
		if (map ) { // false for simple image
			stopRepeatingTask();
		}	
	}
	
	public void onDestroy() {
		// Stops location updates and the loop before the image view is destroyed.
		onStop();
		mapView.onDestroy();
	}
	
	public OfflineMapView(Context context, String imageUrl) {
		this(context, new String[]{ imageUrl }, null);
	}

	TouchImageView mapView;
	LocationImageView locationView;
			
	public void setTouchActive(boolean b) {
		mapView.setTouchActive(b);
	}

	private Boolean needRecenter = false;
	
	public OfflineMapView(Context context, String [] imageUrlParams, Matrix restoreMatrix) 
	{
		super(context);
		
		// Fewer than seven entries leaves map false, and the image is shown with no pins or
		// geolocation.
		String imageUrl = imageUrlParams[0]; //[image, lat, long, lat, long, lat, long, geo/NOGEO, ...]
		int nbParams = imageUrlParams.length;
		if (nbParams >= 7) {
			map = true;
			bottomLeft = new PointLocation(Double.valueOf(imageUrlParams[1]), Double.valueOf(imageUrlParams[2]));
			bottomRight = new PointLocation(Double.valueOf(imageUrlParams[3]),Double.valueOf(imageUrlParams[4]));
			topRight = new PointLocation(Double.valueOf(imageUrlParams[5]), Double.valueOf(imageUrlParams[6]));
			bl = bottomLeft.toPoint3D();
			br = bottomRight.toPoint3D();
			tr = topRight.toPoint3D();
			tl = new Point3D();
			// Completes the parallelogram: tl = bl + (tr - br); for bl=(0,0,0), br=(1,0,0) and
			// tr=(1,1,0) this gives tl=(0,1,0).
			tl.x = bl.x + (tr.x - br.x);
			tl.y = bl.y + (tr.y - br.y);
			tl.z = bl.z + (tr.z - br.z);
			if (nbParams >=8 ) {
				// Only the exact value "NOGEO" turns geolocation off; any other eighth value keeps
				// it on.
				mapGeoloc = !"NOGEO".equals(imageUrlParams[7]); // by default, GeoLoc
			}
		}
		
		mapView = new TouchImageView(context, restoreMatrix);
		BitmapDrawable bd = (BitmapDrawable) Drawable.createFromPath(Settings.getInstance().getFilesDirectory(imageUrl).getPath());
		mapView.setBitmapWaitingLayout(bd.getBitmap());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		setLayoutParams(params);
		mapView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

		addView(mapView);
		
		if (map ) { // false for simple image
			mapView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap first dismisses an open callout; the view's own click fires only when
					// no callout was shown.
					if (!removeCallout()) {
						performClick();
					}
				}
			});
			
			if (mapGeoloc) {
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				locationView = new LocationImageView(context, new PointLocation(0,0));
				locationView.setImageResource(Settings.getDrawableId("jdp_playerlocation"));
				locationView.setScaleType(ImageView.ScaleType.MATRIX);
				locationView.setLayoutParams(params1);
				addView(locationView);
				locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				locationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) { makeUseOfNewLocation(location); }
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) { }
					@Override
					public void onProviderEnabled(String provider) { }
					@Override
					public void onProviderDisabled(String provider) { }
				};
			}
			// Pins cannot be placed until the image is laid out, so placement waits for a layout
			// pass.
			setNeedUpdate();
		}
		else {
			mapView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performClick();
				}
			});
		}
		annotationsChanged();	
	}
	
	public void setNeedUpdate() {
		if (!needUpdatePositions ) {
			needUpdatePositions = true;
				// On each layout pass the listener retries every placement and removes itself only
				// after a fully successful pass, when it also clears the flag so a later call can
				// add a new listener.
				getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (needUpdatePositions && updateAllPositions()) {
									needUpdatePositions = false;
					                getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
							}
						}
						);
		}
	}
	
	@Override
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public Matrix getMatrix() {
		Matrix ret = null;
		// Below API 11 this returns null instead of the image's matrix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ret = mapView.getMatrix();
		}
		return ret;
	}

	public void startListening() {
		
		// mapView.delegate being null marks "not listening", so repeated calls do not register the
		// listener twice.
		if( mapView.delegate == null ) {
			if (locationManager != null) {
				// Register the listener with the Location Manager to receive location updates
				Location l = null;
				if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) ) {
					 // A minimum time and distance of zero ask for every update from each provider
					 // that is present.
					 locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				}
				if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) ) {
					 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
					 l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				
				// fall back to the last network location
				if (l == null ) {
					 l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}	
				if (l != null) {
					updatePlayerLocation(l);
				}
			}
			// Setting this as delegate makes the image report matrix changes through
			// touchImageViewUpdated; it is set even when there is no location manager.
			mapView.delegate = this;
		}
	}

	public void stopListening() {
		// Stopping clears the delegate, so touch updates stop moving the pins while paused.
		if( mapView.delegate != null ) {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
			mapView.delegate = null;
		}
	}
	
	private void makeUseOfNewLocation(Location l) {
		updatePlayerLocation(l);
		updatePlayerLocationOnMap();
	}
		
	protected Point2D screenCoordinates(PointLocation l) { /// in map coordinates !
	  // Solves bl + x(br - bl) + y(tl - bl) = t·n, which is the point where the line from the
	  // origin through n meets the plane of the corners. Removing t gives Bx + Cy = A and Ex + Fy
	  // = D, so y = (AE - DB)/(CE - FB), then x = (D - yF)/E. x = 0 is the bl–tl edge and x = 1
	  // the br–tr edge.
	  Point3D n = l.toPoint3D();
		
	  // eliminate x
	  double A = - bl.z * n.y + bl.y * n.z;
	  double B =   br.z * n.y - bl.z * n.y - br.y * n.z + bl.y * n.z;
	  double C =   tl.z * n.y - bl.z * n.y - tl.y * n.z + bl.y * n.z;
	  double D = - bl.y * n.x + bl.x * n.y;
	  double E =   br.y * n.x - bl.y * n.x - br.x * n.y + bl.x * n.y;
	  double F =   tl.y * n.x - bl.y * n.x - tl.x * n.y + bl.x * n.y;
	  
	  Point2D m = new Point2D(0,0);
	  m.y = (A*E-D*B)/(C*E-F*B); // eliminate z : m.y = y in map coordinates
	  m.x = (D-(m.y*F))/E;
	  return m;
	}
	
	protected void setViewInvisbleAndOutOfTheScreen(View view) {
		view.setVisibility(View.INVISIBLE);// first make it invisible
		MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Margins this large put the view far outside the frame, so it is out of sight even if its
		// visibility changes before it is placed.
		layoutParams.setMargins(100000,100000,-1000000,-1000000 );
		view.setLayoutParams(layoutParams);
	}
	
	 /**
	  * xRatio and yRatio are fractions of the image, with y pointing down, and anchor is the
	  * fraction of the view's own size that lands on that point. Returns false when the view or
	  * the image cannot be measured yet. For example, a 1000x800 image with the identity matrix,
	  * ratios (0.25, 0.5) and a 48x48 pin anchored at (0.5, 1) give the point (250, 400) and
	  * margins left 226, top 352.
	  */
	 protected boolean setPosition(View view, double xRatio, double yRatio, Point2D anchor) {
		// invisible if not inside
		if ( ( xRatio > 1 ) || ( xRatio < 0 ) || (yRatio < 0 ) || (yRatio > 1)){
			view.setVisibility(View.INVISIBLE);
		}
		
		boolean ret = false;
		
		Matrix m = mapView.getImageMatrix();
		// Before its first layout a view reports size 0, so pins fall back to the last size they
		// recorded.
		float w = view.getWidth(), h = view.getHeight();	// gets sometimes the value 0
		if ((w == 0) || ( h == 0)) { 
			if (view instanceof LocationImageView) {
				w = ((LocationImageView)view).rememberWidth;
				h = ((LocationImageView)view).rememberHeight;
			}
			if ((w == 0) || ( h == 0)) {
				setViewInvisbleAndOutOfTheScreen(view);
				return false;
			}
		}
		if (view instanceof LocationImageView) {
			((LocationImageView)view).rememberWidth = (int)w;
			((LocationImageView)view).rememberHeight = (int)h;
		}

		if (mapView != null) {
			Drawable d = mapView.getDrawable(); // may be null
			if ( d!= null) {
				// The callout is never made visible here; addCallout shows it after positioning.
				if ((view != calloutView) && (xRatio <= 1) && (xRatio >= 0) && (yRatio >= 0) && (yRatio <= 1)) {
					view.setVisibility(View.VISIBLE);
				}
				
				float pt0[] = new float[2];
				
				pt0[0] = d.getIntrinsicWidth() * (float) xRatio;
				pt0[1] = d.getIntrinsicHeight() * (float) yRatio;
				
				// Applies the current zoom and pan, turning image pixels into view pixels.
				m.mapPoints(pt0);
				int yOffset = 0;
				if (view == calloutView) {
					// In the upper half of the view the arrow points up and the callout hangs
					// below the point. Otherwise the arrow points down, anchor.y becomes 1, and
					// the callout is raised by 48 dp. This changes the caller's anchor, so callers
					// pass a new Point2D each time.
					if (pt0[1] < getHeight() *0.5f) {
						calloutView.setArrowTop();
						anchor.y = 0;
						yOffset = 0;
					}
					else {
						calloutView.setArrowBottom();
						anchor.y = 1;
						yOffset = - MeasureUtils.dipToPixel(48);
					}
					
					if (pt0[0] < getWidth() *0.5f) {
						calloutView.setArrowWantedLeftOffset((int)pt0[0]);
					}
					else {
						calloutView.setArrowWantedRightOffset(getWidth() - (int)pt0[0]);
					}
					
					// Moves the horizontal anchor to wherever the arrow ended up, so the arrow tip
					// sits on the point.
					anchor.x = (float)calloutView.getArrowOffsetPixelsLeft() / calloutView.getWidth();
				}
				
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				layoutParams.setMargins((int)(pt0[0]-w* anchor.x), (int)(pt0[1]-h * anchor.y) + yOffset ,-100000,-100000 );
				view.setLayoutParams(layoutParams);
				
				ret = true;
			}
			else {
				setViewInvisbleAndOutOfTheScreen(view);
			}
		}
		return ret;
	}
	 
	 public Boolean isInBounds(PointLocation p) {
		 Point2D p2D = screenCoordinates(p);
		 // Counts a point as inside when it falls within the image's extent, edges included.
		 if ((p2D.x >= 0) && (p2D.x <= 1) && (p2D.y >= 0) && (p2D.y <= 1)) {
			 return true;
		 }
		 return false;
	 }
	
	private void updatePlayerLocation(Location l) {
		playerPosition = screenCoordinates(new PointLocation(l.getLatitude(),l.getLongitude()));
	}

	private boolean updatePlayerLocationOnMap() { // return true if the player location could be positioned
		// Returns true when nothing needs placing (plain image or geolocation off).
		boolean ret = true;
		if (map && mapGeoloc  ) { // false for simple image
				if (ret && setPosition(locationView, playerPosition.x, 1 - playerPosition.y, new Point2D(0.5,0.5))) {
					ret = true;
				} else ret = false;
				dirty();
		}
		return ret;
	}
	
		@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		if (!updateAllPositions()) {
			setNeedUpdate();
		}
	}
	
	protected boolean updateAllPositions() {
		boolean ret = true;
		if (map) {
			// Once a step fails, the later steps are skipped in this pass; the layout listener
			// retries all of them.
			if ( ret && updatePlayerLocationOnMap())ret = true;else ret = false;
			if ( ret && updateAnnotationsPositions()) ret = true; else ret = false;
			if ( ret && updateCalloutPosition()) ret = true; else ret = false;
		}
		return ret;
	}
	
	@Override
	public void touchImageViewUpdated() {
		// Called by the inner image after its matrix changes, so every pin follows the zoom and
		// pan.
		if (!updateAllPositions() ) {
			 setNeedUpdate();
		}
		dirty(); // that means to update the map
	}
	

	
	protected void dirty() { // may be overriden in descendants
		if (delegate != null) delegate.touchImageViewUpdated();
	}
	
	protected void clearOverlays() {
		// Takes only the annotation pins off the view; the player pin and the image stay.
		for( ImageView view : overlays) {
			removeView(view);
		}
		overlays.clear();
	}	
 	
	protected boolean updateAnnotationsPositions() {
		boolean ret = true;
		if (map ) { // false for simple image
			for (LocationImageView locationImageView : overlays) {
 				Point2D position = screenCoordinates(locationImageView.location);
                    // After the first failure the remaining pins keep their old place until the
                    // retry.
                    if(ret && setPosition(locationImageView, position.x, 1 - position.y, new Point2D(0.5,1))) {
						ret = true;
					} else ret = false;
			}
			dirty();

		}
		return ret;
	}
	
	protected void updateMapAnnotations(Circuit c) {
		if (map ) { // false for simple image
			removeCallout();
			clearOverlays();
			
			// Only annotations inside the image's extent get a 48 dp pin, and tapping a pin opens
			// its callout; the circuit must not be null.
			if (c.controller.getAnnotationsNumber() > 0 ) {
				for(final MapAnnotation annotationOverlayItem : c.controller.mapAnnotations) { 
					if (isInBounds(annotationOverlayItem.getFakePointLocation())) {

						PointLocation p = annotationOverlayItem.getFakePointLocation();
						
						final LocationImageView item = new LocationImageView(getContext(), p);
		
						item.setImageDrawable(annotationOverlayItem.getMarker(0));
		
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MeasureUtils.dipToPixel(48),MeasureUtils.dipToPixel(48));
						item.setLayoutParams(params);				
						addView(item);
						overlays.add(item);
						
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addCallout(item, annotationOverlayItem);
							}
						});
						
					}
				}
				// The image matrix is only valid after layout, so placement is deferred.
				setNeedUpdate(); // needed for position because of getImageMatrix
			}
			
			dirty();
		}
	}
		
	public void annotationsChanged() {
		Circuit c = Settings.getInstance().playedCircuit;
		updateMapAnnotations(c);
	}
	
	protected boolean updateCalloutPosition() {
		boolean ret = true;
		
		if (map) {
			if (calloutView != null ) {			
				// Uses the same bottom-center anchor as the pins, though setPosition may change it
				// for the callout.
				if (ret && setPosition(calloutView, calloutPosition.x, 1 - calloutPosition.y,new Point2D(0.5,1))) {
					ret = true;
				} else ret = false;
			}
			dirty();
		}
		return ret;
	}
	
	public boolean removeCallout() {
		// Returns whether a callout was open, which lets a map tap be used to dismiss it.
		boolean ret = false;
		if (calloutView != null ) {
			removeView(calloutView);
			calloutView = null;
			ret = true;
		}
		return ret;
	}
	
	protected void addCallout(LocationImageView locationImageView, final MapAnnotation annotationOverlayItem) {
		if (map ) { // false for simple image
			
			// At most one callout exists, so opening a new one replaces the old.
			removeCallout();
			
			calloutView = new AnnotationInfoView(getContext(), null, null);
			calloutView.renderMapAnnotation ( annotationOverlayItem);
			
			addView(calloutView);
			
			// The callout stays hidden off-screen until it has been measured and placed.
			setViewInvisbleAndOutOfTheScreen(calloutView);
			calloutPosition = screenCoordinates(locationImageView.location);
			setNeedUpdate();
			
			 calloutView.getViewTreeObserver().addOnGlobalLayoutListener(
		        		new ViewTreeObserver.OnGlobalLayoutListener() {
		                    @Override 
		                    public void onGlobalLayout() {
		                    	if (calloutView != null) {
		  			              // Runs once: it is placed 100 ms after its first layout and
		  			              // shown 100 ms later. The null checks stop both steps if the
		  			              // callout was removed meanwhile.
		  			              calloutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		  			              // position the callout, then show it
		                        	postDelayed(new Runnable() {
		                    	            public void run() {
		                    	            	if (calloutView != null) {
		                    	            		updateCalloutPosition();
					                              	postDelayed(new Runnable() {
					                    	            public void run() {
					                    	            	if (calloutView != null) {
					                    	            		calloutView.setVisibility(View.VISIBLE);
					                    	            	}
					                    	            }
					                              	}, 100);
		                    	            	}
		                    	            }
		                        	}, 100);
		                    	}
		                    } 
		                }); 			

			calloutView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the callout runs the annotation's action.
						annotationOverlayItem.okAction(getContext());
					}
				}
			);
			
			dirty(); // needed to get the pin to the good position
		}
	}
	    	
	protected void checkRecenter(){ // each time, if ready, if map, recenter
		// Polls every 100 ms until the image is ready, then recenters only if a request is
		// pending.
		if ( (mapView == null) || (!mapView.isReady())) {
		      postDelayed(new Runnable() {
	            public void run() {
	                  checkRecenter();
	            }
	    	}, 100);
		}
		else {
			if ( needRecenter) {
				recenterActually();
			}
		}
	}

	protected void recenterActually() {
		if (map ) { // false for simple image
			// Clearing the flag first makes a pending request run only once.
			needRecenter = false;
			Circuit c = Settings.getInstance().playedCircuit;
			LatLngBounds bounds = c.controller.getHighlightedAnnoationsOrAllBounds(0, true);
			
			Point2D southWest = screenCoordinates(new PointLocation(bounds.southwest.latitude,bounds.southwest.longitude));
			// The bounds corners become image fractions with y flipped to point down; showRegion
			// fits them with 50 dp padding.
			southWest.y = 1 - southWest.y;
			Point2D northEast = screenCoordinates(new PointLocation(bounds.northeast.latitude,bounds.northeast.longitude));
			northEast.y = 1 - northEast.y;
			mapView.showRegion(southWest, northEast, MeasureUtils.dipToPixel(50));
		}
	}
	
	public void requestRecenter() {
		// on request, if not in PAUSE
		needRecenter = true;
		// While paused the flag is kept, and onStart's checkRecenter applies it later.
		if (!paused ) {
			checkRecenter();
		}
	}

	@Override
	public void unusedTouchMoveOffset(float x, float y) {
		if (delegate != null) {
			delegate.unusedTouchMoveOffset(x, y);
		}
	}
	
	@Override
	public void touchMoveOver() {
		// Forwards the end of a touch move to the outer delegate, if one is set.
		if (delegate != null ) {
			this.delegate.touchMoveOver();
		}
	}

}
