/*
 * Stand-in for OkGo's Response (see com.lzy.okgo.OkGo): the converted body, or why the request
 * failed.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{body=" + body + ", exception=" + exception + "}";
    }
}
