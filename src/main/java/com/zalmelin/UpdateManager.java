/*
 * Downloads one file from url into dirName under external storage on a background thread, with a
 * progress dialog, then opens the package installer on it. The thread only writes progress and
 * posts message codes. mHandler updates the bar, closes the dialog, and then either opens the
 * installer or shows the error in a toast. showDownloadDialog builds mProgress and mDownloadDialog
 * before it starts the thread, so they exist when messages arrive. cancelUpdate, set by the Cancel
 * button, stops the read loop and suppresses the finish message.
 */
package com.zalmelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到外部存储的dirName目录,对话框显示进度,下载完后打开安装界面
 */
public class UpdateManager {
	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载结束
	private static final int DOWNLOAD_FINISH = 2;
	// 下载失败
	private static final int DOWNLOAD_FAIL = 3;
	private Context mContext;
	private String dirName;
	private String fileName;
	private String url;
	// 下载进度
	private int progress;
	// 是否取消下载
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败:" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String dirName, String fileName, String url) {
		this.mContext = context;
		this.dirName = dirName;
		this.fileName = fileName;
		this.url = url;
	}

	// 显示下载对话框并开始下载
	public void showDownloadDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The thread sees the flag at its next read; the partly written file stays on
				// disk.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadThread().start();
	}

	private File getFile() {
		return new File(Environment.getExternalStorageDirectory() + "/" + dirName, fileName);
	}

	// 下载线程
	private class DownloadThread extends Thread {
		public void run() {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(15000);
				int length = con.getContentLength();
				InputStream in = con.getInputStream();
				File file = getFile();
				// Creates any missing dirName folders before the output file is opened.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int count = 0, numread;
				while (!cancelUpdate && (numread = in.read(buf)) > 0) {
					out.write(buf, 0, numread);
					count += numread;
					// Percent of the declared length: 3000 of 12000 bytes gives 25. With no
					// Content-Length, getContentLength gives -1 and the bar stays at 0.
					progress = length > 0 ? count * 100 / length : 0;
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				out.close();
				in.close();
				con.disconnect();
				// A cancelled download posts nothing, so the dialog closed by Cancel is left alone
				// and no installer opens.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				Util.debug("UpdateManager:" + e);
				Message message = new Message();
				message.what = DOWNLOAD_FAIL;
				message.obj = e.toString();
				mHandler.sendMessage(message);
			}
		}
	}

	// 打开安装界面
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer gets the same path the thread wrote, rebuilt from dirName and fileName.
		intent.setDataAndType(Uri.fromFile(getFile()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
