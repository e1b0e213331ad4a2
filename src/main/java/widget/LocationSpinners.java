package widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract;

import app.adapters.CountryAdapter;
import model.Countries;
import model.TemperatureUnit;

public class LocationSpinners {

    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private Spinner timeZoneSpinner;
    private Spinner unitSpinner;
    private FragmentActivity context;
    private SelectionListener selectionListener;

    public LocationSpinners(FragmentActivity context, Spinner country, Spinner state) {
        this.bindSpinners(context, country, state, null, null);
    }


    public LocationSpinners(FragmentActivity context, Spinner country, Spinner state, Spinner unit, Spinner timeZone) {
        this.bindSpinners(context, country, state, unit, timeZone);
    }

    private void bindSpinners(FragmentActivity context, Spinner country, Spinner state, Spinner unit, Spinner timeZone) {

        this.context = context;
        this.countrySpinner = country;
        this.stateSpinner = state;
        this.timeZoneSpinner = timeZone;
        this.unitSpinner = unit;

        if (unit != null) {
            TemperatureUnit[] units = { TemperatureUnit.F, TemperatureUnit.C };
            unit.setAdapter(new ArrayAdapter<TemperatureUnit>(this.context, android.R.layout.simple_list_item_1, units) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(LocationSpinners.this.context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                    text.setText(this.getItem(position).toString());
                    return convertView;
                }
            });
        }

        if (this.countrySpinner != null) {
            this.countrySpinner.setAdapter(new CountryAdapter(context, Countries.COUNTRY_NAMES, Countries.COUNTRY_CODES));
        }

        if (this.stateSpinner != null) {
            this.stateSpinner.setAdapter(new CursorSpinnerAdapter(context) {
                @Override
                protected Cursor queryCursor(FragmentActivity context) {
                    String[] projection = new String[] {
                            "Name",
                            "Abbreviation",
                            ""
                    };
                    String countryId = getSelectedCountry();
                    if (countryId == null) countryId = "";
                    return TableQuery.forTable(EntouchContract.StateProvinceTable.class)
                            .where("CountryId = ?", countryId)
                            .setProjection(projection)
                            .query(context);
                }
            });
            ((CursorSpinnerAdapter)this.stateSpinner.getAdapter()).refresh(context);
        }

        if (this.timeZoneSpinner != null) {
            this.timeZoneSpinner.setAdapter(new CursorSpinnerAdapter(context) {
                @Override
                protected Cursor queryCursor(FragmentActivity context) {
                    String[] projection = new String[] {
                            "TimeZoneName",
                            ""
                    };
                    String country = getSelectedCountry();
                    String state = getSelectedState();
                    if (country == null) country = "";
                    if (state == null) state = "";
                    return TableQuery.forTable(EntouchContract.VwStateProvinceTimeZoneLutTable.class)
                            .where("CountryAbbreviation = ? And StateAbbreviation = ?",
                                    country, state)
                            .setProjection(projection)
                            .query(LocationSpinners.this.context);
                }
            });
        }

