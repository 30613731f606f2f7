/*
 * Checks the manual longitude field when it loses focus. Once both coordinates parse, it saves
 * them and starts a reverse geocode. An empty or unparsable entry clears the longitude views and
 * shows a prompt. An empty latitude field shows a prompt asking for it and leaves nothing saved.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.location.Location;
import android.view.View;

class LongitudeFocusListener implements View.OnFocusChangeListener {

    final LocationActivity activity;

    LongitudeFocusListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When focus is lost check that the text field
        // has valid values.
        if (!hasFocus) {
            try {
                String stringLongitude = activity.manualLonInput.getText().toString();
                if (!stringLongitude.equals("")) {
                    // Commas become dots, so "2,35" parses as 2.35. Unparsable text throws into
                    // the catch block below.
                    double longitude = Double.valueOf(stringLongitude.replace(",", "."));
                    activity.longitudeValue.setText("" + longitude);
                    // Unlike the latitude listener, this does not clear the city name; it shows
                    // the location_unknow string instead.
                    activity.cityNameView.setText(activity.getString(R.string.location_unknow));
                    if (activity.manualLatInput.getText().toString().equals("")) {
                        activity.stateValue.setText(activity.getString(R.string.location_needlat));
                        activity.latitudeValue.setText("");
                    } else {
                        // The latitude is parsed before anything is saved or shown as in progress.
                        double latitude = Double.valueOf(activity.manualLatInput.getText().toString().replace(",", "."));
                        activity.saveCoordinatesState(activity.getString(R.string.location_locationsettrying));
                        activity.progressBar.setVisibility(View.VISIBLE);
                        // Both fields are saved as typed text; the task gets the parsed doubles.
                        activity.saveCoordinates(activity.manualLatInput.getText().toString(), activity.manualLonInput.getText().toString());
                        ReverseGeocodeTask task = new ReverseGeocodeTask(activity, activity);
                        task.latitude = latitude;
                        task.longitude = longitude;
                        // The empty Location is not read; the task uses its latitude and longitude
                        // fields.
                        task.execute(new Location(""));
                    }
                } else {
                    activity.stateValue.setText(activity.getString(R.string.location_needlong));
                    activity.longitudeValue.setText("");
                    activity.manualLonInput.setText("");
                }
            } catch (Exception e) {
                // An unparsable latitude also lands here, clearing the longitude field and showing
                // the longitude prompt.
                activity.stateValue.setText(activity.getString(R.string.location_needlong));
                activity.longitudeValue.setText("");
                activity.manualLonInput.setText("");
            }
        }
    }
}
