/*
 * Starts a place search from the search dialog's text and the country chosen in the spinner, then
 * closes the dialog.
 */
package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;

class SearchConfirmListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	SearchConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One spinner position indexes both countryNames and countryCodes, so these arrays must
		// stay parallel.
		activity.searchCountry = activity.countryNames[activity.citySpinner.getSelectedItemPosition()];
		// A new task is made per click, since an AsyncTask instance can be executed only once.
		PlaceSearchTask searchTask = new PlaceSearchTask(activity, activity);
		String query = activity.cityEditText.getText().toString();
		activity.searchQuery = query;
		searchTask.country = activity.countryCodes[activity.citySpinner.getSelectedItemPosition()];
		searchTask.execute(new String[] { query });

		dialog.cancel();
	}
	
}
