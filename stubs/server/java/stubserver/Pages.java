// Part of the server stand-in (see StubServer): the server's web pages.
package stubserver;

final class Pages {

    private Pages() {
    }

    /** The page at the request's path, or null where the path is no page. */
    static Object page(Request r) {
        return null;
    }
}
