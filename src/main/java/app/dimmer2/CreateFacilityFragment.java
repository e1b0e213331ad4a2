/*
 * Edits a facility's name, address, city, postal code, country, state, time zone and temperature
 * scale, and sends a create or an update request through the hosting EntouchActivity. When the
 * arguments carry a facility id, a one-shot loader fills the form from the local facility table,
 * and later submissions update that id. LocationSpinners drives the country, state, time zone and
 * scale spinners, and its listener relabels the postal and state fields for each country. After a
 * reply, handleResponse tells the host, which must implement FacilityCreatedListener.
 */
package app.dimmer2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;
import android.support.v4.content.Loader;
import model.TemperatureUnit;
import validation.Validator;
import validation.ZipOrPostalValidator;
import widget.LocationSpinners;

public class CreateFacilityFragment extends ValidatingFragment {
    public static final String TAG = "p0.d";

    /**
     * Argument keys carry the class name as a prefix so they do not clash with other extras in the
     * same bundle.
     */
    public static final String EXTRA_FACILITY_ID = CreateFacilityFragment.class.getName() + ".FacilityId";
    /**
     * Defaults to true when absent. The continue button is then hidden, and submission happens
     * only if something else calls the public submitFacility; false shows the button and wires it
     * to submitFacility.
     */
    public static final String EXTRA_NORMAL_FLOW = CreateFacilityFragment.class.getName() + ".NormalFlow";

    public interface FacilityCreatedListener {
        public void onFacilityCreated();
    }

    /**
     * Long.MIN_VALUE marks a new facility; any other value makes submitFacility send an update for
     * that id.
     */
    private long facilityId = Long.MIN_VALUE;

    private EditText nameField;
    private EditText cityField;
    private EditText addressField;
    private AutoCompleteTextView zipField;

    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private Spinner timeZoneSpinner;
    private Spinner tempScaleSpinner;

    private LocationSpinners locationHelper;

