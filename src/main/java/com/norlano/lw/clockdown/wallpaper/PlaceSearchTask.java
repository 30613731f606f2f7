/*
 * Searches an online place-name service for places whose names start with a query within one
 * country, and gives the matches to the activity as four parallel lists. The caller sets country
 * before execute; onPreExecute shows a progress dialog, the worker builds the request and fills
 * the lists, and onPostExecute closes the dialog and hands the lists to showCityResults.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norlano.a.graphics.HttpFetcher;
import com.norlano.base.scene.graphics.json.JsonArray;
import com.norlano.base.scene.graphics.json.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;

class PlaceSearchTask extends AsyncTask<String, Void, Integer> {
	/**
	 * The four lists share an index: entry i of each describes the same result, with coordinates
	 * stored as boxed Double values.
	 */
	ArrayList longitudes;
	ArrayList latitudes;
	ArrayList names;
	ArrayList labels;

	String country;
	int resultCount = 0;

	private ProgressDialog progressDialog;

	private Context context;

	final MainActivity activity;
	
	public PlaceSearchTask(MainActivity activity, Context context) {
		this.activity = activity;
		
		this.context = context;

		latitudes = new ArrayList();
		longitudes = new ArrayList();
		names = new ArrayList();
		labels = new ArrayList();
	}

	// automatically done on worker thread (separate from UI thread)
	protected Integer searchPlaces(String... queries) {
		int count;

		try {
			String url = "http://api.geonames.org/searchJSON?name_startsWith=";
			// Only the first query is used, encoded as UTF-8 form data, so "San José" becomes
			// San+Jos%C3%A9.
			String query = URLEncoder.encode(queries[0], "UTF-8");
			url += query;

			url += "&country=" + country;
			
			url += "&maxRows=5&username=YOUR_GEONAMES_USERNAME&style=MEDIUM";

			// fetch JSON object here
			JsonObject root = HttpFetcher.fetch(url);

			// The return value is the service's total match count when positive, -1 when it
			// reports none and -2 when anything throws; at most five rows are added to the lists.
			count = root.getInt("totalResultsCount");
			// if results are not 0
			if (count > 0) {
				// fetch the geonames array
				JsonArray geonames = root.getArray("geonames");

				for (int i = 0; i < geonames.size(); i++) {
					JsonObject geoname = geonames.get(i);

					// read coordinates and names of this result
					double lng = geoname.getDouble("lng");
					double lat = geoname.getDouble("lat");
					String countryName = geoname.getString("countryName");
					String cityName = geoname.getString("toponymName");

					// For Oslo, Norway at 59.91, 10.75 this adds "Oslo,Norway \nlat:59.91
					// \nlon:10.75" to names and "Oslo,Norway" to labels.
					names.add(cityName + "," + countryName + " \nlat:" + lat
							+ " \nlon:" + lng);
					labels.add(cityName + "," + countryName);

					latitudes.add(lat);
					longitudes.add(lng);
				}
			} else
				count = -1;
		} catch (Exception e) {
			count = -2;
		}

		return count;
	}

	// "If the task has been cancelled, this method will not be invoked."
	protected void showSearchResults(Integer result) {
		try {
			progressDialog.cancel();
			// The lists are passed whatever the result code, so they arrive empty when the service
			// found none; exceptions here are caught and ignored.
			activity.showCityResults(names, labels, latitudes, longitudes);
		} catch (Exception e) {

		}
	}

	@Override
	protected Integer doInBackground(String... queries) {
		return searchPlaces(queries);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showSearchResults(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, activity
				.getString(R.string.search_server_connecting), activity
				.getString(R.string.search_server_searching_coords), true);

	}

}
