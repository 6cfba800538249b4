// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: only what this app calls.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;

/**
 * Headers, query parameters and body of one request. The body is the entity when one is set, else
 * the body parameters: multipart/form-data when a file is among them, form-urlencoded otherwise.
 */
public class RequestParams {

    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<String[]> queryParams = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();
    private HttpEntity bodyEntity;

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] { name, file });
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * Opens a connection for these parameters and sends the body; the caller reads the answer.
     */
    public HttpURLConnection open(HttpMethod method, String url, int timeout, String userAgent) throws IOException {
        StringBuilder address = new StringBuilder(url);
        for (String[] param : queryParams) {
            address.append(address.indexOf("?") < 0 ? '?' : '&').append(encode(param[0])).append('=')
                    .append(encode(param[1]));
        }
        // Text outside ASCII in the path (a brand name) goes out percent-encoded as UTF-8.
        HttpURLConnection conn = (HttpURLConnection) new URL(URI.create(address.toString()).toASCIIString()).openConnection();
        conn.setRequestMethod(method.name());
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }

        // The whole body, file contents included, is built in memory before anything is sent,
        // whereas xUtils writes its entity to the connection as a stream.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String contentType = null;
        if (bodyEntity != null) {
            bodyEntity.writeTo(body);
            contentType = bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue();
        } else if (bodyParams.stream().anyMatch(param -> param[1] instanceof File)) {
            String boundary = UUID.randomUUID().toString().replace("-", "");
            contentType = "multipart/form-data; boundary=" + boundary;
            for (Object[] param : bodyParams) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(param[0]).append('"');
                if (param[1] instanceof File) {
                    head.append("; filename=\"").append(((File) param[1]).getName())
                            .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    body.write(Files.readAllBytes(((File) param[1]).toPath()));
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(text(param[1]));
                    body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } else if (!bodyParams.isEmpty()) {
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            StringBuilder form = new StringBuilder();
            for (Object[] param : bodyParams) {
                form.append(form.length() == 0 ? "" : "&").append(encode((String) param[0])).append('=')
                        .append(encode(text(param[1])));
            }
            body.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }

        if (bodyEntity != null || !bodyParams.isEmpty()) {
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                body.writeTo(out);
            }
        }
        return conn;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static String encode(String value) {
        return URLEncoder.encode(text(value), StandardCharsets.UTF_8);
    }
}
