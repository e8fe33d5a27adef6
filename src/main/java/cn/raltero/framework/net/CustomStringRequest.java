/*
 * Volley string request that, when Volley asks for headers, params, content type or body, passes
 * the question to its HttpMessage processor along with the request's actionId and data.
 */
package cn.raltero.framework.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley string request whose headers, params and body come from the processor, keyed by the
 * request's actionId.
 */
public class CustomStringRequest extends StringRequest {
    private final HttpMessage mProcessor;
    private final Request mRequest;

    public CustomStringRequest(int method, String url, Listener<String> listener, ErrorListener errorListener,
                               HttpMessage processor, Request request) {
        super(method, url, listener, errorListener);
        this.mProcessor = processor;
        this.mRequest = request;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mProcessor.getHeaders(mRequest.getActionId(), mRequest.getData());
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // With no data the processor is not asked and Volley gets null params.
        if (mRequest.getData() != null) {
            return mProcessor.getParams(mRequest.getActionId(), mRequest.getData());
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        return mProcessor.getBodyContentType(mRequest.getActionId());
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = mProcessor.getBody(mRequest.getActionId(), mRequest.getData());
        // A body from the processor takes precedence; with none, StringRequest's default getBody
        // encodes the map from getParams, and yields null when that map is null or empty.
        return body != null ? body : super.getBody();
    }
}
