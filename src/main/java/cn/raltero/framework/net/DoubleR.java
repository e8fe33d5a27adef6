/*
 * Pairs a request with its response so both can be posted as one EventBus event; the request may
 * be null.
 */
package cn.raltero.framework.net;

public class DoubleR {
    public Request request;
    public Response response;

    public DoubleR(Request request, Response response) {
        this.request = request;
        this.response = response;
    }
}
