/*
 * Manages one Bluetooth serial connection to a printer and writes ESC/POS bytes to it. connect
 * stops any current link and opens the socket on a background thread. On success, connected stores
 * the socket and stream and starts a reader thread whose end signals a lost link. Every state
 * change is posted to the caller's Handler, and the socket, stream, connect thread and state are
 * guarded by the object's lock. Writes are dropped unless the state is connected, so callers must
 * wait for the STATE_CONNECTED message before sending.
 */
package ue.ykx.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import ue.core.common.util.LogUtils;

/**
 * 蓝牙打印服务：通过串口协议(SPP)连接打印机并发送文字和图片（ESC/POS）。
 * 连接状态通过Handler通知：what=1时arg1为状态(0无、1等待、2正在连接、3已连接)，what=5连接断开，what=6无法连接。
 */
public class BluetoothService {

    private static final String TAG = BluetoothService.class.getSimpleName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private Thread connectThread;
    /**
     * Changed only through setState, which also posts the new value.
     */
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    private synchronized void setState(int state) {
        this.state = state;
        // The state travels as arg1; arg2 is unused.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 蓝牙是否已打开
     */
    public boolean isBTopen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothDevice getDevByMac(String mac) {
        // The MAC must be a valid Bluetooth address string, or getRemoteDevice rejects it.
        return adapter.getRemoteDevice(mac);
    }

    /**
     * 在后台线程中连接设备，结果通过Handler通知
     */
    public synchronized void connect(final BluetoothDevice device) {
        // Drops any existing link first, and clearing connectThread makes an older attempt discard
        // its socket.
        stop();
        setState(STATE_CONNECTING);
        connectThread = new Thread() {
            @Override
            public void run() {
                BluetoothSocket connecting = null;
                try {
                    adapter.cancelDiscovery();
                    connecting = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    connecting.connect();
                    synchronized (BluetoothService.this) {
                        // If stop or a newer connect replaced this thread during the blocking
                        // connect, the socket is closed and nothing is reported.
                        if (connectThread != this) {
                            close(connecting);
                            return;
                        }
                        connected(connecting);
                        connectThread = null;
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "Unable to connect device.", e);
                    close(connecting);
                    synchronized (BluetoothService.this) {
                        // A failure after stop or a newer connect stays silent, so the caller
                        // hears only about its latest attempt.
                        if (connectThread == this) {
                            connectThread = null;
                            setState(STATE_NONE);
                            handler.sendEmptyMessage(MESSAGE_UNABLE_CONNECT);
                        }
                    }
                }
            }
        };
        connectThread.start();
    }

    private synchronized void connected(final BluetoothSocket connectedSocket) throws IOException {
        socket = connectedSocket;
        outputStream = connectedSocket.getOutputStream();
        final InputStream inputStream = connectedSocket.getInputStream();
        setState(STATE_CONNECTED);
        // 读到流结束或出错即认为连接已断开
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                try {
                    // Bytes read are discarded; the loop only waits for end of stream or an error.
                    while (inputStream.read(buffer) >= 0) {
                    }
                } catch (IOException e) {
                    LogUtils.d(TAG, "Connection read ended: " + e.getMessage());
                }
                connectionLost(connectedSocket);
            }
        }.start();
    }

    private synchronized void connectionLost(BluetoothSocket lostSocket) {
        // stop()已关闭或已换成新连接时不再通知
        if (socket == lostSocket) {
            // stop moves to STATE_NONE, so the handler gets that state change before
            // MESSAGE_CONNECTION_LOST.
            stop();
            handler.sendEmptyMessage(MESSAGE_CONNECTION_LOST);
        }
    }

    private static void close(BluetoothSocket closing) {
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "Unable to close socket.", e);
            }
        }
    }

    public synchronized void stop() {
        // The socket is detached before closing, so the reader thread unblocked by the close finds
        // a different socket and sends no lost message.
        BluetoothSocket closing = socket;
        socket = null;
        // Nulling connectThread makes any attempt still in progress discard its result.
        connectThread = null;
        outputStream = null;
        close(closing);
        // Skips a redundant STATE_NONE message when already idle.
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    private synchronized void write(byte[] data) {
        // Data sent while idle or still connecting is silently dropped.
        if (state != STATE_CONNECTED || outputStream == null) {
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, "Unable to write to device.", e);
            // A failed write is treated as a lost connection.
            connectionLost(socket);
        }
    }

    /**
     * 按指定字符集发送文字
     */
    public void sendMessage(String message, String charset) {
        if (message == null) {
            return;
        }
        try {
            // An unsupported charset throws UnsupportedEncodingException, an IOException, so the
            // text is logged and not sent.
            write(message.getBytes(charset));
        } catch (IOException e) {
            LogUtils.e(TAG, "Unsupported charset " + charset + ".", e);
        }
    }

    /**
     * 以光栅位图(GS v 0)发送图片，较暗的像素打印为黑点
     */
    public void sendMessageImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row packs 8 pixels per byte, rounded up; for example, 384 pixels need 48 bytes and
        // 385 need 49.
        int bytesPerRow = (width + 7) / 8;
        // Eight header bytes then the packed rows. New byte arrays start all zero, so unset bits
        // print blank.
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // Width in bytes, then height in dots, each low byte first; for example, 48 gives 0x30
        // then 0x00.
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted gray with weights 30, 59 and 11 out of 100. For example, pure red gives
                // 76 and prints black, while white gives 255 and stays blank.
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // Pixels with alpha of 127 or less count as blank whatever their colour.
                if (Color.alpha(pixel) > 127 && gray < 128) {
                    // The leftmost pixel of each byte is its high bit; for example, x = 10 sets
                    // 0x20 in byte 1 of its row.
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        write(data);
    }
}
