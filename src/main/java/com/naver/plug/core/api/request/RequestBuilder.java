/*
 * Collects the parts of one API request through chained setters that all return the same builder.
 * toRequest() then passes the builder itself to the Request constructor, and the fields stay
 * package-private, within reach of that class. Only method, host, path and responseClass have no
 * default, so a caller sets those before toRequest(). The file part is optional and stays empty
 * until file() is called.
 */
package com.naver.plug.core.api.request;

import com.naver.plug.core.api.Response;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link Request}: method (volley's Request.Method, 0 = GET), host, path, parameters (the query of a GET,
 * the form of a POST), the class the answer is parsed into and a timeout. An upload adds a file part.
 */
public class RequestBuilder<T extends Response> {
    int method;
    String host;
    String path;
    /**
     * Insertion order is kept, so parameters go out in the order they were added; a repeated name
     * replaces the value but keeps its first position.
     */
    Map<String, String> parameters = new LinkedHashMap<>();
    Class<T> responseClass;
    int timeoutMs = Request.DEFAULT_TIMEOUT_MS;
    String fileField;
    File file;
    long fileOffset;
    /**
     * With no file set, this -1 is what file() would use to mean the whole file.
     */
    long fileLength = -1;

    public RequestBuilder<T> method(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> host(String host) {
        this.host = host;
        return this;
    }

    public RequestBuilder<T> path(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder<T> parameters(Map<String, String> parameters) {
        // Merges into the existing map, and later values win for the same name. A null map throws
        // NullPointerException from putAll.
        this.parameters.putAll(parameters);
        return this;
    }

    public RequestBuilder<T> parameter(String name, Object value) {
        // Any value becomes text: parameter("page", 2) stores "2", and a null value stores the
        // four letters "null".
        this.parameters.put(name, String.valueOf(value));
        return this;
    }

    public RequestBuilder<T> responseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public RequestBuilder<T> timeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /** Sends length bytes of the file from offset (the whole file for length -1) as a multipart part. */
    public RequestBuilder<T> file(String field, File file, long offset, long length) {
        this.fileField = field;
        this.file = file;
        this.fileOffset = offset;
        this.fileLength = length;
        return this;
    }

    public Request<T> toRequest() {
        // Each call makes a new Request from the builder's current fields.
        return new Request<>(this);
    }
}
