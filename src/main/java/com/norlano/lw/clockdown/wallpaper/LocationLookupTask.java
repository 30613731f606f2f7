/*
 * Turns a latitude and longitude into a place label in the background and hands it to the
 * activity. onPreExecute shows a progress dialog, and doInBackground asks the platform Geocoder
 * for one address, falling back to a weather service lookup when no usable city comes back.
 * onPostExecute closes the dialog and passes the text to showAddress. Coordinates come from the
 * latitude and longitude fields, so the caller sets them before execute, and the label travels in
 * the result field.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.norlano.a.graphics.HttpFetcher;
import com.norlano.base.scene.graphics.json.JsonObject;

import java.util.List;
import java.util.Locale;

class LocationLookupTask extends AsyncTask<Location, Void, Integer> {
	double longitude;
	double latitude;
	String result;

	Context context;

	private ProgressDialog progressDialog;

	final MainActivity activity;

	public LocationLookupTask(MainActivity activity, Context context) {
		this.activity = activity;

		this.context = context;
		result = null;
	}

	/**
	 * Returns the name of the first place the service lists near the coordinates, or null when
	 * count is zero or any request or parsing step throws.
	 */
	private String fetchWeatherCity() {
		JsonObject root;
		String cityName = null;
		try {
			root = HttpFetcher
					.fetch("https://api.openweathermap.org/data/2.5/find?lat="
							+ this.latitude
							+ "&lon="
							+ this.longitude
							+ "&cnt=1&APPID=YOUR_OPENWEATHERMAP_APPID");

			if (root.getInt("count") > 0) {
				JsonObject geoname = root.getArray("list").get(0);

				String.valueOf(geoname.getLong("id"));
				cityName = geoname.getString("name");
			}
		} catch (Exception e) {
			return cityName;
		}
		
		return cityName;
	}

	protected Integer resolveLocation(Location... locations) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;

		try {
			addresses = geocoder.getFromLocation(this.latitude, this.longitude,
					1);
		} catch (Exception e) {

		}

		// With an address, result becomes "city, country"; a null or literal "null" locality sends
		// it to fetchWeatherCity instead, as does a geocoder failure or an empty list.
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			String city = address.getLocality();

			this.result = String.format("%s, %s", city,
					address.getCountryName());

			if (city != null && !city.equals("null")){
			}else {
				// no usable locality from the geocoder, ask the weather service instead
				this.result = null;
				result = fetchWeatherCity();
			}
		}else{
			result = fetchWeatherCity();
		}
		// Always null; the outcome lives in the result field.
		return null;
	}

	protected void showResult(Integer result) {
		try {
			// Exceptions from cancelling the dialog or from showAddress are caught and ignored.
			progressDialog.cancel();
			activity.showAddress(this.result);
		} catch (Exception e) {

		}
	}

	@Override
	protected Integer doInBackground(Location... locations) {
		return resolveLocation(locations);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		String title = activity
				.getString(R.string.server_dialog_connecting_title);
		String message = activity
				.getString(R.string.server_dialog_connecting_msg);
		progressDialog = ProgressDialog
				.show(context, title, message, true);
	}

}
