/*
 * Sends each Request over a fresh Netty TCP connection and reports the reply or failure to the
 * Request's ResponseListener. processRequest posts doConnect to the shared executor, because
 * doConnect blocks that thread until the connection closes. The pipeline writes the packed request
 * as soon as the channel is active. A whole reply frame goes through unpackData to the listener. A
 * read timeout of three seconds closes the channel and ends the blocking wait. The replied flag is
 * shared between the decoder and the timeout handler so that a timeout error is reported only when
 * no reply came.
 */
package cn.raltero.framework.net;

import android.text.TextUtils;

import cn.raltero.framework.application.BaseApplication;
import cn.raltero.framework.executor.ExecutorSupport;
import cn.raltero.framework.net.shorttcp.BufAppendByteInputStrean;

import com.android.volley.RequestQueue;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleState;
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

public abstract class AbstractLongTcpProcessor implements Processor, LongTcpMessage {

	private BufAppendByteInputStrean inputStream;
	/**
	 * Runs doConnect off the caller's thread; fixed at construction and required to be non-null.
	 */
	private final Executor mExecutor;

	protected AbstractLongTcpProcessor() {
		super();

		if (ExecutorSupport.getExecutor() == null) {
			throw new IllegalArgumentException("Executor is null");
		}
		mExecutor = ExecutorSupport.getExecutor();
	}

	@Override
	public void cancel(String tag) {
		RequestQueue requestQueue = BaseApplication.getRequestQueue();
		// Cancel Request by Tag if it is not null
		if (requestQueue != null && !TextUtils.isEmpty(tag)) {
			requestQueue.cancelAll(tag);
		}
	}

	@Override
	public void processRequest(final Request request) {
		getProcessRunnable(request);
	}

