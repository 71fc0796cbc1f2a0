package com.fenritor.network.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * An ordered list of key/value pairs, used for headers, query parameters and request bodies.
 * Subclasses that post JSON override toPostContent.
 */
public class HttpParamsList extends ArrayList<HttpParam> {
    private static final long serialVersionUID = 1L;

    public static HttpParamsList putQuick(String key, String value) {
        HttpParamsList list = new HttpParamsList();
        list.put(key, value);
        return list;
    }

    public HttpParamsList put(String key, Object value) {
        add(new HttpParam(key, value == null ? null : String.valueOf(value)));
        return this;
    }

    /**
     * The form-encoded body: key=value pairs joined by '&', each part URL-encoded as UTF-8.
     */
    public String toPostContent() {
        StringBuilder content = new StringBuilder();
        try {
            for (HttpParam p : this) {
                if (content.length() > 0) {
                    content.append('&');
                }
                content.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=');
                if (p.getValue() != null) {
                    content.append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return content.toString();
    }
}
