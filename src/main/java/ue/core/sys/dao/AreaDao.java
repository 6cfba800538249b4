/*
 * Fetches area data with synchronous GET requests. Each method builds optional query parameters
 * and sends them through HttpUtils with the area media type. It then hands the returned Message to
 * the inherited parseMessage for the JSON body and parses that into a list of Area.
 */
package ue.core.sys.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.sys.entity.Area;

/**
 * 区域数据访问。
 *
 */
public final class AreaDao extends BaseDao {

    /**
     * 查询区域列表：
     *
     * <pre>
     * GET /app/area?parentcode={parentcode}
     * </pre>
     */
    public List<Area> findList(String parentCode) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null parent code sends the request with no parentcode parameter at all, not an empty
        // value.
        if (parentCode != null) {
            params.addQueryStringParameter("parentcode", parentCode);
        }
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://app-server.example:443/app/area", "application/vnd.ykx.area-v1+json", params);
        // parseMessage comes from BaseDao and yields the JSON text that parseArray turns into Area
        // objects.
        String json = parseMessage(message);
        return JSONUtils.parseArray(json, Area.class);
    }

    /**
     * 查询区域树：
     *
     * <pre>
     * GET /app/area/tree_path?code={code}
     * </pre>
     */
    public List<Area> findTreePath(String code) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // As in findList, a null code leaves the query string empty instead of sending an empty
        // code.
        if (code != null) {
            params.addQueryStringParameter("code", code);
        }
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://app-server.example:443/app/area/tree_path", "application/vnd.ykx.area-v1+json", params);
        String json = parseMessage(message);
        return JSONUtils.parseArray(json, Area.class);
    }

}
