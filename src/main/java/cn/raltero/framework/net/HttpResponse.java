/*
 * Adds a Volley error to a Response and overrides getError, without calling the inherited version,
 * to turn that error's type into a fixed user-facing message.
 */
package cn.raltero.framework.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HttpResponse extends Response {
    private VolleyError vollyError = null;

    public VolleyError getVolleyError() {
        return vollyError;
    }

    public void setVolleyError(VolleyError vollyError) {
        this.vollyError = vollyError;
    }

    /**
     * Types are tested in the order written, so an error matching several instanceof checks gets
     * the message of the first match. Unknown types fall back to the generic network message.
     */
    public String getError() {
        if (vollyError != null) {
            if (vollyError instanceof NetworkError) {
                return "网络请求失败，请稍后重试";
            } else if (vollyError instanceof ServerError) {
                return "服务忙，请稍后再试";
            } else if (vollyError instanceof AuthFailureError) {
                return "授权失败";
            } else if (vollyError instanceof ParseError) {
                return "数据解析失败";
            } else if (vollyError instanceof NoConnectionError) {
                return "客户端无有效网络连接";
            } else if (vollyError instanceof TimeoutError) {
                return "网络请求超时";
            } else {
                return "网络请求失败，请稍后重试";
            }
        } else {
            // With no Volley error set, the generic message ends with an exclamation mark, unlike
            // the fallback branch above.
            return "网络请求失败，请稍后重试！";
        }
    }
}
