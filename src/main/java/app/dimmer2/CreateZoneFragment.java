/*
 * Lets the user register zone controllers for a facility by entering a five-character passcode,
 * and then sends the listed zone names to the server. onCreate picks the facility id. onCreateView
 * wires the buttons and loads the facility's stored zones into three parallel lists (passcode,
 * name, MiWi MAC address) that share one row index, and ZoneRowAdapter renders those lists with
 * editable names. Create and update requests go out through the hosting activity's sendRequest,
 * and handleResponse receives the results: a create appends a row, while updates run one at a
 * time, each response sending the next. A help dialog shows picture instructions for each
 * controller model in a pager.
 */
package app.dimmer2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Request.iRequest.RequestMethod;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.response.ZoneResponse;
import com.tortetra.mobile.R;
import app.util.CursorUtils;
import validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreateZoneFragment extends ValidatingFragment {
    public static final String TAG = "p0.e";
    private ListView listView;
    /**
     * Parallel to zoneNames and miwiMacAddresses: entry i of each describes the same zone row, so
     * every add or clear touches all three.
     */
    private List<String> passcodes;
    private List<String> zoneNames;
    private List<String> miwiMacAddresses;
    private ZoneRowAdapter zoneAdapter;
    private EditText passcodeInput;
    /**
     * Set in onCreate from the "FacilityId" argument or else from the first facility row; stays 0
     * when neither exists.
     */
    private long facilityId;
    private boolean usingDefaultFacility;
    /**
     * Row whose update request is outstanding; handleResponse advances it on each Update response.
     */
    private int updateIndex;
    /** Passcode sent with the most recent create request. */
    private String sentPasscode;

    /**
     * Replaces the three lists with the facility's stored zones in the same row order.
     */
    private void loadZones() {
        // Clearing first keeps the three lists the same length and avoids duplicate rows when the
        // view is recreated and this runs again.
        passcodes.clear();
        zoneNames.clear();
        miwiMacAddresses.clear();
        Cursor c = null;
        try {
            final String[] projection = {
                "SecretCode",
                "Name",
                "MiWiMacAddress"
            };

            c = TableQuery.forTable(EntouchContract.ZoneTable.class).setProjection(projection)
                .where("FacilityId = ?", facilityId).query(getActivity());
            while (c.moveToNext()) {
                passcodes.add(c.getString(0));
                zoneNames.add(c.getString(1));
                miwiMacAddresses.add(c.getString(2));
            }
        } finally {
            // Runs in finally, so the cursor is released even if the query or a read throws.
            CursorUtils.closeQuietly(c);
        }
    }

    private final View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntouchActivity activity = (EntouchActivity)getActivity();
            if (activity == null) {
                return;
            }

            final String passcode = passcodeInput.getText().toString();
            // PasscodeValidator rejects anything that is not exactly 5 characters; on failure
            // nothing is sent.
            if (!validateInputs(new PasscodeValidator(), passcode)) {
                return;
            }

            // The duplicate check ignores case, so "ab12c" matches an existing "AB12C", an error
            // dialog is shown and no request goes out.
            for (String p : passcodes) {
                if (passcode.equalsIgnoreCase(p)) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_error)
                        .setMessage(getString(R.string.create_zone_select_controller_exists, passcode))
                        .setNeutralButton(R.string.bttn_ok, null)
                        .show();
                    return;
                }
            }
            ZoneRequest.Create request = new ZoneRequest.Create();
            request.setSecretCode(passcode);
            request.setFacilityId(facilityId);
            // Set before sendRequest, since the response handler reads it to fill the new row's
            // passcode.
            sentPasscode = passcode;
            activity.sendRequest(request);
        }
    };

    private final View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count comes from the passcodes list, so this is the case with no zone rows at
            // all.
            if (zoneAdapter.getCount() == 0) {
                new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_error)
                    .setMessage("No zones to update")
                    .setNeutralButton(R.string.bttn_ok, null)
                    .show();
                return;
            }
            // Starts the chain at row 0; each Update response advances updateIndex and sends the
            // next row, so only one update is outstanding at a time.
            updateIndex = 0;
            updateZone(updateIndex);
        }
    };

    private final View.OnClickListener passcodeHelpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheresMyPasscodeDialog dlg = new WheresMyPasscodeDialog();
                dlg.show(getFragmentManager(), "WheresMyPasscodeDialog");
            }
        };

    /**
     * Sends the name currently held in zoneNames for the row, including edits typed into the list,
     * addressed by that row's MiWi MAC address. If the fragment is detached it returns without
     * sending, and the chain stops.
     */
    private void updateZone(int index){
        EntouchActivity activity = (EntouchActivity) getActivity();
        if (activity == null) {
            return;
        }
        ZoneRequest.Update u = new ZoneRequest.Update(miwiMacAddresses.get(index));
        u.setName(zoneNames.get(index));

        activity.sendRequest(u);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        usingDefaultFacility = true;

        Bundle args = getArguments();
        // An explicit argument wins; otherwise the first row of the facility table is used.
        if (args != null && args.containsKey("FacilityId")) {
            usingDefaultFacility = false;
            facilityId = args.getLong("FacilityId", -1);
        } else {
            Cursor c = null;
            try {
                c = TableQuery.forTable(EntouchContract.FacilityTable.class).setProjection("_id").query(getActivity());
                if (c.moveToFirst()) {
                    facilityId = c.getLong(0);
                }
            } finally {
                CursorUtils.closeQuietly(c);
            }
        }

        // The lists start empty here and are filled by loadZones once the view exists.
        passcodes = new ArrayList<String>(3);
        zoneNames = new ArrayList<String>(3);
        miwiMacAddresses = new ArrayList<String>(3);
    }

    public void reset() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_zone, container, false);
        v.findViewById(R.id.frg_create_zone_wheres_the_passcode).setOnClickListener(passcodeHelpListener);
        v.findViewById(R.id.frg_create_zone_btn_submit).setOnClickListener(createClickListener);
        v.findViewById(R.id.bttn_continue).setOnClickListener(updateClickListener);
        listView = (ListView) v.findViewById(android.R.id.list);
        passcodeInput = (EditText) v.findViewById(R.id.frg_create_zone_edt_passcode);
        zoneAdapter = new ZoneRowAdapter();
        listView.setAdapter(zoneAdapter);

        // Filled after the adapter is set but before the view is returned, so the first layout
        // pass already sees the stored zones without a notify call.
        loadZones();

        return v;
    }

    @Override
    public void handleResponse(iRequest r, iResponse response) {
        // The passcode recorded is the one saved when the request was sent, not the current text
        // of the input field.
        if (r.getMethod() ==  RequestMethod.Create) {
            // A Create response is cast to ZoneResponse; the new row is appended to all three
            // lists at the same index.
            ZoneResponse mspr = (ZoneResponse) response;
            zoneNames.add(mspr.getName());
            passcodes.add(sentPasscode);

            miwiMacAddresses.add(mspr.getMiWiMacAddress());

            // Clearing the field readies it for the next controller.
            passcodeInput.setText("");
        } else if (r.getMethod() == RequestMethod.Update) {
            // Pre-increment: after row 0 responds, updateIndex becomes 1 and row 1 is sent. With 3
            // rows, the response for row 2 makes it 3, which ends the chain and calls the
            // activity, which must implement OnZonesUpdatedListener.
            if(++updateIndex < zoneNames.size()){
                updateZone(updateIndex);
            } else {
                ((OnZonesUpdatedListener)getActivity()).onZonesUpdated();
            }
        }

        // Runs after every handled response, so new rows and name changes show in the list.
        zoneAdapter.notifyDataSetChanged();
    }

    /**
     * Only the length is checked: "12345" passes with 0, while "1234" or "123456" returns the
     * error message resource.
     */
    private static class PasscodeValidator extends Validator {
        private PasscodeValidator() {
            super(true, "Passcode");
        }

        // Returns the error message resource, or 0 when the passcode is valid
        @Override
        protected int validateValue(String passcode) {
            if (passcode.length() != 5) {
                return R.string.frg_create_zone_passcode_validator;
            }
            return 0;
        }
    }

    /**
     * Rows come straight from the fragment's lists. getItem returns null and getItemId returns 0,
     * so callers index the lists themselves.
     */
    private class ZoneRowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return passcodes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Each new row view gets one PasscodeWatcher stored in the name field's tag, so
            // recycled views reuse their watcher instead of stacking more listeners.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.row_add_zone, parent, false);
                final PasscodeWatcher watcher = new PasscodeWatcher();
                EditText nameText = ((EditText) view.findViewById(R.id.row_add_zone_edt_input));
                nameText.setTag(watcher);

                ((EditText)view.findViewById(R.id.row_add_zone_edt_input)).addTextChangedListener(watcher);
            }

            TextView passcodeLabel = (TextView)view.findViewById(R.id.row_add_zone_passcode_label);
            passcodeLabel.setText(passcodes.get(position));

            EditText txtName = ((EditText)view.findViewById(R.id.row_add_zone_edt_input));
            PasscodeWatcher watcher = (PasscodeWatcher)txtName.getTag();
            // Position is updated before setText because setText fires afterTextChanged, which
            // writes the text back into zoneNames at watcher.position. With the old position, this
            // row's name would be copied into another row.
            watcher.position = position;
            txtName.setText(zoneNames.get(position));

            return view;
        }

        /**
         * Copies every edit of a row's name field into zoneNames at the row the field currently
         * shows, which is how typed names reach updateZone.
         */
        private class PasscodeWatcher implements TextWatcher {
            public int position;

            @Override
            public void afterTextChanged(Editable s) {
                zoneNames.set(position, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

        }
    }

    /**
     * A spinner lists the controller models; choosing one loads that model's images and
     * instructions into the pager and jumps to the first page.
     */
    public static class WheresMyPasscodeDialog extends DialogFragment {
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            final String[] models = getResources().getStringArray(R.array.controller_models);
            final InstructionPagerAdapter adapter = new InstructionPagerAdapter(activity);

            final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_where_is_my_passcode, null);
            final ViewPager pager = (ViewPager)view.findViewById(R.id.dlg_passcode_instruction_pager);
            final Spinner model = (Spinner)view.findViewById(R.id.dlg_passcode_model_selector);
            pager.setAdapter(adapter);
            model.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, models));
            model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position indexes InstructionPagerAdapter's resource tables, so
                    // entry order in controller_models lines up with imageResIds and
                    // instructionResIds.
                    adapter.setStep(position);
                    // Jumps without animation so a newly chosen model opens directly on its first
                    // step.
                    pager.setCurrentItem(0, false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    adapter.setStep(null);
                }
            });

            return new AlertDialog.Builder(activity)
                    .setTitle(R.string.create_zone_select_controller_title)
                    .setView(view)
                    .setNeutralButton(R.string.bttn_dismiss, null)
                    .create();
        }

    }

        // Pages are keyed by the hash code of the drawable they show
        private static class InstructionPagerAdapter extends PagerAdapter {
            private Context context;
            /**
             * Indexed by the selected model position; entry i here pairs with entry i of
             * instructionResIds.
             */
            private int[] imageResIds = new int[] {
                R.array.et_pro_images, R.array.et_images
            };
            private int[] instructionResIds = new int[] {
                R.array.et_pro_instructions, R.array.et_instructions
            };
            /**
             * Null until setStep receives a model, so getCount reports 0 and no pages show.
             */
            private Drawable[] drawables;
            private String[] descriptions;

            public InstructionPagerAdapter(Context c) {
                context = c;
            }

            @Override
            public int getCount() {
                return drawables == null ? 0 : drawables.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                Drawable drawable = drawables[i];
                // The hash code is the page key returned to ViewPager and stored as the view tag,
                // and isViewFromObject and getItemPosition match against it.
                Integer uid = drawable.hashCode();

                View view = LayoutInflater.from(context).inflate(R.layout.dlg_wheres_my_passcode_instruction, container, false);
                view.setTag(R.id.instruction_image_tag_id, uid);
                ImageView imageView = (ImageView)view.findViewById(R.id.dlg_wheres_my_passcode_image);
                imageView.setImageDrawable(drawable);

                // Missing or shorter descriptions give a page with no text instead of an index
                // error.
                String description = descriptions == null || i >= descriptions.length ? null : descriptions[i];

                TextView instruction = (TextView)view.findViewById(R.id.dlg_wheres_my_passcode_instruction);
                instruction.setText(description);

                container.addView(view);

                return uid;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object o) {
                // Scans the container for the child tagged with this page's key and removes it,
                // stopping at the first match.
                int i = 0;
                while (i < container.getChildCount()) {
                    View v = container.getChildAt(i);
                    if (v.getTag(R.id.instruction_image_tag_id) == (Integer)o) {
                        container.removeView(v);
                        return;
                    }
                    i++;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                Object tag = view.getTag(R.id.instruction_image_tag_id);
                if (tag == null) {
                    return false;
                }

                return tag.equals(object);
            }

            @Override
            public int getItemPosition(Object object) {
                // A page whose key still matches a loaded drawable keeps that drawable's index;
                // otherwise POSITION_NONE tells the pager to remove it.
                if (drawables != null) {
                    for (int i = 0; i < drawables.length; ++i) {
                        if (Integer.valueOf(drawables[i].hashCode()).equals(object)) {
                            return i;
                        }
                    }
                }

                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (descriptions == null) {
                    return null;
                }

                if (position >= 0 && position < descriptions.length) {
                    // For position 1 with 5 drawables this gives "Step 2 of 5"; the total comes
                    // from drawables, not descriptions.
                    return String.format(Locale.US, "Step %d of %d", (position + 1), getCount());
                }

                return null;
            }

            public void setStep(Integer setup) {
                if (setup != null) {
                    TypedArray array = context.getResources().obtainTypedArray(imageResIds[setup]);
                    try {
                        // Filled into a temporary array, so drawables only changes once every
                        // image has loaded.
                        Drawable[] tmpDrawables = new Drawable[array.length()];
                        for (int i = 0; i < array.length(); ++i) {
                            tmpDrawables[i] = array.getDrawable(i);
                        }

                        drawables = tmpDrawables;
                    } finally {
                        // The TypedArray is recycled in finally, so it is released even if loading
                        // a drawable throws.
                        array.recycle();
                    }

                    descriptions = context.getResources().getStringArray(instructionResIds[setup]);
                } else {
                    drawables = null;
                    descriptions = null;
                }

                // Makes the pager ask getItemPosition about each page and rebuild those that no
                // longer match.
                notifyDataSetChanged();
            }
        }

    /**
     * Implemented by the hosting activity, which is called once after the last zone's Update
     * response.
     */
    public static interface OnZonesUpdatedListener	{
        void onZonesUpdated();
    }
}
