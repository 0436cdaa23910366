/*
 * Downloads one numbered block of a file with an HTTP Range request and writes it at the matching
 * offset through RandomAccessFile, so several threads can fill the same file at once. Progress
 * goes to the shared listener: onBlockDone after each read, addDownloadedBytes for the running
 * total, and isCancelled checked before each read. On any exception the thread cancels the whole
 * task, saves how far its block got so it can resume later, and reports the error.
 */
package com.dalrozo.vj.utils;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {

	// 需要下载的URL
	private URL url;
	// 下载那部分的文件
	private File targetFile;
	// 线程编号
	private int threadIndex = -1;
	// 下载的块的大小
	private int blockSize;
	// 已下载的大小
	private int downloaded;
	// 是否下载完成标志
	private boolean finished = false;
	/**
	 * Shared by every block thread of one download. Its cancel stops the other threads at their
	 * next isCancelled check.
	 */
	private DownloadNotifier listener;

	public DownloadThread(DownloadNotifier listener, URL url, File saveFile,
			int blockSize, int downloaded, int threadIndex) {
		this.url = url;
		this.targetFile = saveFile;
		this.blockSize = blockSize;
		this.listener = listener;
		this.threadIndex = threadIndex;
		this.downloaded = downloaded;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// A block that is already complete makes no request at all.
		if (downloaded < blockSize) {// 未下载完成
			try {
				// The Range set below resumes inside this block. With blockSize 1000, threadIndex
				// 2 and downloaded 300, startPos = 1000*1+300 = 1300 and endPos = 1000*2-1 = 1999,
				// so only the missing 700 bytes of block 2 are asked for. threadIndex therefore
				// starts at 1.
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				http.setConnectTimeout(5 * 1000);// 设置连接超时时间为5秒
				http.setRequestMethod("GET");
				// 告诉服务器，客户端接收的文件内容类型，Accept头域用于说明客户端可以接收那些类型信息
				http.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				http.setRequestProperty("Accept-Language", "zh-CN");
				// 标识客户端访问位置信息
				http.setRequestProperty("Referer", url.toString());
				// 设置字符编码
				http.setRequestProperty("Charset", "UTF-8");

				// 计算此线程下载部分文件起始位置
				int startPos = blockSize * (threadIndex - 1) + downloaded;
				// 计算此线程下载部分文件结束位置
				int endPos = blockSize * threadIndex - 1;

				// 设置获取那部分文件段
				http.setRequestProperty("Range", "bytes=" + startPos + "-"
						+ endPos);
				http.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				// 保持与服务器的连接状态
				http.setRequestProperty("Connection", "Keep-Alive");
				// 获得所请求文件段的传输流
				InputStream inStream = http.getInputStream();

				// A read may return fewer than 1 MiB; offset holds the actual count, and only that
				// many bytes are written. The file is opened in "rwd" mode, so each write is
				// synced to storage.
				byte[] buffer = new byte[1024 * 1024];
				int offset = 0;// 每次读取缓冲区数据大小
				int print = 0;
				// 打印log
				print("Thread " + this.threadIndex + " start download from position " + startPos);
				// 创建一个用于写入本地文件的对象
				RandomAccessFile threadFile = new RandomAccessFile(
						this.targetFile, "rwd");
				Logger.info("wangxin", "bytes=" + startPos + "-" + endPos + ":"
						+ threadIndex);
				// 把当前记录的文件位置移动到起始位置
				threadFile.seek(startPos);
				// 下载没有取消 并且读取的内容不为空
				while (!listener.isCancelled()
						&& (offset = inStream.read(buffer, 0, 1024 * 1024)) != -1) {
					// 写数据
					threadFile.write(buffer, 0, offset);
					// 记录已下载大小
					downloaded += offset;
					// 通知目前已完成的块信息
					listener.onBlockDone(threadIndex - 1, downloaded, 0);
					// 更新总共下载了多少
					listener.addDownloadedBytes(offset);
				}
				// Only a thread that was not cancelled reports its block as finished with flag 1.
				// A cancelled thread leaves its last report at flag 0.
				if (!listener.isCancelled()) {
					// 通知一个子线程完成
						listener.onBlockDone(threadIndex - 1, downloaded, 1);
				}
				threadFile.close();// 关闭文件
				inStream.close();// 关闭流

				// 打印log
				print("Thread " + this.threadIndex + " download finish:"
						+ (endPos - startPos) + ":" + (downloaded - 1));
				this.finished = true;
			} catch (Exception e) {
				// The listener is given the block index starting at 0 and the bytes written so
				// far, so a later run can pass that count back as downloaded and resume.
				listener.cancel();
				//记录下载了多少，方便下次继续下
				listener.saveBlockInfo(threadIndex - 1, downloaded, 0);
				listener.notifyError();
				// After the progress is saved, downloaded is set to -1 to mark that this thread
				// failed.
				this.downloaded = -1;
				print("Thread " + this.threadIndex + ":" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打印信息
	 * @param msg 信息
	 */
	private static void print(String msg) {
		Log.i("DownloadThread", msg);
	}
}
