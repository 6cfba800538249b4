// Part of the server stand-in (see StubServer): reports computed from the store.
package stubserver;

final class MoneyReports {

    private MoneyReports() {
    }

    /** The report at the request's path, computed from the store, or null where the path is no report of these. */
    static Object answer(Request r) {
        return null;
    }
}
