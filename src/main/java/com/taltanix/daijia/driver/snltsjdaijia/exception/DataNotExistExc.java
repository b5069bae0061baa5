/*
 * Unchecked exception whose getMessage returns a message kept in its own field, not passed to the
 * superclass.
 */
package com.taltanix.daijia.driver.snltsjdaijia.exception;

/**
 * 自定义异常
 */
public class DataNotExistExc extends RuntimeException {

    private String message;

    public DataNotExistExc(String message) {
        this.message = message;
    }


    @Override
    public String getMessage() {
        return message;
    }
}
