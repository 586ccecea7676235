/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the package and passes
 * it to the system installer once its package name and signing certificates match the running app.
 * checkUpdate must run first, because its response fills mapxt, which the download button later
 * reads for the URL and version. The positive button starts the download on its first press and
 * afterwards acts on the download handler's state, while the negative button cancels a running
 * download. The isUpdate flag records that a download has begun and is cleared again only when it
 * fails.
 */
package com.lorvitro.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorvitro.utils.Constant;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.view.MyDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存系统更新的ServiceBLL
 */
public class CheckUpdateService {
	private Context mContext;
	private MyDialog dialog;
	private Map<String, Object> mapxt;
	private HttpUtils http;
	private HttpHandler<File> httpHandler;
	private String filePath;
	/**
	 * Set when a download starts and cleared on download failure; it decides whether the positive
	 * button starts a download or inspects httpHandler.
	 */
	private boolean isUpdate = false;
	/**
	 * Replaced by the installed versionCode in checkUpdate; it stays 1.0 if the package lookup
	 * fails.
	 */
	private double version_old = 1.0;
	
	public CheckUpdateService(Context mContext) {
		this.mContext = mContext;
		// 网络工具类
		http = new HttpUtils();
		dialog = new MyDialog(this.mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDiaTitle("");
		dialog.setPosText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		dialog.setNegText("");
		// 下载新版本app
		dialog.getDiaPos().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press starts the download; mapxt is already filled because the dialog
				// is only shown from checkUpdate's success callback.
				if (!isUpdate()) {
					// 正在下载标识设为true
					setUpdate(true);
					dialog.getProgressBar().setVisibility(View.VISIBLE);
					downloadApp(mapxt.get("downloadUrl") + "",dialog.getProgressBar());
				} else {
					// On later presses, a running download only shows a notice, a finished one
					// installs again from filePath, and other states do nothing.
					HttpHandler.State state = httpHandler.getState();
					if (state != null) {
						switch (state) {// 状态
						case STARTED:
						case LOADING:
								Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
							break;
						case SUCCESS:
							installApp(filePath);
							break;
						default:
							break;
						}
					}
				}
			}
		});
		// 取消下载
		dialog.getDiaNeg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新中
				if (isUpdate() && httpHandler != null && !httpHandler.isCancelled()) {
					httpHandler.cancel();
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Reads the flag while holding both the instance lock and the class lock, matching setUpdate.
	 */
	private synchronized boolean isUpdate() {
		synchronized (CheckUpdateService.class) {
			return isUpdate;
		}
	}
	
	private synchronized void setUpdate(boolean isUpdate) {
		synchronized (CheckUpdateService.class) {
			this.isUpdate = isUpdate;
		}
	}
	
	/** 更新检测 */
	public void checkUpdate() {
		JsonService js = new JsonService(mContext);
		// 检测版本号
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			// versionCode is an int widened to double, so it compares numerically with the
			// server's currentEdtion.
			version_old = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Map<String, Object> param = new HashMap<>();
		param.put("type", "2"); 
		js.request(RequestFactory.CHECK_UPDATE, param, Map.class, new JsonService.OnResponseListener() {
			@Override
			public void onResponseSuccess(Object map) {
				mapxt = (Map<String, Object>) map;
				double version_new = 1.0;
				try {
					// A missing or non-numeric value leaves 1.0; for example, currentEdtion "12"
					// against versionCode 11 gives 12.0 > 11.0, so the dialog appears.
					version_new = Double.parseDouble(mapxt.get("currentEdtion") + "");
				} catch (NumberFormatException e) {
				}
				if (version_new > version_old) {
					// 对话框的msg文本
					dialog.setDiaMessage(version_new + "" + "");
					dialog.show();
				} else {
					Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onResponseFailure(HttpException error, String msg) {
			}
		});
	}
	
	/**下载
	 * @param url 下载的链接
	 * @param progress_bar 进度条
	 */
	private void downloadApp(String url,final ProgressBar progress_bar) {
		// The file name is the server version plus .apk, so version 12 gives APP_SDCARD_PATH +
		// "12.apk"; installApp later reads the same path.
		filePath = Constant.APP_SDCARD_PATH +mapxt.get("currentEdtion")+".apk";
		httpHandler = http.download(url,filePath , false,
				false, new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						LogUtils.i("current="+current+";total="+total+";========"+(current*100)/total);
						// Progress is a whole percentage: 512 of 2048 bytes gives 51200 / 2048 =
						// 25.
						progress_bar.setProgress((int) (current*100/total));
					}
					@Override
					public void onStart() {
						dialog.getDiaPos().setText("");
						LogUtils.i("onStart=");
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						// Clearing the flag lets the next positive press start a fresh download.
						setUpdate(false);
						dialog.getDiaPos().setText("");
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Installation starts as soon as the download succeeds; the button's
						// SUCCESS branch allows a repeat attempt.
						installApp(filePath);
						progress_bar.setVisibility(android.view.View.GONE);
						dialog.getDiaPos().setText("");
					}
				});
	}

	/** 安装新版本app */
	public void installApp(String saveUrl) {
		// A package that cannot be parsed, or whose name or signatures differ from the installed
		// app, is not offered for install.
		if (!matchesInstalledSignature(saveUrl)) {
			Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(saveUrl)),"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/** 校验安装包与当前应用的包名和签名是否一致 */
	private boolean matchesInstalledSignature(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the certificate arrays element by element in order, so both
			// the package name and every signature must match.
			return mContext.getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
}
