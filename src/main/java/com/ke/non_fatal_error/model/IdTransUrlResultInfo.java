package com.ke.non_fatal_error.model;

/**
 * Answer of the gateway's report-URL lookup: {"data":{"Url":"..."}}.
 */
public class IdTransUrlResultInfo {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String Url;
    }
}
