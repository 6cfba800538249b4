// Part of the server stand-in (see StubServer): an answer that is not a plain success.
package stubserver;

final class Answer {

    /** The Message status (0 success); for a raw answer, the HTTP status. */
    final int status;
    final Object content;
    /** Set for an answer sent as is (a page, a file): its content type. */
    final String contentType;

    Answer(int status, Object content) {
        this(status, content, null);
    }

    private Answer(int status, Object content, String contentType) {
        this.status = status;
        this.content = content;
        this.contentType = contentType;
    }

    /** Bytes or text sent as they are, with this HTTP status and content type. */
    static Answer raw(int httpStatus, String contentType, Object content) {
        return new Answer(httpStatus, content, contentType);
    }
}
