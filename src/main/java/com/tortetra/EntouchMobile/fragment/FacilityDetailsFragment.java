/*
 * Shows a facility's name, a two-line address and a five-day weather cell for its location and
 * temperature scale. setDetails stores the values and binds them at once if the view exists;
 * otherwise onCreateView binds the stored values when the layout is inflated.
 */
package com.tortetra.EntouchMobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetra.EntouchMobile.ui.FiveDayForecastCell;
import com.tortetra.mobile.R;

import java.util.Locale;

import model.TemperatureUnit;

public class FacilityDetailsFragment extends Fragment
{
    /**
     * Defaults to Fahrenheit, and setDetails keeps this default when it is given null.
     */
    private TemperatureUnit tempScale = TemperatureUnit.F;
    private String name, address, city, state, postalCode, countryCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_facility_details, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root)
    {
        // getView returns null when setDetails runs before the view is created; in that case
        // onCreateView binds the values later.
        if (root == null)
            return;

        FiveDayForecastCell forecastCell = (FiveDayForecastCell)
                root.findViewById(R.id.fragment_facility_details_weather_cell);

        forecastCell.setLocation(postalCode, countryCode, city);
        forecastCell.setTempScale(tempScale);

        String addressText = "";
        // The address is shown only when street, city, state and postal code are all non-empty;
        // otherwise the address view is set to empty text. The result is the street on the first
        // line, then city, state and postal code on the second.
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state)
                && !TextUtils.isEmpty(postalCode))
        {
            addressText = String.format(Locale.US, "%s\n%s, %s %s",
                    address == null ? "" : address,
                    city == null ? "" : city,
                    state == null ? "" : state,
                    postalCode == null ? "" : postalCode);
        }

        TextView nameView = (TextView)
                root.findViewById(R.id.fragment_facility_details_txt_name);
        nameView.setText(name);

        TextView addressView = (TextView)
                root.findViewById(R.id.fragment_facility_details_txt_address);
        addressView.setText(addressText);
    }

    public void setDetails(String name, String address, String city, String state, String postal,
                           String countryCode, TemperatureUnit tempScale)
    {
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.postalCode = postal;
        this.countryCode = countryCode;
        this.tempScale = tempScale == null ? TemperatureUnit.F : tempScale;

        bindViews(getView());
    }
}
