package ue.core.bas.dao;

import org.apache.http.HttpException;

import ue.core.bas.entity.Enterprise;
import ue.core.common.dao.BaseDao;
import ue.core.exception.DbException;

/**
 * enterprise data access object
 */
public final class EnterpriseDao extends BaseDao {

    /**
     * find enterprise by id
     * @param id enterprise id
     * @return enterprise
     * @throws DbException
     */
    public Enterprise find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return super.getObject("https://api.example:443/app/enterprise/%s",
                "application/vnd.ykx.enterprise-v1+json", id, Enterprise.class);
    }

    /**
     * @param enterprise enterprise
     * @throws DbException
     */
    public void update(Enterprise enterprise) throws DbException, HttpException {
        // The entity must not be null, and its id must not be empty, because the id is used to
        // address the record on the server.
        checkNotNull(enterprise, "Enterprise is null.");
        checkStringNotEmpty(enterprise.getId(), "Enterprise ID is empty.");

        // The whole entity is sent; every field set on it is written by this update.
        super.putEntity("https://api.example:443/app/enterprise/%s", "application/vnd.ykx.enterprise-v1+json", enterprise);
    }
}
