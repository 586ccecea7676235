/*
 * Lets the user set a new avatar by taking a photo or picking an image, crops it to a 150x150
 * square and uploads it for the logged-in user. The camera writes into a file under the app folder
 * while the gallery returns a uri; either goes to the system crop screen, whose result reaches
 * saveImage. saveImage compresses the bitmap to JPEG, Base64-encodes it and posts it with the user
 * id to RequestFactory.SCTX. A reply with status 1 and a path stores both the path and the Base64
 * text in the local user record.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.utils.Base64Coder;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 头像图片选择界面
 * 
 */
@ContentView(R.layout.select_pic_layout)
public class SelectPicActivity extends AbActivity {
	private UserInfoDao mUserInfoDao;
	private JsonService js;
	private UserInfo loginUser;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Request codes for camera, gallery and crop; doPhoto switches on them to go from capture or
	 * pick to crop, and from crop to upload.
	 */
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 0;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
	private static final int SCALE_PIC_RESULT = 2;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Camera output file set by takePhoto; doPhoto uses it instead of the returned intent for the
	 * camera case, and startPhotoZoom compares uris against it.
	 */
	private File mFile;
	// 声明一个RequestParams
	private RequestParams params;
	/**
	 * Base64 text of the last cropped image, kept so the success callback can store it in the user
	 * record.
	 */
	private String txBastring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		js = new JsonService(this);
		mUserInfoDao = new UserInfoDao(this);
		loginUser = mUserInfoDao.getCurrentLoginUser();
		params = new RequestParams();
	}

	@OnClick(R.id.btn_layout)
	public void btnLayoutClick(View v) {
		this.finish();
	}

	@OnClick(R.id.btn_take_photo)
	public void btnTakePhotoClick(View v) {
		takePhoto();
	}

	@OnClick(R.id.btn_pick_photo)
	public void btnPickPhotoClick(View v) {
		picPhoto();
	}

	@OnClick(R.id.btn_cancel)
	public void btnCancelClick(View v) {
		this.finish();
	}

	/**
	 * Activity.onTouchEvent only gets touches that no view consumed, so a tap outside the buttons
	 * closes the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Cancelled or failed results are ignored, leaving this screen open.
		if (resultcode == RESULT_OK) {
			doPhoto(requestcode, data);
		}
		super.onActivityResult(requestcode, resultcode, data);
	}

	private void doPhoto(int requestCode, Intent data) {
		switch (requestCode) {
		case SELECT_PIC_BY_TAKE_PHOTO:
			// The camera wrote to mFile through EXTRA_OUTPUT, so the returned intent is not used
			// here.
			Uri uri = Uri.fromFile(mFile);
			startPhotoZoom(uri);
			break;
		case SELECT_PIC_BY_PICK_PHOTO:
			if (data == null) {
				Toast.makeText(SelectPicActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			Log.i("SelectPic", data.getDataString());
			startPhotoZoom(data.getData());
			break;
		case SCALE_PIC_RESULT:
			saveImage(data);
			// The result is set and the screen finished right after the upload starts; the upload
			// reply arrives later in its callback. With no bitmap in the crop result, nothing is
			// uploaded but the result is still returned.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void saveImage(Intent picdata) {
		Bundle extras = picdata == null ? null : picdata.getExtras();
		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap photo = extras.getParcelable("data");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Compresses the bitmap that the crop screen returned under extras "data" to JPEG at
			// quality 60.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
			// 字节流
			byte[] b = stream.toByteArray();
			// base64字符串base64String
			txBastring = new String(Base64Coder.encodeLines(b));
			Map<String, Object> map = new HashMap<String, Object>();
			// The body is a JSON object with userId and the Base64 image. UTF-8 is a charset Java
			// always supports, so the catch below should not run.
			map.put("userId", loginUser.getUserId());
			map.put("image", txBastring);
			JSONObject obj = new JSONObject(map);
			try {
				StringEntity mStringEntity = new StringEntity(obj.toString(), "utf-8");
				params.setBodyEntity(mStringEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			js.requestPost(RequestFactory.SCTX, params, new JsonService.OnResponseListener() {
				@Override
				public void onResponseSuccess(Object data) {
					// Built with "" + value, so a missing path becomes "null"; the check below tests
					// the raw value.
					String path = "" + ((Map<String, Object>) data).get("path");
					String status = "" + ((Map<String, Object>) data).get("status");
					// Only status "1" counts as success. Any other status shows the failure toast,
					// while status 1 without a path shows nothing and leaves the user record
					// unchanged.
					if (status.equals("1")) {
						if (((Map<String, Object>) data).get("path") != null && !TextUtils.isEmpty(path)) {
							loginUser.setUserPicurl(path);
							loginUser.setUserPicoder(txBastring);
							mUserInfoDao.saveOrUpdateUserInfo(loginUser);
							showToast("头像上传成功");
						}
					} else {
						showToast("头像上传失败");
					}
				}

				// Network failures show no message.
				@Override
				public void onResponseFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * 调用系统裁剪方法 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		// The crop result is written back over the source uri only when it is the camera file.
		if (mFile != null && uri.equals(Uri.fromFile(mFile))) {
			intent.putExtra("output", uri);
		}
		// Asks the crop screen to put the cropped bitmap in the result extras, which saveImage
		// reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, SCALE_PIC_RESULT);
	}

	/** 拍照 */
	private void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			// 保存到SD卡
			String path = Constant.APP_SDCARD_PATH + "/Camera";
			File dirPath = new File(path);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			mFile = new File(dirPath, IMAGE_FILE_NAME);
			// Deletes any earlier photo and creates an empty file so the new capture starts from
			// scratch. If creation fails, a toast is shown but the camera is still started.
			mFile.delete();
			if (!mFile.exists()) {
				try {
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(SelectPicActivity.this, "创建照片失败！", 1000).show();
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
			startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
		} else {
			Toast.makeText(SelectPicActivity.this, "SD卡无效或未插入", Toast.LENGTH_SHORT).show();
		}
	}

	/** 选择照片 */
	private void picPhoto() {
		// 创建一个选择本地图片的的Intent
		Intent intent = new Intent();
		intent.setType("image/*");// 选择图片
		// The picker's chosen image comes back as the result intent's data uri, which doPhoto
		// hands to startPhotoZoom.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
}
