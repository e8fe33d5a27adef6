// Stand-in for the Volley MultipartRequest that CustomMultipartRequest extends (not in Volley 1.2.1):
// a POST whose body is mParams as multipart/form-data; the answer is delivered as a UTF-8 string.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MultipartRequest extends Request<String> {
    private static final String BOUNDARY = "----VolleyFormBoundary" + Long.toHexString(System.currentTimeMillis());
    protected Map<String, String> mParams;
    private final Response.Listener<String> mListener;
    private final Map<String, String> mHeaders;
    private byte[] mBody;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, Map<String, String> headers) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mHeaders = headers;
    }

    protected void buildMultipartEntity() {
        StringBuilder sb = new StringBuilder();
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                sb.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                        .append(e.getValue()).append("\r\n");
            }
        }
        sb.append("--").append(BOUNDARY).append("--\r\n");
        mBody = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mBody == null) buildMultipartEntity();
        return mBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
