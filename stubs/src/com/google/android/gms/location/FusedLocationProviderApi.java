/*
 * Stand-in for Play services' fused location provider, on the framework LocationManager: the last
 * known fix, and updates from the GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = locationManager(client);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		// Unlike Play services, this returns no PendingResult and ignores the request's priority.
		// It asks only the GPS provider, with a minimum distance of 0, and delivers fixes on the
		// main looper.
		locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
				request.getInterval(), 0, new android.location.LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						listener.onLocationChanged(location);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
