/*
 * Shows one advanced-search result: its facility name, an address built from its parts, and three
 * contact blocks, plus a manage button. newInstance stores the result as a parcelable argument,
 * and onCreateView reads it back under the same key. Pressing manage fetches the facility through
 * RestfulService. On a successful response it passes the record id to the host activity, then
 * closes itself, either by dismissing the dialog or by popping the back stack.
 */
package com.tortetra.EntouchMobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.AdvancedSearch;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import java.util.Locale;

public class AdvancedSearchDetailsFragment extends DialogFragment
{
    /**
     * Sends a retrieve request for the result's record id. The Handler is created on the calling
     * thread (the click thread), so the result callback runs there as well.
     */
    private void loadFacility( final AdvancedSearch search )
    {
        FacilityRequest.Retrieve request = new FacilityRequest.Retrieve( search.getRecordId() );

        RestfulService.startRequest( getActivity(), request, new ResultReceiver( new Handler() )
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                // A null or unsuccessful response does nothing here: no message is shown and the
                // fragment stays open.
                super.onReceiveResult(resultCode, resultData);

                iResponse response = (iResponse)resultData.getParcelable( RestfulService.RESPONSE_KEY );

                if( response != null && response.isSuccessful() )
                {
                    // The host activity must implement FacilityListDelegate or this cast throws.
                    // A fragment dismissed or recreated while the request ran has no activity.
                    FacilityListFragment.FacilityListDelegate delegate = (FacilityListFragment.FacilityListDelegate)getActivity();
                    if( delegate == null )
                        return;

                    // The delegate receives only the record id; the response body is used only as
                    // a success check.
                    delegate.onFacilityClicked( search.getRecordId() );

                    // When shown as a dialog the fragment is dismissed; when placed in a container
                    // it is removed by popping the back stack, which only works if it was added
                    // with a back-stack entry.
                    if( getShowsDialog() )
                        dismiss();
                    else
                        getFragmentManager().popBackStack();
                }
            }
        } );
    }

    /**
     * The argument key must match the one read in onCreateView, or getParcelable returns null
     * there.
     */
    static AdvancedSearchDetailsFragment newInstance( AdvancedSearch details )
    {
        AdvancedSearchDetailsFragment   fragment = new AdvancedSearchDetailsFragment();
        Bundle args = new Bundle(1);

        args.putParcelable( "AdvancedSearchDetails", details );

        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final AdvancedSearch  search = getArguments().getParcelable( "AdvancedSearchDetails" );

        View root = inflater.inflate( R.layout.fragment_advanced_search_details, container, false );

        TextView facilityName = (TextView)root.findViewById( R.id.advances_search_facility_name );

        facilityName.setText( search.getFacilityName() );

        // Example: address1 "1 Main St", address2 null, city "Austin", state "TX", country null
        // gives "1 Main St\nAustin, TX " with a trailing space.
        String address = "";

        if( search.getAddress1() != null )
            address += search.getAddress1() + "\n";

        if( search.getAddress2() != null )
            address += search.getAddress2() + "\n";

        String city = search.getCity();
        String state = search.getState();
        String country = search.getCountry();

        if( city == null )
            city = "";

        if( state == null )
            state = "";

        if( country == null )
            country = "";

        // Locale.US keeps the format independent of the device locale; with city, state and
        // country all missing, the last line is ", " followed by a space.
        address += String.format( Locale.US, "%s, %s %s", city, state, country );

        TextView addressView = (TextView)root.findViewById( R.id.advanced_search_address_info );

        addressView.setText( address );

        View manage = root.findViewById( R.id.advanced_search_manage_bttn );

        manage.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadFacility( search );
            }
        } );

        // Each of the three contact blocks fills a type label, name, title and phone; the labels
        // are fixed strings, and contactName is reused for the name, title and phone views.
        TextView contentType = (TextView)root.findViewById( R.id.contact_1_type );

        contentType.setText( "Contact 1" );

        TextView contactName = (TextView)root.findViewById( R.id.contact_1_name );

        contactName.setText( search.getContact1Name() );

        contactName = (TextView)root.findViewById( R.id.contact_1_title );

        contactName.setText( search.getContact1Title() );

        contactName = (TextView)root.findViewById( R.id.contact_1_phone );

        contactName.setText( search.getContact1Phone() );

        contentType = (TextView)root.findViewById( R.id.contact_2_type );

        contentType.setText( "Contact 2" );

        contactName = (TextView)root.findViewById( R.id.contact_2_name );

        contactName.setText( search.getContact2Name() );

        contactName = (TextView)root.findViewById( R.id.contact_2_title );

        contactName.setText( search.getContact2Title() );

        contactName = (TextView)root.findViewById( R.id.contact_2_phone );

        contactName.setText( search.getContact2Phone() );

        contentType = (TextView)root.findViewById( R.id.contact_3_type );

        contentType.setText( "Facility Contact" );

        contactName = (TextView)root.findViewById( R.id.contact_3_name );

        contactName.setText( search.getFacilityContactName() );

        contactName = (TextView)root.findViewById( R.id.contact_3_title );

        contactName.setText( search.getFacilityContactTitle() );

        contactName = (TextView)root.findViewById( R.id.contact_3_phone );

        contactName.setText( search.getFacilityContactPhone() );

        return root;
    }
}
