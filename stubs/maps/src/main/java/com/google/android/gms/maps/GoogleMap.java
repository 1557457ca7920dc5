// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
// The map keeps the markers, polylines, camera and settings the code gives it (markers and polylines readable by tests), projects them
// (Web Mercator) onto the plain view of SupportMapFragment, and hands marker taps to the registered listener.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each change to markers, lines, camera, padding, map type or info window invalidates the view, so
 * its next draw reprojects everything through toScreen; the camera holds only a target and zoom,
 * with no tilt or bearing.
 */
public class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker infoWindowMarker;

    GoogleMap(View view) { this.view = view; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        view.invalidate();
        return p;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        infoWindowMarker = null;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = apply(update);
        view.invalidate();
    }

    /** The plain view does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    public List<Polyline> getPolylines() { return Collections.unmodifiableList(polylines); }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

    public int getMapType() { return mapType; }

    /**
     * Only MAP_TYPE_NONE changes the drawing (a white ground); other types are stored but drawn
     * alike, where the SDK renders different map styles.
     */
    public void setMapType(int type) { mapType = type; view.invalidate(); }

    /**
     * Ignored in this stub, where the SDK turns the display of 3D buildings on or off.
     */
    public void setBuildingsEnabled(boolean enabled) {}

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left; padding[1] = top; padding[2] = right; padding[3] = bottom;
        view.invalidate();
    }

    @Override public Marker getInfoWindowMarker() { return infoWindowMarker; }

    @Override public void setInfoWindowMarker(Marker marker) { infoWindowMarker = marker; view.invalidate(); }

    /** A tap on a marker: the listener first; unless it consumed the tap, the info window opens and the camera centres on the marker. */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return true;
        marker.showInfoWindow();
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        view.invalidate();
        return false;
    }

    /** A tap at view coordinates: the topmost marker within the touch radius, if any, is clicked. */
    boolean tapAt(float x, float y) {
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            PointF p = toScreen(markers.get(i).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= radius) {
                performMarkerClick(markers.get(i));
                return true;
            }
        }
        if (infoWindowMarker != null) setInfoWindowMarker(null);
        return false;
    }

    PointF toScreen(LatLng p) {
        double scale = worldSize(camera.zoom);
        float cx = padding[0] + (view.getWidth() - padding[0] - padding[2]) / 2f;
        float cy = padding[1] + (view.getHeight() - padding[1] - padding[3]) / 2f;
        return new PointF((float) (cx + (x(p.longitude) - x(camera.target.longitude)) * scale),
                (float) (cy + (y(p.latitude) - y(camera.target.latitude)) * scale));
    }

    private CameraPosition apply(CameraUpdate u) {
        if (u.target != null) return new CameraPosition(u.target, clamp(u.zoom));
        if (view.getWidth() == 0 || view.getHeight() == 0)
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        LatLngBounds b = u.bounds;
        double w = view.getWidth() - padding[0] - padding[2] - 2.0 * u.padding;
        double h = view.getHeight() - padding[1] - padding[3] - 2.0 * u.padding;
        double dx = x(b.northeast.longitude) - x(b.southwest.longitude), dy = y(b.southwest.latitude) - y(b.northeast.latitude);
        double zx = dx <= 0 ? MAX_ZOOM : log2(w / (dx * worldSize(0))), zy = dy <= 0 ? MAX_ZOOM : log2(h / (dy * worldSize(0)));
        double midY = (y(b.southwest.latitude) + y(b.northeast.latitude)) / 2;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * midY))));
        return new CameraPosition(new LatLng(lat, (b.southwest.longitude + b.northeast.longitude) / 2),
                clamp((float) Math.min(zx, zy)));
    }

    private double worldSize(float zoom) { return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom); }

    private static double x(double lng) { return (lng + 180) / 360; }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double v) { return Math.log(v) / Math.log(2); }

    private static float clamp(float zoom) { return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)); }
}