        this.countrySpinner.setOnItemSelectedListener(countryListener);
        this.stateSpinner.setOnItemSelectedListener(stateListener);

    }

    public String getSelectedCountry() {
        if (this.countrySpinner == null) return null;
        Object selectedObject = this.countrySpinner.getSelectedItem();
        if (selectedObject == null) return null;
        return selectedObject.toString();
    }

    public String getSelectedState() {
        if (this.stateSpinner == null) return null;
        CursorAdapter adapter = (CursorAdapter) this.stateSpinner.getAdapter();
        if (adapter == null) return null;
        Cursor cursor = adapter.getCursor();
        if (cursor == null) return null;
        if (!cursor.moveToPosition(this.stateSpinner.getSelectedItemPosition())) return null;
        return cursor.getString(1);
    }

    public Integer getSelectedTimeZone() {
        if (this.timeZoneSpinner == null) return null;
        CursorAdapter adapter = (CursorAdapter) this.timeZoneSpinner.getAdapter();
        if (adapter == null) return null;
        Cursor cursor = adapter.getCursor();
        if (cursor == null) return null;
        if (!cursor.moveToPosition(this.timeZoneSpinner.getSelectedItemPosition())) return null;
        int index = cursor.getColumnIndex("");
        return cursor.getInt(index);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void selectCountry(String country) {
        if (this.countrySpinner == null) return;
        CountryAdapter adapter = (CountryAdapter) this.countrySpinner.getAdapter();
        if (adapter == null) return;
        if (country.length() == 2) country = Countries.nameForCode(country);
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            String spinnerCountry = (String) adapter.getItem(i);
            if (country.equals(spinnerCountry)) {
                this.countrySpinner.setSelection(i);
                if (this.selectionListener != null) this.selectionListener.onSelected(spinnerCountry);
                return;
            }
        }
    }

    public void selectUnit(TemperatureUnit unit) {
        if (this.unitSpinner == null) return;
        ArrayAdapter<TemperatureUnit> adapter = (ArrayAdapter<TemperatureUnit>) this.unitSpinner.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); ++i) {
            TemperatureUnit spinnerUnit = adapter.getItem(i);
            if (spinnerUnit == unit) {
                this.unitSpinner.setSelection(i);
                return;
            }
        }
    }

    public void selectTimeZone(int timeZoneId) {
        if (this.timeZoneSpinner == null) return;
        CursorAdapter adapter = (CursorAdapter) this.timeZoneSpinner.getAdapter();
        if (adapter == null) return;
        Cursor cursor = adapter.getCursor();
        if (cursor == null) return;
        if (!cursor.moveToFirst()) return;
        for (int i = 0;;++i) {
            if (cursor.getInt(1) == timeZoneId) {
                this.timeZoneSpinner.setSelection(i);
                return;
            }
            if (!cursor.moveToNext()) return;
        }
    }

    public void selectState(String state) {
        if (this.stateSpinner == null) return;
        CursorAdapter adapter = (CursorAdapter) this.stateSpinner.getAdapter();
        if (adapter == null) return;
        Cursor cursor = adapter.getCursor();
        if (cursor == null) return;
        if (!cursor.moveToFirst()) return;
        for (int i = 0;;++i) {
            if (state.equals(cursor.getString(1))) {
                this.stateSpinner.setSelection(i);
                return;
            }
            if (!cursor.moveToNext()) return;
        }
    }

    private AdapterView.OnItemSelectedListener stateListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (timeZoneSpinner != null) {
                ((CursorSpinnerAdapter)timeZoneSpinner.getAdapter()).refresh(context);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener countryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectionListener != null) selectionListener.onSelected((String)parent.getItemAtPosition(position));
            if (stateSpinner != null) ((CursorSpinnerAdapter)stateSpinner.getAdapter()).refresh(context);
            if (unitSpinner != null) {
                String selectedCountry = getSelectedCountry();
                if (selectedCountry == null) return;
                TemperatureUnit unit = Countries.unitForCountry(selectedCountry);
                ArrayAdapter<TemperatureUnit> unitAdapter = (ArrayAdapter<TemperatureUnit>) unitSpinner.getAdapter();
                for (int i = 0; i < unitAdapter.getCount(); ++i) {
                    if (unitAdapter.getItem(i) == unit) {
                        unitSpinner.setSelection(i);
                        return;
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private static abstract class CursorSpinnerAdapter extends CursorAdapter {

        private Context context;

        protected CursorSpinnerAdapter(FragmentActivity context) {
            super(context, null, false);
            this.context = context;
        }

        public void refresh(FragmentActivity context) {
            changeCursor(queryCursor(context));
        }

        protected abstract Cursor queryCursor(FragmentActivity context);

        @Override public void bindView(View view, Context context, Cursor cursor) {
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(cursor.getString(0));
        }

        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            Cursor cursor = getCursor();
            cursor.moveToPosition(position);

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(cursor.getString(0));

            return convertView;
        }
    }

    public static interface SelectionListener {
        void onSelected(String value);
    }

}
