/*
 * A notice that carries only its text, in content.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 通知
 */
public class ItemNotice {

    public String content;
}
