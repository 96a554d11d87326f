/*
 * Backs a list of nearby Bluetooth devices, one row per device showing its name as given by
 * GMBluetoothManager and its hardware address. Devices are keyed by address: add keeps at most one
 * device per address, and getCount, getItem and getView all read the same list that add appends
 * to.
 */
package cn.drabenor.glassmanager.widget.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.bluetooth.GMBluetoothManager;

import java.util.ArrayList;

public class AvailableListOptionsAdapter extends ArrayAdapter {
    /**
     * Holds the devices shown; when the constructor gets a list, this is that same list object
     * rather than a copy, so changes the caller makes to it show up here.
     */
    private ArrayList<BluetoothDevice> availableDevices;

    public AvailableListOptionsAdapter(Context context,
            ArrayList<BluetoothDevice> objects) {
        super(context, R.layout.row_available_list_option, 0, objects);
        availableDevices = objects;
        // A null argument is replaced with an empty list so that add, getItem and getView never
        // have to deal with a null list.
        if (availableDevices == null) {
            availableDevices = new ArrayList<BluetoothDevice>();
        }
    }

    @Override
    public int getCount() {
        return availableDevices == null ? 0 : availableDevices.size();
    }

    @Override
    public void add(Object object) {
        if (object != null) {
            boolean isExist = false;
            BluetoothDevice btDevice = (BluetoothDevice) object;

            for (BluetoothDevice device : availableDevices) {
                if (device.getAddress().equals(btDevice.getAddress())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                availableDevices.add(btDevice);
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return availableDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_available_list_option,
                    null);
        }
        TextView lblOptionName = (TextView) rowView
                .findViewById(R.id.lblOptionName);
        TextView lblOptionInfo = (TextView) rowView
                .findViewById(R.id.lblOptionInfo);

        BluetoothDevice device = (BluetoothDevice) getItem(position);
        lblOptionName.setText(GMBluetoothManager.getInstance()
                .getDeviceName(device));
        lblOptionInfo.setText(device.getAddress());

        return rowView;
    }

}
