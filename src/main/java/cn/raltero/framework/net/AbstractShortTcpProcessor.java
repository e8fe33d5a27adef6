/*
 * Sends each request over its own short-lived Netty TCP connection and hands the reply to the
 * request's listener. processRequest passes the request to getProcessRunnable, which runs
 * doConnect on the shared executor. doConnect builds a new event loop group, connects to
 * getHost():getPort(), writes packData(request) once the channel is active, and blocks the pool
 * thread until the channel closes. Inbound bytes are framed by a 4-byte header whose last two
 * bytes give the body length, then passed to unpackData and reported through fireResult. Connect
 * failures, socket errors and idleness are reported through fireTcpErrorResult, while subclasses
 * supply the packing, unpacking and address.
 */
package cn.raltero.framework.net;

import android.text.TextUtils;
import android.util.Log;

import cn.raltero.framework.application.BaseApplication;
import cn.raltero.framework.executor.ExecutorSupport;
import cn.raltero.framework.net.shorttcp.BufAppendByteInputStrean;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.nio.CharBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 抽象短连接方式请求处理
 * @ClassName: AbstractShortTcpProcessor
 */

public abstract class AbstractShortTcpProcessor implements Processor,ShortTcpMessage{
    /**
     * Captured once in the constructor. Every request of this processor runs doConnect on it, and
     * each such thread stays blocked until its connection closes.
     */
    private final Executor mExecutor;
    public static final String TAG = "AbstractShortTcpProcessor";
    private BufAppendByteInputStrean inputStream;

    /**
     * Throws IllegalArgumentException when ExecutorSupport has no executor yet, so ExecutorSupport
     * must be configured before any processor is built.
     */
    protected AbstractShortTcpProcessor() {

        if (ExecutorSupport.getExecutor() == null) {
            throw new IllegalArgumentException("Executor is null");
        } else {
            mExecutor = ExecutorSupport.getExecutor();
        }
    }

