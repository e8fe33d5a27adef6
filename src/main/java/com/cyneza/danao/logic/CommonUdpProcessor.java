/*
 * Lazily creates one shared UDP processor. Because getInstance is synchronized, concurrent first
 * calls get the same instance, typed as AbstractUdpProcessor.
 */
package com.cyneza.danao.logic;

import cn.raltero.framework.net.AbstractUdpProcessor;

import com.cyneza.danao.base.BaseUdpProcessor;

public class CommonUdpProcessor extends BaseUdpProcessor {
    private static AbstractUdpProcessor sSingleton = null;

    public static synchronized AbstractUdpProcessor getInstance() {
        if (sSingleton == null) {
            sSingleton = new CommonUdpProcessor();
        }
        return sSingleton;
    }

}
