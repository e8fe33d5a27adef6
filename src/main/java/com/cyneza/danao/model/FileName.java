/*
 * Wraps one public fileList of strings, which is null until assigned.
 */
package com.cyneza.danao.model;

import java.util.ArrayList;

public class FileName {

    public ArrayList<String> fileList;
}
