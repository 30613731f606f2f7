/*
 * Turns the latitude and longitude fields into a place name on a background thread and reports it
 * to the location activity. onPreExecute shows a modal progress dialog. doInBackground runs
 * geocode, which tries the platform Geocoder first and falls back to an OpenWeatherMap nearby-city
 * query, storing the outcome in locality. onPostExecute cancels the dialog and passes locality,
 * which may be null, to onAddressFound. Callers set latitude and longitude before execute.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.norlano.a.graphics.HttpFetcher;
import com.norlano.base.scene.graphics.json.JsonArray;
import com.norlano.base.scene.graphics.json.JsonObject;

import java.util.List;
import java.util.Locale;

class ReverseGeocodeTask extends AsyncTask<Location, Void, Integer> {

    Context context;
    double latitude;
    double longitude;
    /**
     * This is the task's real output, written on the background thread and read after it finishes;
     * it is null until geocode sets it.
     */
    String locality;
    private ProgressDialog progressDialog;

    final LocationActivity activity;

    public ReverseGeocodeTask(LocationActivity activity, Context applicationContext) {
        super();
        this.activity = activity;
        context = applicationContext;
        locality = null;
    }

    /**
     * Always returns null; the result travels through locality instead. The Location arguments are
     * not read.
     */
    protected Integer geocode(final Location... params){
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        List<Address> addresses = null;
        String city = null;
        String country = null;
        try {
            // Asks for at most one address. An exception leaves addresses null, which sends
            // control to the fallback lookup.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            city = address.getLocality();
            country = address.getCountryName();
            // For example, a city of "Paris" in "France" gives "Paris, France". A null country
            // gives "Paris, null".
            locality = String.format("%s, %s", city , country);
            // A missing locality, or the literal text "null", discards the formatted string and
            // uses the fallback name, which has no country part.
            if (city == null || city.equals("null")) {
                locality = null;
                locality = fetchCityName();
            }
        } else {
            locality = fetchCityName();
        }
        return null;
    }

    /**
     * Returns the name of the first city the service lists near the coordinates. It returns null
     * when the count is zero or any step throws.
     */
    private String fetchCityName() {
        JsonObject object = null;
        JsonArray cities = null;
        String label = null;

        // Check for city near.
        try {
            object = HttpFetcher.fetch("https://api.openweathermap.org/data/2.5/find?lat=" + latitude + "&lon=" + longitude + "&cnt=1&APPID=YOUR_OPENWEATHERMAP_API_KEY");
            int total = object.getInt("count");

            if (total > 0) {
                cities = object.getArray("list");
                JsonObject result = cities.get(0);
                result.getLong("id");
                label = result.getString("name");
            }

        } catch (Exception e1) {}
        return label;
    }

    /**
     * The result argument is ignored. The dialog is cancelled before onAddressFound runs, so the
     * callback sees no progress dialog.
     */
    protected void showResult(final Integer result){
        try {
            progressDialog.cancel();
            activity.onAddressFound(locality);
        } catch (Exception e) { }
    }

    @Override
    protected void onPreExecute(){
        progressDialog = ProgressDialog.show(
                context,
                activity.getString(R.string.location_connecting),
                activity.getString(R.string.location_gettingslocality),
                true);
    }

    @Override
    protected Integer doInBackground(Location... locations) {
        return geocode(locations);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }
}
