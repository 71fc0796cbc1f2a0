// Stand-in for the place search screen of the legacy Google Places API (play-services-places),
// which no registry here serves: a plain form where the driver types the address and its
// coordinates; OK returns them as the activity's result for PlaceAutocomplete.getPlace.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The place picker: address, latitude and longitude fields (starting at the position the
 * caller gave) and an OK button.
 */
public class PlaceAutocompleteActivity extends Activity {
    private EditText address, lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        Intent request = getIntent();
        String country = request.getStringExtra(PlaceAutocomplete.EXTRA_COUNTRY);
        address = field(form, country == null ? "Địa chỉ" : "Địa chỉ (" + country + ")", InputType.TYPE_CLASS_TEXT);
        lat = field(form, "Vĩ độ", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        lng = field(form, "Kinh độ", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (request.hasExtra(PlaceAutocomplete.EXTRA_LAT)) {
            lat.setText(String.valueOf(request.getDoubleExtra(PlaceAutocomplete.EXTRA_LAT, 0)));
            lng.setText(String.valueOf(request.getDoubleExtra(PlaceAutocomplete.EXTRA_LNG, 0)));
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        form.addView(ok);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    /**
     * Returns the typed place; an empty address or a coordinate that is not a number keeps the
     * form open.
     */
    private void pick() {
        try {
            // Latitude and longitude are used exactly as typed, with no range check. The real
            // search returns places that the Places service looked up.
            Intent result = new Intent()
                    .putExtra(PlaceAutocomplete.EXTRA_LAT, Double.parseDouble(lat.getText().toString()))
                    .putExtra(PlaceAutocomplete.EXTRA_LNG, Double.parseDouble(lng.getText().toString()));
            if (address.getText().toString().trim().isEmpty()) {
                address.setError("?");
                return;
            }
            setResult(RESULT_OK, result.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address.getText().toString().trim()));
            finish();
        } catch (NumberFormatException e) {
            lat.setError("?");
        }
    }
}
