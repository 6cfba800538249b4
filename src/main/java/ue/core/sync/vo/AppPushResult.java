/*
 * A plain HashMap from table name to a Long version, so callers use ordinary map operations on it.
 */
package ue.core.sync.vo;

import java.util.HashMap;

/**
 * 提交结果：表名 -> 服务器上该表的最新版本号。
 */
public final class AppPushResult extends HashMap<String, Long> {

	private static final long serialVersionUID = -2259412418633306113L;
}
