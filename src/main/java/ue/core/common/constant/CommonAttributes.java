/*
 * App-wide constants for the data layer: integer codes used to store booleans, the version for
 * unsynced records, numeric bounds, a shared empty filter array, storage paths and the SQLite
 * keyword list. All are static finals fixed at class initialization. The SD card paths are read
 * from Environment once, so a later change of external storage is not reflected. The keyword list
 * is unmodifiable and all lowercase, so a lookup has to lowercase its input before a binary
 * search.
 */
package ue.core.common.constant;

import android.os.Environment;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ue.core.common.query.FieldFilter;

/**
 * 公共常量。
 */
public final class CommonAttributes {

	/**
	 * 数据库中布尔值true的存储值（SQLite没有布尔类型）。
	 */
	public static final Integer TRUE = 1;

	/**
	 * 数据库中布尔值false的存储值。
	 */
	public static final Integer FALSE = 0;

	/**
	 * 本地新建、尚未与服务器同步的记录的版本号；空表的最大版本号也是它。
	 */
	public static final Long INITIAL_VERSION = 0L;

	/**
	 * A shared BigDecimal for 100, so callers need not create one each time.
	 */
	public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

	/**
	 * 金额、数量的取值范围：13位整数、2位小数。
	 */
	public static final BigDecimal MAX_NUMBER_VALUE_BIG_DECIMAL = new BigDecimal("9999999999999.99");

	/**
	 * Lower bound of the same range, -9999999999999.99, so the bounds stay symmetric if the
	 * maximum changes.
	 */
	public static final BigDecimal MIN_NUMBER_VALUE_BIG_DECIMAL = MAX_NUMBER_VALUE_BIG_DECIMAL.negate();

	/**
	 * A shared zero-length array; being empty, it can be reused without risk of one caller
	 * changing it for another.
	 */
	public static final FieldFilter[] EMPTY_FIELD_FILTERS = new FieldFilter[0];

	/**
	 * SD卡根目录。
	 */
	public static final String SD_CARD_DIRECTORY = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 照片目录。
	 */
	public static final String IMAGE_DIRECTORY = SD_CARD_DIRECTORY + "/ykx/images";

	/**
	 * 收款二维码图片目录。
	 */
	public static final String IMAGE_QRCODE = SD_CARD_DIRECTORY + "/ykx/qrcode";

	/**
	 * SQLite关键字，小写并按升序排列（供二分查找）。
	 */
	public static final List<String> SQLITE_KEYWORDS = Collections.unmodifiableList(Arrays.asList("abort", "action",
			"add", "after", "all", "alter", "always", "analyze", "and", "as", "asc", "attach", "autoincrement", "before",
			"begin", "between", "by", "cascade", "case", "cast", "check", "collate", "column", "commit", "conflict",
			"constraint", "create", "cross", "current", "current_date", "current_time", "current_timestamp",
			"database", "default", "deferrable", "deferred", "delete", "desc", "detach", "distinct", "do", "drop",
			"each", "else", "end", "escape", "except", "exclude", "exclusive", "exists", "explain", "fail", "filter",
			"first", "following", "for", "foreign", "from", "full", "generated", "glob", "group", "groups", "having",
			"if", "ignore", "immediate", "in", "index", "indexed", "initially", "inner", "insert", "instead",
			"intersect", "into", "is", "isnull", "join", "key", "last", "left", "like", "limit", "match",
			"materialized", "natural", "no", "not", "nothing", "notnull", "null", "nulls", "of", "offset", "on", "or",
			"order", "others", "outer", "over", "partition", "plan", "pragma", "preceding", "primary", "query",
			"raise", "range", "recursive", "references", "regexp", "reindex", "release", "rename", "replace",
			"restrict", "returning", "right", "rollback", "row", "rows", "savepoint", "select", "set", "table", "temp",
			"temporary", "then", "ties", "to", "transaction", "trigger", "unbounded", "union", "unique", "update",
			"using", "vacuum", "values", "view", "virtual", "when", "where", "window", "with", "without"));

	/**
	 * Private and empty, so no instances exist and only the static members are used.
	 */
	private CommonAttributes() {
	}
}
