package com.selsatec.epc.common.util;

import java.util.HashMap;

/**
 * 用于组装REST请求数据的HashMap，支持链式调用：RestHashMap.n().p("k1", v1).p("k2", v2)。
 * Gson writes it as a JSON object.
 */
public class RestHashMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static RestHashMap n() {
        return new RestHashMap();
    }

    public RestHashMap p(String key, Object value) {
        put(key, value);
        return this;
    }
}
