/*
 * Wraps one static LocalBroadcastManager so the app can send and receive in-process broadcasts by
 * action string, including per-fragment show and hide actions built from a fragment's class name.
 * init must run first; until then every register, send and unregister call silently does nothing.
 * Sender and receiver agree on a fragment action only by calling the same getter with a fragment
 * of the same class, so all instances of one fragment class share one action.
 */
package ue.ykx.util;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastManager {

	/**
	 * Null until init is called, then shared by every static method here.
	 */
	private static LocalBroadcastManager localBroadcastManager;

	/**
	 * 获取隐藏fragment的广播
	 * 
	 * @param fragment
	 */
	public static String getHideFragmentAction(Fragment fragment) {
		// A null fragment yields an empty action, which registerReceiver skips. A fragment of
		// class a.b.C gives the hide prefix followed directly by a.b.C, with no separator.
		if (fragment != null) {
			return "ue.ykx.broadcast.hide.fragment" + fragment.getClass().getName();
		}
		return "";
	}

	/**
	 * 获取显示fragment的广播
	 * 
	 * @param fragment
	 */
	public static String getShowFragmentAction(Fragment fragment) {
		if (fragment != null) {
			return "ue.ykx.broadcast.show.fragment" + fragment.getClass().getName();
		}
		return "";
	}

	public static void init(Context context) {
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * 注册广播，空的action会被忽略
	 * 
	 * @param closeFragmentReceiver
	 * @param actions
	 */
	public static void registerReceiver(BroadcastReceiver closeFragmentReceiver, String... actions) {
		if (localBroadcastManager != null) {
			IntentFilter intentFilter = new IntentFilter();
			for (int i = 0; i < actions.length; i++) {
				// Empty strings, such as the getters return for a null fragment, are left out; if
				// every action is empty the receiver is still registered, with a filter that
				// matches nothing.
				if (!"".equals(actions[i])) {
					intentFilter.addAction(actions[i]);
				}
			}
			localBroadcastManager.registerReceiver(closeFragmentReceiver, intentFilter);
		}
	}

	public static void sendBroadcast(Intent intent) {
		if (localBroadcastManager != null) {
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param intent
	 * @param action
	 */
	public static void sendBroadcast(Intent intent, String action) {
		if (localBroadcastManager != null) {
			// A non-null intent is changed in place, so the caller's object keeps the new action
			// afterwards.
			if (intent == null) {
				intent = new Intent();
			}
			intent.setAction(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	public static void sendBroadcast(String action) {
		if (localBroadcastManager != null) {
			Intent intent = new Intent(action);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * 发送带有序列化值得广播
	 * 
	 * @param action
	 * @param value
	 */
	public static void sendBroadcast(String action, Serializable value) {
		if (localBroadcastManager != null) {
			Intent intent = new Intent(action);
			// Receivers must read the value under the fixed extra key "serializable"; the
			// three-argument overload lets the caller choose the key.
			intent.putExtra("serializable", value);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * 发送带有序列化值得广播
	 * 
	 * @param action
	 * @param value
	 * @param name
	 */
	public static void sendBroadcast(String action, Serializable value, String name) {
		if (localBroadcastManager != null) {
			Intent intent = new Intent(action);
			intent.putExtra(name, value);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param fragment
	 */
	public static void sendHideFragmentBroadcast(Fragment fragment) {
		if (localBroadcastManager != null) {
			// A null fragment sends nothing, rather than broadcasting the empty action.
			if (fragment != null) {
				String action = getHideFragmentAction(fragment);
				Intent intent = new Intent(action);
				localBroadcastManager.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 显示fragment
	 * 
	 * @param fragment
	 */
	public static void sendShowFragmentBroadcast(Fragment fragment) {
		if (localBroadcastManager != null) {
			if (fragment != null) {
				String action = getShowFragmentAction(fragment);
				Intent intent = new Intent(action);
				localBroadcastManager.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 移除广播
	 * 
	 * @param closeFragmentReceiver
	 */
	public static void unregisterReceiver(BroadcastReceiver closeFragmentReceiver) {
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(closeFragmentReceiver);
		}
	}

}
