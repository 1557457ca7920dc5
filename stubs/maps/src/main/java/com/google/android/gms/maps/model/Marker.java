// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
// A marker the map keeps; at most one marker of a map shows its info window at a time.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map side of a marker: which marker shows its info window. */
    public interface Host {
        Marker getInfoWindowMarker();

        void setInfoWindowMarker(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private Object tag;

    public Marker(Host host, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in marker options");
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public BitmapDescriptor getIcon() { return icon; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void showInfoWindow() { host.setInfoWindowMarker(this); }

    public void hideInfoWindow() { if (isInfoWindowShown()) host.setInfoWindowMarker(null); }

    public boolean isInfoWindowShown() { return host.getInfoWindowMarker() == this; }
}
