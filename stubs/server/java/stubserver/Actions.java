// Part of the server stand-in (see StubServer): action paths and answers computed from the store.
package stubserver;

import com.alibaba.fastjson.JSONObject;

final class Actions {

    private Actions() {
    }

    /** The answer of an action path or a computed path, or null where the path is none of these. */
    static Object answer(Request r) {
        return null;
    }

    /** Fills in what the server fills in on an entity the app stores in the collection. */
    static void fill(String name, JSONObject entity, Request r) {
    }
}
