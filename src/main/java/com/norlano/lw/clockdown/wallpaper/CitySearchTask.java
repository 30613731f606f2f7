/*
 * Looks up places whose name starts with a typed string, within one country, on a background
 * thread and hands the matches to the location screen. onPreExecute shows a modal, indeterminate
 * progress dialog on the UI thread. doInBackground runs searchCities, which fills four parallel
 * lists, and onPostExecute cancels the dialog and passes all four lists to showLocationChoices.
 * Entry i of every list describes the same place, so the lists must always grow together.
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

class CitySearchTask extends AsyncTask<String, Void, Integer> {

    ArrayList latitudes;
    ArrayList longitudes;
    ArrayList names;
    ArrayList labels;
    int offset = 0;
    /**
     * The constructor does not set this; the caller assigns it before execute, and it is appended
     * to the query without encoding.
     */
    String countryCode;
    private ProgressDialog progressDialog;
    private Context context;

    final LocationActivity activity;

    public CitySearchTask(LocationActivity activity, Context applicationContext) {
        super();
        this.activity = activity;
        context = applicationContext;
        latitudes = new ArrayList<Double>();
        longitudes = new ArrayList<Double>();
        names = new ArrayList<String>();
        labels = new ArrayList<String>();
    }

    /**
     * Returns the server's totalResultsCount when it is positive, -1 when it is zero or less, and
     * -2 when building the URL, fetching or reading the JSON throws. The total can exceed the
     * number of entries added, because only the returned array (at most maxRows, here 5) is
     * walked.
     */
    protected Integer searchCities(final String... params){
        int count = -1;
        try {
            String url = "http://api.geonames.org/searchJSON?name_startsWith=";
            // Only the first parameter is used; encoding it keeps spaces and reserved characters
            // from breaking the query string.
            url += URLEncoder.encode(params[0], "UTF-8");
            url += "&country=" + countryCode;
            url += "&maxRows=5&username=YOUR_GEONAMES_USERNAME&style=MEDIUM";
            JsonObject object = HttpFetcher.fetch(url);
            count = object.getInt("totalResultsCount");

            if (count > 0) {
                JsonArray array = object.getArray("geonames");
                for (int i = 0; i < array.size(); i++) {
                    JsonObject place = array.get(i);
                    double lng = place.getDouble("lng");
                    double lat = place.getDouble("lat");
                    String country = place.getString("countryName");
                    String city = place.getString("toponymName");
                    // names gets the multi-line display text, e.g. "Oslo,Norway \nlat:59.9
                    // \nlong:10.7", while labels gets only the short "Oslo,Norway" form.
                    names.add(city + "," + country + " \nlat:" + lat + " \nlong:" + lng);
                    labels.add(city + "," + country);
                    latitudes.add(lat);
                    longitudes.add(lng);
                }
            } else {
                count = -1;
            }
        } catch (Exception e1) {
            // If the failure happens partway through the loop, the lists keep the places already
            // read.
            count = -2;
        }
        return count;
    }

    /**
     * The result code is not consulted, so the lists are shown even when they are empty.
     */
    protected void showResults(final Integer result){
        try {
            progressDialog.cancel();
            activity.showLocationChoices(names, labels, latitudes, longitudes);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreExecute(){
        progressDialog = ProgressDialog.show(
                context,
                activity.getString(R.string.location_connecting),
                activity.getString(R.string.location_searchcity),
                true
        );
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return searchCities(strings);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResults(result);
    }
}
