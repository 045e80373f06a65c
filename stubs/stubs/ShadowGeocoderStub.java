/*
 * Returns only the nearest place of stubs/places.csv, never more than one address, unlike the
 * platform geocoder, and skips its latitude and longitude range checks.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the platform's geocoding service, which cannot be reached here: a Robolectric
 * shadow of android.location.Geocoder, registered in robolectric.properties, that answers
 * getFromLocation with the nearest place of stubs/places.csv.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderStub {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String[] place : WeatherServer.places()) {
			double dlat = Double.parseDouble(place[2]) - latitude;
			double dlng = Double.parseDouble(place[3]) - longitude;
			if (dlat * dlat + dlng * dlng < best) {
				best = dlat * dlat + dlng * dlng;
				nearest = place;
			}
		}
		List<Address> found = new ArrayList<Address>();
		if (nearest != null && maxResults > 0) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(nearest[0]);
			address.setCountryName(nearest[1]);
			address.setLatitude(Double.parseDouble(nearest[2]));
			address.setLongitude(Double.parseDouble(nearest[3]));
			found.add(address);
		}
		return found;
	}
}
