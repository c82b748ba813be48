package com.ralrorix.wandamovie.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtil {

    /**
     * The url with the parameters appended as its query.
     */
    public static String createGetUrlWithParams(String url, HashMap<String, String> params) {
        String query = encodeParams(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The parameters as a form body (k=v&k=v), each key and value URL-encoded; null ones are left
     * out.
     */
    public static String encodeParams(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }
                query.append(query.length() == 0 ? "" : "&").append(encode(param.getKey()))
                        .append('=').append(encode(param.getValue()));
            }
        }
        return query.toString();
    }

    /**
     * The parameters of the url's query and of its fragment (an OAuth2 redirect carries the token
     * there), as they stand: nothing is decoded.
     */
    public static HashMap<String, String> parseUrl(String url) {
        HashMap<String, String> values = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            start = url.indexOf('#');
        }
        if (start < 0) {
            return values;
        }
        for (String pair : url.substring(start + 1).split("[&#?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
