/*
 * Shows the customers the signed-in user can impersonate and, on a pick, stores the customer's id
 * in Settings and notifies the host activity. onCreate reads the user group, and onCreateView uses
 * it to build either an expandable list backed by PriorityGroupAdapter or a flat ListView backed
 * by CustomerAdapter; both adapters extend ItemAdapter, which holds the items and a single
 * observer. The customers come from one RestfulService search request. setCustomers normalises and
 * sorts them, then keeps them in the customers field, so a recreated view and the action-bar
 * search box reuse them without downloading again. The search box has its own detailed
 * CustomerAdapter, whose Filter starts each query from that field.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;
import android.support.v4.app.Fragment;

import com.solvolor.library.common.Model.Entity.iCustomer;
import com.solvolor.library.common.Restful.Request.CustomerRequest;
import com.solvolor.library.common.Restful.Response.CustomerResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.entity.Customer;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists customers the signed-in user can impersonate, either flat or grouped by priority group and
 * company depending on the user group read in onCreate.
 */
public class CustomerSearchFragment extends Fragment {

    /**
     * User group read from Settings in onCreate and only compared with 2 and 7 in onCreateView, so
     * it must be set before the view is built, which the fragment lifecycle ensures.
     */
    private byte userType;

    /**
     * Raw-typed adapter of whichever kind onCreateView created. It is assigned before the download
     * starts, because setCustomers pushes the response into it.
     */
    private CustomerSearchFragment.ItemAdapter adapter;
    /**
     * Sorted, normalised result of the last successful download. It is null until then, which
     * onCreateView reads as not yet loaded and the search filter reads as no results.
     */
    private List<Customer> customers;

    /**
     * Implemented by the host activity to learn that Settings now holds a newly impersonated
     * customer id.
     */
    public interface CustomerChosenListener {
        void onCustomerChosen();
    }

    /**
     * The id is written to Settings before the callback, so the host already sees the new id when
     * notified. If the activity is detached or doesn't implement CustomerChosenListener, nothing
     * is stored.
     */
    private void selectCustomer(Customer customer) {

        // set customer id, notify
        FragmentActivity activity = getActivity();
        if (activity != null && CustomerChosenListener.class.isAssignableFrom(activity.getClass())) {
            Settings.User.setImpersonatedUserId(activity, customer.getCustomerId());
            ((CustomerChosenListener)activity).onCustomerChosen();
        }
    }

    /**
     * Replaces null text fields with "" and a null priority group with 0 on the Customer objects
     * themselves, so the comparator, the grouping maps and the filter can call methods on them
     * without null checks. A null list becomes an empty list, so the adapter never receives null
     * from here.
     */
    private void setCustomers(List<Customer> customersIn) {

        List<Customer> customers = customersIn;
        if (customers == null) {
            customers = new ArrayList<>();
        }

        for (Customer customer : customers) {

            if (customer.getCompany() == null) {
                customer.setCompany("");
            }

            if (customer.getPriorityGroup() == null) {
                customer.setPriorityGroup(0L);
            }

            if (customer.getEmail() == null) {
                customer.setEmail("");
            }

            if (customer.getLastName() == null) {
                customer.setLastName("");
            }

            if (customer.getFirstName() == null) {
                customer.setFirstName("");
            }
        }

        // Sorts the given list in place. For example, customers in priority groups 2 and 1 put
        // group 1 first, and within one group company "acme" comes before "Beta" because case is
        // ignored.
        Collections.sort(customers, new CustomerComparator());
        this.customers = customers;
        adapter.updateItems(customers);
    }

    /**
     * Orders by priority group, then company, then email, with the text fields compared ignoring
     * case. It expects non-null fields, which setCustomers guarantees.
     */
    private static class CustomerComparator implements Comparator<Customer> {

