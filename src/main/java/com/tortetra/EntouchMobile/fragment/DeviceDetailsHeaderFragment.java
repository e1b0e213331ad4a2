/*
 * Shows a device's status name and up to four status icons, both taken from the host activity
 * through StatusHost. refreshStatus pulls the data, adds Offline when neither Online nor Offline
 * is present, sets the icons and keeps the array, which the shared click listener lists in a
 * dialog. It runs once the view exists and may be called again by the host; without a view it does
 * nothing.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetra.mobile.R;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass. Activities that
 * contain this fragment must implement the
 * {@link DeviceDetailsHeaderFragment.StatusHost} interface to supply
 * the status name and statuses shown in the header.
 */
public class DeviceDetailsHeaderFragment extends Fragment {

    /**
     * Each status pairs an icon drawable with the string resource shown in the dialog.
     */
    public enum DeviceStatus {

        Online(R.drawable.ic_online, R.string.zone_status_online),
        Offline(R.drawable.ic_offline, R.string.zone_status_offline),
        DrActive(R.drawable.ic_dr_active, R.string.zone_status_dr_active),
        Dehumidifying(R.drawable.ic_dehumidification, R.string.zone_status_dehum),
        PeakManagement(R.drawable.ic_peak_management, R.string.zone_status_peak_management),
        ;

        final int iconRes;
        final int labelRes;

        DeviceStatus(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    /**
     * Full status array from the last refreshStatus. It stays null until then, so taps before the
     * first refresh show nothing.
     */
    private DeviceStatus[] statuses;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (statuses != null && statuses.length > 0) {

                StringBuilder statusText = new StringBuilder();
                for (DeviceStatus status : statuses) {

                    statusText.append(getString(status.labelRes)).append("\n");
                }

                // The loop appended at least one line, so a trailing newline always exists to drop
                // here.
                statusText.delete(statusText.length() - 1, statusText.length());

                new AlertDialog.Builder(getActivity())
                    .setMessage(statusText.toString())
                    .setTitle("Status")
                    .setNeutralButton(R.string.bttn_ok, null)
                    .show();

            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because getView() returns null until onCreateView
        // has returned.
        refreshStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device_details_header, container, false);

        // All four icons share one listener, so tapping any icon lists every status.
        view.findViewById(R.id.device_status_icon_1).setOnClickListener(clickListener);
        view.findViewById(R.id.device_status_icon_2).setOnClickListener(clickListener);
        view.findViewById(R.id.device_status_icon_3).setOnClickListener(clickListener);
        view.findViewById(R.id.device_status_icon_4).setOnClickListener(clickListener);

        return view;
    }

    public void refreshStatus() {

        View view = getView();
        if (view != null) {

            TextView nameText = (TextView)view.findViewById(R.id.device_status_name);

            ImageView[] icons = new ImageView[4];
            icons[0] = (ImageView)view.findViewById(R.id.device_status_icon_1);
            icons[1] = (ImageView)view.findViewById(R.id.device_status_icon_2);
            icons[2] = (ImageView)view.findViewById(R.id.device_status_icon_3);
            icons[3] = (ImageView)view.findViewById(R.id.device_status_icon_4);

            // The cast requires the activity to implement StatusHost. A null activity leaves an
            // empty name and the default status.
            StatusHost host = ((StatusHost) getActivity());
            String statusName = "";
            DeviceStatus[] statuses = null;
            if (host != null) {

                statusName = host.getStatusText();
                statuses = host.getStatuses();
            }

            if (statuses == null) {
                // A host that supplies no statuses shows Offline alone.
                statuses = new DeviceStatus[] { DeviceStatus.Offline };
            }

            boolean onlineOffline = false;
            for (DeviceStatus status : statuses) {

                if (status == DeviceStatus.Online || status == DeviceStatus.Offline) {
                    onlineOffline = true;
                    break;
                }
            }

            // [DrActive] becomes [DrActive, Offline]; [Online, DrActive] stays as is.
            if (!onlineOffline) {
                statuses = Arrays.copyOf(statuses, statuses.length + 1);
                statuses[statuses.length - 1] = DeviceStatus.Offline;
            }

            nameText.setText(statusName);
            // Icons past the array length are hidden. Statuses past the fourth get no icon but
            // still appear in the dialog, because the full array is stored below.
            for (int i = 0; i < icons.length; i++) {

                if (i >= statuses.length) {
                    icons[i].setVisibility(View.GONE);
                } else {
                    icons[i].setVisibility(View.VISIBLE);
                    icons[i].setImageResource(statuses[i].iconRes);
                }
            }

            this.statuses = statuses;
        }
    }

    /**
     * Implemented by the host activity; refreshStatus calls both methods each time it runs.
     */
    public interface StatusHost {

        String getStatusText();

        DeviceStatus[] getStatuses();
    }

}
