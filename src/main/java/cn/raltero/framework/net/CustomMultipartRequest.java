package cn.raltero.framework.net;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.MultipartRequest;

import java.util.Map;

public class CustomMultipartRequest extends MultipartRequest{
    private HttpMessage mProcessor;
    private Request mRequest;


    public CustomMultipartRequest(String url, com.android.volley.Response.ErrorListener listener, com.android.volley.Response.Listener<String> httpListener, Map<String, String> headers) {
        super(url, listener, httpListener, headers);

    }

    /**
     * The request data must be a Map of strings or null. It is assigned to mParams before
     * buildMultipartEntity is called.
     */
    public CustomMultipartRequest(String url, com.android.volley.Response.ErrorListener listener, com.android.volley.Response.Listener<String> httpListener, HttpMessage processor, Request request) {
        super(url, listener, httpListener, null);
        this.mProcessor = processor;
        this.mRequest = request;
        mParams = null;
        if (request.getData() != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> data = (Map<String, String>)request.getData();
            mParams = data;
        }
        buildMultipartEntity();
    }


    /**
     * Headers come from the processor, keyed by the request's actionId; a request built without
     * a processor sends the headers it was given.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mProcessor == null) {
            return super.getHeaders();
        }
        return mProcessor.getHeaders(mRequest.getActionId(), mRequest.getData());
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // When there is no request or it has no data, there are no params and null is returned.
        if (mRequest != null && mRequest.getData() != null) {
            return mProcessor.getParams(mRequest.getActionId(), mRequest.getData());
        }
        return null;
    }
}
