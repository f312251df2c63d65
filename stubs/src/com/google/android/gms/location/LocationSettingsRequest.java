/*
 * Stand-in for Play services' LocationSettingsRequest. The settings check only asks whether the
 * GPS provider is on, so the request carries nothing.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

	public static final class Builder {

		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest();
		}
	}
}
