package ue.ykx.shell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.entity.PreReceipt;
import ue.ykx.AppTestBase;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.print.BluetoothListActivity;

/**
 * Job 9: the boss prints the pre-receipt list on a paired Bluetooth printer. The printer is the
 * shadowed Bluetooth socket: what the app writes to it is the paper.
 */
public class PrintTest extends AppTestBase {

    private static final String PRINTER = "00:11:22:33:44:55";

    @Test
    public void bossPrintsPreReceiptsOnBluetoothPrinter() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        MainBossActivity main = start(MainBossActivity.class, logIn(BOSS));
        // The list shows the last seven months' pre-receipts (the data's are of 2024): two taken now.
        take("c0000000000000000000000000000002", 300, System.currentTimeMillis() - 60000);
        take("c0000000000000000000000000000001", 500, System.currentTimeMillis());
        click(main, R.id.tv_me);
        click(main, R.id.layout_pre_receipt);
        PreReceiptListActivity list = follow(main, PreReceiptListActivity.class);
        ListView rows = ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.lv_pre_receipt_list)).getRefreshableView();
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        // Bluetooth off: the app asks to switch it on; refusing shows why nothing prints.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        click(list, R.id.iv_print);
        Intent ask = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(list).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bluetooth_open_failed), toast());

        // Switched on, with the printer paired: choose it from the device list.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("票据打印机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream paper = paper(socket);
        click(list, R.id.iv_print);
        Intent choose = shadowOf(list).getNextStartedActivity();
        BluetoothListActivity devices = start(BluetoothListActivity.class, choose);
        ListView deviceList = devices.findViewById(R.id.lv_devices);
        assertEquals("票据打印机\n" + PRINTER, deviceList.getAdapter().getItem(0));
        deviceList.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        shadowOf(list).receiveResult(choose, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        // The ticket the app composed reaches the printer.
        waitUntil(() -> ticket(paper).contains("永辉超市"));
        String ticket = ticket(paper);
        assertTrue(ticket, ticket.contains("预收款清单"));
        assertTrue(ticket, ticket.contains("1.好又多便利店"));
        assertTrue(ticket, ticket.contains("500.00"));
        assertTrue(ticket, ticket.contains("2.永辉超市"));
        assertTrue(ticket, ticket.contains("王老板(13800000001)"));

        // The printer is switched off: the app notices, and the next print asks for a printer again.
        shadowOf(socket).getInputStreamFeeder().close();
        waitUntil(() -> app.getString(R.string.device_connection_was_lost).equals(toast()));
        click(list, R.id.iv_print);
        assertEquals(BluetoothListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** The printer's side of the socket the app opens to it, read as it arrives. */
    private static ByteArrayOutputStream paper(BluetoothSocket socket) {
        InputStream in = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    synchronized (paper) {
                        paper.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // the printer was switched off
            }
        });
        reader.setDaemon(true);
        reader.start();
        return paper;
    }

    private static String ticket(ByteArrayOutputStream paper) {
        synchronized (paper) {
            return new String(paper.toByteArray(), Charset.forName("GBK"));
        }
    }

    /** A cash pre-receipt of the customer taken at that time with the app's own task. */
    private void take(String customer, int money, long at) throws Exception {
        PreReceipt pre = new PreReceipt();
        pre.setCustomer(customer);
        pre.setPreReceiptMoney(BigDecimal.valueOf(money));
        pre.setPreReceiptDate(new Date(at));
        pre.setReceiptMode(PreReceipt.ReceiptMode.cash);
        SavePreReceiptAsyncTask task = new SavePreReceiptAsyncTask(app, pre, null);
        task.execute();
        task.get(60, TimeUnit.SECONDS);
    }
}
