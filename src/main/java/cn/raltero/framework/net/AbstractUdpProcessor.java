/*
 * Keeps one UDP socket, bound to local port 33333 with broadcast enabled, for sending requests and
 * receiving replies. init binds it once on the shared executor. processRequest runs doConnect on
 * the executor, which waits on this object's monitor until the bind ends and then sends
 * packData(request) to getHost():getPort(). Each datagram received, from any sender, is unpacked
 * with its sender address and posted to EventBus as a DoubleR with a null request, so replies are
 * not tied to the request that caused them. Five seconds without a read posts a timeout response
 * the same way.
 */
package cn.raltero.framework.net;

import android.text.TextUtils;

import cn.raltero.framework.application.BaseApplication;
import cn.raltero.framework.executor.ExecutorSupport;
import cn.raltero.framework.net.shorttcp.BufAppendByteInputStrean;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractUdpProcessor implements Processor,UdpMessage {
    /**
     * Captured once in the constructor and used both for the bind task and for every send.
     */
    private final Executor mExecutor;
    private Bootstrap bootstrap;
    private EventLoopGroup group;
    /**
     * Null until the bind succeeds; volatile so sending threads waiting in doConnect see the bound
     * channel.
     */
    private volatile Channel channel;
    private Request request;
    private volatile boolean bIsInit = false;//Udp客户端是否已初始化
    private BufAppendByteInputStrean inputStream;

    /**
     * Throws IllegalArgumentException if ExecutorSupport has no executor yet.
     */
    protected AbstractUdpProcessor() {

        if (ExecutorSupport.getExecutor() == null) {
            throw new IllegalArgumentException("Executor is null");
        } else {
            mExecutor = ExecutorSupport.getExecutor();
        }
    }

    /**
     * Returns at once when init has already started. The flag is set before the task is queued, so
     * requests made meanwhile wait for the bind instead of giving up.
     */
    public void init(){
        if(bIsInit){
            return;
        }
        bIsInit = true;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    // The group lives as long as the socket; in this class it is shut down only
                    // when binding fails.
                    group = new NioEventLoopGroup();
                    bootstrap = new Bootstrap();
                    bootstrap.group(group)
                            .channel(NioDatagramChannel.class)
                            .option(ChannelOption.SO_BROADCAST, true)
                            .handler(new ChannelInitializer<DatagramChannel>() {
                                @Override
                                protected void initChannel(DatagramChannel ch) throws Exception {
                                    ChannelPipeline p = ch.pipeline();
                                    p.addLast("IdleStateHandler", new IdleStateHandler(5, 5, 5, TimeUnit.SECONDS){
                                        @Override
                                        protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
                                            // Only reader idleness is reported; writer and
                                            // all-idle events are ignored. A quiet socket posts
                                            // this response again after every further 5 seconds
                                            // without a read.
                                            if (e.state() == IdleState.READER_IDLE){
                                                Response response = new Response();
                                                response.setError("A超时连接");
                                                // responseId 0 and empty data mark the timeout; the
                                                // request is null, as it is for any received
                                                // datagram.
                                                response.setResponseId(0);
                                                response.setResultData("");
                                                fireResult(null,response);
                                            }
                                        }
                                    });
                                    // SimpleChannelInboundHandler releases the packet after
                                    // channelRead0 returns, so unpackData must copy anything it
                                    // keeps from the content buffer.
                                    p.addLast("SimpleChannelInboundHandler", new SimpleChannelInboundHandler<DatagramPacket>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
                                            Response response = new Response();
                                            unpackData(msg.content(),msg.sender(),response);
                                            fireResult(null,response);
                                        }

                                        @Override
                                        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                            ctx.fireExceptionCaught(cause);
                                        }
                                    });
                                }
                            });

                    // Binds on every local interface at port 33333 and blocks this pool thread
                    // until done. A port already in use throws into the catch below.
                    channel = bootstrap.bind(33333).sync().channel();
                } catch (Exception e) {
                    e.printStackTrace();
                    //关闭线程池
                    group.shutdownGracefully();
                    // Clearing the flag lets a later init retry and makes waiting requests leave
                    // doConnect without sending.
                    bIsInit = false;
                } finally {
                    // Wakes the requests in doConnect that wait for the bind to end.
                    synchronized (AbstractUdpProcessor.this) {
                        AbstractUdpProcessor.this.notifyAll();
                    }
                }
            }
        };

        mExecutor.execute(task);
    }

    public void cancel(String tag) {
        com.android.volley.RequestQueue queue = BaseApplication
                .getRequestQueue();
        if (queue != null && !TextUtils.isEmpty(tag)) {
            queue.cancelAll(tag);
        }
    }

    public void processRequest(final Request request) {
        getProcessRunnable(request);
    }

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
     * 负责发送UDP数据包
     *
     * @param request
     */
    public void doConnect(final Request request) {
        this.request = request;
        // A request made while init is still binding the socket waits until the bind ends.
        synchronized (this) {
            // The loop rechecks after every wakeup. It ends when the channel is set or when a
            // failed bind has cleared bIsInit.
            while (bIsInit && channel == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupted request returns without sending anything.
                    return;
                }
            }
        }
        // Reached with bIsInit false when init was never called or the bind failed; the request is
        // dropped and no result is posted.
        if(!bIsInit){
            return;
        }
        try {
            //组装包头
            ByteBuf byteBuf= packData(request);
            // sync blocks until the write completes. The destination is looked up again for each
            // request, so getHost and getPort may return different values between sends.
            channel.writeAndFlush(new DatagramPacket(
                    byteBuf,
                    new InetSocketAddress(getHost(),
                            getPort()))).sync();

        } catch (Exception e) {
        }
    }

    /**
     * 显示处理好的结果到UI
     */
    protected void fireResult(Request request, Response res) {
        // Every UDP result, timeouts included, goes through the default EventBus rather than a
        // request listener. DoubleR carries the request, which is null for all results posted in
        // this class.
        EventBus.getDefault().post(new DoubleR(request, res));
    }

    /**
     * 负责处理服务器返回的数据
     *
     * @param response
     * @throws IOException
     */
    public String handleResponse(String response) throws IOException {
        // Returns null for null or empty input; otherwise it re-decodes the platform-charset bytes
        // as UTF-8.
        String resultData = null;
        if (!TextUtils.isEmpty(response)) {
            resultData = new String(response.getBytes(), "UTF-8");
        }
        return resultData;
    }

}
