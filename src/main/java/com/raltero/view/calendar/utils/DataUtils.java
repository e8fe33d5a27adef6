package com.raltero.view.calendar.utils;

public final class DataUtils {


    /**
     * 静态方法：将一维数组转换成二维数组
     *
     * @param array   待转换的原数据
     * @param n       转换成的二维数组行数
     * @param cellLen 二维数组列数
     * @return String[][] 转换后的二维数组
     */
    public static String[][] arraysConvert(String[] array, int n, int cellLen) {
        // Reads the first n*cellLen items row by row. For example, 6 items with n=2 and cellLen=3
        // give rows [0..2] and [3..5]. A shorter array throws.
        String[][] newArray = new String[n][cellLen];

        for (int i = 0; i < n; i++) {
            newArray[i] = new String[cellLen];
            System.arraycopy(array, i * cellLen, newArray[i], 0, cellLen);
        }
        return newArray;
    }


}
