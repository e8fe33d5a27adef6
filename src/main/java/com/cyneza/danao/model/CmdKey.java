package com.cyneza.danao.model;

/**
 * One entry of a driver file's "inst" list: the command sent to the host, its display label
 * (cnlable; entries without one are not offered) and its id. Filled by Gson.
 */
public class CmdKey {

    private String cmd;
    private String cnlable;
    private int id;

    public String getCmd() { return cmd; }

    public String getCnlable() { return cnlable; }

    public int getId() { return id; }

    @Override public String toString() {
        return "CmdKey{" + "cmd='" + cmd + '\'' + ", cnlable='" + cnlable + '\'' + ", id=" + id + '}';
    }
}
