/*
 * Holds one frame's body and its declared length, together with the header constants for that
 * frame format.
 */
package cn.raltero.framework.net;

public class SimpleProtocol {

    // 自定义的协议长度
    public static final int BASE_LENGTH = 4;
    /**
     * 头部信息，int类型，占四个字节
     */
    public static final int HEAD_DATA = 0x30;

    private int contentLength;
    private byte[] content;

    public SimpleProtocol(int contentLength, byte[] content) {
        super();
        this.contentLength = contentLength;
        this.content = content;
    }

}
