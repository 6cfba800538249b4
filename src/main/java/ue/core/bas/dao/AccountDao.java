package ue.core.bas.dao;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.Account;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.exception.DbException;

/**
 * Account data access object; reads accounts from the account balance service over HTTP, not from
 * the local database.
 */
public class AccountDao extends BaseDao {

    /**
     * @param filters fields to filter
     * @param orders fields to order
     * @param pageable pageable
     * @return list of entity
     * @throws ue.core.exception.DbException
     */
    public List<Account> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        // Filters, orders and pageable are passed through as given; the media type names v1 of the
        // account balance API.
        return super.queryList("https://api.example:443/app/account_balance/accounts",
                "application/vnd.ykx.account_balance-v1+json", filters, orders, pageable, Account.class);
    }
}
