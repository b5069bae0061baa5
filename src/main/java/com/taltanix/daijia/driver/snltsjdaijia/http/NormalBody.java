/*
 * Holds a decoded server reply: a numeric status code and its JSON payload, left unparsed.
 */
package com.taltanix.daijia.driver.snltsjdaijia.http;

import com.google.gson.JsonElement;

/**
 * 服务器返回：{"code":0,"data":…}
 */
public class NormalBody {

    public int code;

    /**
     * Stays null when the reply carries no data field.
     */
    public JsonElement data;
}
