package cn.raltero.framework.net;

/**
 * processRequest hands the work to getProcessRunnable, which runs doConnect: on the shared
 * executor in the TCP and UDP processors, on the caller's thread in the HTTP processor.
 */
public interface Processor {
	/**
	 * @Description: 处理请求
	 * @param request
	 */
	void processRequest(Request request);
	/**
	 * @Description: 取消网络请求
	 * @param requestTag
	 */
	void cancel(String requestTag);

	/**
	 * 在线程池中执行处理Request的任务
	 * @param request
	 */
	void getProcessRunnable(final Request request);

	/**
	 * 建立连接
	 * @param request
	 */
	void doConnect(Request request);
}
