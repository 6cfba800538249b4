// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The body of a successful synchronous call.
 */
public class ResponseStream {

    private final InputStream in;

    public ResponseStream(InputStream in) {
        this.in = in;
    }

    /**
     * Reads the whole body as UTF-8 text and closes the stream.
     */
    public String readString() throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
