/*
 * Holds fixed configuration: status texts for file transfer steps, the base URL for API and image
 * paths, and the default UDP target.
 */
package com.cyneza.danao.common;

public class FusionConfig {


	public final static String FTP_UPLOAD_LOADING = "文件正在上传";
	public final static String FTP_UPLOAD_FAIL = "文件上传失败";
	public final static String FTP_UPLOAD_SUCCESS = "文件上传成功";
	public final static String FTP_CONNECT_FAIL = "ftp连接失败";
	public final static String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
	public final static String FTP_FILE_NOT_EXIST = "ftp上文件不存在";
	public final static String FTP_DOWN_LOADING = "ftp文件正在下载";
	public final static String FTP_DOWN_FAIL = "ftp文件下载失败";
	public final static String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public final static String FTP_DELETE_FILE_SUCCESS = "ftp文件删除成功";
	public final static String FTP_DELETE_FILE_FAIL = "ftp文件删除失败";
	public final static String FTP_CONNECT_SUCCESS = "ftp连接成功";
	/**
	 * FusionUrl appends API paths directly to this base, so it must end with a slash.
	 */
	public final static String SHORT_TCP_HOST = "http://www.api-server.example/";

	/**
	 * The limited-broadcast address, used with PORT as the UDP target when no override property is
	 * set.
	 */
	public final static String HOST = "255.255.255.255";
	public final static int PORT = 33333;

	public final static String SERVER_URL = "http://www.api-server.example/";
	
	public final static String IMAGE_URL = "http://www.api-server.example/";
	

}
