// Part of the server stand-in (see StubServer): one request as the handlers read it.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class Request {

    final String method;
    /** The path without a trailing '/'. */
    final String path;
    final Map<String, String> query;
    /** The body's fields (urlencoded or multipart); a JSON body stays in {@link #body}. */
    final Map<String, String> form;
    /** The bytes of each multipart file part, by field name. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The file name (the device's) of each multipart file part, by field name. */
    final Map<String, String> fileNames = new HashMap<>();
    final String body;
    /** The logged-in user's row of /app/enterprise_user; null without a token. */
    final JSONObject user;

    Request(String method, String path, Map<String, String> query, Map<String, String> form, String body,
            JSONObject user) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.form = form;
        this.body = body;
        this.user = user;
    }

    String enterprise() {
        return user == null ? null : user.getString("enterprise");
    }

    /** The query parameter, else the body field, else null. */
    String param(String name) {
        return query.containsKey(name) ? query.get(name) : form.get(name);
    }

    JSONArray filters() {
        String filters = param("fieldFilters");
        return filters == null || filters.isEmpty() ? new JSONArray() : JSON.parseArray(filters);
    }

    /** The value, as text, of the first fieldFilter on the field (with or without a table alias). */
    String filter(String field) {
        for (Object item : filters()) {
            JSONObject filter = (JSONObject) item;
            String name = filter.getString("field");
            if (name != null && (name.equals(field) || name.endsWith("." + field)) && filter.get("value") != null) {
                return filter.getString("value");
            }
        }
        return null;
    }
}
