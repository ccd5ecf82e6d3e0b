/*
 * Lets a sales company's profile be edited one field at a time. It works on a map that arrives in
 * the "myMap" extra and goes back in the same extra with RESULT_COMMON_CODE when the user leaves.
 * Tapping a text row starts an editor activity for result with a numeric type, the current value
 * and the company id, and onActivityResult uses that type to write the returned text into the map.
 * The logo goes through a chain of results: camera or gallery, then a 150x150 crop, compression,
 * an upload of a temp file, and finally an update call through MemberService that stores the
 * returned path. The temp file is removed in onDestroy.
 */
package com.calvenia.app.activity;

import com.calvenia.app.constant.URLConstants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.PhotoChooseCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.ImageUtil;
import com.calvenia.app.utils.MyMap;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesEditActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_detail)
	private TextView tv_detail;
	@ViewInject(R.id.tv_index)
	private TextView tv_index;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_intro)
	private TextView tv_intro;
	@ViewInject(R.id.rl_upload)
	private RelativeLayout rl_upload;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_sales_photos)
	private TextView tv_sales_photos;

	private Activity mActivity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Dialog uploadDialog;

	/**
	 * Request codes for the logo chain. onActivityResult switches on these together with
	 * REQUEST_COMMON_CODE and REQUEST_UPLOAD_CODE, so all five values must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Set each time the camera is chosen to a 14-digit yyyyMMddHHmmss stamp plus ".jpg", then read
	 * back in onActivityResult to find the captured photo. It is static, so every instance of this
	 * class shares it.
	 */
	private static String IMAGE_FILE_NAME = "";
	/**
	 * Name passed to ImageUtil.saveBitmapToSDCard, also used to build the path of the file that is
	 * uploaded and later deleted in onDestroy.
	 */
	private static String TEMP_IMAGE_NAME = "temp.jpg";
	private Dialog waitDialog;

	/**
	 * Profile values keyed by server field names such as company_name, company_logo and id. They
	 * are read to fill launch extras, updated from editor results and the logo upload, and
	 * returned to the caller on back.
	 */
	private Map<String, Object> data;

	private MemberService memberService;

	/**
	 * Request and result codes share the values 13 and 27. The result side checks resultCode
	 * against the matching RESULT_ constant before it reads the returned extras.
	 */
	public static final int REQUEST_COMMON_CODE = 13;
	public static final int RESULT_COMMON_CODE = 13;
	public static final int REQUEST_UPLOAD_CODE = 27;
	public static final int RESULT_UPLOAD_CODE = 27;

	/**
	 * Creates the service lazily on first use; in this class only updateLogo calls it.
	 */
	private MemberService getMemberService() {
		if (null == memberService) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_sales_edit);
		ViewUtils.inject(this);

		// The head icon is shown while loading, on failure and for an empty URI. RGB_565 uses two
		// bytes per pixel instead of four, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.mipmap.icon_demo_head)
				.showImageOnFail(R.mipmap.icon_demo_head)
				.showImageOnLoading(R.mipmap.icon_demo_head)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		// The caller must pass a MyMap under "myMap". The logo comes from its company_logo entry,
		// and String.valueOf turns a missing entry into the text "null".
		MyMap myMap = (MyMap) getIntent().getSerializableExtra("myMap");
		data = myMap.getMap();
		imageLoader.displayImage(String.valueOf(data.get("company_logo")),
				iv_head, options);

		// The dialog is built once here and only shown from onClick. Callback type 1 means camera
		// and 2 means gallery, and each is started for result under its own request code.
		uploadDialog = Tools.showUploadImageDialog(mActivity,
				new PhotoChooseCallback() {

					@Override
					public void callback(int type) {
						switch (type) {
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							IMAGE_FILE_NAME = new SimpleDateFormat(
									"yyyyMMddHHmmss").format(new Date()) + ".jpg";
							// The file name is fixed before the card check so onActivityResult can
							// rebuild the same path. Without a card no output extra is set, and
							// the camera result is later met with a toast instead of a crop.
							if (Tools.hasSdcard()) {

								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						case 2:
							Intent intentFromGallery = new Intent();
							// 设置文件类型
							intentFromGallery.setType("image/*");
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				});

		initEvents();
	}

	/**
	 * All eight rows route to onClick, which tells them apart by view id.
	 */
	private void initEvents() {
		tv_name.setOnClickListener(this);
		tv_detail.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_intro.setOnClickListener(this);
		rl_upload.setOnClickListener(this);
		tv_sales_photos.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The map is returned only when the upload dialog is closed; while the dialog shows, the
		// key goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !uploadDialog.isShowing()) {
			Bundle bundle = new Bundle();
			MyMap myMap = new MyMap();
			myMap.setMap(data);
			bundle.putSerializable("myMap", myMap);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_COMMON_CODE, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Gives the same result as the back key: the current map, with all edits made on this screen,
	 * goes back under "myMap" with RESULT_COMMON_CODE.
	 */
	public void back(View view) {
		Bundle bundle = new Bundle();
		MyMap myMap = new MyMap();
		myMap.setMap(data);
		bundle.putSerializable("myMap", myMap);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_COMMON_CODE, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Type codes 0, 1, 2, 5, 8 and 9 each name one map key, and onActivityResult maps the same
		// codes back to the same keys, so both switches must change together.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tv_name:
			bundle.putInt("type", 0);
			bundle.putString("original", String.valueOf(data.get("company_name")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					UpdateSalesCommonInfoActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		case R.id.tv_detail:
			bundle.putInt("type", 1);
			bundle.putString("original",
					String.valueOf(data.get("company_address")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					UpdateSalesCommonInfoActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		case R.id.tv_phone:
			bundle.putInt("type", 2);
			bundle.putString("original",
					String.valueOf(data.get("company_phone")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					UpdateSalesCommonInfoActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		case R.id.tv_index:
			bundle.putInt("type", 5);
			bundle.putString("original",
					String.valueOf(data.get("company_index")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					UpdateSalesCommonInfoActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		// Intro and address open their own activities but still use REQUEST_COMMON_CODE, so they
		// must return "type" and "result" the way the common editor does.
		case R.id.tv_intro:
			bundle.putInt("type", 9);
			bundle.putString("original", String.valueOf(data.get("company_info")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					SalesCompanyIntroActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		case R.id.tv_address:
			bundle.putInt("type", 8);
			bundle.putString("original",
					String.valueOf(data.get("company_cityaddress")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					SalesAddressEditActivity.class, bundle,
					REQUEST_COMMON_CODE);
			break;
		case R.id.rl_upload:
			uploadDialog.show();
			break;
		// Photos carry no type code. Their editor runs under REQUEST_UPLOAD_CODE, and its "result"
		// replaces company_photo as a whole.
		case R.id.tv_sales_photos:
			bundle.putString("original",
					String.valueOf(data.get("company_photo")));
			bundle.putString("id", String.valueOf(data.get("id")));
			Tools.gotoActivityForResultAtParams(mActivity,
					UpdateSalesPhotoesActivity.class, bundle,
					REQUEST_UPLOAD_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter data shadows the map field, so the map is written through this.data.
		String result;
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// 取消选择时没有返回数据
			if (data == null) {
				break;
			}
			// The picked content URI is resolved to a file path by ImageUtil.getPath and passed on
			// to cropping.
			File imagePath = new File(ImageUtil.getPath(mActivity,
					data.getData()));
			startPhotoZoom(Uri.fromFile(imagePath));
			break;

		case CAMERA_REQUEST_CODE:

			// 取消拍照时没有照片
			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera wrote its photo to external storage under IMAGE_FILE_NAME, so the same
			// path is rebuilt here before cropping.
			if (Tools.hasSdcard()) {
				File tempFile = new File(Environment
						.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
			}

			break;

		case RESULT_REQUEST_CODE:
			// The crop returns its bitmap in the intent extras because startPhotoZoom asked for
			// return-data.
			if (data != null) {
				getImageToView(data);
			}
			break;

		case REQUEST_COMMON_CODE:
			// Only RESULT_COMMON_CODE is accepted, and a type outside the six known codes leaves
			// the map unchanged.
			if (resultCode == RESULT_COMMON_CODE) {
				int type = data.getIntExtra("type", -1);
				result = data.getStringExtra("result");
				switch (type) {
				case 0:
					this.data.put("company_name", result);
					break;
				case 1:
					this.data.put("company_address", result);
					break;
				case 2:
					this.data.put("company_phone", result);
					break;
				case 5:
					this.data.put("company_index", result);
					break;
				case 8:
					this.data.put("company_cityaddress", result);
					break;
				case 9:
					this.data.put("company_info", result);
					break;

				default:
					break;
				}
			}
			break;
		case REQUEST_UPLOAD_CODE:
			if (resultCode == RESULT_UPLOAD_CODE) {
				result = data.getStringExtra("result");
				this.data.put("company_photo", result);
			}
			break;
		}
	}

	// 压缩裁剪后的图片并上传
	private void getImageToView(Intent data) {
		// Reads the bitmap from the "data" extra, compresses it with ImageUtil.comp and uploads
		// it; with no extras nothing happens.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = ImageUtil.comp(photo);
			updateHeadImg(photo);
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 150x150 pixels. return-data true makes the cropper
		// hand back the bitmap itself, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 更新头像
	 * 
	 * @param photo
	 */
	private void updateHeadImg(Bitmap photo) {
		User.getInstance(mActivity);
		// The compressed bitmap is saved under TEMP_IMAGE_NAME. The file with that name under
		// external storage /calvenia/img/ is then posted as the "imgage" body part.
		ImageUtil.saveBitmapToSDCard(photo, TEMP_IMAGE_NAME);

		RequestParams params = new RequestParams();
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/calvenia/img/" + TEMP_IMAGE_NAME);
		params.addBodyParameter("imgage", file);

		HttpUtils http = new HttpUtils();
		// On success, the "object" value of the response JSON is taken as the stored image path
		// and passed to updateLogo. An empty body or bad JSON ends the chain with no message,
		// while a transport failure shows its message.
		http.send(HttpRequest.HttpMethod.POST,
				URLConstants.SALES_UPLOAD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						Tools.showToast(mActivity, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								String path = Tools.findValue(
										jsonObject, "object");
								updateLogo(path);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 更新头像URL
	 */
	public void updateLogo(final String path) {
		// With no network only a toast appears and the logo stays as it was. The wait dialog is
		// kept in a field so the callback can close it.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "上传中...");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("company_logo", path);
			param.put("company_id", String.valueOf(data.get("id")));
			// The callback always shows the server message and closes the dialog. Only code 1
			// shows the new image and stores the path in the map, so the path reaches the caller
			// on back.
			getMemberService().updateSalesInfo(param, new ReturnCallback() {

				@Override
				public void callback(int code, String msg,
						Map<String, Object> data) {
					Tools.showToast(mActivity, msg);
					Tools.closeWaitDialog(waitDialog);
					if (code == 1) {
						imageLoader.displayImage(path, iv_head, options);
						SalesEditActivity.this.data.put("company_logo", path);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除Temp图片
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/calvenia/img/"
				+ TEMP_IMAGE_NAME);
		// Deletes the temp file whether or not the upload succeeded; if nothing was saved, the
		// check skips the delete.
		if (null != file && file.isFile() && file.exists()) {
			file.delete();
		}
	}

}
