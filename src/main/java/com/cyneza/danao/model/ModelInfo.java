/*
 * Pair of a key and its display text. The only constructor requires both values, and toString
 * labels the pair ModoInfo.
 */
package com.cyneza.danao.model;

public class ModelInfo {
    public int key;//key值
    public String value;//显示值

    @Override public String toString() {
        return "ModoInfo{" +
            "key=" + key +
            ", value='" + value + '\'' +
            '}';
    }

    public ModelInfo(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
