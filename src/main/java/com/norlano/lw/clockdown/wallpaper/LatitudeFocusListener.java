/*
 * Checks the manual latitude field when it loses focus. Once both coordinates parse, it saves them
 * and starts a reverse geocode. An empty or unparsable entry clears the latitude views and shows a
 * prompt. An empty longitude field shows a prompt asking for it and leaves nothing saved.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.location.Location;
import android.view.View;

class LatitudeFocusListener implements View.OnFocusChangeListener {

    final LocationActivity activity;

    LatitudeFocusListener(LocationActivity activity) { this.activity = activity; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When focus is lost check that the text field
        // has valid values.
        if (!hasFocus) {
            try {
                String stringLatitude = activity.manualLatInput.getText().toString();
                if (!stringLatitude.equals("")) {
                    // Commas become dots, so input like "48,85" parses as 48.85. Text that still
                    // fails to parse throws into the catch block below.
                    double latitude = Double.valueOf(stringLatitude.replace(",", "."));
                    activity.latitudeValue.setText("" + latitude);
                    // A new latitude invalidates any city name shown for the old coordinates.
                    activity.cityNameView.setText("");
                    if (activity.manualLonInput.getText().toString().equals("")) {
                        activity.stateValue.setText(activity.getString(R.string.location_needlong));
                        activity.longitudeValue.setText("");
                    } else {
                        // The longitude is parsed before anything is saved or shown as in progress.
                        double longitude = Double.valueOf(activity.manualLonInput.getText().toString().replace(",", "."));
                        // The raw text of both fields is saved, not the parsed doubles. The task
                        // receives the parsed values directly.
                        activity.saveCoordinatesState(activity.getString(R.string.location_locationsettrying));
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.saveCoordinates(activity.manualLatInput.getText().toString(), activity.manualLonInput.getText().toString());
                        ReverseGeocodeTask task = new ReverseGeocodeTask(activity, activity);
                        task.latitude = latitude;
                        task.longitude = longitude;
                        // The Location passed is empty; the task reads only the latitude and
                        // longitude fields set just above.
                        task.execute(new Location(""));
                    }
                } else {
                    activity.stateValue.setText(activity.getString(R.string.location_needlatin));
                    activity.latitudeValue.setText("");
                    activity.manualLatInput.setText("");
                }
            } catch (Exception e) {
                // This also runs when the longitude text fails to parse, so a bad longitude clears
                // the latitude field and shows the latitude prompt.
                activity.stateValue.setText(activity.getString(R.string.location_needlatin));
                activity.latitudeValue.setText("");
                activity.manualLatInput.setText("");
            }
        }
    }
}