    /**
     * Returns without sending when detached. State, country and time zone come from
     * locationHelper, and the scale from the spinner's selected item.
     */
    public void submitFacility() {
        EntouchActivity activity = (EntouchActivity) getActivity();
        if (activity == null)
            return;

        String name = nameField.getText().toString();
        String zip = zipField.getText().toString();
        String state = locationHelper.getSelectedState();
        String city = cityField.getText().toString();
        String country = locationHelper.getSelectedCountry();
        Integer timezone = locationHelper.getSelectedTimeZone();
        TemperatureUnit tempScale = (TemperatureUnit)tempScaleSpinner.getSelectedItem();
        String address = addressField.getText().toString();

        // The name must be 3 to 64 characters, and any error from the base check is replaced by
        // one facility-name message.
        Validator.LengthValidator nameValidator = new Validator.LengthValidator("Facility Name", false, 3, 64) {
            @Override
            protected int checkValue(String input) {
                int error = super.checkValue(input);
                if(error != 0)
                    return R.string.frg_create_facility_name_validator;
                return 0;
            }
        };
        // City has no value rule of its own (validateValue returns 0). A -1 from the base check
        // becomes the city message, and other codes pass through unchanged.
        Validator cityValidator = new Validator(false, "City") {
            @Override
            protected int validateValue(String input) {
                return 0;
            }

            @Override
            protected int checkValue(String input) {
                int error = super.checkValue(input);
                if(error == -1)
                    return R.string.frg_create_facility_city_validator;
                return error;
            }
        };

        // Checks run in order name, postal code, city, and the first failure ends submission, so
        // later fields are not checked.
        if (!validateInputs(nameValidator, name))
            return;

        // The postal code rule depends on the selected country code.
        if(!validateInputs(new ZipOrPostalValidator(false, country), zip))
            return;

        if(!validateInputs(cityValidator, city))
            return;


        Settings.User.getId(getActivity());

        FacilityRequest request = null;
        // Create carries the user id as account id. Update is keyed by facilityId and sets the
        // same eight fields without an account id.
        if (facilityId == Long.MIN_VALUE) {
            FacilityRequest.Create cr = new FacilityRequest.Create();
            cr.setAccountId(Settings.User.getId(getActivity()));
            cr.setName(name);
            cr.setCity(city);
            cr.setPostalCode(zip);
            cr.setCountryCode(country);
            cr.setStateOrProvince(state);
            cr.setTimezone(timezone);
            cr.setTempScale(tempScale);
            cr.setAddress(address);

            request = cr;
        } else {
            FacilityRequest.Update up = new FacilityRequest.Update(facilityId);

            up.setName(name);
            up.setCity(city);
            up.setPostalCode(zip);
            up.setCountryCode(country);
            up.setStateOrProvince(state);
            up.setTimezone(timezone);
            up.setTempScale(tempScale);
            up.setAddress(address);

            request = up;
        }

        activity.sendRequest(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_facility, container, false);

        nameField = (EditText) v.findViewById(R.id.frg_create_facility_edt_name);
        cityField = (EditText) v.findViewById(R.id.frg_create_facility_edt_city);
        zipField = (AutoCompleteTextView) v.findViewById(R.id.frg_create_facility_edt_zip_postal_code);
        addressField = (EditText) v.findViewById(R.id.frg_create_facility_edt_address);

        countrySpinner = (Spinner) v.findViewById(R.id.frg_edit_facility_spn_country);
        stateSpinner = (Spinner) v.findViewById(R.id.frg_create_facility_spn_state_province);
        timeZoneSpinner = (Spinner) v.findViewById(R.id.frg_create_facility_spn_time_zone);
        tempScaleSpinner = (Spinner) v.findViewById(R.id.frg_create_facility_spn_temp_scale);

        locationHelper = new LocationSpinners(getActivity(), countrySpinner, stateSpinner, tempScaleSpinner, timeZoneSpinner);
        locationHelper.setSelectionListener(new LocationSpinners.SelectionListener() {
            @Override
            public void onSelected(String country) {
                View root = getView();
                // getView() is null until onCreateView has returned, so a selection fired while
                // the spinners are being set up leaves the labels unchanged.
                if(root == null)
                    return;

                // Defaults are the postal-code and state labels. USA switches only the code label
                // to zip, while CAN and CHL switch only the state label, to province or region.
                int zipLabel = R.string.edit_facility_label_postal_postal_code;
                int stateLabel = R.string.edit_facility_label_state;

                if("USA".equalsIgnoreCase(country))
                    zipLabel = R.string.edit_facility_label_postal_zip;
                else if("CAN".equalsIgnoreCase(country))
                    stateLabel = R.string.edit_facility_label_province;
                else if("CHL".equalsIgnoreCase(country))
                    stateLabel = R.string.edit_facility_label_region;

                TextView zipLabelTv = (TextView) root.findViewById(R.id.edit_facility_zip_label);
                TextView stateLabelTv = (TextView) root.findViewById(R.id.edit_facility_state_label);

                zipLabelTv.setText(zipLabel);
                stateLabelTv.setText(stateLabel);
            }
        });

        boolean isNormal = false;
        Bundle args = getArguments();
        if(args != null){
            // The assignment inside the condition stores the id, and the loader starts only when
            // the key is present and holds a value other than the sentinel.
            if (args.containsKey(EXTRA_FACILITY_ID) &&
                    (facilityId = args.getLong(EXTRA_FACILITY_ID, Long.MIN_VALUE)) != Long.MIN_VALUE) {
                getLoaderManager().initLoader(0, null, loaderCallbacks);
            }

            isNormal = args.getBoolean(EXTRA_NORMAL_FLOW, true);
        }

        View submit = v.findViewById(R.id.bttn_continue);
        if (isNormal)
            submit.setVisibility(View.GONE);
        else {
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitFacility();
                }
            });
        }

        return v;
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects the one facility row by _id; onLoadFinished reads columns by name, so their
            // order does not matter.
            return TableQuery.forTable(EntouchContract.FacilityTable.class)
                    .where("_id = ?", facilityId)
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // An empty cursor, such as a facility not stored locally, leaves the form blank.
            if(data.moveToFirst()){
                nameField.setText(data.getString(data.getColumnIndex("Name")));
                cityField.setText(data.getString(data.getColumnIndex("City")));
                zipField.setText(data.getString(data.getColumnIndex("Zipcode")));
                addressField.setText(data.getString(data.getColumnIndex("AddressLine1")));
                locationHelper.selectCountry(data.getString(data.getColumnIndex("Country")));
                locationHelper.selectState(data.getString(data.getColumnIndex("State")));
                locationHelper.selectTimeZone(data.getInt(data.getColumnIndex("TimeZone")));
                // TempScale is read as a short and narrowed to a byte code for
                // TemperatureUnit.fromCode.
                locationHelper.selectUnit(TemperatureUnit.fromCode((byte) data.getShort(data.getColumnIndex("TempScale"))));
            }

            // Destroying loader 0 after the first result stops further callbacks, so later changes
            // to the facility row do not overwrite the user's edits.
            getLoaderManager().destroyLoader(0);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void handleResponse(iRequest request, iResponse response) {
        // Casting a null activity gives null, so a detached fragment ignores the reply. Otherwise
        // the host is told after both create and update replies, and the response is never
        // inspected.
        FacilityCreatedListener createdListener = (FacilityCreatedListener) getActivity();
        if (createdListener == null)
            return;

        createdListener.onFacilityCreated();
    }

}
