/*
 * Lists Bluetooth devices so the user can pick a printer. Bonded devices are added at start, and a
 * broadcast receiver adds devices found by a discovery started from the search button. addresses
 * runs parallel to the adapter's display strings, so a tapped position maps straight to an address
 * returned under EXTRA_DEVICE_ADDRESS. The receiver is registered in onCreate and unregistered in
 * onDestroy, where discovery is also cancelled.
 */
package ue.ykx.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 蓝牙打印机选择界面：列出已配对和搜索到的设备，选中后返回设备地址
 */
public class BluetoothListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> devicesAdapter;
    /**
     * Same order and size as devicesAdapter, and also used to skip duplicates.
     */
    private final List<String> addresses = new ArrayList<String>();

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Hides the searching indicator shown by the search button.
                dismissLoading();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        setTitle(R.string.title_select_printer);
        showBackKey();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView devicesList = (ListView) findViewById(R.id.lv_devices);
        devicesList.setAdapter(devicesAdapter);
        devicesList.setOnItemClickListener(this);

        // Without Bluetooth hardware the default adapter is null and no bonded devices are listed.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device);
            }
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        setViewClickListener(R.id.tv_search_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluetoothAdapter != null) {
                    showLoading(R.string.searching_device);
                    // Cancels any running scan first, so each tap starts a fresh discovery.
                    bluetoothAdapter.cancelDiscovery();
                    bluetoothAdapter.startDiscovery();
                }
            }
        });
    }

    private void addDevice(BluetoothDevice device) {
        // A device seen twice, such as bonded and then found by discovery, is kept once by
        // address.
        if (device != null && !addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            // Shows the name on a first line when known, otherwise only the address.
            devicesAdapter.add((device.getName() != null ? device.getName() + "\n" : "") + device.getAddress());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bluetoothAdapter.cancelDiscovery();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }
}
