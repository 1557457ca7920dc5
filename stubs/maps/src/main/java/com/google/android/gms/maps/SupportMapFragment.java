// Stand-in for the Google Maps SDK (com.google.android.gms:play-services-maps), whose renderer needs Google Play services at run time.
// An androidx Fragment whose view is a plain drawing of the markers and lines (no tiles); getMapAsync hands the
// GoogleMap stand-in to the callback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks wait in pending until a view exists, and each is then posted once to the main looper
 * with that view's map; after onDestroyView they wait for the next view, which gets a new
 * GoogleMap.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView v = new PlainMapView(inflater.getContext());
        map = v.map = new GoogleMap(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /**
     * No main-thread check here, unlike the SDK, which throws IllegalStateException when
     * getMapAsync is called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) deliver();
    }

    /** The map of the current view (null while there is none), for tests. */
    public GoogleMap getGoogleMap() { return map; }

    private void deliver() {
        final GoogleMap m = map;
        for (final OnMapReadyCallback c : pending) new Handler(Looper.getMainLooper()).post(() -> c.onMapReady(m));
        pending.clear();
    }

    static class PlainMapView extends View {
        GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlainMapView(Context context) { super(context); }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NONE ? Color.WHITE : Color.rgb(0xe8, 0xea, 0xe0));
            float d = getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline l : map.getPolylines()) {
                paint.setColor(l.getColor());
                paint.setStrokeWidth(l.getWidth());
                PointF prev = null;
                for (LatLng p : l.getPoints()) {
                    PointF s = map.toScreen(p);
                    if (prev != null) canvas.drawLine(prev.x, prev.y, s.x, s.y, paint);
                    prev = s;
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(12 * d);
            for (Marker m : map.getMarkers()) {
                PointF s = map.toScreen(m.getPosition());
                paint.setColor(Color.rgb(0xd3, 0x2f, 0x2f));
                canvas.drawCircle(s.x, s.y, 6 * d, paint);
                if (m.isInfoWindowShown() && m.getTitle() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), s.x + 8 * d, s.y - 8 * d, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                map.tapAt(e.getX(), e.getY());
                performClick();
            }
            return true;
        }

        @Override public boolean performClick() { return super.performClick(); }
    }
}
