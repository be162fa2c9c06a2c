package com.galsario.fulong.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra request headers a client sends to the activation server, also sent folded into one line.
 */
public class FulongCustomHttpHeader {
    private final Map<String, String> keyValueMap = new LinkedHashMap<>();

    public Map<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    /** The headers as "key=value" pairs joined by "; ". */
    public String toSingleLineString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
