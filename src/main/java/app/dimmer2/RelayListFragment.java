/*
 * Shows a facility's relay devices and external sensors as one flat list, with a header row for
 * each device followed by one row per reading. onCreateView checks the facility id and temperature
 * unit from the arguments, installs an empty adapter and starts LoadRowsTask. The task reads the
 * facility's sensor labels and queries the relay table. If any label is non-blank it also queries
 * the zone table. It turns each cursor into SensorGroups with the RowParser at the same list
 * index. The parsers read columns by fixed position, so those positions must match the projection
 * arrays declared at the end of the class.
 */
package app.dimmer2;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.util.CursorUtils;
import model.BatteryLevel;
import model.PowerSource;
import model.TemperatureUnit;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class RelayListFragment extends ListFragment {
   /**
    * Set in onCreateView before the task is started, because the parsers read string resources
    * through it while running on the background thread.
    */
   private Context appContext;

   public RelayListFragment() {
   }

   /**
    * The argument keys written here must match those read in onCreateView, or the view creation
    * throws.
    */
   public static RelayListFragment newInstance(long facilityId, TemperatureUnit tempScale) {
      Bundle args = new Bundle(1);
      args.putLong("FacilityId", facilityId);
      args.putSerializable("TempScale", tempScale);
      RelayListFragment fragment = new RelayListFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Long.MIN_VALUE marks "not supplied", so a facility id equal to Long.MIN_VALUE would also
      // be rejected.
      long facilityId = -9223372036854775808L;
      TemperatureUnit tempScale = null;
      if (this.getArguments() != null) {
         facilityId = this.getArguments().getLong("FacilityId", -9223372036854775808L);
         tempScale = (TemperatureUnit)this.getArguments().getSerializable("TempScale");
      }

      if (facilityId == -9223372036854775808L) {
         throw new IllegalArgumentException("You must supply a facility Id");
      } else if (tempScale == null) {
         throw new IllegalArgumentException("You must supply a facility temp Scale");
      } else {
         View view = inflater.inflate(R.layout.fragment_relay_list, container, false);
         this.appContext = inflater.getContext().getApplicationContext();
         // The adapter starts with zero rows and is filled only when LoadRowsTask's onPostExecute
         // calls setGroups.
         this.setListAdapter(new RelayListFragment.SensorListAdapter());
         (new RelayListFragment.LoadRowsTask(tempScale)).execute(new Long[]{facilityId});
         return view;
      }
   }

   /**
    * Loads the groups off the UI thread; params[0] is the facility id and tempScale is passed to
    * every parser to format values.
    */
   private class LoadRowsTask extends AsyncTask<Long, Void, List<RelayListFragment.SensorGroup>> {
      private TemperatureUnit tempScale;

      public LoadRowsTask(TemperatureUnit tempScale) {
         this.tempScale = tempScale;
      }

      @Override
      protected List<RelayListFragment.SensorGroup> doInBackground(Long ... params) {
         FragmentActivity activity = RelayListFragment.this.getActivity();
         // Returns null when the fragment is no longer attached, and onPostExecute then leaves the
         // adapter untouched.
         if (activity == null) {
            return null;
         } else {
            boolean isAnyLabelDefined = false;
            Cursor checkLabels = null;

            try {
               // Reads the five SensorLabel columns of the facility row; if no row matches,
               // isAnyLabelDefined stays false and only relays are listed.
               checkLabels = TableQuery.forTable(EntouchContract.FacilityTable.class).setProjection(new String[]{"SensorLabel1", "SensorLabel2", "SensorLabel3", "SensorLabel4", "SensorLabel5"}).where("_id = ?", new Object[]{params[0]}).query(activity);
               if (checkLabels.moveToNext()) {
                  for(int i = 0; i < checkLabels.getColumnCount(); ++i) {
                     // A label counts only when it is non-null and not just whitespace; the first
                     // such column ends the scan.
                     if (!checkLabels.isNull(i) && checkLabels.getString(i).trim().length() > 0) {
                        isAnyLabelDefined = true;
                        break;
                     }
                  }
               }
            } finally {
               CursorUtils.close(checkLabels);
            }

            // Query order matters: queries.get(i) is parsed by parsers[i], so relays (index 0) use
            // RelayParser and zones (index 1) use ExternalSensorParser.
            List<TableQuery> queries = new LinkedList();
            queries.add(((TableQuery)TableQuery.forTable(EntouchContract.RsmTable.class).where("FacilityId = ?", new Object[]{params[0]}).andWhere("IsDeleted = 0", new Object[0]).setProjection(RelayListFragment.RelayColumns.columns)));
            if (isAnyLabelDefined) {
               queries.add(((TableQuery)TableQuery.forTable(EntouchContract.ZoneTable.class).where("FacilityId = ?", new Object[]{params[0]}).setProjection(RelayListFragment.ExternalSensorColumns.columns)));
            }

            // When no label is defined only one query exists, and the ExternalSensorParser is
            // never used.
            RelayListFragment.RowParser[] parsers = new RelayListFragment.RowParser[]{new RelayListFragment.RelayParser(), new RelayListFragment.ExternalSensorParser()};
            List<RelayListFragment.SensorGroup> sensorGroups = new LinkedList();

            for(int i = 0; i < queries.size(); ++i) {
               Cursor cursor = null;

               try {
                  cursor = ((TableQuery)queries.get(i)).query(activity);
                  // Relay groups come before zone groups in the result because of this loop's
                  // order; each cursor is closed even if parsing throws.
                  sensorGroups.addAll(parsers[i].parseAll(cursor, this.tempScale));
               } finally {
                  CursorUtils.close(cursor);
               }
            }

            return sensorGroups;
         }
      }

      @Override
      protected void onPostExecute(List<RelayListFragment.SensorGroup> result) {
         super.onPostExecute(result);
         if (result != null) {
            // Runs on the UI thread; the null check covers a fragment whose list adapter has been
            // cleared.
            RelayListFragment.SensorListAdapter adapter = (RelayListFragment.SensorListAdapter)RelayListFragment.this.getListAdapter();
            if (adapter != null) {
               adapter.setGroups(result);
            }
         }

      }
   }

   /**
    * Presents groups as a flat position list. For group sizes [2, 1], rowCount is 5: position 0 is
    * header 0, 1 and 2 are its children, 3 is header 1, and 4 is its child.
    */
   public class SensorListAdapter extends BaseAdapter {
      private int rowCount = 0;
      private int[] groupSizes = new int[0];
      private List<RelayListFragment.SensorGroup> groups;

      private View getChildView(int groupIndex, int childIndex, View convertView, ViewGroup parent) {
         if (convertView == null) {
            convertView = LayoutInflater.from(RelayListFragment.this.getActivity()).inflate(R.layout.row_sensor_child, parent, false);
         }

         // Looks up the item by its address from resolvePosition; it relies on groups having been
         // set by setGroups.
         RelayListFragment.SensorItem item = ((RelayListFragment.SensorGroup)this.groups.get(groupIndex)).items.get(childIndex);
         ((TextView)convertView.findViewById(R.id.row_sensor_child_txt_group_name)).setText(item.label);
         ((TextView)convertView.findViewById(R.id.row_sensor_child_txt_value)).setText(item.value);
         return convertView;
      }

      private View getGroupView(int groupIndex, View convertView, ViewGroup parent) {
         if (convertView == null) {
            convertView = LayoutInflater.from(RelayListFragment.this.getActivity()).inflate(R.layout.row_sensor_group, parent, false);
         }

         RelayListFragment.SensorGroup group = (RelayListFragment.SensorGroup)this.groups.get(groupIndex);
         ((TextView)convertView.findViewById(R.id.row_sensor_group_txt_group_name)).setText(group.name);
         // 4 and 0 are View.INVISIBLE and View.VISIBLE: the offline tag is shown only for offline
         // groups and keeps its space when hidden.
         convertView.findViewById(R.id.row_sensor_group_txt_offline_tag).setVisibility(group.online ? 4 : 0);
         TextView alertTxt = (TextView)convertView.findViewById(R.id.row_sensor_group_txt_alert_count);
         // The badge background's drawable level follows the alert count.
         alertTxt.getBackground().setLevel(group.alertCount);
         // Counts of 100 or more are shown as "100+".
         alertTxt.setText(group.alertCount < 100 ? Integer.toString(group.alertCount) : "100+");
         return convertView;
      }

      // Maps a flat list position to {group index, child index}; child index -1 means the group header row.
      private int[] resolvePosition(int position) {
         // Tracing position 4 with sizes [2, 1]: at i=0 it becomes 3, which is not below 2, so it
         // drops to 1. At i=1 it is not 0, becomes 0, and 0 < 1 gives {1, 0}. Positions beyond
         // rowCount would run past groupSizes.
         int[] address = new int[]{0, -1};

         for(int i = 0; position >= 0; ++i) {
            if (position == 0) {
               address[0] = i;
               break;
            }

            --position;
            int groupSize = this.groupSizes[i];
            if (position < groupSize) {
               address[0] = i;
               address[1] = position;
               break;
            }

            position -= groupSize;
         }

         return address;
      }

      public void setGroups(List<RelayListFragment.SensorGroup> groups) {
         if (groups == null) {
            // With null, getCount becomes zero, so no row is requested even though the previous
            // groups list is kept.
            this.rowCount = 0;
            this.groupSizes = new int[0];
         } else {
            // Each group takes one header row plus one row per item, so groups with 2 and 1 items
            // give totalCount 5.
            int[] sizes = new int[groups.size()];
            int totalCount = 0;

            for(int i = 0; i < groups.size(); ++i) {
               sizes[i] = ((RelayListFragment.SensorGroup)groups.get(i)).items.size();
               totalCount += sizes[i] + 1;
            }

            this.rowCount = totalCount;
            this.groupSizes = sizes;
            this.groups = groups;
         }

         this.notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         return this.rowCount;
      }

      @Override
      public Object getItem(int groupIndex) {
         // Rows are not backed by item objects; getItem returns null and getItemId returns 0 for
         // every position.
         return null;
      }

      @Override
      public long getItemId(int index) {
         return 0L;
      }

      @Override
      public int getViewTypeCount() {
         // Two view types let the list recycle header and child layouts separately: 0 is a header,
         // 1 is a child.
         return 2;
      }

      @Override
      public int getItemViewType(int groupIndex) {
         // Must choose the same way as getView, so a recycled convertView has the layout that
         // getGroupView or getChildView expects.
         return this.resolvePosition(groupIndex)[1] == -1 ? 0 : 1;
      }

      @Override
      public View getView(int groupIndex, View convertView, ViewGroup parent) {
         int[] groupIndexAndChildIndex = this.resolvePosition(groupIndex);
         int childIndex = groupIndexAndChildIndex[1];
         return childIndex == -1 ? this.getGroupView(groupIndexAndChildIndex[0], convertView, parent) : this.getChildView(groupIndexAndChildIndex[0], childIndex, convertView, parent);
      }
   }

   /**
    * One reading row; slot is the index of the parser column set it came from, which RelayParser
    * uses to drop slots on battery devices.
    */
   private static class SensorItem {
      public String value;
      public String label;
      public int slot;

      private SensorItem() {
      }
   }

   /**
    * One header row and its readings; parseRow builds it only when at least one slot qualifies.
    */
   private static class SensorGroup {
      public String name;
      public int alertCount;
      public boolean online;
      public List<RelayListFragment.SensorItem> items;

      public SensorGroup() {
         this.items = new LinkedList();
      }
   }

   private class ExternalSensorParser extends RowParser {
      public ExternalSensorParser() {
         // Positions in ExternalSensorColumns: 8 Name, 9 IsOnline, 10 AlertCount, labels at 2 and
         // 6, values at 3 and 7.
         super(8, 9, 10, new int[]{2, 6}, new int[]{3, 7});
      }

      @Override
      protected boolean hasValue(Cursor cursor, int slot) {
         // A sensor slot is shown only when its label is non-empty, its Online column (0 or 4)
         // equals 1 and its Category column (1 or 5) is non-null.
         return !super.hasValue(cursor, slot) ? false : cursor.getShort(new int[]{0, 4}[slot]) == 1 && !cursor.isNull(new int[]{1, 5}[slot]);
      }
   }

   private class RelayParser extends RowParser {
      private String[] activeLabels = new String[]{"Relay1ActiveLabel", "Relay2ActiveLabel", "Relay3ActiveLabel", "Relay4ActiveLabel"};
      private String[] inactiveLabels = new String[]{"Relay1InActiveLabel", "Relay2InActiveLabel", "Relay3InActiveLabel", "Relay4InActiveLabel"};

      public RelayParser() {
         // Positions in RelayColumns: 16 Name, 17 IsConnected, 18 AlertCount, relay names at 1, 5,
         // 9, 13 and values at 2, 6, 10, 14.
         super(16, 17, 18, new int[]{1, 5, 9, 13}, new int[]{2, 6, 10, 14});
      }

      @Override
      protected RelayListFragment.SensorGroup parseRow(Cursor cursor, TemperatureUnit tempScale) {
         RelayListFragment.SensorGroup sg = super.parseRow(cursor, tempScale);
         // Column 19 is DevicePlatform; its short value is narrowed to a byte and decoded as a
         // PowerSource code.
         Byte powerSourceRaw = cursor.isNull(19) ? null : (byte)cursor.getShort(19);
         if (sg != null && PowerSource.fromCode(powerSourceRaw) == PowerSource.BatteryPowered) {
            // battery-powered devices keep only the first two slots
            for(int i = 0; i < sg.items.size(); ++i) {
               // After a removal, i is decremented so the element that shifted into index i is
               // checked too.
               if (((RelayListFragment.SensorItem)sg.items.get(i)).slot >= 2) {
                  sg.items.remove(i);
                  --i;
               }
            }

            // Column 20 is BatteryStatus; a null raw level is passed on to
            // BatteryLevel.fromRawLevel, and a null result adds no battery row.
            Short batteryLevelRaw = cursor.isNull(20) ? null : cursor.getShort(20);
            BatteryLevel batteryLevel = BatteryLevel.fromRawLevel(batteryLevelRaw);
            if (batteryLevel != null) {
               RelayListFragment.SensorItem item = new RelayListFragment.SensorItem();
               // Locale.US keeps '.' as the decimal mark; the percent is truncated, so 3.1 V at
               // 87.6 percent reads "3.10V, 87%".
               item.value = String.format(Locale.US, "%.2fV, %d%%", batteryLevel.getVoltage(), (int)batteryLevel.getPercent());
               item.label = "Battery Percentage";
               // Inserted at the head so the battery row comes first; its slot is left at the
               // default 0.
               sg.items.add(0, item);
            }
         }

         return sg;
      }

      @Override
      protected String formatValue(Cursor cursor, int slot, TemperatureUnit tempScale) {
         // A null from the base means a missing or out-of-range reading, which parseRow replaces
         // with the error string.
         String label = super.formatValue(cursor, slot, tempScale);
         if (label == null) {
            return label;
         } else {
            // IsDigitalInput sits at 3, 7, 11 or 15; non-digital relays keep the
            // temperature-formatted value.
            int isDigitalInput = cursor.getShort(new int[]{3, 7, 11, 15}[slot]);
            if (isDigitalInput != 1) {
               return label;
            } else {
               // A raw value of 1 means on and anything else means off. The custom labels are
               // found by column name, and a null or empty label falls back to the on or off
               // string resource.
               boolean isOn = cursor.getInt(this.valueColumns[slot]) == 1;
               if (isOn) {
                  label = cursor.getString(cursor.getColumnIndex(this.activeLabels[slot]));
                  if (label == null || label.length() == 0) {
                     label = RelayListFragment.this.appContext.getString(R.string.on);
                  }
               } else {
                  label = cursor.getString(cursor.getColumnIndex(this.inactiveLabels[slot]));
                  if (label == null || label.length() == 0) {
                     label = RelayListFragment.this.appContext.getString(R.string.off);
                  }
               }

               return label;
            }
         }
      }

      @Override
      protected boolean hasValue(Cursor cursor, int slot) {
         // A relay slot whose CategoryId column (0, 4, 8 or 12) reads 255 is hidden even when it
         // has a name.
         return !super.hasValue(cursor, slot) ? false : cursor.getInt(new int[]{0, 4, 8, 12}[slot]) != 255;
      }
   }

   /**
    * Shared row-to-group logic. Subclasses supply column positions into their own projection and
    * can narrow hasValue, formatValue or parseRow.
    */
   private abstract class RowParser {
      protected int[] labelColumns;
      protected int[] valueColumns;
      protected int nameColumn;
      protected int onlineColumn;
      protected int alertColumn;

      public RowParser(int nameColumn, int onlineColumn, int alertColumn, int[] labelColumns, int[] valueColumns) {
         this.nameColumn = nameColumn;
         this.onlineColumn = onlineColumn;
         this.alertColumn = alertColumn;
         this.labelColumns = labelColumns;
         this.valueColumns = valueColumns;
      }

      /**
       * Visits each slot in order. A slot that passes hasValue becomes an item, and a row with no
       * qualifying slot returns null, which parseAll drops.
       */
      protected RelayListFragment.SensorGroup parseRow(Cursor cursor, TemperatureUnit tempScale) {
         List<RelayListFragment.SensorItem> itemList = new LinkedList();

         for(int i = 0; i < this.labelColumns.length; ++i) {
            if (this.hasValue(cursor, i)) {
               RelayListFragment.SensorItem item = new RelayListFragment.SensorItem();
               item.label = cursor.getString(this.labelColumns[i]);
               item.value = this.formatValue(cursor, i, tempScale);
               item.slot = i;
               if (item.value == null) {
                  item.value = RelayListFragment.this.appContext.getString(R.string.error);
               }

               itemList.add(item);
            }
         }

         if (itemList.isEmpty()) {
            return null;
         } else {
            RelayListFragment.SensorGroup sg = new RelayListFragment.SensorGroup();
            sg.name = cursor.getString(this.nameColumn);
            sg.alertCount = cursor.getInt(this.alertColumn);
            // Any non-zero value in the online column counts as online.
            sg.online = cursor.getShort(this.onlineColumn) != 0;
            sg.items.addAll(itemList);
            return sg;
         }
      }

      protected String formatValue(Cursor cursor, int slot, TemperatureUnit tempScale) {
         if (cursor.isNull(this.valueColumns[slot])) {
            return null;
         } else {
            Integer value = cursor.getInt(this.valueColumns[slot]);
            // Raw values -128 and 255 produce null instead of a formatted temperature; every other
            // integer goes to tempScale.format.
            return !value.equals(-128) && !value.equals(255) ? tempScale.format(value) : null;
         }
      }

      protected boolean hasValue(Cursor cursor, int slot) {
         // A slot qualifies only when CursorUtils.isEmpty reports its label column as not empty.
         return !CursorUtils.isEmpty(cursor.getString(this.labelColumns[slot]));
      }

      public List<RelayListFragment.SensorGroup> parseAll(Cursor cursor, TemperatureUnit tempScale) {
         List<RelayListFragment.SensorGroup> result = new LinkedList();

         // Starts from the cursor's current position, which is before the first row for a freshly
         // queried cursor.
         while(cursor.moveToNext()) {
            RelayListFragment.SensorGroup sg = this.parseRow(cursor, tempScale);
            if (sg != null) {
               result.add(sg);
            }
         }

         return result;
      }
   }

   private interface ExternalSensorColumns {
      /**
       * The order here defines the column positions hard-coded in ExternalSensorParser; reordering
       * entries breaks those lookups.
       */
      String[] columns = new String[]{"ExternalSensor1Online", "ExternalSensor1Category", "ExternalSensor1Name", "ExternalSensor1Value", "ExternalSensor2Online", "ExternalSensor2Category", "ExternalSensor2Name", "ExternalSensor2Value", "Name", "IsOnline", "AlertCount"};
   }

   private interface RelayColumns {
      /**
       * The first 21 positions are read by index in RelayParser, while the active and inactive
       * label columns are looked up by name.
       */
      String[] columns = new String[]{"Relay1CategoryId", "Relay1Name", "Relay1Value", "Relay1IsDigitalInput", "Relay2CategoryId", "Relay2Name", "Relay2Value", "Relay2IsDigitalInput", "Relay3CategoryId", "Relay3Name", "Relay3Value", "Relay3IsDigitalInput", "Relay4CategoryId", "Relay4Name", "Relay4Value", "Relay4IsDigitalInput", "Name", "IsConnected", "AlertCount", "DevicePlatform", "BatteryStatus", "Relay1ActiveLabel", "Relay2ActiveLabel", "Relay3ActiveLabel", "Relay4ActiveLabel", "Relay1InActiveLabel", "Relay2InActiveLabel", "Relay3InActiveLabel", "Relay4InActiveLabel"};
   }
}
