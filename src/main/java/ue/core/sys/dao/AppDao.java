/*
 * Sends the version check as a synchronous GET through HttpUtils and returns the raw Message,
 * leaving all status handling to the caller.
 */
package ue.core.sys.dao;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.util.HttpUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 版本更新。
 */
public final class AppDao extends BaseDao {
    /**
     * 校验版本：
     *
     * <pre>
     * GET /app/app/version/{version}
     * </pre>
     */
    public Message checkVersion(String version) throws DbException, HttpException {
        // The version is placed straight into the path, so version 1.2.0 gives a request ending in
        // /app/app/version/1.2.0.
        String url = String.format("https://app-server.example:443/app/app/version/%s", version);
        return HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.app-v1+json");
    }
}