    /**
     * Only requests in the Volley queue under this tag are cancelled. Nothing happens when the
     * application has no queue or the tag is null or empty.
     */
    public void cancel(String tag) {
        com.android.volley.RequestQueue queue = BaseApplication
                .getRequestQueue();
        if (queue != null && !TextUtils.isEmpty(tag)) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Returns at once; the connection and the reply handling happen later on an executor thread.
     */
    public void processRequest(final Request request) {
        getProcessRunnable(request);
    }

    /**
     * Wraps doConnect in a task and submits it to the executor, so the caller never waits on the
     * network.
     */
    public void getProcessRunnable(final Request request) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                doConnect(request);
            }
        };
        mExecutor.execute(task);
    }

    /**
     * 负责建立socket连接
     *
     * @param request
     */
    public void doConnect(final Request request) {
        // 服务器ip地址
        final String HOST = getHost();
        // 服务器端口
        final int PORT = getPort();
        // A new group is made for each request, so no event loop threads are shared between
        // connections. The finally block shuts it down however doConnect ends.
        final EventLoopGroup group = new NioEventLoopGroup();
        // Set once a whole reply frame has been handed to the listener.
        final AtomicBoolean replied = new AtomicBoolean();
        // connect(...).sync() throws when the connection cannot be made, which sends control to
        // the catch block. Otherwise the thread waits on closeFuture until a handler closes the
        // channel.
        try {
            Bootstrap b = new Bootstrap();
            // TCP_NODELAY sends the small request packet without Nagle delay. The fixed allocator
            // gives every read a 51200-byte buffer, so a larger reply arrives over several reads.
            b.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.RCVBUF_ALLOCATOR,
                            new FixedRecvByteBufAllocator(50 * 1024))
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch)
                                throws Exception {
                            // Inbound events pass the handlers in the order added (decoder,
                            // handler, idle, read timeout). Writes made through the handler's
                            // context travel back toward the head and pass only the encoder.
                            ChannelPipeline p = ch.pipeline();
							// The overridden decode checks the frame itself, without the class's
							// length-field framing, and returns null, so nothing is passed down
							// the pipeline. A call that finds a whole [id][length][body] frame
							// unpacks it and fires one result; a partial frame is left for the
							// next read. Netty calls it again only if the call consumed bytes and
							// some remain.
							p.addLast("decoder",
									new LengthFieldBasedFrameDecoder(50 * 1024, 0, 0) {
										@Override
										protected final Object decode(
												ChannelHandlerContext ctx, ByteBuf in){
											// Example: readable bytes beginning 00 01 00 0A give a
											// body length of 0x000A = 10, so decode waits until 14
											// bytes are readable; with 9 it returns null and keeps
											// them buffered. getUnsignedShort peeks without moving
											// the reader index.
											if (in.readableBytes() < 4 || in.readableBytes()
													< 4 + in.getUnsignedShort(in.readerIndex() + 2)) {
												return null;
											}
											// unpackData must consume the frame's bytes from in;
											// the listener then sees the Response that unpackData
											// filled.
											Response response = new Response();
											unpackData(in,request, response);
                                            // fireResult calls the listener on this event loop
                                            // thread, not on the thread that called
                                            // processRequest.
                                            fireResult(request,response);
                                            replied.set(true);
                                            return null;
										}
									});
                            // packData returns a ByteBuf, which this CharSequence encoder forwards
                            // unchanged; only CharSequence writes are turned into UTF-8 bytes.
                            p.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8) {
                                @Override
                                protected void encode(
                                        ChannelHandlerContext ctx,
                                        CharSequence msg, List<Object> out)
                                        throws Exception {

                                    Log.e(TAG,"正在编码上传文件？");
                                    // An empty string adds nothing to out, so no bytes are written
                                    // for it.
                                    if (msg.length() == 0) {
                                        return;
                                    }

                                    out.add(ByteBufUtil.encodeString(
                                            ctx.alloc(), CharBuffer.wrap(msg),
                                            CharsetUtil.UTF_8));
                                }
                            });
                            p.addLast("handler", new ChannelInboundHandlerAdapter() {

                                @Override
                                public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                                    Log.e(TAG, "handler");
                                    ByteBuf buf = (ByteBuf) msg;
                                    byte[] bytes = new byte[buf.readableBytes()];
                                    buf.readBytes(bytes);
                                    // new String(bytes) decodes with the platform default charset,
                                    // which is UTF-8 on Android, before processTcpOk fills the
                                    // Response.
                                    String s = new String(bytes);
                                    Response response = new Response();
                                    processTcpOk(request,s,response);
                                    fireResult(request,response);
                                }

                                // After the read burst that completes the reply the connection is
                                // closed and the group shut down, which ends the closeFuture wait
                                // in doConnect. A reply split over several bursts is waited for.
                                @Override
                                public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
                                    // Passing the event on first lets later handlers see the end
                                    // of the read burst before the channel may close.
                                    ctx.fireChannelReadComplete();
                                    if (!replied.get()) {
                                        return;
                                    }
                                    ctx.disconnect();
                                    ctx.close().addListener(ChannelFutureListener.CLOSE);
                                    group.shutdownGracefully();
                                }

                                // A socket error, e.g. a reset connection, gives the listener an
                                // error result.
                                @Override
                                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                    // The listener gets only code -1 and a fixed message, not the
                                    // cause. The cause is then passed on to later handlers.
                                    Response response = new Response();
                                    response.setResultCode(-1);
                                    response.setError("网络请求失败，请稍后重试");
                                    fireTcpErrorResult(request, response);
                                    ctx.fireExceptionCaught(cause);
                                }

                                @Override
                                public void channelActive(ChannelHandlerContext ctx) throws Exception {
                                    // Firing first lets IdleStateHandler and ReadTimeoutHandler
                                    // further down start their timers, which they do on
                                    // channelActive; the request is written only after that.
                                    ctx.fireChannelActive();
                                    //组装包头
                                    ctx.writeAndFlush(packData(request));
                                }

                                @Override
                                public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
                                    ctx.fireChannelWritabilityChanged();
                                }
                            });
                            // After 3 seconds with no read or write, the listener gets a timeout
                            // error result, and the connection is closed and the group shut down,
                            // so a silent server cannot hold the pool thread forever.
                            p.addLast("idlehandler", new IdleStateHandler(3, 3,
                                    3, TimeUnit.SECONDS) {
                                @Override
                                protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt)
                                        throws Exception {
                                    // Reader, writer and all-idle events all take this path, and
                                    // each is set to 3 seconds, so the first of them to fire ends
                                    // the request.
                                    ctx.fireUserEventTriggered(evt);
                                    Response response = new Response();
                                    response.setResultCode(-1);
                                    response.setError("网络请求超时");
                                    fireTcpErrorResult(request, response);
                                    ctx.disconnect();
                                    ctx.close().addListener(ChannelFutureListener.CLOSE);
                                    group.shutdownGracefully();
                                }
                            });
                            p.addLast("ReadTimeoutHandler",
                                    new ReadTimeoutHandler(3) {
                                        // Fires the timeout exception toward the handlers after
                                        // this one and closes the channel. Closing ends the
                                        // closeFuture wait, and the finally block in doConnect
                                        // then shuts the group down.
                                        protected void readTimedOut(
                                                ChannelHandlerContext ctx)
                                                throws Exception {
                                            ctx.fireExceptionCaught(
                                                    ReadTimeoutException.INSTANCE);
                                            ctx.close();
                                        }
                                    });

                        }
                    });
            // Start the client.
            ChannelFuture channelFuture = b.connect(HOST, PORT).sync();

            /**
             * 主线程等待本次连接关闭后再向下执行
             */
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
            // The connection could not be made, e.g. the host refused it: the listener is told.
            Response response = new Response();
            // Uses the same code and message as a socket error, so the listener sees a refused
            // connection the same way as a reset one.
            response.setResultCode(-1);
            response.setError("网络请求失败，请稍后重试");
            fireTcpErrorResult(request, response);
            //关闭线程池
            group.shutdownGracefully();
        } finally {
            //关闭线程池
            group.shutdownGracefully();
        }
    }


    /**
     * 显示客户端处理好的结果到UI
     *
     * @param
     */
    protected void fireResult(Request request, Response res) {
        // A request without a listener drops its result without notice.
        ResponseListener listener = request.getResponseListener();
        if (null != listener) {
            listener.onProcessResult(request, res);
        }
    }


    /**
     * 提交到UI中处理错误
     *
     * @param
     */
    protected void fireHttpErrorResult(Request request, HttpResponse res) {
        // Hands an HTTP error to the same onProcessErrorResult that the TCP error path uses.
        ResponseListener listener = request.getResponseListener();
        if (null != listener) {
            listener.onProcessErrorResult(request, res);
        }
    }

    /**
     * 提交到UI中处理错误
     *
     * @param
     */
    protected void fireTcpErrorResult(Request request, Response res) {
        // Every TCP failure path here ends in this method: connect errors, socket exceptions and
        // idle timeouts. With no listener the error is dropped.
        ResponseListener listener = request.getResponseListener();
        if (null != listener) {
            listener.onProcessErrorResult(request, res);
        }
    }

    /**
     * 处理httpResultError对象
     *
     * @param reslult
     */
    protected abstract void processHttpError(Request request, String reslult,
                                             Response res);

    /**
     * 处理服务器返回的正常结果对象
     *
     * @param result
     */
    protected abstract void processRespContent(Request request, JSONObject result, Response res);

    @Override
    public Map<String, String> getHeaders(int actionId, Object object) {
        // TCP requests carry no headers, so an empty immutable map is returned for any action.
        return Collections.emptyMap();

    }

    @Override
    public Map<String, String> getParams(int actionId, Object object) {
        // Unchecked cast: data must be null or a Map. A non-Map object throws ClassCastException
        // here, while wrong key or value types surface only when entries are read.
        return (Map<String, String>) object;
    }

    /**
     * 负责处理服务器返回的数据
     *
     * @param response
     * @return
     * @throws IOException
     */
    public String handleResponse(String response) throws IOException {
        // Returns null for null or empty input. Otherwise it encodes with the platform charset and
        // decodes as UTF-8, which leaves the text unchanged when the platform charset is UTF-8.
        String resultData = null;
        if (!TextUtils.isEmpty(response)) {
            resultData = new String(response.getBytes(), "UTF-8");
        }
        return resultData;
    }


    /**
     * 处理服务器返回的正常的数据
     *
     * @param request
     * @param respContent
     * @param response
     */
    protected abstract void processTcpOk(Request request, String respContent, Response response);

    /**
     * @param bytes
     * @return String 返回结果
     * @Title: bytesToHexString
     * @Description: 将字节数组转换为十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        // Each byte is masked to 0..255 and written as two lowercase hex digits, padding single
        // digits with a zero: {10, -1} gives 0a then ff, so "0aff". Null or empty input returns
        // null, not an empty string.
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    @Override
    public String getUrl(int actionId, Object object) {
        // URL, body and method belong to HTTP and play no part in this TCP path, so they return
        // null or 0.
        return null;
    }

    @Override
    public byte[] getBody(int actionId, Object object) {
        return null;
    }

    public int getMethod(int actionId, Object object) {
        return 0;
    }

    @Override
    public String getBodyContentType(int actionId) {
        // The same form-encoded content type is returned for every actionId.
        return "application/x-www-form-urlencoded; charset=utf-8";
    }
}
