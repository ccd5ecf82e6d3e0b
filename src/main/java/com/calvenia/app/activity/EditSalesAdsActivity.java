/*
 * Edits an existing advert. init reads the advert map from the intent's MyMap extra, fills the
 * form from it and shows the return reason when the intent type is 2. Tapping the image opens a
 * chooser that launches the camera or a gallery picker; onActivityResult turns the result into a
 * File, and uploadImage posts it and stores the returned URL in path. Submit checks the fields and
 * path, then editAds sends them with the advert id through MemberService and, on code 1, returns
 * RESULT_EDIT_CODE and closes.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑广告页面
 *
 */
public class EditSalesAdsActivity extends Activity {

	/**
	 * Request codes for the camera and gallery intents, matched again in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Name of the camera output file under the external storage root. It is set when the camera
	 * launches and read back in onActivityResult, and as a static it is shared by every instance
	 * of this activity.
	 */
	private static String IMAGE_FILE_NAME = "";

	private static String TEMP_IMAGE_NAME = "temp.jpg";

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.et_title)
	private EditText et_title;

	@ViewInject(R.id.iv_add)
	private ImageView iv_add;

	@ViewInject(R.id.et_intro)
	private EditText et_intro;

	@ViewInject(R.id.et_index)
	private EditText et_index;

	@ViewInject(R.id.ll_reason)
	private LinearLayout ll_reason;

	@ViewInject(R.id.tv_reason)
	private TextView tv_reason;

	private Activity mActivity;

	private Dialog uploadDialog;
	private Dialog waitDialog;

	private MemberService memberService;

	/**
	 * Image URL returned by a successful upload; while it is null or empty, submit stops with a
	 * toast.
	 */
	private String path;

	/**
	 * Advert fields passed in by the caller; its id identifies the advert in editAds.
	 */
	private Map<String , Object> data;

	/**
	 * Intent extra "type": 2 shows the return-reason panel, and -1 means the extra was absent.
	 */
	private int type = -1;

	private MemberService getMemberService() {
		if(memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_edit_ads);
		ViewUtils.inject(this);
		// The head icon stands in while loading, on failure and for empty URIs; RGB_565 uses 2
		// bytes per pixel, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.mipmap.icon_demo_head)
				.showImageOnFail(R.mipmap.icon_demo_head)
				.showImageOnLoading(R.mipmap.icon_demo_head)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		init();
		initEvents();
	}

	private void initEvents() {
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(uploadDialog != null){
					uploadDialog.show();
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: network, name, slogan,
				// uploaded image, intro. The et_index text is not checked and is sent as
				// advert_companyurl.
				if (!NetworkBroadcast.getNetState()) {
					Tools.showToast(mActivity, "网络连接不给力哦！");
				} else if(TextUtils.isEmpty(et_name.getText().toString())){
					Tools.showToast(mActivity, "广告名称不能为空");
				}  else if(TextUtils.isEmpty(et_title.getText().toString())){
					Tools.showToast(mActivity, "广告语不能为空");
				}  else if(TextUtils.isEmpty(path)){
					Tools.showToast(mActivity, "上传广告图片不能为空");
				}  else if(TextUtils.isEmpty(et_intro.getText().toString())){
					Tools.showToast(mActivity, "内容简介不能为空");
				}else {
					editAds(et_name.getText().toString(),et_title.getText().toString(),path ,et_intro.getText().toString(),String.valueOf(data.get("id")),et_index.getText().toString());
				}
			}
		});
	}

	/**
	 * 编辑广告接口
	 * @param name
	 * @param title
	 * @param picPath
	 * @param intro
	 * @param id
	 * @param advert_companyurl
	 */
	private void editAds(String name, String title, String picPath, String intro, String id, String advert_companyurl) {
		waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
		// The callback shows msg and closes the dialog for any code; only code 1 sets
		// RESULT_EDIT_CODE and finishes.
		getMemberService().editAds(User.getInstance(mActivity).getToken(), id, name, title, intro, advert_companyurl, picPath, new ReturnCallback() {
			@Override
			public void callback(int code, String msg, Map<String, Object> map) {
				Tools.showToast(mActivity, msg);
				Tools.closeWaitDialog(waitDialog);
				if(code == 1){
					mActivity.setResult(SalesAdsListActivity.RESULT_EDIT_CODE);
					mActivity.finish();
				}
			}
		});
	}

	private void init() {
		type = getIntent().getIntExtra("type", -1);
		// Precondition: the starting intent carries a MyMap extra under "myMap".
		MyMap myMap = (MyMap)getIntent().getSerializableExtra("myMap");
		data = myMap.getMap();
		if(type == 2){
			ll_reason.setVisibility(View.VISIBLE);
			tv_reason.setText(String.valueOf(data.get("advert_returninfo")));
		} else {
			ll_reason.setVisibility(View.GONE);
		}
		// Form fields are filled from advert_title, advert_message, advert_content and
		// advert_companyurl, in that order.
		if(!TextUtils.isEmpty(String.valueOf(data.get("advert_title")))){
			et_name.setText(String.valueOf(data.get("advert_title")));
		}
		if(!TextUtils.isEmpty(String.valueOf(data.get("advert_message")))){
			et_title.setText(String.valueOf(data.get("advert_message")));
		}
		if(!TextUtils.isEmpty(String.valueOf(data.get("advert_content")))){
			et_intro.setText(String.valueOf(data.get("advert_content")));
		}
		if(!TextUtils.isEmpty(String.valueOf(data.get("advert_companyurl")))){
			et_index.setText(String.valueOf(data.get("advert_companyurl")));
		}
		// The dialog is built once here and only shown on an image tap; its callback gets 1 for
		// the camera and 2 for the gallery.
		uploadDialog = Tools.showUploadImageDialog(mActivity, new PhotoChooseCallback() {
			@Override
			public void callback(int type) {
				switch (type) {
					case 1:// 拍照获取相片
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可以用，可用进行存储
						IMAGE_FILE_NAME = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
						// The output path is passed to the camera only when external storage is
						// present, and onActivityResult repeats the same check before reading the
						// file.
						if (Tools.hasSdcard()) {
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
						break;
					case 2:// 本地获取相片
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*"); // 设置文件类型
						intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
						break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// 取消选择时没有返回数据
				if (data == null) {
					break;
				}
				// The gallery result's Uri is resolved to a file path by ImageUtil.getPath before
				// upload.
				File newFile = new File(ImageUtil.getPath(mActivity, data.getData()));
				uploadImage(newFile);
				break;
			case CAMERA_REQUEST_CODE:
				// 取消拍照时没有照片
				if (resultCode != RESULT_OK) {
					break;
				}
				if (Tools.hasSdcard()) {
					// The photo is read back from the same path given as EXTRA_OUTPUT: the storage
					// root plus IMAGE_FILE_NAME.
					File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
					uploadImage(tempFile);
				} else {
					Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
				}
				break;
		}
	}

	private void uploadImage(File file) {
		RequestParams params = new RequestParams();
		// Sends the file as a multipart POST body part under the key as written here.
		params.addBodyParameter("imgage", file);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, URLConstants.SALES_UPLOAD, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Success requires status "1". The "object" value then becomes path and is
					// displayed in iv_add. Otherwise the server's msg is shown, and an empty body
					// or bad JSON shows nothing.
					if(!TextUtils.isEmpty(responseInfo.result)){
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String code = Tools.findValue(jsonObject, "status");
						if("1".equals(code)){
							Tools.showToast(mActivity, "上传成功");
							path = jsonObject.getString("object");
							imageLoader.displayImage(path, iv_add, options);
						} else {
							Tools.showToast(mActivity, jsonObject.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// On failure the library's error string is shown and path keeps its previous
				// value.
				Tools.showToast(mActivity, s);
			}
		});
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}
}
