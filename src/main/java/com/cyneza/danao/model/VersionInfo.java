/*
 * Serializable holder of a hardware type, version number and file name.
 */
package com.cyneza.danao.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {

        public String hw_type;
        public String version_no;
        public String fileName;
}
