package cn.raltero.framework.net.shorttcp;

/**
 * Declared as a field type by the TCP and UDP processors, which never create or read it.
 */
public class BufAppendByteInputStrean {
}