        /**
         * Each key is consulted only when the previous one ties. Companies "ACME" and "acme"
         * compare as 0, so email decides their order.
         */
        @Override
        public int compare(Customer a, Customer b) {

            int diff = a.getPriorityGroup().compareTo(b.getPriorityGroup());
            if (diff != 0) {
                return diff;
            }

            diff = a.getCompany().compareToIgnoreCase(b.getCompany());
            if (diff != 0) {
                return diff;
            }

            return a.getEmail().compareToIgnoreCase(b.getEmail());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userType = Settings.User.getUserGroup(getActivity());

        // Without this flag onCreateOptionsMenu is never called and the search box never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // create search UI in option menu
        inflater.inflate(R.menu.fragment_customer_search, menu);

        MenuItem search = menu.findItem(R.id.menu_customer_search);
        View actionView = MenuItemCompat.getActionView(search);

        if (actionView != null) {

            final AutoCompleteTextView searchInput = (AutoCompleteTextView)actionView.findViewById(R.id.customer_search_input);
            if (searchInput != null) {
                // Expands the action view at once so the search field shows open rather than as a
                // collapsed menu icon.
                MenuItemCompat.expandActionView(search);

                // Separate from the list adapter and always detailed, so suggestions carry the
                // email on a second row. Its filter reads the fragment's customers field, not its
                // own items, so each query searches the full list.
                final CustomerAdapter searchAdapter = new CustomerAdapter(true);
                final ImageView searchIcon = (ImageView)actionView.findViewById(R.id.search_icon);

                // If the menu is built before the download returns, customers is null here and
                // this adapter counts zero items until typing runs the filter.
                searchAdapter.updateItems(customers);
                searchInput.setAdapter(searchAdapter);

                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        // Length the text will have after the pending edit, computed before the
                        // edit applies. Deleting the only character of "a" gives 1 - 1 + 0 = 0 and
                        // shows the icon; typing into empty text gives 0 - 0 + 1 = 1 and hides it.
                        int newLength = (charSequence.length() - count) + after;

                        if (newLength == 0) {

                            if (searchIcon.getVisibility() == View.GONE) {
                                searchIcon.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (searchIcon.getVisibility() == View.VISIBLE) {
                                searchIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
                        // stub
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // stub
                    }
                });

                // The position indexes searchAdapter's current filtered items, so the customer is
                // taken from that adapter and not from the fragment's full list.
                searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // get selected customer
                        Customer customer = (Customer)searchAdapter.getItem(position);
                        selectCustomer(customer);
                    }
                });

                // Emptying the text also passes through the TextWatcher, which brings the search
                // icon back. Focus is removed and the soft keyboard hidden after that.
                actionView.findViewById(R.id.customer_search_clear).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // clear text UI
                        searchInput.clearComposingText();
                        searchInput.setText("");
                        searchInput.clearFocus();

