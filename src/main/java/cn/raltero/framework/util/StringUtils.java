package cn.raltero.framework.util;

/**
 * 字符串工具类
 */
public final class StringUtils {

    /**
     * True for null or "" only; callers trim first when blanks should count as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
