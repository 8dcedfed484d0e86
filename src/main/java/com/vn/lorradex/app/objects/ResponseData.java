package com.vn.lorradex.app.objects;

import java.util.Map;

/**
 * The server's envelope: the entries of its "data" object, its response code and its time.
 */
public class ResponseData {
    private Map<String, Object> data;
    private int response;
    private int systemTime;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setResponse(int response) {
        this.response = response;
    }

    public void setSystemTime(int systemTime) {
        this.systemTime = systemTime;
    }
}
