package com.norlano.lw.clockdown.wallpaper;

import android.content.DialogInterface;
import android.widget.EditText;

class LicenseCodeOkListener implements DialogInterface.OnClickListener
{
    final Settings settings;

    LicenseCodeOkListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        EditText licenseField = (EditText) settings.licenseView.findViewById(R.id.license);
        // Blank or whitespace-only input is ignored and only trimmed text is checked; the dialog
        // closes either way.
        if(!licenseField.getText().toString().trim().equals(""))
        {
            settings.checkLicenseCode(licenseField.getText().toString().trim());
        }
        dialog.cancel();
    }

}
