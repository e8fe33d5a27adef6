/*
 * Builds one Volley request per Request and hands the reply to the Request's ResponseListener. The
 * subclass hooks getUrl, getMethod and the process* methods decide what is sent and how a reply is
 * read. processRequest calls doConnect directly on the caller's thread, and doConnect only builds
 * and queues the request. A successful reply is parsed on the shared executor before the listener
 * hears of it. An error reply is handled on the thread Volley delivers on.
 */
package cn.raltero.framework.net;

import android.text.TextUtils;

import cn.raltero.framework.application.BaseApplication;
import cn.raltero.framework.executor.ExecutorSupport;
import cn.raltero.framework.log.Logger;
import cn.raltero.framework.util.PrintObjectData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public abstract class AbstractHttpProcessor implements Processor, HttpMessage {
	
	/**
	 * Taken once from ExecutorSupport at construction; every successful reply is parsed and passed
	 * on through it, so a slow processHttpOk never blocks Volley's delivery thread.
	 */
	private final Executor mExecutor;
	
	/**
	 * ExecutorSupport must have an executor before any processor is built; otherwise construction
	 * fails with IllegalArgumentException.
	 */
	protected AbstractHttpProcessor() {
		super();
		
		if (ExecutorSupport.getExecutor() == null) {
			throw new IllegalArgumentException("Executor is null");
		}
		mExecutor = ExecutorSupport.getExecutor();
	}
	
	/**
	 * doConnect tags each Volley request with Request.getRequestTag(), so passing that same tag
	 * here cancels it whether it is queued or in flight.
	 */
	@Override
	public void cancel(String tag) {
		RequestQueue requestQueue = BaseApplication.getRequestQueue();
		// Cancel Request by Tag if it is not null
		if (requestQueue != null && !TextUtils.isEmpty(tag)) {
			requestQueue.cancelAll(tag);
		}
	}
	
	/**
	 * Runs on the calling thread; the network work itself happens on Volley's threads once
	 * doConnect queues the request.
	 */
	@Override
	public void processRequest(final Request request) {
		getProcessRunnable(request);
	}

	@Override
	public void getProcessRunnable(final Request request) {
		doConnect(request);
	}
	
	@Override
	public void doConnect(final Request request) {
		// Both the URL and the method come from subclass hooks keyed by action id and request
		// data; with the default hooks the method is 0, so params are appended.
		String connectUrl = getUrl(request.getActionId(), request.getData());
		
        int method = this.getMethod(request.getActionId(), request.getData());
        
        // every method except POST, PUT, PATCH and 8 appends its params to the url
        if (method != Method.POST
                && method != Method.PUT
                && method != Method.PATCH
                && method != 8
                ) {
        	// The printed params are appended to the URL directly with no separator added here, so
        	// any leading characters must already be in the printed string.
        	String params = PrintObjectData.printRequestData(request.getData());
    		if (!TextUtils.isEmpty(params)) {
    			connectUrl += params;
    		}
        }
        
        if (BaseApplication.IS_DEBUGGER) {
            // Logged under AbstractHttpProcessor's name; params are logged only for a method other
            // than GET.
            Logger.d(AbstractHttpProcessor.class.getName(), 
            		"Request's ActionId:"+request.getActionId()+",Url:"+connectUrl);
            if (method != Method.GET) {
	            Logger.d(AbstractHttpProcessor.class.getName(), 
	            				"Request's Params:"+PrintObjectData.printRequestDataForLog(request.getData()));
            }
        }
        
		CustomStringRequest stringRequest = null;
		CustomMultipartRequest multipartRequest = null;
		RequestQueue requestQueue = BaseApplication.getRequestQueue();
        // method 8 is sent as a multipart request
        if (method == 8) {
        	// On this multipart path an error skips processHttpError; the listener receives an
        	// HttpResponse that carries only the VolleyError.
        	multipartRequest = new CustomMultipartRequest(
                    connectUrl,
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            HttpResponse response = new HttpResponse();
            				response.setVolleyError(error);			    
            				fireHttpErrorResult(request, response);
                        }
                    },
                    new com.android.volley.Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
					
							// A fresh Response is filled by processHttpOk and then handed to
							// fireResult, both on mExecutor rather than on Volley's delivery
							// thread.
							Runnable r = new Runnable() {
								@Override
								public void run() {
					
									Response resp = new Response();
					
									processHttpOk(request, response, resp);
					
									fireResult(request, resp);
								}
							};
							mExecutor.execute(r);
		                            
						}
                    },
            		AbstractHttpProcessor.this,
                    request);
        }else {
        	stringRequest = new CustomStringRequest(method, 
        			connectUrl,
                    new com.android.volley.Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
					
							Runnable r = new Runnable() {
								@Override
								public void run() {
					
									Response resp = new Response();
					
									processHttpOk(request, response, resp);
					
									fireResult(request, resp);
								}
							};
							mExecutor.execute(r);
		                            
						}
                    },
                    new ErrorListener() {
			            @Override
			            public void onErrorResponse(VolleyError error) {
			            	HttpResponse response = new HttpResponse();
			            	response.setVolleyError(error);
			            	// networkResponse is null when no HTTP reply arrived, as on a timeout.
			            	// The resulting NullPointerException falls into the generic catch and
			            	// leaves resultError null, so processHttpError must accept a null
			            	// body.
			            	String resultError = null;
			                try {
			                	resultError = new String(error.networkResponse.data,"UTF-8");
							} catch (UnsupportedEncodingException e) {
								// Falls back to the platform default charset if UTF-8 is not
								// supported.
								resultError = new String(error.networkResponse.data);
							} catch (Exception ex) {
								resultError = null;
				            }
			                
			            	// processHttpError fills the HttpResponse before the listener sees it.
			            	// Unlike the success path, both calls run on Volley's delivery thread.
			            	processHttpError(request, resultError, response);
			
			            	fireHttpErrorResult(request, response);
			            }
			        },this,
                    request);
        }
        
        // 进行连接参数的设定
        com.android.volley.Request<String> volleyRequest = multipartRequest;
        // Only one of the two requests is ever built; volleyRequest is whichever is non-null. Timeout
        // and retry count come from the Request, with Volley's default backoff multiplier.
        if (multipartRequest ==null) {
        	volleyRequest = stringRequest;
		}
        // Retry mechanism
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
        		request.getTimeoutMs(), 
        		request.getMaxRetries(), 
        		DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same tag is what cancel(tag) matches against later.
        String tag = request.getRequestTag();
        // Set Tag
        volleyRequest.setTag(tag);
        // 不使用缓存
        volleyRequest.setShouldCache(false);
        // 好了进行请求吧
        requestQueue.add(volleyRequest);
	}
	
	
	
	@Override
	public Map<String, String> getHeaders(int actionId, Object params) {
		return Collections.emptyMap();
	}
	
	
	
	/**
	 * A Request with no listener has its result dropped silently; for HTTP successes this runs on
	 * mExecutor.
	 */
	protected void fireResult(Request request, Response response) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			listener.onProcessResult(request, response);
		}
	}

	/**
	 * Shares the listener's onProcessErrorResult callback with the TCP processor.
	 */
	protected void fireHttpErrorResult(Request request, HttpResponse response) {
		ResponseListener listener = request.getResponseListener();
		if (listener != null) {
			listener.onProcessErrorResult(request, response);
		}
	}
	
	/**
	 * 正常的请求的处理情况
	 * @param request
	 * @param respContent
	 * @param response
	 */
	protected abstract void processHttpOk(Request request, String respContent, Response response);
	
	/**
	 * 请求错误情况的处理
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
	protected abstract void processRespContent(Request request,JSONObject respContent, Response response);
	
	/**
	 * Null or empty input gives null. Other text goes through getBytes() in the default charset
	 * and is decoded again as UTF-8, so it comes back unchanged when the default charset is UTF-8.
	 */
	public String handleResponse(String data) throws IOException {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		return new String(data.getBytes(), "UTF-8");
	}

	/**
	 * Form-encoded UTF-8 unless a subclass overrides it.
	 */
	@Override
	public String getBodyContentType(int actionId) {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	/**
	 * No body by default; a subclass using POST, PUT or PATCH supplies one.
	 */
	@Override
	public byte[] getBody(int actionId, Object params) {
		return null;
	}

	/**
	 * 0 is Volley's Method.GET, so without an override each request is a GET with its params in
	 * the URL.
	 */
	@Override
	public int getMethod(int actionId, Object params) {
		return 0;
	}

	@Override
	public Map<String, String> getParams(int actionId, Object params) {
		return null;
	}

	/**
	 * With no override, doConnect builds its URL from this null value.
	 */
	@Override
	public String getUrl(int actionId, Object params) {
		return null;
	}

}
