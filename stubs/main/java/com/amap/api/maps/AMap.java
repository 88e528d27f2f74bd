// Stand-in for the AMap map engine (com.amap.api.maps.AMap): keeps what the app puts on the map
// (markers, lines, direction arrows, camera, info window, my-location layer) and has its MapView draw
// it plainly: lines and dots placed by a Web-Mercator projection around the camera target.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	/** Markers, lines and arrows in the order added, each with the options it was added with. */
	private final Map<Object, Object> mOverlays = new LinkedHashMap<Object, Object>();
	private LatLng mTarget = new LatLng(39.90923, 116.397428);
	private float mZoom = 10;
	/** A framing asked for before the view had a size; applied at its first layout. */
	private CameraUpdate mPendingBounds;
	private OnMapLoadedListener mLoadedListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private Marker mInfoMarker;
	private boolean mMyLocationEnabled;
	private int mMyLocationType = LOCATION_TYPE_LOCATE;
	private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
	private LocationSource mLocationSource;
	private Location mMyLocation;
	private float mRotateAngle;
	private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
			mView.invalidate();
		}
	};

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** Called once the view is laid out, or right away if it already is. */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		if (mView.isLaidOut()) {
			listener.onMapLoaded();
		} else {
			mLoadedListener = listener;
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mOverlays.put(marker, options);
		mView.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this);
		mOverlays.put(line, options);
		mView.invalidate();
		return line;
	}

	public NavigateArrow addNavigateArrow(NavigateArrowOptions options) {
		NavigateArrow arrow = new NavigateArrow(this);
		mOverlays.put(arrow, options);
		mView.invalidate();
		return arrow;
	}

	/** Every marker added and not removed, in the order added. */
	public List<Marker> getMapScreenMarkers() {
		// Unlike AMap, which lists only the markers inside the current screen, this also returns
		// markers that are out of view.
		List<Marker> markers = new ArrayList<Marker>();
		for (Object overlay : mOverlays.keySet()) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		mPendingBounds = null;
		if (update.mType == CameraUpdate.LATLNG_ZOOM) {
			mTarget = update.mTarget;
			mZoom = clampZoom(update.mZoom);
		} else if (update.mType == CameraUpdate.ZOOM_BY) {
			mZoom = clampZoom(mZoom + update.mZoom);
		} else if (mView.getWidth() == 0) {
			mPendingBounds = update;
			return;
		} else {
			frame(update.mBounds, update.mPadding);
		}
		mView.requestLayout();
		mView.invalidate();
	}

	/** Moves at once, like moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		mMyLocationStyle = style;
		mView.invalidate();
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	/** Turning the layer on activates the location source, turning it off deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == mMyLocationEnabled) {
			return;
		}
		mMyLocationEnabled = enabled;
		if (mLocationSource != null) {
			if (enabled) {
				mLocationSource.activate(mLocationListener);
			} else {
				mLocationSource.deactivate();
			}
		}
		mView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationType(int type) {
		// The type is kept but never read, so drawing and the camera are the same for any type,
		// unlike AMap, which uses it to decide how the camera follows the fix.
		mMyLocationType = type;
	}

	/** The last fix the location source handed back, or null before the first. */
	public Location getMyLocation() {
		return mMyLocation;
	}

	public void setMyLocationRotateAngle(float angle) {
		mRotateAngle = angle;
		mView.invalidate();
	}

	/** For Marker.showInfoWindow: shows the adapter's view for the marker above it. */
	public void showInfoWindow(Marker marker) {
		View window = null;
		// With no adapter, or one that returns null from both calls, no window is shown, where
		// AMap would show its default window with the marker's title and snippet.
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
			}
		}
		mInfoMarker = window == null ? null : marker;
		mView.setInfoWindow(window);
	}

	/** For the remove() of Marker, Polyline and NavigateArrow. */
	public void removeOverlay(Object overlay) {
		mOverlays.remove(overlay);
		if (overlay == mInfoMarker) {
			mInfoMarker = null;
			mView.setInfoWindow(null);
		}
		mView.invalidate();
	}

	void onLayout() {
		if (mPendingBounds != null) {
			frame(mPendingBounds.mBounds, mPendingBounds.mPadding);
			mPendingBounds = null;
			mView.invalidate();
		}
		if (mLoadedListener != null) {
			final OnMapLoadedListener listener = mLoadedListener;
			mLoadedListener = null;
			mView.post(new Runnable() {
				@Override
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	void onDestroy() {
		setMyLocationEnabled(false);
	}

	/** Where the bottom centre of the shown info window goes: just above its marker's icon. */
	PointF infoWindowAnchor() {
		MarkerOptions options = (MarkerOptions) mOverlays.get(mInfoMarker);
		PointF p = toScreen(options.getPosition());
		Bitmap icon = bitmapOf(options.getIcon());
		p.y -= icon == null ? dotRadius() * 2 : icon.getHeight();
		return p;
	}

	void draw(Canvas canvas) {
		// A plain fill stands where AMap draws its map tiles, so only the overlays and the
		// my-location layer appear.
		canvas.drawColor(Color.rgb(238, 235, 226));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Object options : mOverlays.values()) {
			if (options instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) options;
				paint.setPathEffect(line.isDottedLine() ? new DashPathEffect(new float[] { line.getWidth(), line.getWidth() }, 0) : null);
				drawLine(canvas, paint, line.getPoints(), line.getWidth(), line.getColor());
				paint.setPathEffect(null);
			} else if (options instanceof NavigateArrowOptions) {
				// The arrow is a wide line in the side colour under a half-width line in the top
				// colour, with no arrowhead at the end, which AMap draws.
				NavigateArrowOptions arrow = (NavigateArrowOptions) options;
				drawLine(canvas, paint, arrow.getPoints(), arrow.getWidth(), arrow.getSideColor());
				drawLine(canvas, paint, arrow.getPoints(), arrow.getWidth() / 2, arrow.getTopColor());
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Object options : mOverlays.values()) {
			if (options instanceof MarkerOptions) {
				MarkerOptions marker = (MarkerOptions) options;
				PointF p = toScreen(marker.getPosition());
				Bitmap icon = bitmapOf(marker.getIcon());
				// A marker without an icon is drawn as a red dot instead of AMap's default marker
				// icon.
				if (icon == null) {
					paint.setColor(Color.RED);
					canvas.drawCircle(p.x, p.y - dotRadius(), dotRadius(), paint);
				} else {
					canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
				}
			}
		}
		if (mMyLocationEnabled && mMyLocation != null) {
			PointF p = toScreen(new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()));
			double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(mMyLocation.getLatitude())) / worldSize();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(mMyLocationStyle.getStrokeColor());
			paint.setStrokeWidth(mMyLocationStyle.getStrokeWidth());
			canvas.drawCircle(p.x, p.y, (float) (mMyLocation.getAccuracy() / metresPerPixel), paint);
			paint.setStyle(Paint.Style.FILL);
			Bitmap icon = bitmapOf(mMyLocationStyle.getMyLocationIcon());
			canvas.save();
			canvas.rotate(mRotateAngle, p.x, p.y);
			if (icon == null) {
				paint.setColor(Color.BLUE);
				canvas.drawCircle(p.x, p.y, dotRadius(), paint);
			} else {
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
			}
			canvas.restore();
		}
	}

	private void drawLine(Canvas canvas, Paint paint, List<LatLng> points, float width, int color) {
		paint.setColor(color);
		paint.setStrokeWidth(width);
		PointF last = null;
		for (LatLng point : points) {
			PointF p = toScreen(point);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			}
			last = p;
		}
	}

	private Bitmap bitmapOf(BitmapDescriptor descriptor) {
		return descriptor == null ? null : descriptor.getBitmap(mView.getContext());
	}

	private float dotRadius() {
		return 6 * mView.getResources().getDisplayMetrics().density;
	}

	/** Sets the camera so the bounds fill the view less the padding on each side. */
	private void frame(LatLngBounds bounds, int padding) {
		double west = mercatorX(bounds.southwest.longitude);
		double east = mercatorX(bounds.northeast.longitude);
		double north = mercatorY(bounds.northeast.latitude);
		double south = mercatorY(bounds.southwest.latitude);
		mTarget = new LatLng(latitudeOf((north + south) / 2), (west + east) / 2 * 360 - 180);
		double width = Math.max(mView.getWidth() - 2 * padding, 1);
		double height = Math.max(mView.getHeight() - 2 * padding, 1);
		double zoomX = Math.log(width / ((east - west) * 256)) / Math.log(2);
		double zoomY = Math.log(height / ((south - north) * 256)) / Math.log(2);
		mZoom = clampZoom((float) Math.min(zoomX, zoomY));
	}

	private PointF toScreen(LatLng point) {
		double size = worldSize();
		return new PointF((float) ((mercatorX(point.longitude) - mercatorX(mTarget.longitude)) * size + mView.getWidth() / 2.0),
				(float) ((mercatorY(point.latitude) - mercatorY(mTarget.latitude)) * size + mView.getHeight() / 2.0));
	}

	private double worldSize() {
		return 256 * Math.pow(2, mZoom);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** 0 at longitude -180, 1 at 180. */
	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0 at the north edge of the Web-Mercator square, 1 at its south edge. */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitudeOf(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}
}
