/*
 * Finds a frame in the inbound bytes by sliding forward one byte at a time until a big-endian int
 * equals HEAD_DATA, then reads a 2-byte unsigned body length and the body. When the length or the
 * body has not fully arrived, the reader index is rolled back to the marker, so the next call
 * starts from the marker again. Bytes skipped while searching stay consumed.
 */
package cn.raltero.framework.net;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 查找4个字节的包头标记，随后以2个字节表示包体的长度（不包括包头长度）。
 * 不关心内部业务逻辑以及其他细节。
 */
public class SimpleProtocolDecoder extends ByteToMessageDecoder {

    public static final String TAG = "SimpleProtocolDecoder";
    public static final int BASE_LENGTH = 4;//自定义的协议头部长度

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in,
                          List<Object> out) throws Exception {

        if (in.readableBytes() >= BASE_LENGTH) {

            do {
                // 可以开始或继续工作
                int beginReader;//每次读取前的缓冲区索引值
                while (true) {
                    // 获取包头开始的index
                    beginReader = in.readerIndex();
                    // 标记初始读取位置
                    in.markReaderIndex();//通过标记，即可回到之前读过的位置
                    // Example: with bytes 07 00 00 00 30 00 02 AA BB, the first readInt gives
                    // 0x07000000, so one byte is dropped. The next readInt gives 0x30, the length
                    // is 2 and the body is AA BB.
                    if (in.readInt() == SimpleProtocol.HEAD_DATA) {//读完包头后，操作指针已经发生了偏移
                        break;
                    }
                    // 未读到包头略过一个字节
                    // 每次略过，一个字节，去读取，包头信息的开始标记
                    in.resetReaderIndex();//操作指针重置到上次的标记位置，不处理的数据仍在缓冲区中，因为准备处理，所以要回到上次标记的地方
                    in.readByte();//这里，每次读取一个字节，不做处理，相当于把上次标记后的第一个字节丢弃

                    // 当略过，一个字节之后，
                    // 数据包的长度，又变得不满足
                    // 此时，应该结束。等待后面的数据到达
                    if (in.readableBytes() < BASE_LENGTH) {//小于包头长度，则返回，等待更多数据到来
                        return;
                    }
                }
                // 长度字段尚未到齐，还原读指针等待更多数据
                if (in.readableBytes() < 2) {
                    in.resetReaderIndex();
                    return;
                }
                // 消息的长度
                int length = in.readUnsignedShort();
                // 判断请求数据包数据是否到齐
                if (in.readableBytes() < length) {
                    // 还原读指针
                    in.resetReaderIndex();
                    return;

                }

                // 读取data数据
                byte[] data = new byte[length];
                in.readBytes(data);//没有标记，所以操作指针后移，data中包含实际的body数据
                Log.e(TAG,"in.readableBytes---> "+in.readableBytes());
                // At most one frame is read per call; ByteToMessageDecoder calls decode again
                // while a call consumed bytes and some remain.
                break;  // 读完一帧后结束本次解码
            } while (in.readableBytes() >= BASE_LENGTH);
        }
    }
}
