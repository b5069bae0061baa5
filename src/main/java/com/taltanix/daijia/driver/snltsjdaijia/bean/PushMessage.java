/*
 * Field names match the JSON keys in the class comment, including the nested extra object.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 推送消息：{"code":…,"type":…,"data":…,"extra":{"content":…}}
 */
public class PushMessage {

    public String code;

    public String type;

    public String data;

    public Extra extra;

    public static class Extra {
        public String content;
    }
}
