package ue.core.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 同步服务。
 */
public final class SyncService extends IntentService {
    private static boolean running = false;

    /**
     * 启动服务，在后台同步指定的表。
     *
     * @param context 上下文对象。
     * @param tables  需要同步的表。
     */
    public static void sync(Context context, String... tables) {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("SyncTables", tables);
        // IntentService runs queued intents one after another on its single worker thread.
        context.startService(intent);
    }

    /**
     * 构造函数。
     */
    public SyncService() {
        // The system creates the service through this no-argument constructor. The worker thread
        // is named after the class.
        super(SyncService.class.getName());
    }

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     * <p/>
     * This constructor should not be directly invoked.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] tables = intent.getStringArrayExtra("SyncTables");

        // A missing or empty table array makes the intent a no-op.
        if (ArrayUtils.isNotEmpty(tables)) {
            try {
                // Only RuntimeException is caught. A failure is logged and not reported back to
                // whoever called sync.
                CoreSynchronizer.sync(this, false, null, null, null, true, null, tables);
            } catch (RuntimeException e) {
                LogUtils.wtf("Failed to synchronize.", e);
            }
        }
    }
}