                        // hide keyboard
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                });
            }
        }
    }

    /**
     * Builds the list view in code instead of from a layout. The cast requires the host to be a
     * BaseActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // enable up nav
        ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        ListView root;

        // setup list / expandable / adapter based on usertype
        if(userType == 2 || userType == 7) { // expandable list
            // Grouped layout: priority group sections whose children are companies.
            adapter = new PriorityGroupAdapter();
            ExpandableListView expandable = new ExpandableListView(getActivity());
            expandable.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {

                    // PriorityGroupAdapter's children are pairs of a company name and every
                    // customer in that company within the group.
                    final Pair<String, List<Customer>> pair = (Pair<String, List<Customer>>)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

                    // A company entry with a single customer selects it directly. Several customers
                    // sharing a company open a picker dialog.
                    if (pair.second.size() == 1) {

                        Customer customer = pair.second.get(0);
                        selectCustomer(customer);
                    } else {

                        // Local adapter that shadows the field and is used only for the dialog
                        // rows. Its detailed rows show each email, which tells apart customers
                        // sharing one company.
                        CustomerAdapter adapter = new CustomerAdapter(true);
                        adapter.updateItems(pair.second);

                        // show dialog for selection
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                            .setNegativeButton(R.string.bttn_cancel, null)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    // The dialog index matches pair.second because the dialog
                                    // adapter was filled with that same list in the same order.
                                    Customer customer = pair.second.get(which);
                                    selectCustomer(customer);
                                }
                            });

                        dialog.show();
                    }

                    return false;
                }
            });

            // Typed as ListView so the layout params and the return statement below serve both
            // branches.
            root = expandable; // expandablelistview is subclass of listview
            expandable.setAdapter((ExpandableListAdapter) adapter);
        } else {

            // Flat layout: one plain row per customer in sorted order, with no details.
            adapter = new CustomerAdapter(false);
            root = new ListView(getActivity());
            root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Customer customer = (Customer)parent.getAdapter().getItem(position);
                    selectCustomer(customer);
                }
            });

            root.setAdapter((ListAdapter) adapter);
        }

        // Fills the container in both directions, since no layout file supplies sizes.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only downloads when nothing is cached. After the view is recreated, the existing
        // customers are pushed to the new adapter.
        if (customers != null) {
            adapter.updateItems(customers);
        } else {

            // download list
            CustomerRequest.Search request = new CustomerRequest.Search();
            // The Handler binds to the thread running onCreateView, the main thread, so
            // onReceiveResult can update the adapter directly.
            RestfulService.startRequest(getActivity(), request, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);

                    final iResponse iResponse = resultData.getParcelable(RestfulService.RESPONSE_KEY);
                    // A missing or unsuccessful response leaves customers null, so the next
                    // onCreateView sends the request again.
                    if(iResponse != null && iResponse.isSuccessful()) {

                        CustomerResponse response = (CustomerResponse)iResponse;

                        List<Customer> customers = new ArrayList<>();
                        // Copies the items into a new list of Customer, which setCustomers then
                        // normalises, sorts and keeps.
                        for (iCustomer customer : (List<iCustomer>) response.getItems()) {
                            customers.add((Customer)customer);
                        }

                        setCustomers(customers);
                    }
                }
            });
        }

        return root;
    }

    /**
     * Shared base for both adapter kinds. It supplies methods common to ListAdapter and
     * ExpandableListAdapter but implements neither, so each subclass declares its own interface.
     * It keeps a single observer: registering replaces it, and unregistering clears whichever one
     * is stored.
     */
    private abstract class ItemAdapter<X>  {
        private DataSetObserver observer;
        private List<X> items;

        // basic class stuff
        protected View inflateRow(int resource, View source, ViewGroup parent) {

            // Reuses the recycled row when one is passed in; otherwise it inflates a new row, with
            // attachToRoot false because the list view attaches rows itself.
            View result = source;
            if(source == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                result = inflater.inflate(resource, parent, false);
            }
            return result;
        }

        /**
         * Each subclass converts the flat customer list into its own item type and then calls
         * setItems.
         */
        abstract void updateItems(List<Customer> customers);

        /**
         * Keeps the list reference as given, without copying, then notifies the observer so the
         * view redraws.
         */
        protected void setItems(List<X> items) {
            this.items = items;
            notifyChanged();
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public void notifyChanged() {
            if(observer != null) {
                observer.onChanged();
            }
        }

        /**
         * Null items count as zero, so a view shown before any update is simply empty.
         */
        public int getCount() {
            return (items != null ? items.size() : 0);
        }

        /**
         * No bounds check; positions come from the list view and stay below getCount.
         */
        public X getItem(int position) {
            return items.get(position);
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isEmpty() {
            return false;
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            this.observer = observer;
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            this.observer = null;
        }
    }

    /**
     * Groups are built per priority group in ascending order and labelled "Priority Group <n>". Each
     * child is one company with all customers sharing it, with children sorted by company ignoring
     * case.
     */
    private class PriorityGroupAdapter extends CustomerSearchFragment.ItemAdapter<Pair<String, List<Pair<String, List<Customer>>>>> implements ExpandableListAdapter {

        // items : <priority group label, <company, customers>>
        public void updateItems(List<Customer> customers) {

            // HashMap keyed by priority group. Section order comes from sorting the keys below,
            // not from the map. For example, customers (1, "Beta"), (1, "acme") and (2, "Beta")
            // give sections 1 and 2, with section 1 listing "acme" before "Beta".
            Map<Long, Map<String, List<Customer>>> priorityGroupMap = new HashMap<>();
            for (Customer customer : customers) {

                Long priorityGroup = customer.getPriorityGroup();

                Map<String, List<Customer>> companyMap = priorityGroupMap.get(priorityGroup);
                if (companyMap == null) {
                    // The company is used as the map key, which relies on setCustomers having
                    // replaced null companies with "".
                    companyMap = new Hashtable<>();
                    priorityGroupMap.put(priorityGroup, companyMap);
                }

                String company = customer.getCompany();
                List<Customer> customerList = companyMap.get(company);
                if (customerList == null) {
                    customerList = new ArrayList<>();
                    companyMap.put(company, customerList);
                }

                customerList.add(customer);
            }

            // build list in order
            List<Pair<String, List<Pair<String, List<Customer>>>>> sections = new ArrayList<>();

            // setup parent groups
            List<Long> priorityGroups = new ArrayList<>(priorityGroupMap.keySet());
            // Ascending sort of Long keys; none is null, because setCustomers replaced null groups
            // with 0.
            Collections.sort(priorityGroups);

            for (Long priorityGroup : priorityGroups) {
                Map<String, List<Customer>> companies = priorityGroupMap.get(priorityGroup);

                List<Pair<String, List<Customer>>> children = new ArrayList<>();
                // Hashtable iteration order is arbitrary, which is why the children are sorted
                // next.
                for (Map.Entry<String, List<Customer>> entry : companies.entrySet()) {
                    children.add(new Pair<>(entry.getKey(), entry.getValue()));
                }

                Collections.sort(children, new Comparator<Pair<String, List<Customer>>>() {
                    public int compare(Pair<String, List<Customer>> l, Pair<String, List<Customer>> r) {
                        return l.first.compareToIgnoreCase(r.first);
                    }
                });

                // Locale.US keeps the digits Western regardless of the device locale. For example,
                // priorityGroup 3 gives "Priority Group 3".
                Pair<String, List<Pair<String, List<Customer>>>> section = new Pair<>(String.format(Locale.US, "Priority Group %d", priorityGroup), children);
                sections.add(section);
            }

            // Stores the sections and notifies the expandable list to redraw.
            setItems(sections);
        }

        @Override
        public Object getGroup(int i) {
            // Returns the whole section pair: its label and its company children.
            return super.getItem(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            Pair<String, List<Pair<String, List<Customer>>>> parent = super.getItem(i);
            return parent.second.get(i1);
        }

        /**
         * Every group id and child id here is 0.
         */
        @Override
        public long getGroupId(int i) {
            return 0;
        }

        @Override
        public long getChildId(int i, int i1) {
            return 0;
        }

        @Override
        public View getGroupView(int i, boolean b, View source, ViewGroup parent) {

            View result = super.inflateRow(android.R.layout.simple_expandable_list_item_1, source, parent);

            Pair<String, List<Pair<String, List<Customer>>>> section = super.getItem(i);
            TextView text = (TextView)result.findViewById(android.R.id.text1);
            text.setText(section.first);

            return result;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View source, ViewGroup parent) {

            View result = super.inflateRow(android.R.layout.simple_list_item_1, source, parent);

            // The row text is the company name, so customers with an empty company appear as a
            // blank child row.
            Pair<String, List<Pair<String, List<Customer>>>> child = super.getItem(i);
            Pair<String, List<Customer>> customerPair = child.second.get(i1);
            TextView text = (TextView)result.findViewById(android.R.id.text1);
            text.setText(customerPair.first);

            return result;
        }

        @Override
        public int getChildrenCount(int i) {

            // Children per section equal its number of distinct companies, not its number of
            // customers.
            Pair<String, List<Pair<String, List<Customer>>>> parent = getItem(i);
            return parent.second.size();
        }

        @Override
        public int getGroupCount() {
            return super.getCount();
        }

        @Override
        public void onGroupCollapsed(int i) {
            // nothing
        }

        @Override
        public void onGroupExpanded(int i) {
            // nothing
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        @Override
        public long getCombinedChildId(long l, long l1) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long l) {
            return 0;
        }
    }

    /**
     * Flat adapter of Customer rows. showDetails selects the two-line row layout and the wider
     * filter matching.
     */
    private class CustomerAdapter extends CustomerSearchFragment.ItemAdapter<Customer> implements ListAdapter, Filterable {

        private final boolean showDetails;

        public CustomerAdapter(boolean showDetails) {
            this.showDetails = showDetails;
        }

        /**
         * Stores the given list itself; when setCustomers passes the fragment's list, adapter and
         * fragment share it.
         */
        public void updateItems(List<Customer> customers) {
            super.setItems(customers);
        }

        // ListAdapter
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        // rest of listadapter via super

        // Filterable
        @Override
        public Filter getFilter() {
            // A new Filter is created on each call, and it holds no state of its own.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // Works on a copy, so removing non-matches never changes the fragment's
                    // customers list.
                    List<Customer> values = new ArrayList<>();
                    if (customers != null) {

                        values.addAll(customers);

                        String filter = "";
                        // A null or empty query removes nothing, so the full list comes back.
                        if (charSequence != null) {
                            filter = charSequence.toString().toLowerCase(Locale.US);
                        }

                        if (filter.length() > 0) {
                            // After a removal i is stepped back so the element shifted into slot i
                            // is checked. With [A, B], removing A at i = 0 sets i to -1, the loop
                            // raises it to 0, and B is tested.
                            for (int i = 0; i < values.size(); i++) {

                                Customer customer = values.get(i);

                                // Substring match on lower-cased text in Locale.US on both sides;
                                // "smi" matches "Smith".
                                boolean hasName = customer.getLastName().toLowerCase(Locale.US).indexOf(filter) >= 0;
                                boolean hasFirstName = customer.getFirstName().toLowerCase(Locale.US).indexOf(filter) >= 0;
                                boolean hasEmail = customer.getEmail().toLowerCase(Locale.US).indexOf(filter) >= 0;
                                boolean hasCompany = customer.getCompany().toLowerCase(Locale.US).indexOf(filter) >= 0;

                                boolean include = false;
                                // Detailed mode matches on email, then on company if the customer
                                // has one, otherwise on last name or first name. The plain mode
                                // matches on email only.
                                if (showDetails) {

                                    // A customer with company "Acme" and last name "Smith" is not
                                    // found by "smi" here, because a non-empty company replaces
                                    // the name match.
                                    include = hasEmail;
                                    if (!include) {

                                        if (customer.getCompany().length() > 0) {
                                            include = hasCompany;
                                        } else {
                                            include = hasName || hasFirstName ;
                                        }
                                    }
                                } else {
                                    include = hasEmail;
                                }

                                if (!include) {

                                    values.remove(i);
                                    i--;
                                }
                            }
                        }
                    }

                    FilterResults result = new FilterResults();
                    result.count = values.size();
                    result.values = values;

                    return result;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces the adapter's items with the filtered list and notifies its
                    // observer, which refreshes the suggestion dropdown.
                    updateItems((List<Customer>)filterResults.values);
                }
            };
        };

        @Override
        public View getView(int position, View source, ViewGroup parent) {

            Customer customer = getItem(position);

            // The label prefers the company, then "lastName firstName" when either is non-empty, and
            // finally the email.
            String display = customer.getCompany();
            if (display.length() == 0) {

                if (customer.getLastName().length() > 0 || customer.getFirstName().length() > 0) {
                    // Last name comes first. "Doe" and "Jane" give "Doe Jane"; an empty last name
                    // with "Jane" gives " Jane" with a leading space.
                    display = String.format(Locale.US, "%s %s", customer.getLastName(), customer.getFirstName());
                } else {
                    display = customer.getEmail();
                }
            }

            View result;
            TextView textView;
            // The detailed row puts the label on its first line and the email on its second.
            if (showDetails) {

                result = super.inflateRow(R.layout.row_customer_search, source, parent);
                textView = (TextView)result.findViewById(R.id.row_three_row_1);
                textView.setText(display);
                textView = (TextView)result.findViewById(R.id.row_three_row_2);
                textView.setText(customer.getEmail());
            } else {
                result = super.inflateRow(android.R.layout.simple_list_item_1, source, parent);
                textView = (TextView)result.findViewById(android.R.id.text1);
                textView.setText(display);
            }

            return result;
        }
    }
}
