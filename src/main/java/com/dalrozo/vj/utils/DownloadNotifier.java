/*
 * Downloads one file over HTTP as five blocks into a .tmp file, keeping per-block progress in
 * DownloadDao so a later run can resume, and reports results as messages to a Handler. The
 * constructor only prepares the connection; setSavePath and setFileName must come before run,
 * which reads the size, loads saved blocks, sizes them and starts a DownloadThread per unfinished
 * block. Progress arrives through addDownloadedBytes and onBlockDone; when every stored block has
 * state 1, checkFinish renames the temp file and sends code 100008. Errors are recorded by
 * setError and sent once by notifyError.
 */
package com.dalrozo.vj.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalrozo.vj.config.AppConfig;
import com.dalrozo.vj.db.DownloadDao;
import com.dalrozo.vj.model.MessageUtil;
import com.dalrozo.vj.model.ProgressInfo;
import com.dalrozo.vj.model.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadNotifier  {
	/**
	 * Target of every success and error message sent through MessageUtil.
	 */
	private Handler handler = null;

	/** 请求是否停止 **/
	private boolean aborted = false;

	/** 同服务器连接的超时时间 **/
	private int connectTimeout = 10000;

	/** 读取数据的超时时间 **/
	private int readTimeout = 10000;

	/** 日志标识符 **/
	private String logTag = "XlmobiNet";

	/** http请求的url */
	private String urlString = null;

	/** http请求的服务器的地址 */
	private URL parsedUrl = null;

	/** http请求类型 */
	private int requestType = 0;

	/** 请求编号 **/
	private int requestNum = 0;

	private String remark;

	private int state = 1;

	/** 应用的名称 **/
	private String appName = null;

	/** 请求参数内容 **/
	private String params = null;

	/** 下载请求的方式 **/
	private String requestMethod = "GET";

	/** 请求的动作 **/
	private String requestAction = null;

	/** 下载保存的路径 **/
	private String savePath = null;

	/** 下载文件保存的文件名 **/
	private String fileName = null;

	/** http连接 **/
	private HttpURLConnection connection = null;

	/** 缓冲大小 **/
	private int bufferSize = 20;

	/** http链接请求的错误码 **/
	private int errorCode = -1;

	/** http链接请求的错误信息 **/
	private String errorMessage = null;

	private Context context = null;

	/** 是否已取消 **/
	private boolean cancelled;

	/**
	 * Written by several block threads, hence atomic; on resume it starts from the sum of the
	 * saved block counts.
	 */
	private AtomicInteger downloadedSize = new AtomicInteger(0);

	/**
	 * Content length from the server; stays 0 when the response code is outside 200 to 399.
	 */
	private int fileSize = 0;

	/**
	 * Bytes per block: the file size divided by the thread count, rounded up.
	 */
	private int block;

	/**
	 * Its length of 5 fixes the number of blocks; a slot is null for a block that needs no
	 * download.
	 */
	private DownloadThread[] threads;

	private File saveFile;

	private DownloadDao downloadDao;

	/**
	 * Loaded from the database by fetchFileInfo and rebuilt by download when its size differs from
	 * the thread count.
	 */
	ArrayList<ProgressInfo> blockInfos;

	/**
	 * 请求类构造函数
	 * 
	 * @param tHandler
	 *            请求完成请求异步处理通知机制
	 * @param url
	 *            请求的url
	 * @param requestType
	 *            请求的类型
	 * @param appName
	 *            应用的名称
	 * @param requestAction
	 *            请求的动作
	 * @param requestNum
	 *            请求的编号
	 * @param context
	 *            上下文
	 * @param remark
	 *            备注
	 */
	public DownloadNotifier(Handler tHandler, String url, int requestType,
			String appName, String requestAction, int requestNum,
			Context context, String remark) {
		// No network I/O happens here: init only creates the connection object, so a blank or
		// malformed URL just marks the request aborted, and the error is sent when run calls
		// notifyError.
		this.handler = tHandler;
		this.urlString = url;
		this.requestType = requestType;
		this.appName = appName;
		this.requestAction = requestAction;
		this.requestNum = requestNum;
		this.context = context;
		this.remark = remark;
		downloadDao = DownloadDao.getInstance(context);
		threads = new DownloadThread[5];
		Logger.info(logTag, "XlmobiNet()");
		// 对各个数据变量初始化
		this.init();
	}

	/** 停止下载操作 **/
	public void cancel() {
		// Only sets the flag; other code sees it only through isCancelled.
		this.cancelled = true;
	}

	/** 返回请求当前是否停止 **/
	public synchronized boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * 开启进度回调
	 */
	public void enableProgress() {
		// Until this is called sendProgress returns at once, so no listener callback fires.
		progressEnabled = true;
	}

	private boolean progressEnabled = false;

	/**
	 * 对各个资源初始化
	 */
	private void init() {
		try {
			Logger.info(logTag, "init()");
			// A null or blank URL aborts with code 100000 and no connection is created.
			if (this.urlString == null || "".equals(this.urlString.trim())) {
				// 请求url错误
				this.aborted = true;
				this.errorCode = 100000;
				this.errorMessage = "Error:下载地址为空!";
				return;
			}
			Logger.info(logTag,
					"init() -- the url is:" + this.urlString);

			this.parsedUrl = new URL(this.urlString);

			// On a WAP network, as reported by AppUtils, the connection goes through an HTTP proxy
			// on port 80; otherwise it connects directly.
			if (!AppUtils.isWap(this.context)) {
				this.connection = (HttpURLConnection) this.parsedUrl.openConnection();
			} else {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						"10.0.0.172", 80));
				this.connection = (HttpURLConnection) this.parsedUrl
						.openConnection(proxy);
			}
			// 设置此 HttpURLConnection
			// 实例是否应该自动执行 HTTP 重定向
			this.connection.setInstanceFollowRedirects(true);

			// 设置连接超时时间
			this.connection.setConnectTimeout(this.connectTimeout);

			// 设置读取内容超时时间
			this.connection.setReadTimeout(this.readTimeout);

			// 设置请求方式
			this.connection.setRequestMethod(this.requestMethod);

			// 设置请求属性
			this.connection.addRequestProperty("Content-Type",
					"application/x-wwww-form-urlencoded");

		} catch (MalformedURLException e) {
			// server error
			Logger.error(e);
			// Both failures abort with code 100001; notifyError later resends it under code
			// 100006.
			this.aborted = true;
			this.errorCode = 100001;
			this.errorMessage = "Error:与服务器建立连接失败!";
			return;
		} catch (IOException e) {
			// server error
			Logger.error(e);
			this.aborted = true;
			this.errorCode = 100001;
			this.errorMessage = "Error:与服务器建立连接失败!";
			return;
		}
	}

	/**
	 * 获取下载文件的大小和已下载的分块信息
	 */
	private void fetchFileInfo() throws UnsupportedEncodingException,
			IOException, Exception {
		Logger.debug(logTag, "11111:" + urlString);
		try {
			// 建立http连接，获取http请求的返回内容
			int responseCode = this.connection.getResponseCode();
			Logger.debug(logTag, "11111:" + responseCode);
			// Only 2xx and 3xx responses set size and blocks; other codes leave fileSize 0 and are
			// caught by the status check in run.
			if (responseCode >= 200 && responseCode < 400) {
				
				// 下载文件的大小，需要创建一个同样大小的长度
				this.fileSize = this.connection.getContentLength();
				Logger.debug(logTag, "11111:" + fileSize);
				// A missing or zero Content-Length stops the download, since the block split needs
				// a size.
				if (this.fileSize <= 0)
					throw new RuntimeException("Unkown file size ");
				Logger.debug(logTag, "222:");
				saveFile = new File(AppConfig.sdkDownloadDir, fileName);
				Logger.debug(logTag, "333:");
				// Resume: the byte counts of the blocks saved for this URL are summed into
				// downloadedSize.
				blockInfos = downloadDao.getThreadInfos(urlString);
				Logger.debug(logTag, "44:");
				for (int i = 0; i < blockInfos.size(); i++) {
					Logger.debug(logTag, "44:" + blockInfos.get(i).getCount());
					this.downloadedSize.getAndAdd(blockInfos.get(i).getCount());
				}
				Logger.debug(logTag, "55:");

				Logger.info(logTag, "已经下载的长度:" + this.downloadedSize);

				// Ceiling division: 1000 bytes give 200 per block, while 1001 give 201, so the
				// last block holds only 197.
				block = (fileSize % threads.length) == 0 ? fileSize
						/ threads.length : fileSize / threads.length + 1;

			}
		} catch (Exception e) {
			// Rethrown after printing so run can map the exception type to an error code.
			e.printStackTrace();
			throw e;
		}

		Logger.debug(logTag, "this.block:" + block + " this.fileSize:"
				+ fileSize + " this.downloadSize:" + downloadedSize);
	}

	/**
	 * Runs on the caller's thread and returns once the block threads are started, not when the
	 * file is done.
	 */
	public void run() {
		// 建立http连接，获取http请求的返回内容
		Logger.info(logTag, "run()");
		if (this.aborted) {
			notifyError();
			return;
		}

		try {
			// 调用方在构造之后才设置请求方式,在此用到连接上
			this.connection.setRequestMethod(this.requestMethod);
			// 建立http连接，获取http请求的返回内容
			fetchFileInfo();
			// Reuses the response already read by fetchFileInfo.
			int responseCode = this.connection.getResponseCode();
			Logger.debug(logTag, "run() -- the responseCode is:"
					+ responseCode);
			if (responseCode >= 200 && responseCode < 400) {// 判断返回码，如果是非错误则进行下载操作
				download();
			} else {
				// Any other status becomes the error code as is, e.g. 404 gives the access-path
				// message.
				setError(responseCode, null);
			}
		} catch (SocketTimeoutException e) {
			// Each exception type gets its own code; a timeout is recorded as 504 and so shares
			// the timeout message with 408.
			Logger.debug(logTag, "SocketTimeoutException");
			Logger.error(e);
			setError(504,null);
			this.aborted = true;
		} catch (SocketException e) {
			Logger.debug(logTag, "SocketException");
			setError(100002,null);
			Logger.error(e);
			this.aborted = true;
		} catch (UnsupportedEncodingException e) {
			Logger.debug(logTag,
					"UnsupportedEncodingException");
			Logger.error(e);
			setError(100003,null);
			this.aborted = true;
		} catch (IOException e) {
			Logger.debug(logTag, "IOException");
			setError(100005,null);
			Logger.error(e);
			this.aborted = true;
		} catch (RuntimeException e) {
			Logger.debug(logTag, "RuntimeException");
			setError(100006,e);
			Logger.error(e);
			this.aborted = true;
		} catch (Exception e) {
			// Other checked exceptions get 100030 and, unlike the cases above, leave aborted
			// unset.
			Logger.error(e);
			setError(100030,e);
		}
		// Errors recorded here or inside download are sent through notifyError.
		if (this.errorMessage != null) {
			notifyError();
		}
	}

	/**
	 * 设置请求内容到服务器端
	 * 
	 * @param params
	 *            写入到服务器端的内容
	 */
	public void setParams(String params) {
		// Only copied into the reported DownloadTask as its write content; the connection does not
		// send it.
		this.params = params;
	}

	/**
	 * 设置下载文件保存到地址
	 * 
	 * @param savePath
	 *            下载文件保存到地址
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * 设置下载文件保存的文件名
	 * 
	 * @param fileName
	 *            下载文件保存的文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/***
	 * 下载操作
	 * 
	 * @throws IOException
	 * @throws RuntimeException
	 * @throws FileNotFoundException
	 */
	private void download() throws IOException, RuntimeException,
			FileNotFoundException {

		try {
			Logger.info(logTag, "download() -- the savePath is:"
					+ this.savePath);
			// The checks below throw RuntimeException, which the catch at the end turns into code
			// 100006.
			if (null == this.savePath || "".equals(this.savePath.trim())) {
				throw new RuntimeException("Error:下载文件保存的路径为空!");
			}
			File saveFile = new File(this.savePath);
			if (!saveFile.exists()) {
				Logger.info(logTag,
						"download() -- the savePath is not exist ,start create..");
				saveFile.mkdirs();
				Logger.info(
						logTag,
						"download() -- the savePath is not exist ,create success.. exist is:"
								+ saveFile.exists());
			}
			Logger.info(logTag,
					"download() -- the savePath exist is:" + saveFile.exists());

			if (null == this.fileName || "".equals(this.fileName.trim())) {
				throw new RuntimeException("Error:下载文件保存的文件名为空!");
			}

			if (connection.getInputStream() == null) {
				throw new RuntimeException("Error:从服务器端获取数据出错!");
			}
			// 数据由各分块线程各自的连接读取,主连接到此用完
			connection.disconnect();
			Logger.info(logTag, "download() -- the fileName is:"
					+ this.fileName);
			File f = new File(saveFile, this.fileName+".tmp");
			// The temp file is set to the full length up front so each block can be written at its
			// own offset.
			RandomAccessFile randOut = new RandomAccessFile(f, "rw");
			if(fileSize>0){
				randOut.setLength(fileSize);
			}
			randOut.close();
			// A saved list of any other size is dropped and the download starts over from zero.
			if (blockInfos.size() != threads.length) {
				blockInfos.clear();
				for (int i = 0; i < threads.length; i++) {
					// 创建数据库对象
					ProgressInfo info = new ProgressInfo();
					info.setCount(0);
					info.setState(0);
					info.setUrl(urlString);
					info.setBlock(i);
					blockInfos.add(info);
				}
				downloadedSize.set(0);
			}
			for (int i = 0; i < blockInfos.size(); i++) {
				Logger.info(logTag, blockInfos.get(i).getBlock()+":"+blockInfos.get(i).getState()+":"+blockInfos.get(i).getCount());
			}
			Logger.info(logTag, "this.downloadSize:" + downloadedSize
					+ ":this.fileSize" + fileSize);
			// Old rows are removed before either finishing or reinserting the current list, so the
			// table holds each block of this URL once.
			downloadDao.deleteThreadInfos(urlString);
			// 如果已经下载完成，则更新数据库，通知下载成功
			if (downloadedSize.get() >= fileSize) {
				finishDownload();
				return;
			}
			downloadDao.insertThreadInfos(blockInfos);
			// 初始化进度条
			sendProgress(0, fileSize);
			// 分块记录写入后再启动线程,线程完成时才能更新到记录
			for (int i = 0; i < threads.length; i++) {
				// 已完成的分块(包括较短的最后一块)不再下载
				if (blockInfos.get(i).getState() != 1
						&& blockInfos.get(i).getCount() < block
						&& downloadedSize.get() < fileSize) {
					// Each thread gets this notifier, the temp file, the block size, its block's
					// saved count and the one-based index i + 1.
					threads[i] = new DownloadThread(this, this.parsedUrl,
							f, block, blockInfos.get(i).getCount(), i + 1);
					threads[i].setPriority(7);
					threads[i].start();
				} else {
					threads[i] = null;
				}
			}
		} catch (RuntimeException e) {
			// Code 100006 with a null object makes setError quote the previous errorCode; run then
			// sees errorMessage set and calls notifyError.
			setError(100006, null);
			cancel();
			e.printStackTrace();
		} catch (Exception e) {
			setError(100006, null);
			cancel();
			e.printStackTrace();
		}
	}

	/**
	 * 从http链接中获取错误类型
	 * 
	 * @param responseCode
	 *            http服务器端返回的错误码信息
	 * @param obj
	 *            附带的错误信息
	 */
	private void setError(int responseCode, Object obj) {
		// Code 100006 with no object builds its message from the old errorCode, which is replaced
		// only at the end; codes 100007 and 100008 leave the message null.
		String responseContent = null;
		switch (responseCode) {
		case -1:
			responseContent = "Error:服务器响应出错!";
			break;
		case 403:
			responseContent = "Error:亲，连接服务出错！\r\n请求被服务器禁止!";
			break;
		case 404:
			responseContent = "Error:访问路径出错!";
			break;
		case 408:
		case 504:
			responseContent = "Error:网络连接超时!";
			break;
		case 500:
			responseContent = "Error:服务器出错!";
			break;
		case 100002:
			responseContent = "Error:亲，下载失败！\r\n网络出现异常!";
			break;
		case 100003:
			responseContent = "Error:亲，下载失败！\r\n字符编码出错!";
			break;
		case 100005:
			responseContent = "Error:亲，下载失败！\r\n操作文件出错!";
			break;
		case 100006:
			if (obj != null) {
				// run passes the caught RuntimeException for this code, so the cast holds there.
				responseContent = ((RuntimeException) obj).getMessage();
				break;
			}
			responseContent = "Error:未知错误! ErrorCode:" + this.errorCode;
			break;
		case 100007:
		case 100008:
			break;
		case 100009:
			responseContent = "Error:亲，下载失败！\r\n请求的地址端口号有错误!";
			break;
		case 100010:
			responseContent = "Error:亲，下载失败！\r\n内存卡空间不足!";
			if (obj != null) {
				responseContent = String.valueOf(obj);
			}
			break;
		case 100015:
			responseContent = "Error:下载数据失败!";
			if (obj != null) {
				responseContent = String.valueOf(obj);
			}
			break;
		case 100030:
			responseContent = "Error:未知错误!";
			break;
		default:
			responseContent = "Error:未知错误! ErrorCode:" + responseCode;
			break;
		}
		this.errorCode = responseCode;
		this.errorMessage = responseContent;

		Logger
				.info(this.logTag,
						"handlerMessage() -- the responseContent:"
								+ this.errorMessage);
	}

	/**
	 * Accepts GET or POST, ignoring case and surrounding spaces, so " post " becomes POST; any
	 * other value, null included, ends in a RuntimeException.
	 */
	public void setRequestMethod(String requestMethodName) {
		Logger.info(logTag,
				"setRequestMethodName() -- the requestMethodName is:"
						+ requestMethodName.toUpperCase());
		if (requestMethodName != null
				&& (requestMethodName.trim().toUpperCase().equals("GET") || requestMethodName
						.toUpperCase().trim().equals("POST"))) {

			this.requestMethod = requestMethodName.trim().toUpperCase();

		} else {

			throw new RuntimeException("Error:http请求服务器方式不合法!");
		}
	}

	public void addDownloadedBytes(int size) {
		// Atomic so several threads can add at once; onBlockDone reads the sum for progress.
		downloadedSize.getAndAdd(size);
	}

	/**
	 * Reports the running total as progress on every call, but records the block and checks for
	 * completion only when state is 1.
	 */
	public void onBlockDone(int block, int downloaded, int state) {
		sendProgress(1, downloadedSize.get());

		if (state == 1) {
			saveBlockInfo(block, downloaded, state);
			checkFinish();
		}
	}

	public synchronized void saveBlockInfo(int block, int downloaded, int state) {
		// downloaded replaces the stored count for that block.
		downloadDao.updateThreadInfo(urlString, block, downloaded, state);
	}

	/**
	 * Latch so notifyError sends at most one error message per instance, even when several threads
	 * fail.
	 */
	boolean canNotify = true;

	public synchronized void notifyError() {
		if (canNotify) {
			canNotify = false;
			// Replaces any earlier code: after init's 100001, the handler gets code 100006 with a
			// message ending "ErrorCode:100001".
			setError(100006,null);
			this.aborted=true;
			DownloadTask itInfo = buildTaskInfo();
			MessageUtil.sendMessage(this.errorCode, handler,
					this.errorMessage, itInfo);
		}

	}

	public synchronized void checkFinish() {
		// After a finish the rows are deleted, so a later call finds none and gets false; being
		// synchronized, only the first finishing thread renames and reports.
		boolean isFinish = downloadDao.allBlocksDone(urlString);
		Logger.info("devtag", "isFinish" + isFinish);
		if(isFinish){
			File saveFile2 = new File(savePath);
			 File f = new File(saveFile2, this.fileName+".tmp");
			 File newfile = new File(saveFile2, this.fileName);
			 Logger.info("devtag", "download() -- f is:" + newfile.getAbsolutePath());
			try{
				// Replaces any file already at the final name with the temp file.
				if (newfile.exists()) {
					newfile.delete();
				}
				// 将临时文件重命名为目标文件
				f.renameTo(newfile);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// setError is not called, so errorMessage keeps its earlier value, null on a clean
			// run.
			this.errorCode = 100008;
			// 下载成功后的回调
			sendProgress(2, 0);
			downloadDao.deleteThreadInfos(this.urlString);
			Logger
					.debug(logTag,
							"isFinish() -- the what is:"
									+ this.errorCode
									+ ";  the error is:"
									+ this.errorMessage);
         
			DownloadTask itInfo = buildTaskInfo();
			MessageUtil.sendMessage(this.errorCode, handler,
					this.errorMessage, itInfo);
		}
	}

	/**
	 * Same completion steps as checkFinish, used by download when the saved blocks already cover
	 * the file size, without checking block rows.
	 */
	private void finishDownload() {

			File saveFile2 = new File(savePath);
 		 File f = new File(saveFile2, this.fileName+".tmp");
 		 File newfile = new File(saveFile2, this.fileName);
 		 Logger.info("devtag", "download() -- f is:" + newfile.getAbsolutePath());
 		try{
 			if (newfile.exists()) {
				newfile.delete();
				}
				// 将临时文件重命名为目标文件
				f.renameTo(newfile);
 		}catch(Exception e){
 			e.printStackTrace();
 		}

		this.errorCode = 100008;
		// 下载成功后的回调
		sendProgress(2, 0);
		downloadDao.deleteThreadInfos(this.urlString);
		Logger
						.debug(logTag,
						"isFinish() -- the what is:"
								+ this.errorCode
								+ ";  the error is:"
								+ this.errorMessage);

		DownloadTask itInfo = buildTaskInfo();
		MessageUtil.sendMessage(this.errorCode, this.handler,
				this.errorMessage, itInfo);
	}

	/**
	 * Callbacks driven by sendProgress: onStart at progress start, onProgress on each onBlockDone
	 * call, onFinish after the rename.
	 */
	public interface DownloadListener {
		/**
		 * 下载开始
		 */
		void onStart(String url);

		/**
		 * 下载进度
		 */
		void onProgress(float downloaded, float total, String url);

		/**
		 * 下载完成
		 */
		void onFinish(String url);
	}

	private int totalLength = 0;
	/**
	 * Static, so one listener receives the progress of every instance; the url argument tells
	 * downloads apart.
	 */
	public static DownloadListener globalListener;

	public static void setListener(DownloadListener listener) {
		globalListener = listener;
	}

	/**
	 * 发送下载进度信息
	 * 
	 * @param what
	 *            0 初始化, 1 进度, 2 完成
	 * @param progress
	 *            当前进度或文件总大小
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void sendProgress(int what, int progress) {
		if (!progressEnabled)
			return;
		// Exceptions from the handler or listener are caught and printed, so they cannot end the
		// download step.
		try {
			handler.obtainMessage();
			switch (what) {
			case 0:
				Logger.info(logTag, "sendMessage() -- init the progressbar");
				// The start call stores the total used by later progress calls: sendProgress(0,
				// 1001) then sendProgress(1, 402) gives onProgress(402, 1001, url).
				this.totalLength = progress;
				if (globalListener != null) {
					globalListener.onStart(this.urlString);
				}
				break;
			case 1:
				if (globalListener != null) {
					globalListener.onProgress(progress, this.totalLength,
							this.urlString);
				}
				break;
			case 2:
				if (globalListener != null) {
					globalListener.onFinish(this.urlString);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DownloadTask buildTaskInfo() {
		// 创建任务对象
		DownloadTask itInfo = new DownloadTask();
		itInfo.setAppName(this.appName);
		itInfo.setWriteContent(this.params);
		itInfo.setRequestMethodName(this.requestMethod);
		itInfo.setUrl(this.urlString);
		itInfo.setRequestType(this.requestType);
		itInfo.setSavePath(savePath);
		itInfo.setFileName(this.fileName);
		itInfo.setRequestAction(this.requestAction);
		itInfo.setRequestNum(this.requestNum);
		return itInfo;

	}
}
