/*
 * Lets a user publish an ad. onCreate sets up image display options, builds a camera-or-gallery
 * upload dialog and prefills phone and address from the server. A picked or captured image comes
 * back through onActivityResult and is POSTed to SALES_UPLOAD, and the returned URL is stored in
 * path and shown in iv_add. Submit checks the network and each field, and it needs path to be set
 * by a successful upload first. It then sends everything with the user token through
 * MemberService.addAds.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.PhotoChooseCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.ImageUtil;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加广告
 */
public class AddAdsActivity extends Activity {
	private Activity mActivity;
	// 使用 final static int 对requestCode进行一个常量的标识
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Set to a timestamped name when the camera is chosen. onActivityResult rebuilds the file path
	 * from it, so it must keep its value between launching the camera and getting the result.
	 * Being static, it is shared by all instances.
	 */
	private static String IMAGE_FILE_NAME = "";
	private static String TEMP_IMAGE_NAME = "temp.jpg";
	private MemberService memberService;
	@ViewInject(R.id.iv_add)
	private ImageView iv_add;
	/**
	 * Empty until an upload succeeds, then holds the server's "object" string. Each later upload
	 * overwrites it, and submit refuses while it is empty.
	 */
	private String path;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.et_intro)
	private EditText et_intro;
	@ViewInject(R.id.et_index)
	private EditText et_index;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	@ViewInject(R.id.tv_notice)
	private TextView tv_notice;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	/**
	 * uploadDialog is built once in init and stays null when offline at creation. waitDialog is
	 * reassigned for each load and closed in that load's callback.
	 */
	private Dialog waitDialog, uploadDialog;
	/**
	 * Creates the service on first use and reuses it for every later call.
	 */
	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_add_ads);
		ViewUtils.inject(this);
		// Uses the demo head icon while loading, on failure and for an empty URL. RGB_565 stores 2
		// bytes per pixel instead of 4, and images fade in over 300 ms. These options apply only
		// to the uploaded preview.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)//
				.showImageForEmptyUri(R.mipmap.icon_demo_head)//
				.showImageOnFail(R.mipmap.icon_demo_head)//
				.showImageOnLoading(R.mipmap.icon_demo_head)//
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.imageScaleType(ImageScaleType.EXACTLY)//
				.displayer(new FadeInBitmapDisplayer(300))//
				.build();
		// init creates uploadDialog, which the iv_add listener reads at click time rather than at
		// registration.
		init();
		initEvents();
	}

	private void initEvents() {
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no dialog, because the screen opened offline, a tap does nothing.
				if (uploadDialog != null)
					uploadDialog.show();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one toast appears.
				// et_index is never checked and is sent as typed, possibly empty.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
				} else if (TextUtils.isEmpty(et_name.getText().toString())) {
					Tools.showToast(mActivity, "广告名称不能为空");
				} else if (TextUtils.isEmpty(et_title.getText().toString())) {
					Tools.showToast(mActivity, "广告语不能为空");
				} else if (TextUtils.isEmpty(path)) {
					Tools.showToast(mActivity, "上传广告图片不能为空");
				} else if (TextUtils.isEmpty(et_intro.getText().toString())) {
					Tools.showToast(mActivity, "内容简介不能为空");
				} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
					Tools.showToast(mActivity, "显示电话不能为空");
				} else if (TextUtils.isEmpty(et_address.getText().toString())) {
					Tools.showToast(mActivity, "显示地址不能为空");
				} else {
					addAds(et_name.getText().toString(), et_title.getText().toString(), path,
							et_intro.getText().toString(), et_phone.getText().toString(), et_address.getText()
									.toString());
				}
			}
		});
	}

	/**
	 * The path parameter shadows the field with the same value. The service takes its arguments in
	 * this order: token, path, name, intro, title, index, phone, address.
	 */
	private void addAds(String name, String title, String path, String intro, String phone, String address) {
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		getMemberService().addAds(User.getInstance(mActivity).getToken(), path, name, intro, title,
				et_index.getText().toString(), phone, address, new ReturnCallback() {

					@Override
					public void callback(int code, String msg, Map<String, Object> map) {
						// Any result code only closes the dialog and shows the server message; the
						// screen stays open.
						Tools.closeWaitDialog(waitDialog);
						Tools.showToast(mActivity, msg);
					}
				});
	}

	private void init() {
		tv_notice.setText(Html
				.fromHtml("<font color=\"#B5B5B5\">发布广告即默认同意</font><font color=\"#181818\">《星汇广告商户服务协议》</font>"));
		// When offline, neither the upload dialog nor the prefill is created, so no image can be
		// added in this session.
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else {
			// 初始化上传图片dialog
			uploadDialog = Tools.showUploadImageDialog(mActivity, new PhotoChooseCallback() {

				@SuppressWarnings("deprecation")
				@Override
				public void callback(int type) {
					switch (type) {
					case 1:
						// 使用照相机
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可以用，可用进行存储
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						IMAGE_FILE_NAME = dateFormat.format(new Date()) + ".jpg";
						// Without a card no output file is requested. The camera branch of
						// onActivityResult then shows the no-card toast instead of uploading.
						if (Tools.hasSdcard()) {
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
						break;
					case 2:
						// 打开图库
						Intent intentFromGallery = new Intent();
						// 设置文件类型
						intentFromGallery.setType("image/*");
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
						// 打开一个图库
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						break;
					}
				}
			});

			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().getAddressAndPhone(User.getInstance(mActivity).getToken(), new ReturnCallback() {

				@Override
				public void callback(int code, String msg, Map<String, Object> map) {
					Tools.closeWaitDialog(waitDialog);
					if (code == 1) {
						// The leading empty string forces string concatenation of the two map
						// values. City address and street address are joined with no separator.
						et_address.setText("" + map.get("company_cityaddress") + map.get("company_address"));
						et_phone.setText(String.valueOf(map.get("company_phone")));
					} else
						Tools.showToast(mActivity, msg);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 用户取消选择或拍照时不做处理
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// 使用ImageUtil自带的辅助工具，将uri转化成路径
			File newFile = new File(ImageUtil.getPath(mActivity, data.getData()));
			uploadImage(newFile);
			break;
		case CAMERA_REQUEST_CODE:
			if (Tools.hasSdcard()) {
				// Rebuilds the same path given to the camera as EXTRA_OUTPUT, from the saved
				// IMAGE_FILE_NAME.
				File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				uploadImage(tempFile);
			} else {
				Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
			}
			break;
		}
	}

	private void uploadImage(File tempFile) {
		RequestParams params = new RequestParams();
		// The file is sent as a multipart body part under this key exactly as spelled.
		params.addBodyParameter("imgage", tempFile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConstants.SALES_UPLOAD,
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty response is ignored with no toast, and path is left unchanged.
				if (TextUtils.isEmpty(responseInfo.result))
					return;
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Status is compared as the string "1". Any other value shows the server's
					// msg.
					String code = Tools.findValue(jsonObject, "status");
					if ("1".equals(code)) {
						Tools.showToast(mActivity, "上传成功");
						// If "object" is missing, getString throws and the catch below runs, so
						// path keeps its previous value.
						path = jsonObject.getString("object");
						imageLoader.displayImage(path, iv_add, options);
					} else {
						Tools.showToast(mActivity, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				// A transport failure shows the library's message, and path is left unchanged.
				Tools.showToast(mActivity, message);
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
