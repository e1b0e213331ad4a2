/*
 * Shows the host activity's menu items as a list and sends each tapped item back to the host. The
 * activity must implement MenuHost, which supplies the items and receives selections. refreshMenu
 * reloads the items into the adapter and may be called again, but only after onCreateView has
 * created that adapter.
 */
package com.tortetra.EntouchMobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.LoadTabsAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeviceDetailsMenuFragment.MenuHost} interface
 * to handle interaction events.
 */
public class DeviceDetailsMenuFragment extends Fragment {

    public interface MenuHost {

        void onMenuItemSelected(LoadTabsAdapter.MenuItem2 menuItem);

        LoadTabsAdapter.MenuItem2[] getMenuItems();
    }

    private LoadTabsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter must exist before refreshMenu, which writes the host's items into it.
        adapter = new LoadTabsAdapter(getActivity());
        refreshMenu();

        ListView textView = new ListView(getActivity());
        textView.setAdapter(adapter);
        textView.setOnItemClickListener(itemClickListener);

        return textView;
    }

    public void refreshMenu() {

        // A detached fragment has no activity, so null items go to the adapter.
        MenuHost host = (MenuHost)getActivity();
        LoadTabsAdapter.MenuItem2[] menuItems = null;

        if (host != null) {
            menuItems = host.getMenuItems();
        }

        adapter.setItems(menuItems);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            MenuHost host = ((MenuHost) getActivity());
            // The item at the tapped position is cast to MenuItem2 and handed to the host.
            host.onMenuItemSelected((LoadTabsAdapter.MenuItem2)adapterView.getItemAtPosition(position));
        }
    };

}
