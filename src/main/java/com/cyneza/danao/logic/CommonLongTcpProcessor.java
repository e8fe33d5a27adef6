/*
 * Lazily creates one shared long TCP processor on the first getInstance call. The method is
 * synchronized, so concurrent first calls cannot build two instances.
 */
package com.cyneza.danao.logic;

import cn.raltero.framework.net.AbstractLongTcpProcessor;

import com.cyneza.danao.base.BaseLongTcpProcessor;

public class CommonLongTcpProcessor extends BaseLongTcpProcessor {
    private static AbstractLongTcpProcessor sSingleton = null;

    public static synchronized AbstractLongTcpProcessor getInstance() {
        if (sSingleton == null) {
            sSingleton = new CommonLongTcpProcessor();
        }
        return sSingleton;
    }

}
