/*
 * Carries a zero-based page index and a page size; the one-argument constructor sets the size to
 * 20 rows.
 */
package ue.core.common.query;

import java.io.Serializable;

/**
 * 分页对象。page从0开始；本地查询生成 limit rows offset rows * page，服务器查询发送page和rows参数。
 */
public class Pageable implements Serializable {

	private static final long serialVersionUID = -3930180379790344299L;

	/**
	 * 默认每页行数。
	 */
	private static final int DEFAULT_ROWS = 20;

	/**
	 * Zero-based: page 2 with 20 rows skips the first 40 rows.
	 */
	private int page;

	private int rows;

	public Pageable(int page) {
		this(page, DEFAULT_ROWS);
	}

	public Pageable(int page, int rows) {
		this.page = page;
		this.rows = rows;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}
}
