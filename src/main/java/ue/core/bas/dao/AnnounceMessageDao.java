package ue.core.bas.dao;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.exception.DbException;

/**
 * announce message data access object
 */
public final class AnnounceMessageDao extends BaseDao {

    /**
     * Ascending by create_date, meant as an element of the orders array given to findPage.
     */
    public static FieldOrder createDateAscOrders = FieldOrder.asc("create_date");

    /**
     * @param filters fields to filter
     * @param orders fields to order
     * @param pageable pageable
     * @return list of entity
     * @throws ue.core.exception.DbException
     */
    public List<AnnounceMessage> findPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable)
            throws DbException, HttpException {
        return super.queryList("https://api.example:443/app/announce_message",
                "application/vnd.ykx.message-v1+json", filters, orders, pageable, AnnounceMessage.class);
    }

    /**
     * read message by id
     * @param id message id
     * @throws ue.core.exception.DbException
     */
    public void readMessage(String id) throws DbException, HttpException {
        // The id forms part of the URL path, so it is rejected when empty before the request is
        // built.
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/announce_message/%s/read", id);
        // The returned content is discarded; the call is made only for the checks parseMessage
        // applies to the reply.
        parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.PUT, url, "application/vnd.ykx.message-v1+json"));
    }
}
