package com.weldemex.kuozhi.clean.bean;

/**
 * The API's error body: {"error":{"code":…,"message":…}}.
 */
public class ErrorResult {
    public Error error;

    public static class Error {
        public int code;
        public String message;
    }
}
