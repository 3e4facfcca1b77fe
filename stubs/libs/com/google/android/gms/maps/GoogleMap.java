// Stand-in for play-services-maps' GoogleMap: keeps the camera, markers and lines that MapView draws,
// and fires the camera and click listeners on the main looper.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMapClickListener clickListener;
    private final Runnable idle = () -> { if (idleListener != null) idleListener.onCameraIdle(); };

    GoogleMap(MapView view) { this.view = view; }

    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * This only stores the flag: no location dot is drawn and no permission is checked, whereas
     * the real map throws SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public int getMapType() { return mapType; }
    /**
     * MapView draws the same blank background for every type, so the type changes nothing on
     * screen.
     */
    public void setMapType(int type) { mapType = type; view.invalidate(); }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { idleListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { moveStartedListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { clickListener = listener; }

    public void moveCamera(CameraUpdate update) {
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        setCamera(update.newPosition(view.getResources().getDisplayMetrics().density));
        moveEnded();
    }

    /** The stand-in has no animation: the camera lands at once, and the listeners fire as for a move. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    /** Draws the map as it is now into a bitmap of the view's size and hands it over on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        main.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    void setCamera(CameraPosition position) {
        camera = position;
        view.invalidate();
    }

    void moveStarted(int reason) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(reason);
    }

    /** The camera-idle listener fires once, after the last of the moves made in a row. */
    void moveEnded() {
        main.removeCallbacks(idle);
        main.post(idle);
    }

    void click(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }
}
