/*
 * Fetches one page of account balances from the account_balance endpoint. It hands the caller's
 * filters, orders and paging to the inherited queryList and maps each result element to
 * AccountBalanceVo.
 */
package ue.core.biz.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.vo.AccountBalanceVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

/**
 * 客户账款余额Dao
 *
 */
public class AccountBalanceDao extends BaseDao {
	
	/**
	 * 客户账款余额
	 */
	public List<AccountBalanceVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		return queryList("https://api.example:443/app/account_balance",
			"application/vnd.ykx.account_balance-v1+json", fieldFilters, fieldOrders, pageable, AccountBalanceVo.class);
	}
	
}
