package com.fenritor.network.util;

import java.io.Serializable;

/**
 * One key/value pair of a header, query or form list.
 */
public class HttpParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
