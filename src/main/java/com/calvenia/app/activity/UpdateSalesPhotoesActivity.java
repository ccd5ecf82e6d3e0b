/*
 * Edits a merchant's photo list, which starts from the comma-separated "original" extra and shows
 * in a grid. init builds the camera/gallery chooser dialog and the adapter, and splits the
 * original string into list. Tapping the upload icon opens the chooser; onActivityResult passes
 * the chosen file to uploadImage, which posts it to URLConstants.SALES_UPLOAD and appends the
 * returned path to list. A long press removes an entry. Finish joins list with commas and sends it
 * with company_id through MemberService.updateSalesInfo, and on code 1 returns the joined string
 * with SalesEditActivity.RESULT_UPLOAD_CODE. list is the state shared by the grid, uploads,
 * removals and saving.
 */
package com.calvenia.app.activity;

import com.calvenia.app.constant.URLConstants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.adapter.PhotoesAdapter;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.PhotoChooseCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.MyGridView;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 上传商家照片
 */
public class UpdateSalesPhotoesActivity extends Activity implements
		View.OnClickListener {
	private Activity mActivity;
	@ViewInject(R.id.myGridView)
	private MyGridView myGridView;
	@ViewInject(R.id.iv_upload)
	private ImageView iv_upload;
	private Dialog uploadDialog;

	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	private String originalStr = "";
	private String id = "";
	private String[] images;
	/**
	 * Holds the photo paths in display and save order; after each change it is passed to the
	 * adapter again, followed by notifyDataSetChanged.
	 */
	private List<String> list = new ArrayList<String>();
	private Dialog waitDialog;
	private MemberService memberService;

	private MemberService getMemberService() {
		if (memberService == null) {
			memberService = new MemberService();
		}
		return memberService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_update_sales_photoes);
		originalStr = getIntent().getStringExtra("original");
		id = getIntent().getStringExtra("id");
		// Runs after setContentView and before init, which uses myGridView and iv_upload.
		ViewUtils.inject(this);
		init();
		initEvents();
	}

	private void initEvents() {
		myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes the entry at the pressed position right away, with no confirmation;
				// returning false leaves the press unconsumed.
				list.remove(position);
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		tv_finish.setOnClickListener(this);
	}

	private void init() {
		// The dialog is built once and shown again on each upload tap; type 1 opens the camera and
		// type 2 the gallery, and any other value does nothing.
		uploadDialog = Tools.showUploadImageDialog(mActivity, new PhotoChooseCallback(){
			@Override
			public void callback(int type) {
				Intent intent;
				switch (type) {
				case 1: // 获取相机拍照
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The yyyyMMddHHmmss pattern gives a 14-digit timestamp plus ".jpg"; the name
					// is stored in a field so onActivityResult can rebuild the same path.
					IMAGE_FILE_NAME = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
					// 判断存储卡是否可用，存储照片文件
					if (Tools.hasSdcard()) {
						// The output file is requested only when the card is present;
						// onActivityResult checks hasSdcard again before reading it.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
					}
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
					break;
				case 2: // 获取相册照片
					intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
				}
			}
		});
		adapter = new PhotoesAdapter(mActivity, list);
		myGridView.setAdapter(adapter);
		iv_upload.setOnClickListener(this);
		// Example: "a.jpg,b.jpg" gives list [a.jpg, b.jpg] and a visible grid; empty or null text
		// hides the grid.
		if (!TextUtils.isEmpty(originalStr)) {
			myGridView.setVisibility(View.VISIBLE);
			images = originalStr.split(",");
			for (int i = 0; i < images.length; i++) {
				list.add(images[i]);
			}
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		} else {
			myGridView.setVisibility(View.GONE);
		}

	}

	private PhotoesAdapter adapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Sent as request codes so onActivityResult can tell gallery (0) and camera (1) results apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * Static, so this name is shared by every instance of the activity in the process.
	 */
	private static String IMAGE_FILE_NAME = "";
	private static String TEMP_IMAGE_NAME = "temp.jpg";

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			saveData();
			break;
		case R.id.iv_upload:
			// With 5 or more entries the chooser is not opened.
			if (list.size() >= 5) {
				Tools.showToast(mActivity, "最多可以上传5张照片");
			} else {
				uploadDialog.show();
			}
			break;
		}

	}

	private void saveData() {
		if (!NetworkBroadcast.getNetState()) {
			Tools.showToast(mActivity, "网络连接不给力哦！");
		} else if (list != null && list.size() > 0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("company_id", id);
			final String finalPhotos;
			// Example: [a, b, c] joins to "a,b,c"; a single entry gives that entry alone.
			String photos = "";
			for (int i = 0; i < list.size(); i++) {
				if(i == 0){
					photos = list.get(i);
				}else{
					photos = photos + "," + list.get(i);
				}
			}
			// Copied to a final local so the anonymous callback can capture it.
			finalPhotos = photos;
			param.put("company_photo", finalPhotos);
			waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
			getMemberService().updateSalesInfo(param, new ReturnCallback(){
				@Override
				public void callback(int code, String msg, Map<String , Object> map) {
					Tools.closeWaitDialog(waitDialog);
					Tools.showToast(mActivity, msg);
					// Only code 1 returns the joined string and finishes; any other code leaves
					// the screen open after showing the message.
					if(code == 1){
						Bundle data = new Bundle();
						data.putString("result", finalPhotos);
						Intent intent = new Intent();
						intent.putExtras(data);
						setResult(SalesEditActivity.RESULT_UPLOAD_CODE, intent);
						finish();
					}
				}
			});
		} else {
			Tools.showToast(mActivity, "您还没有上传图片，请上传");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 用户取消选择或拍照时不上传
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			Uri uri = data.getData();
			// ImageUtil.getPath turns the gallery's content URI into a file path for the upload.
			File newFile = new File(ImageUtil.getPath(mActivity, uri));
			uploadImage(newFile);
			break;
		case CAMERA_REQUEST_CODE:
			if (Tools.hasSdcard()) {
				// Rebuilds the same path that was passed as EXTRA_OUTPUT from the stored
				// IMAGE_FILE_NAME.
				File tempFile = new File(Environment
						.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				uploadImage(tempFile);
			} else {
				Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
			}
			break;
		}
	}

	private void uploadImage(File tempFile){
		RequestParams params = new RequestParams();
		// The file is sent in the body parameter named imgage.
		params.addBodyParameter("imgage", tempFile);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				URLConstants.SALES_UPLOAD, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if(!TextUtils.isEmpty(responseInfo.result)){
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// Status "1" means success, and "object" then holds the stored
								// path; any other status shows the server's msg, while an empty
								// body or a JSON error adds nothing.
								String code = Tools.findValue(jsonObject, "status");
								if ("1".equals(code)) {
									Tools.showToast(mActivity, "上传成功");
									String path = jsonObject.getString("object");
									list.add(path);
									if(list.size() > 0){
										// Shows the grid again if it was hidden because the screen
										// started with no photos.
										myGridView.setVisibility(View.VISIBLE);
									}
									adapter.setList(list);
									adapter.notifyDataSetChanged();
								} else {
									Tools.showToast(mActivity, jsonObject.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException err, String msg) {
						// A failed request shows its message and leaves list unchanged.
						Tools.showToast(mActivity, msg);
					}
				});
	}

}
