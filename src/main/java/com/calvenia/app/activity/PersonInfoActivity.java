/*
 * Shows the signed-in user's profile (account, real name, gender, birthday, income and avatar),
 * reloading it from the local UserInfo table by account on every resume. Dialogs for avatar
 * source, gender, birthday and income are built once in onCreate and opened from row clicks. Each
 * of the three profile edits sends one value through MemberService.updateUserInfo with the user's
 * token; only on code 1 is the local row saved and the label changed, otherwise the server message
 * is toasted. An avatar goes camera or gallery, then the crop activity, then compression, a temp
 * file and a multipart POST, and the returned path is displayed and stored locally.
 */
package com.calvenia.app.activity;

import com.calvenia.app.constant.URLConstants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.applications.User;
import com.calvenia.app.applications.UserInfo;
import com.calvenia.app.callback.PhotoChooseCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.wheels.widget.WheelMain;
import com.calvenia.app.customerViews.wheels.widget.WheelView;
import com.calvenia.app.customerViews.wheels.widget.adapters.ArrayWheelAdapter;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.ImageUtil;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for every profile row, and onClick tells the rows
 * apart by view id.
 */
public class PersonInfoActivity extends Activity implements OnClickListener {

	/**
	 * These view fields stay null until ViewUtils.inject runs in onCreate, so no listener or label
	 * may be touched before that call.
	 */
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_realname)
	private TextView tv_realname;
	@ViewInject(R.id.tv_birthday)
	private TextView tv_birthday;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_income)
	private TextView tv_income;
	@ViewInject(R.id.rl_upload)
	private RelativeLayout rl_upload;
	@ViewInject(R.id.rl_realname)
	private RelativeLayout rl_realname;
	@ViewInject(R.id.rl_sex)
	private RelativeLayout rl_sex;
	@ViewInject(R.id.rl_bithday)
	private RelativeLayout rl_bithday;
	@ViewInject(R.id.rl_income)
	private RelativeLayout rl_income;
	@ViewInject(R.id.rl_more)
	private RelativeLayout rl_more;

	/**
	 * The three request codes let onActivityResult tell a gallery pick (0), a camera shot (1) and
	 * a finished crop (2) apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera branch sets this just before launching, and onActivityResult rebuilds the same
	 * external-storage path from it, so both must see the same value.
	 */
	private static String IMAGE_FILE_NAME = "";
	/**
	 * Name of the cropped avatar file under /calvenia/img/ on external storage, which
	 * updateHeadImg uploads and onDestroy deletes.
	 */
	private static String TEMP_IMAGE_NAME = "temp.jpg";

	private Dialog uploadDialog;
	private Dialog genderDialog;
	private Dialog dateDialog;
	private Activity mActivity;
	private Dialog incomeDialog;
	private MemberService memberService;
	/**
	 * Holds the row last read by arrantValues; the update callbacks query their own copy rather
	 * than using this field.
	 */
	private UserInfo user;

	/**
	 * Created lazily on first use, then reused by the three update methods for the life of the
	 * activity.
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
		setContentView(R.layout.activity_personinfo);
		mActivity = this;
		// One placeholder head icon covers empty URIs, failures and loading; RGB_565 stores 2
		// bytes per pixel instead of ARGB_8888's 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageForEmptyUri(R.mipmap.icon_demo_head)
				.showImageOnFail(R.mipmap.icon_demo_head)
				.showImageOnLoading(R.mipmap.icon_demo_head)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Must follow setContentView because injection looks views up in the inflated layout;
		// initEvents below relies on the injected fields.
		ViewUtils.inject(this);
		uploadDialog = Tools.showUploadImageDialog(mActivity,
				new PhotoChooseCallback() {
					@Override
					public void callback(int type) {
						// Type 1 starts the camera and type 2 the gallery picker; any other value
						// does nothing.
						switch (type) {
						case 1:// 拍照
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							// The yyyyMMddHHmmss pattern yields a 14-digit name plus ".jpg", so
							// captures made in different seconds never share a file.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							Date curDate = new Date();
							IMAGE_FILE_NAME = formatter.format(curDate)
									+ ".jpg";
							// 判断存储卡是否可以用，可用进行存储
							if (Tools.hasSdcard()) {
								// The camera is only told where to write the photo when a card is
								// present, and the no-card case is reported later in
								// onActivityResult.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						case 2:// 从相册选择
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						}
					}
				});
		genderDialog = Tools.showGenderChooseDialog(mActivity,
				new PhotoChooseCallback() {
					@Override
					public void callback(int type) {
						// Only types 1 and 2 map to a gender, so any other value from the dialog
						// sends nothing; the chosen character is sent and stored as is.
						if (type == 1 || type == 2) {
							String gender = "";
							if (type == 1) {
								gender = "男";
							} else {
								gender = "女";
							}
							updateUserInfo(gender);
						}
					}
				});
		// The dialogs are built before initEvents wires the rows, so a click never finds an
		// unbuilt dialog.
		initDateDialog();
		initIncomeDialog();
		initEvents();
	}

	/**
	 * Builds a title-less dialog pinned to the bottom at 95% of screen width, for example 1080 px
	 * × 0.95 = 1026 px.
	 */
	private void initDateDialog() {
		dateDialog = new Dialog(mActivity);
		Window window = dateDialog.getWindow();
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dialog_time, null);

		LinearLayout timePicker = (LinearLayout) view
				.findViewById(R.id.timePicker1);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content has already been added.
		dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateDialog.setContentView(view);
		// An empty BitmapDrawable replaces the default dialog frame, so only the inflated layout's
		// own background shows.
		window.setBackgroundDrawable(new BitmapDrawable());// 设置空背景
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		wlp.width = (int) (d.getWidth() * 0.95); // 设置宽度
		window.setAttributes(wlp);
		// WheelMain fills the timePicker layout; its getTime string is read at confirm time and
		// passed to the server unchanged.
		final WheelMain wheelMain = new WheelMain(mActivity, timePicker);
		wheelMain.initDateTimePicker();
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateDialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes at once, but the birthday label only changes later, when the
				// server reports success.
				dateDialog.dismiss();
				updateUserBirthday(wheelMain.getTime());
			}
		});

	}

	/**
	 * Same bottom, 95%-width layout as the date dialog, but holding a single wheel of income
	 * ranges.
	 */
	private void initIncomeDialog() {
		incomeDialog = new Dialog(mActivity);
		Window window = incomeDialog.getWindow();
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dialog_income, null);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
		incomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		incomeDialog.setContentView(view);
		window.setBackgroundDrawable(new BitmapDrawable());// 设置空背景
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		WindowManager m = mActivity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		wlp.width = (int) (d.getWidth() * 0.95); // 设置宽度
		window.setAttributes(wlp);
		// The wheel's current index picks the text to send; index 2, for example, sends
		// "20000~50000", and the range string itself is what gets stored.
		final String[] strArr = { "10000以下", "10000～20000", "20000~50000",
				"50000~100000", "10万~20万", "20万～50万", "50万以上" };
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				mActivity, strArr);
		wheel.setViewAdapter(adapter);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				incomeDialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				incomeDialog.dismiss();
				updateUserIncome(strArr[wheel.getCurrentItem()]);
			}
		});
	}

	/**
	 * Income fills the fifth of the eleven string slots after the token; every other slot is an
	 * empty string.
	 */
	private void updateUserIncome(final String income) {
		String token = User.getInstance(mActivity).getToken();
		getMemberService().updateUserInfo(mActivity, token, "", "", "", "",
				income, "", "", "", "", "", "", new ReturnCallback() {

					@Override
					public void callback(int code, String msg,
							Map<String, Object> map) {
						// On code 1 the local row is fetched by the current account; if no row
						// exists, the label is left unchanged even though the server accepted the
						// value.
						if (code == 1) {// 保存成功
							try {
								DbUtils db = DbUtils.create(mActivity);
								UserInfo user = db
										.findFirst(Selector
												.from(UserInfo.class)
												.where(WhereBuilder
														.b("account", "=", User
																.getInstance(
																		mActivity)
																.getAccount())));
								if (user != null) {
									user.setIncome(income);
									db.saveOrUpdate(user);
									tv_income.setText(income);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Tools.showToast(mActivity, msg);
						}

					}
				});
	}

	/**
	 * Registers the activity as the listener for each profile row; onClick routes the events by
	 * id.
	 */
	private void initEvents() {
		rl_bithday.setOnClickListener(this);
		rl_income.setOnClickListener(this);
		rl_more.setOnClickListener(this);
		rl_realname.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_upload.setOnClickListener(this);
		rl_income.setOnClickListener(this);
	}

	/**
	 * 修改用户性别
	 * 
	 * @param gender
	 *            性别
	 */
	public void updateUserInfo(final String gender) {
		// Gender goes in the second of the eleven string slots after the token; the save path
		// mirrors updateUserIncome but updates tv_sex.
		String token = User.getInstance(mActivity).getToken();
		getMemberService().updateUserInfo(mActivity, token, "", gender, "", "",
				"", "", "", "", "", "", "", new ReturnCallback() {
					@Override
					public void callback(int code, String msg,
							Map<String, Object> map) {
						if (code == 1) {// 保存成功
							try {
								DbUtils db = DbUtils.create(mActivity);
								UserInfo user = db
										.findFirst(Selector
												.from(UserInfo.class)
												.where(WhereBuilder
														.b("account", "=", User
																.getInstance(
																		mActivity)
																.getAccount())));
								if (user != null) {
									user.setGender(gender);
									db.saveOrUpdate(user);
									tv_sex.setText(gender);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Tools.showToast(mActivity, msg);
						}
					}
				});
	}

	/**
	 * Birthday goes in the fourth slot after the token; on success the local row and tv_birthday
	 * receive the same string that was sent.
	 */
	public void updateUserBirthday(final String birthday) {
		String token = User.getInstance(mActivity).getToken();
		getMemberService().updateUserInfo(mActivity, token, "", "", "",
				birthday, "", "", "", "", "", "", "", new ReturnCallback() {

					@Override
					public void callback(int code, String msg,
							Map<String, Object> map) {
						if (code == 1) {// 保存成功
							try {
								DbUtils db = DbUtils.create(mActivity);
								UserInfo user = db
										.findFirst(Selector
												.from(UserInfo.class)
												.where(WhereBuilder
														.b("account", "=", User
																.getInstance(
																		mActivity)
																.getAccount())));
								if (user != null) {
									user.setBirthday(birthday);
									db.saveOrUpdate(user);
									tv_birthday.setText(birthday);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Tools.showToast(mActivity, msg);
						}

					}
				});
	}

	/**
	 * Called from onResume, so changes made in ModifyNameActivity or PersonMoreInfoActivity show
	 * when the user comes back.
	 */
	private void initData() {
		tv_phone.setText(User.getInstance(mActivity).getAccount());
		arrantValues();
	}

	/**
	 * 初始化用户相关信息
	 */
	private void arrantValues() {
		// If no row matches the account, the labels keep their current text; any exception is
		// printed and ignored.
		try {
			DbUtils db = DbUtils.create(mActivity);
			user = db.findFirst(Selector.from(UserInfo.class).where(
					WhereBuilder.b("account", "=",
							User.getInstance(mActivity).getAccount())));
			if (user != null) {
				// A null or empty icon falls back to the default head image through
				// showImageForEmptyUri.
				imageLoader.displayImage(user.getUserIcon(), iv_head, options);
				tv_realname.setText(user.getRealName());
				tv_sex.setText(user.getGender());
				tv_birthday.setText(user.getBirthday());
				tv_income.setText(user.getIncome());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips all handling, but super is still called for every result.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// Turns the picked content URI into a file path through ImageUtil.getPath, then
				// passes it to the crop step as a file URI.
				File newFile = new File(ImageUtil.getPath(mActivity,
						data.getData()));
				startPhotoZoom(Uri.fromFile(newFile));
				break;
			case CAMERA_REQUEST_CODE:
				// Rebuilds the capture path from IMAGE_FILE_NAME, which must match the file given
				// to the camera through EXTRA_OUTPUT.
				if (Tools.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
				}
				break;
			// The crop result arrives here; with no Intent data there is no bitmap to read, so
			// nothing is uploaded.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Because the crop was asked for return-data, the 150×150 bitmap comes back in the "data"
		// extra instead of as a file.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			updateHeadImg(ImageUtil.comp(photo));
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a 1:1 square scaled to 150×150 pixels, whose result returns
		// under RESULT_REQUEST_CODE.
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
	 * 头像传入服务器进行更新
	 * 
	 * @param photo
	 */
	private void updateHeadImg(Bitmap photo) {
		// The compressed bitmap is written to the temp file first, and that file is then posted as
		// user_icon together with the token.
		final User user = User.getInstance(mActivity);
		ImageUtil.saveBitmapToSDCard(photo, TEMP_IMAGE_NAME);
		// 上传文件
		RequestParams params = new RequestParams();
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/calvenia/img/" + TEMP_IMAGE_NAME);
		params.addBodyParameter("user_icon", file);
		params.addBodyParameter("token", user.getToken());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST,
				URLConstants.UPLOAD_PHOTO,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String message) {
						// On failure the message is printed and toasted, and the old avatar stays
						// in place.
						System.out.println(message);
						Tools.showToast(mActivity, message);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// An empty body is ignored; a status other than "1" shows the server's
							// msg; otherwise "object" holds the new icon path.
							if (!TextUtils.isEmpty(responseInfo.result)) {
								JSONObject json = new JSONObject(responseInfo.result);
								if (!"1".equals(Tools.findValue(json, "status"))) {
									Tools.showToast(mActivity, Tools.findValue(json, "msg"));
									return;
								}
								String path = Tools.findValue(json, "object");
								Tools.showToast(mActivity, "上传成功");
								// The new path is displayed right away and then saved into the
								// local row, so the next onResume shows the same icon.
								imageLoader.displayImage(path, iv_head, options);
								DbUtils db = DbUtils.create(mActivity);
								UserInfo info = db.findFirst(Selector.from(UserInfo.class).where(
										WhereBuilder.b("account", "=", user.getAccount())));
								if (info != null) {
									info.setUserIcon(path);
									db.saveOrUpdate(info);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Routes a click by the row's view id; ids that are not listed fall through to default and
		// are ignored.
		switch (v.getId()) {
		case R.id.rl_upload:
			uploadDialog.show();
			break;
		case R.id.rl_realname:
			// Real name and the extra details are edited in other activities; onResume reloads the
			// labels when the user returns.
			Tools.gotoActivityAtFadeIn(mActivity, ModifyNameActivity.class);
			break;
		case R.id.rl_sex:
			genderDialog.show();
			break;
		case R.id.rl_bithday:
			// The date and income dialogs are checked for null before showing, while the upload
			// and gender dialogs are shown directly.
			if (dateDialog != null) {
				dateDialog.show();
			}
			break;
		case R.id.rl_income:
			if (incomeDialog != null) {
				incomeDialog.show();
			}
			break;
		case R.id.rl_more:
			Tools.gotoActivityAtFadeIn(mActivity, PersonMoreInfoActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads account and profile fields every time the screen becomes visible, not only on
		// first creation.
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temp avatar file written by updateHeadImg, if it exists, when the activity
		// is destroyed.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/calvenia/img/" + TEMP_IMAGE_NAME);
		if (file != null && file.isFile() && file.exists()) {
			file.delete();
		}
	}
}
