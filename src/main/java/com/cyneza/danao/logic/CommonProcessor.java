/*
 * Holds one lazily built HTTP processor. Because getInstance is synchronized, concurrent first
 * calls share one instance, returned as AbstractHttpProcessor.
 */
package com.cyneza.danao.logic;

import cn.raltero.framework.net.AbstractHttpProcessor;

import com.cyneza.danao.base.BaseProcessor;

public class CommonProcessor extends BaseProcessor {

    private static AbstractHttpProcessor sSingleton = null;

    public static synchronized AbstractHttpProcessor getInstance() {
        if (sSingleton == null) {
            sSingleton = new CommonProcessor();
        }

        return sSingleton;
    }

}
