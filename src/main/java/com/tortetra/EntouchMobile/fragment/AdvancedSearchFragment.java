/*
 * Runs an advanced customer search from a search field in the action bar and lists the results.
 * Typing toggles a search icon. The editor action posts the query through RestfulService and, on
 * success, replaces the adapter's items. The clear button empties both the field and the list.
 * Tapping a row opens AdvancedSearchDetailsFragment, as a dialog on large screens or through the
 * host's ActivityListener otherwise. The menu callbacks cast the list adapter to
 * SearchResultAdapter, so they rely on onCreateView having set it.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolor.library.common.Model.Entity.iAdvancedCustomer;
import com.solvolor.library.common.Restful.Request.AdvancedSearchRequest;
import com.solvolor.library.common.Restful.Response.AdvancedSearchResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.AdvancedSearch;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import java.util.LinkedList;
import java.util.List;

import navigation.ActivityListener;

public class AdvancedSearchFragment extends ListFragment
{
    /**
     * A null items list stands for "no results" and shows zero rows.
     */
    private class SearchResultAdapter extends BaseAdapter
    {
        private List<AdvancedSearch>    items;

        /**
         * Keeps the given list itself rather than a copy, then refreshes the list view; passing
         * null clears it.
         */
        public void setItems( List<AdvancedSearch> items )
        {
            this.items = items;

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Has no null check; it relies on being called only for positions below getCount.
            return items.get( position );
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so row clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View    row = convertView;

            // A recycled row is reused, and a new one is inflated only when none is given.
            if( row == null )
                row = LayoutInflater.from( getActivity() ).inflate( R.layout.row_advanced_search, parent, false );

            AdvancedSearch item = items.get(position);

            TextView    layer1 = (TextView)row.findViewById( R.id.row_three_row_1 );
            TextView    layer2 = (TextView)row.findViewById( R.id.row_three_row_2 );
            TextView    layer3_1= (TextView)row.findViewById( R.id.row_three_row_3_address );
            TextView    layer3_2= (TextView)row.findViewById( R.id.row_three_row_3_state );
            TextView    layer3_3= (TextView)row.findViewById( R.id.row_three_row_3_city );

            // All five texts are set for every item, so a recycled row keeps nothing from the item
            // it showed before.
            layer1.setText( item.getSearchText() );
            layer2.setText( item.getFacilityName() );
            layer3_1.setText( item.getAddress1() );
            layer3_3.setText( item.getCity() );
            layer3_2.setText( item.getState() );

            return row;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked, and the search field never
        // appears.
        setHasOptionsMenu( true );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate( R.menu.fragment_advanced_search, menu );

        MenuItem    advancedSearchItem = menu.findItem( R.id.menu_advanced_search );

        // If the menu item has no action view, the method ends here without any search controls.
        View    view = MenuItemCompat.getActionView( advancedSearchItem );

        if( view != null )
        {
            final AutoCompleteTextView searchInput = (AutoCompleteTextView)view.findViewById( R.id.customer_search_input );

            if( searchInput != null )
            {
                searchInput.setHint( R.string.frg_advanced_search_hint );

                // Expanding right away shows the search field without the user first tapping the
                // menu item.
                MenuItemCompat.expandActionView( advancedSearchItem );

                final ImageView searchIcon = (ImageView)view.findViewById( R.id.search_icon );

                searchInput.addTextChangedListener( new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        // Computes the length the text will have after this change. Example: "ab"
                        // with one character deleted gives 2 - 1 + 0 = 1, which hides the icon;
                        // deleting the last character gives 1 - 1 + 0 = 0, which shows it again.
                        int length = s.length() - count + after;

                        if( length == 0 && searchIcon.getVisibility() == View.GONE )
                            searchIcon.setVisibility( View.VISIBLE );
                        else if( length != 0 && searchIcon.getVisibility() == View.VISIBLE )
                            searchIcon.setVisibility( View.GONE );

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                    }
                } );

                view.findViewById( R.id.customer_search_clear ).setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clearing empties the field, drops the current results and hides the
                        // keyboard.
                        searchInput.clearComposingText();
                        searchInput.setText( "" );
                        searchInput.clearFocus();

                        SearchResultAdapter adapter = (SearchResultAdapter)getListAdapter();

                        adapter.setItems( null );

                        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );

                        inputMethodManager.hideSoftInputFromWindow( searchInput.getWindowToken(), 0 );
                    }
                } );

                searchInput.setOnEditorActionListener( new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // Any editor action triggers a search, because actionId and event are not
                        // checked; an empty query is posted as well.
                        AdvancedSearchRequest.Post post = new AdvancedSearchRequest.Post();

                        post.setQuery( searchInput.getText().toString() );

                        RestfulService.startRequest( getActivity(), post, new ResultReceiver( new Handler() )
                        {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData)
                            {
                                super.onReceiveResult(resultCode, resultData);

                                iResponse response = (iResponse)resultData.getParcelable( RestfulService.RESPONSE_KEY );

                                if( response != null && response.isSuccessful() )
                                {
                                    // Each returned item is cast to AdvancedSearch, so the
                                    // response must contain that concrete type or a
                                    // ClassCastException is thrown.
                                    AdvancedSearchResponse  searchResponse = (AdvancedSearchResponse)response;

                                    // A fresh list replaces the earlier results entirely instead
                                    // of adding to them.
                                    List<AdvancedSearch>    searchResults = new LinkedList<>();

                                    for( iAdvancedCustomer show : (List<iAdvancedCustomer>)searchResponse.getItems() )
                                        searchResults.add( (AdvancedSearch)show );

                                    SearchResultAdapter adapter = (SearchResultAdapter)getListAdapter();

                                    adapter.setItems( searchResults );
                                }
                            }
                        } );

                        // Focus and the keyboard are dropped as soon as the request is sent,
                        // before any result arrives.
                        searchInput.clearFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService( Activity.INPUT_METHOD_SERVICE );

                        inputMethodManager.hideSoftInputFromWindow( searchInput.getWindowToken(), 0 );

                        // Returning false leaves the event unconsumed, so the default
                        // editor-action handling still runs.
                        return false;
                    }

                } );

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View    root = inflater.inflate( R.layout.fragment_advanced_search, container, false );

        // The adapter is created only when none exists, so a view rebuilt on the same fragment
        // instance keeps its earlier results.
        if( getListAdapter() == null )
            setListAdapter( new SearchResultAdapter() );

        return root;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // getItemAtPosition returns the adapter's item, which is an AdvancedSearch object.
        AdvancedSearch  search = (AdvancedSearch)l.getItemAtPosition( position );

        DialogFragment    alertDialog = AdvancedSearchDetailsFragment.newInstance( search );

        // Large screens show the details as a dialog, smaller ones as a fragment
        if(  ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE )
        {
            alertDialog.show( getFragmentManager(), "AdvancedDetails" );
        }
        else
        {
            // On smaller screens the host activity must implement ActivityListener, or this cast
            // throws.
            ActivityListener listener = (ActivityListener)getActivity();

            listener.showFragment( alertDialog, false, true );
        }
    }
}
