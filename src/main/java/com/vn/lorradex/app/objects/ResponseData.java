package com.vn.lorradex.app.objects;

import java.util.Map;

/**
 * The server's envelope: the entries of its "data" object and its response code.
 */
public class ResponseData {
    private Map<String, Object> data;
    private int response;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setResponse(int response) {
        this.response = response;
    }
}
