/*
 * Collects an investment listing (title, phone, amount, content) plus one image, and submits it
 * through MemberService. The image is picked from the camera or the gallery through a chooser
 * dialog. onActivityResult hands the resulting file to uploadImage, which posts it at once and
 * keeps the string the server returns in path. The submit button is only wired up while all four
 * fields are non-empty, and a tap is refused until path is set. So an upload must succeed before
 * addInvestInfo sends the fields and path, then returns RESULT_ADD_CODE and finishes on success.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

public class AddInvestInfoActivity extends Activity {
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    @ViewInject(R.id.et_title)
    private EditText et_title;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_invest)
    private EditText et_invest;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.iv_upload)
    private ImageView iv_upload;
    /**
     * Holds this activity so anonymous callbacks can pass it to Tools and the dialogs.
     */
    private Activity mActivity;
    private Dialog uploadDialog;
    private Dialog waitDialog;
    /* 请求识别码 */
    private static final int CAMERA_REQUEST_CODE = 1;
    /* 请求码 */
    private final static int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;
    // 记录拍摄相片之后，所存储到SD卡中的文件名
    private static String IMAGE_FILE_NAME = "";
    // 临时文件的文件名
    private static String TEMP_IMAGE_NAME = "temp.jpg";
    /**
     * Created lazily by getMemberService, so code inside the class should call that method and not
     * read this field directly.
     */
    private MemberService memberService;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Empty until an upload succeeds; the submit click handler compares against "" to decide
     * whether an image has been uploaded.
     */
    private String path = "";
    /**
     * Built in onCreate; uploadImage needs it to show the uploaded image.
     */
    private DisplayImageOptions options;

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
        setContentView(R.layout.activity_add_invest_info);
        ViewUtils.inject(this);
        // Uses the default head icon while loading, on failure and for an empty URI, with RGB_565
        // bitmaps, exact scaling and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageForEmptyUri(R.mipmap.icon_demo_head)
                .showImageOnFail(R.mipmap.icon_demo_head)
                .showImageOnLoading(R.mipmap.icon_demo_head)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // The dialog is built once and only shown by the iv_upload click; type 1 opens the camera,
        // type 2 the gallery, and any other value does nothing.
        uploadDialog = Tools.showUploadImageDialog(mActivity, new PhotoChooseCallback() {
            @Override
            public void callback(int type) {
                switch (type) {
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        IMAGE_FILE_NAME = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                        // Without a storage card no output file is set, and onActivityResult then
                        // shows a toast rather than reading a file.
                        if (Tools.hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        break;
                    case 2:
                        // 从相册选择图片
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        break;
                }
            }
        });
        initEvents();
    }

    private void initEvents() {
        iv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadDialog != null) {
                    uploadDialog.show();
                }
            }
        });
        // Every field gets its own watcher, but each watcher checks all four fields, so editing
        // any one of them re-evaluates the whole form.
        et_title.addTextChangedListener(getTextWatcher());
        et_phone.addTextChangedListener(getTextWatcher());
        et_invest.addTextChangedListener(getTextWatcher());
        et_content.addTextChangedListener(getTextWatcher());
    }

    public TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The image is not part of this condition; it is checked only when the button is
                // tapped, so the button can look enabled before any upload.
                if (!TextUtils.isEmpty(et_title.getText().toString())
                        && !TextUtils.isEmpty(et_phone.getText().toString())
                        && !TextUtils.isEmpty(et_invest.getText().toString())
                        && !TextUtils.isEmpty(et_content.getText().toString())
                        ) {
                    btn_submit.setBackgroundResource(R.drawable.btn_main_submit_selector);
                    btn_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("".equals(path)) {
                                Tools.showToast(mActivity, "您还未上传图片");
                            } else {
                                addInvestInfo();
                            }
                        }
                    });
                } else {
                    btn_submit.setBackgroundResource(R.drawable.btn_disable_style);
                    // Clearing the listener makes taps do nothing while any field is empty; the
                    // background swap is only visual.
                    btn_submit.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * The service gets the fields in the order title, invest, phone, content, which differs from
     * the order the fields are declared in.
     */
    private void addInvestInfo() {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
        } else {
            waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
            getMemberService().addInvestInfo(User.getInstance(mActivity).getToken(), et_title.getText().toString(),
                    et_invest.getText().toString(), et_phone.getText().toString(), et_content.getText().toString(),
                    path, new ReturnCallback() {
                        @Override
                        public void callback(int code, String msg, Map<String, Object> map) {
                            // The dialog is closed and the message shown for every code; only code
                            // 1 sets the result and closes the screen, so the form stays editable
                            // after a failure.
                            Tools.closeWaitDialog(waitDialog);
                            Tools.showToast(mActivity, msg);
                            if (code == 1) {
                                setResult(InvestManageActivity.RESULT_ADD_CODE);
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch checks only whether data is null, and the camera branch checks only
        // resultCode, because a cancelled capture may still deliver an intent.
        switch (requestCode) {
            // 如果是直接从相册获取
            case IMAGE_REQUEST_CODE:
                // 用户取消选择时没有返回数据
                if (data == null) {
                    break;
                }
                // The returned Uri is converted to a filesystem path by ImageUtil.getPath, and
                // that file is uploaded directly.
                File newFile = new File(ImageUtil.getPath(mActivity, data.getData()));
                uploadImage(newFile);
                break;
            // 如果是调用相机拍照时
            case CAMERA_REQUEST_CODE:
                // 取消拍照时没有照片
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Reads back the file named by the static IMAGE_FILE_NAME, which was set just
                // before the camera started.
                if (Tools.hasSdcard()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    uploadImage(tempFile);
                } else {
                    Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     *
     * @param tempFile 要上传的图片文件
     */
    private void uploadImage(File tempFile) {
        // The file goes as a multipart body part under the key "imgage".
        RequestParams params = new RequestParams();
        params.addBodyParameter("imgage", tempFile);
        HttpUtils http = new HttpUtils();
        // The request is asynchronous; path changes only in onSuccess, so a submit before the
        // response arrives is still refused.
        http.send(HttpRequest.HttpMethod.POST,
                URLConstants.SALES_UPLOAD,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // An empty response body is ignored without feedback.
                            if (!TextUtils.isEmpty(responseInfo.result)) {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // status is compared as the string "1"; any other value shows the
                                // server's "msg".
                                String code = Tools.findValue(jsonObject, "status");
                                if ("1".equals(code)) {
                                    Tools.showToast(mActivity, "上传成功");
                                    // Each successful upload overwrites path, so only the last
                                    // uploaded image is submitted.
                                    path = jsonObject.getString("object");
                                    imageLoader.displayImage(path, iv_upload, options);
                                } else {
                                    Tools.showToast(mActivity, jsonObject.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the user sees no message and
                            // path keeps its previous value.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Shows the HTTP library's failure text; path is unchanged, so an earlier
                        // successful upload still counts.
                        Tools.showToast(mActivity, s);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result.
     */
    public void back(View view) {
        finish();
    }
}