	/**
	 * doConnect blocks on connect and then on channel close, so it is always run on mExecutor,
	 * never on the thread that called processRequest.
	 */
	@Override
	public void getProcessRunnable(final Request request) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				doConnect(request);
			}
		};

		mExecutor.execute(r);
	}

	/**
	 * 每次发送是新建tcp连接
	 * 发送完后如果有数据接回就接受解析
	 * 读取超时则关闭连接
	 * @param request
	 */
	@Override
	public void doConnect(final Request request) {

		// One event loop group per request, shut down in finally once the connection ends, so no
		// threads outlive a request.
		EventLoopGroup group = new NioEventLoopGroup();
		// Set once a whole reply frame has been handed to the listener.
		final AtomicBoolean replied = new AtomicBoolean();
		try {
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
					.handler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							ChannelPipeline p = ch.pipeline();
							// Returning null passes no frame downstream, so a response built here
							// is fired from the decoder itself, once a whole [id][length][body]
							// frame is in; a partial frame is left for the next read.
							p.addLast("decoder", new LengthFieldBasedFrameDecoder(1024, 0, 0) {
								@Override
								protected final Object decode(ChannelHandlerContext ctx, ByteBuf in)
										throws Exception {
									// The frame length is the unsigned short at bytes 2 and 3. For
									// example, if it reads 10, the frame is complete at 14
									// readable bytes; at 9 bytes null is returned and the bytes
									// wait for the next read.
									if (in.readableBytes() < 4 || in.readableBytes()
											< 4 + in.getUnsignedShort(in.readerIndex() + 2)) {
										return null;
									}
									Response resp = new Response();
									// unpackData fills the fresh Response from the buffer. replied
									// is set only after the listener has been called.
									unpackData(in, request, resp);

									fireResult(request, resp);
									replied.set(true);
									return null;
								}
							});
							// An empty message writes nothing; any other message is written as
							// UTF-8 bytes.
							p.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8) {

								@Override
								protected void encode(ChannelHandlerContext ctx, CharSequence msg, List<Object> out)
										throws Exception {
									if (msg.length() == 0) {
										return;
									}

									out.add(ByteBufUtil.encodeString(ctx.alloc(), CharBuffer.wrap(msg),
											CharsetUtil.UTF_8));
								}

							});
							// Added after the encoder, so writes issued from this handler's
							// context pass back through the encoder on their way out.
							p.addLast("handler", new ChannelInboundHandlerAdapter() {
								@Override
								public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
									// Copies all readable bytes, decodes them with the platform
									// default charset and reports them through processTcpOk and
									// fireResult.
									ByteBuf bytebuf = (ByteBuf) msg;
									byte[] alldata = new byte[bytebuf.readableBytes()];
									bytebuf.readBytes(alldata);
									String strMsg = new String(alldata);
									Response resp = new Response();
									processTcpOk(request, strMsg, resp);
									fireResult(request, resp);
								};

								@Override
								public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
									Channel channel = ctx.channel();
									// The listener gets an error result; closes only a channel that is
									// still active.
									Response resp = new Response();
									// -1 with a message marks a failed request; the catch in
									// doConnect and the timeout handler use the same code.
									resp.setResultCode(-1);
									resp.setError("网络请求失败，请稍后重试");
									fireTcpErrorResult(request, resp);
									if (channel.isActive()) {
										ctx.close();
									}
								}

								@Override
								public void channelActive(ChannelHandlerContext ctx) throws Exception {
									ctx.fireChannelActive();
									// The packed request is sent the moment the connection is up,
									// after the active event has been passed on.
									ctx.writeAndFlush(packData(request));
								};

								@Override
								public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
									ctx.fireChannelWritabilityChanged();
								};
							});
							// Raises idle events after 3 seconds without a read, a write, or
							// either.
							p.addLast("idlehandler", new IdleStateHandler(3, 3, 3, TimeUnit.SECONDS) {

								@Override
								protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt)
										throws Exception {
									// the reader idle state is checked but not acted on
									if (IdleState.READER_IDLE == evt.state()) {
									}
								}
							});
							// Three seconds without a read closes the channel, which ends the
							// closeFuture wait in doConnect; with no reply by then the listener
							// gets a timeout error result.
							p.addLast("ReadTimeoutHandler", new ReadTimeoutHandler(3) {
								// The timeout result is skipped once the decoder has delivered a
								// reply, so the listener never gets both a result and a timeout
								// for one request. The close here is what releases the closeFuture
								// wait.
								protected void readTimedOut(ChannelHandlerContext ctx) throws Exception {
									ctx.fireExceptionCaught(ReadTimeoutException.INSTANCE);
									if (!replied.get()) {
										Response resp = new Response();
										resp.setResultCode(-1);
										resp.setError("网络请求超时");
										fireTcpErrorResult(request, resp);
									}
									ctx.close();
								};
							});
						}
					});
			// Start the connection attempt.

			ChannelFuture f = b.connect(getHost(), getPort()).sync();
			// sync() above rethrows a failed connect into the catch below. This listener is added
			// to an already completed future and so runs at once.
			f.addListener(new ChannelFutureListener() {

				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					if (future.isSuccess()) {
						System.out.println("Connect to server successfully!");
					} else {
						System.out.println("Failed to connect to server, try connect after 2s");

						// The retry goes through getProcessRunnable again, so it runs on mExecutor
						// with a new group and channel, two seconds later.
						future.channel().eventLoop().schedule(new Runnable() {
							@Override
							public void run() {
								getProcessRunnable(request);
							}
						}, 2, TimeUnit.SECONDS);
					}
				}
			});
			// Wait until the connection is closed.
			f.channel().closeFuture().sync();

		} catch (Exception e) {
			// The connection could not be made, e.g. the server refused it: the listener is told.
			Response resp = new Response();
			resp.setResultCode(-1);
			resp.setError("网络请求失败，请稍后重试");
			fireTcpErrorResult(request, resp);
			group.shutdownGracefully();
		} finally {
			// Runs on every exit path, including after the catch has already started the shutdown.
			group.shutdownGracefully();
		}
	}

	@Override
	public Map<String, String> getHeaders(int actionId, Object params) {
		return Collections.emptyMap();
	}

	@Override
	public Map<String, String> getParams(int actionId, Object params) {
		// The request data is returned as it is; it is a Map only if the caller passed one.
		return (Map<String, String>) params;
	}

	/**
	 * For TCP replies this runs on the Netty event loop thread inside the decoder, not on
	 * mExecutor.
	 */
	protected void fireResult(Request request, Response response) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			listener.onProcessResult(request, response);
		}
	}

	protected void fireHttpErrorResult(Request request, HttpResponse response) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			listener.onProcessErrorResult(request, response);
		}
	}

	/**
	 * Carries a plain Response with result code -1 and a message, not an HttpResponse.
	 */
	protected void fireTcpErrorResult(Request request, Response response) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			listener.onProcessErrorResult(request, response);
		}
	}

	/**
	 * 正常的tcp报文回码的处理情况
	 * 
	 * @param request
	 * @param respContent
	 * @param response
	 */
	protected abstract void processTcpOk(Request request, String respContent, Response response);

	/**
	 * tcp报文错误情况的处理
	 * 
	 * @param request
	 * @param respContent
	 * @param response
	 */
	protected abstract void processHttpError(Request request, String respContent, Response response);

	/**
	 * 将输入流收到的字节 转变成相应的数据结构
	 * 
	 * @param respContent
	 */
	protected abstract void processRespContent(Request request, JSONObject respContent, Response response);

	/**
	 * Null or empty gives null. Other text is encoded in the default charset and decoded as UTF-8,
	 * so it is unchanged when the default charset is UTF-8.
	 */
	public String handleResponse(String data) throws IOException {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		return new String(data.getBytes(), "UTF-8");
	}

	@Override
	public String getBodyContentType(int actionId) {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public byte[] getBody(int actionId, Object params) {
		return null;
	}

	/**
	 * 0 is Volley's Method.GET; doConnect here never reads the method.
	 */
	@Override
	public int getMethod(int actionId, Object params) {
		return 0;
	}

	@Override
	public String getUrl(int actionId, Object params) {
		return null;
	}
}
