/*
 * Shows one location on a map inside a list row. bind takes the MapView through create and resume,
 * then, once the map is ready, hides the zoom and my-location buttons, centres the camera on the
 * point and adds a marker. onViewRecycled pauses and destroys the view, closing the lifecycle that
 * bind opened.
 */
package app.cyrilix.de.base.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.cyrilix.de.R

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var googleMap: GoogleMap? = null
    private val mapView: MapView = itemView.findViewById(R.id.map_view)

    fun bind(latLng: LatLng, position: Int) {
        // Passing null restores no saved state, and the MapView needs onCreate before getMapAsync.
        mapView.onCreate(null)
        mapView.onResume()

        // The callback runs later, so the camera move and marker wait until the map object exists.
        mapView.getMapAsync { map ->
            googleMap = map
            map?.uiSettings?.isZoomControlsEnabled = false
            googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            addMarker(latLng)
        }
    }
    private fun addMarker(latLng :LatLng) {
        val zoomLevel = 14f
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
        googleMap?.moveCamera(cameraUpdate)
        googleMap?.addMarker(MarkerOptions().position(latLng))
    }

    fun onViewRecycled() {
        mapView.onPause()
        mapView.onDestroy()
    }
}
