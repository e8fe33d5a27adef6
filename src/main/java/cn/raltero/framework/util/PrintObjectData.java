package cn.raltero.framework.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 请求数据输出: a request map as URL query text, and as text for the log.
 */
public final class PrintObjectData {

    /**
     * A Map becomes "k1=v1&k2=v2" with URL-encoded keys and values, appended by the HTTP processor
     * after the "?" that ends each url. Anything else gives "".
     */
    public static String printRequestData(Object data) {
        if (!(data instanceof Map)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String printRequestDataForLog(Object data) {
        return String.valueOf(data);
    }
}
