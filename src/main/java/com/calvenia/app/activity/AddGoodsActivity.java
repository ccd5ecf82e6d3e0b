/*
 * Android screen where a seller fills in a form to publish a new goods listing. The launching
 * intent's "type" extra decides which price sections are shown and which fields addGoods requires.
 * Three image slots share one camera-or-gallery dialog. The chooseType field, set when a slot is
 * tapped, tells the upload callback where to store the server path it gets back. The three radio
 * groups move youji, tuihuo and youhui from -1 to 0 or 1. addGoods checks the fields in a fixed
 * order, stops at the first missing one with a toast, and otherwise sends the collected map
 * through MemberService.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
 * Acts as the click listener for the five views wired in initEvents. The radio groups use their
 * own anonymous listeners.
 */
public class AddGoodsActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.tv_goods_type)
    private TextView tv_goods_type;
    @ViewInject(R.id.iv_thumb_add)
    private ImageView iv_thumb_add;
    @ViewInject(R.id.iv_show_add)
    private ImageView iv_show_add;
    @ViewInject(R.id.ll_show)
    private LinearLayout ll_show;
    @ViewInject(R.id.et_original_price)
    private EditText et_original_price;
    @ViewInject(R.id.tv_duihuan_type)
    private TextView tv_duihuan_type;
    @ViewInject(R.id.et_yb)
    private EditText et_yb;
    @ViewInject(R.id.et_rmb)
    private EditText et_rmb;
    @ViewInject(R.id.et_store)
    private EditText et_store;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.iv_promise)
    private ImageView iv_promise;
    @ViewInject(R.id.et_max_amount)
    private EditText et_max_amount;
    @ViewInject(R.id.et_youfei)
    private EditText et_youfei;
    @ViewInject(R.id.tv_finish)
    private TextView tv_finish;
    @ViewInject(R.id.ll_yb)
    private LinearLayout ll_yb;
    @ViewInject(R.id.ll_rmb)
    private LinearLayout ll_rmb;
    @ViewInject(R.id.ll_youhui)
    private LinearLayout ll_youhui;
    @ViewInject(R.id.rg_youji)
    private RadioGroup rg_youji;
    @ViewInject(R.id.rg_tuihuo)
    private RadioGroup rg_tuihuo;
    @ViewInject(R.id.rg_youhui)
    private RadioGroup rg_youhui;

    /**
     * Built once in init and reused by all three image slots, so the slot is known only from
     * chooseType.
     */
    private Dialog uploadDialog;
    /**
     * Filled from the category picker's MyMap when it returns result code 13, and null until then.
     * addGoods refuses to submit while it is null and sends its "id" entry as goods_category.
     */
    private Map<String, Object> goodsType;

    private Activity mActivity;
    private MemberService memberService;

    /**
     * Read from the intent extra and -1 when absent. With -1, init changes no section, yet
     * addGoods requires both the bean and RMB prices, because -1 is neither 1 nor 0.
     */
    private int type;//0 金豆  1 人民币  2 人民币+金豆
    /**
     * -1 means the user has not picked an option yet. addGoods rejects submission while youji or
     * tuihuo is -1, and while youhui is -1 only when an RMB price applies.
     */
    private int youji = -1;//0 不支持 1支持
    private int tuihuo = -1;//0 不支持 1支持
    private int youhui = -1;//0 不支持 1支持

    /**
     * Set to a timestamped name each time the camera is launched, then read back in
     * onActivityResult to find the photo. Because it is static, the value is shared by every
     * instance of this activity.
     */
    private static String IMAGE_FILE_NAME = "";
    private static String TEMP_IMAGE_NAME = "temp.jpg";

    /**
     * Let onActivityResult tell gallery results from camera results. The category picker uses the
     * literal 13 instead.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * 1 is the thumbnail, 2 a show image, 3 the promise image. Only the most recent tap counts,
     * because the upload callback reads this field when the server answers.
     */
    private int chooseType = -1;

    /**
     * Server paths returned by uploadImage. An empty string means the slot has not been uploaded
     * yet, which addGoods treats as missing.
     */
    private String thumb_path = "";
    private String promise_path = "";
    /**
     * Kept in upload order, which decides both the on-screen order and the order of the
     * comma-joined goods_picsrc value.
     */
    private List<String> show_paths = new ArrayList<String>();

    private Dialog waitDialog;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Creates the service on first use and returns the same instance afterwards.
     */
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
        setContentView(R.layout.activity_add_goods);
        // Has to run after setContentView: it fills the @ViewInject fields from the inflated
        // layout, and init and initEvents dereference those fields.
        ViewUtils.inject(this);
        this.type = getIntent().getIntExtra("type", -1);
        init();
        initEvents();
    }

    private void init() {
        // The dialog reports 1 for the camera and 2 for the gallery. Any other value launches
        // nothing.
        uploadDialog = Tools.showUploadImageDialog(mActivity, new PhotoChooseCallback() {

            @Override
            public void callback(int type) {
                switch (type) {
                    case 1:
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The pattern yields a 14-digit timestamp followed by ".jpg". A new name
                        // per shot stops a later photo from overwriting an earlier one.
                        IMAGE_FILE_NAME = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                        // With no SD card, no output file is requested. The camera branch of
                        // onActivityResult then only shows a toast instead of uploading.
                        if (Tools.hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        break;
                    case 2:
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        break;
                }
            }
        });

        // Section visibility by type: 0 shows only the bean price; 1 shows the RMB price and
        // coupon choice; 2 shows all three. The label text follows the same split.
        if (this.type == 0) {//金豆兑换
            tv_title.setText("新增兑换商品");
            ll_yb.setVisibility(View.VISIBLE);
            ll_rmb.setVisibility(View.GONE);
            ll_youhui.setVisibility(View.GONE);
            tv_duihuan_type.setText("金豆");
        } else if (1 == this.type) {//普通购买
            tv_title.setText("新增选购商品");
            ll_yb.setVisibility(View.GONE);
            ll_rmb.setVisibility(View.VISIBLE);
            ll_youhui.setVisibility(View.VISIBLE);
            tv_duihuan_type.setText("人民币");
        } else if (2 == this.type) {//人民币加金豆
            tv_title.setText("新增豆兑商品");
            ll_yb.setVisibility(View.VISIBLE);
            ll_rmb.setVisibility(View.VISIBLE);
            ll_youhui.setVisibility(View.VISIBLE);
            tv_duihuan_type.setText("人民币 ＋ 金豆");
        }
    }

    /**
     * Closes the screen without sending anything. Uploaded images stay on the server.
     */
    public void back(View v) {
        finish();
    }

    private void initEvents() {
        tv_goods_type.setOnClickListener(this);
        iv_thumb_add.setOnClickListener(this);
        iv_show_add.setOnClickListener(this);
        iv_promise.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        // Each group maps its two radio ids to 1 or 0. Any other checked id, such as the -1 passed
        // when a group is cleared, leaves the previous value in place.
        rg_youji.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_youji_checked) {
                    youji = 1;
                } else if (checkedId == R.id.rb_youji_unchecked) {
                    youji = 0;
                }
            }
        });
        rg_tuihuo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_tuihuo_checked) {
                    tuihuo = 1;
                } else if (checkedId == R.id.rb_tuihuo_unchecked) {
                    tuihuo = 0;
                }
            }
        });
        rg_youhui.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_youhui_checked) {
                    youhui = 1;
                } else if (checkedId == R.id.rb_youhui_unchecked) {
                    youhui = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finish://发布商品
                addGoods();
                break;
            case R.id.tv_goods_type://商品类别
                // Request code 13 is matched in onActivityResult, which also requires result code
                // 13 before it reads the picker's data.
                Tools.gotoActivityForResult(mActivity, SelectSalesCataActivity.class, 13);
                break;
            case R.id.iv_thumb_add://商品缩略图
                // chooseType must be set before the dialog opens, so the later upload lands in the
                // right slot.
                chooseType = 1;
                uploadDialog.show();
                break;
            case R.id.iv_show_add://商品展示图
                chooseType = 2;
                uploadDialog.show();
                break;
            case R.id.iv_promise://商品承诺书
                chooseType = 3;
                uploadDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IMAGE_REQUEST_CODE://本地图片
                // data is null when the user backs out of the gallery, so nothing is uploaded.
                // Otherwise ImageUtil turns the content Uri into a file path.
                if (data == null) {
                    break;
                }
                File newFile = new File(ImageUtil.getPath(mActivity, data.getData()));
                uploadImage(newFile);
                break;
            case CAMERA_REQUEST_CODE://调用相机
                // 取消拍照时没有照片
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (Tools.hasSdcard()) {
                    // Rebuilds the same path that was passed as EXTRA_OUTPUT, using the static
                    // IMAGE_FILE_NAME set when the camera was launched.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    uploadImage(tempFile);
                } else {
                    Tools.showToast(mActivity, "未找到存储卡，无法存储照片！");
                }
                break;
            case 13:
                if (resultCode == 13) {
                    // The picker's map must contain "name" for this label and "id" for addGoods.
                    MyMap myMap = (MyMap) data.getSerializableExtra("myMap");
                    goodsType = myMap.getMap();
                    tv_goods_type.setText(String.valueOf(goodsType.get("name")));
                }
                break;
        }
    }

    public void addGoods() {
        // The network check comes before any field check, so an offline user sees only the network
        // toast.
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            return;
        }
        // The token and goods_type are always included. Every later key is added only after its
        // check passes.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("token", User.getInstance(mActivity).getToken());
        param.put("goods_type", this.type);
        //商品名称
        if (TextUtils.isEmpty(et_name.getText().toString())) {
            Tools.showToast(mActivity, "商品名称不能为空");
            return;
        } else {
            param.put("goods_name", et_name.getText().toString());
        }
        //商品类别
        if (goodsType == null) {
            Tools.showToast(mActivity, "请选择商品类别");
            return;
        } else {
            param.put("goods_category", String.valueOf(goodsType.get("id")));
        }
        //商品缩略图
        if (TextUtils.isEmpty(thumb_path)) {
            Tools.showToast(mActivity, "请上传商品缩略图");
            return;
        } else {
            param.put("goods_picsmall", thumb_path);
        }
        // Joins the paths with commas and no trailing separator, e.g. ["a","b","c"] becomes
        // "a,b,c".
        if (show_paths.size() <= 0) {
            Tools.showToast(mActivity, "请上传商品展示图");
            return;
        } else {
            String show_path = "";
            for (int i = 0; i < show_paths.size(); i++) {
                if (i == 0) {
                    show_path = show_paths.get(i);
                } else {
                    show_path += ("," + show_paths.get(i));
                }
            }
            param.put("goods_picsrc", show_path);
        }
        //商品实体价格
        if (TextUtils.isEmpty(et_original_price.getText().toString())) {
            Tools.showToast(mActivity, "官方价格不能为空");
            return;
        } else {
            param.put("goods_price_rmb", et_original_price.getText().toString());
        }
        //金豆价格
        if (type != 1) {
            if (TextUtils.isEmpty(et_yb.getText().toString())) {
                Tools.showToast(mActivity, "金豆数量不能为空");
                return;
            } else {
                param.put("change_price_yb", et_yb.getText().toString());
            }
        }
        //人民币价格
        if (type != 0) {
            if (TextUtils.isEmpty(et_rmb.getText().toString())) {
                Tools.showToast(mActivity, "人民币不能为空");
                return;
            } else {
                // The coupon choice is required only together with an RMB price. For type 0,
                // goods_coupon is never sent.
                if (this.youhui == -1) {
                    Tools.showToast(mActivity, "请选择是否支持优惠券");
                    return;
                } else {
                    param.put("change_price_rmb", et_rmb.getText().toString());
                    param.put("goods_coupon", this.youhui);
                }
            }
        }
        //商品备注
        if (TextUtils.isEmpty(et_remark.getText().toString())) {
            Tools.showToast(mActivity, "商品备注不能为空");
            return;
        } else {
            param.put("goods_remark", et_remark.getText().toString());
        }
        //商品库存
        if (TextUtils.isEmpty(et_store.getText().toString())) {
            Tools.showToast(mActivity, "商品库存不能为空");
            return;
        } else {
            param.put("goods_stock", et_store.getText().toString());
        }
        //承诺书
        if (TextUtils.isEmpty(promise_path)) {
            Tools.showToast(mActivity, "承诺书不能为空");
            return;
        } else {
            param.put("change_book", promise_path);
        }
        //单用户数量
        if (TextUtils.isEmpty(et_max_amount.getText().toString())) {
            Tools.showToast(mActivity, "兑换数量不能为空");
            return;
        } else {
            param.put("change_useramount", et_max_amount.getText().toString());
        }
        //邮费
        if (TextUtils.isEmpty(et_youfei.getText().toString())) {
            Tools.showToast(mActivity, "邮费不能为空");
            return;
        } else {
            param.put("goods_mailmoney", et_youfei.getText().toString());
        }
        //是否支持邮寄
        if (this.youji == -1) {
            Tools.showToast(mActivity, "请选择是否支持邮寄");
            return;
        } else {
            param.put("goods_mail", this.youji);
        }
        //是否支持退货
        if (this.tuihuo == -1) {
            Tools.showToast(mActivity, "请选择是否支持退货");
            return;
        } else {
            param.put("goods_refund", this.tuihuo);
        }

        // The callback closes the dialog and shows the server's message whatever the code. The
        // screen stays open after a successful publish too.
        waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");
        getMemberService().addGoods(param, new ReturnCallback() {

            @Override
            public void callback(int code, String msg, Map<String, Object> map) {
                Tools.closeWaitDialog(waitDialog);
                Tools.showToast(mActivity, msg);
            }
        });
    }

    /**
     * Posts the file as a multipart body parameter to SALES_UPLOAD. A JSON reply whose status is
     * "1" carries the stored path in "object". Images are uploaded one by one as they are picked,
     * not at submit time.
     */
    private void uploadImage(File tempFile) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("imgage", tempFile);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLConstants.SALES_UPLOAD, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsonObject = null;
                        try {
                            // An empty response body is ignored without any toast.
                            if (!TextUtils.isEmpty(responseInfo.result)) {
                                jsonObject = new JSONObject(responseInfo.result);
                                String code = Tools.findValue(jsonObject, "status");
                                if ("1".equals(code)) {
                                    Tools.showToast(mActivity, "上传成功");
                                    String path = jsonObject.getString("object");
                                    if (chooseType == 1) {
                                        imageLoader.displayImage(path, iv_thumb_add, options);
                                        thumb_path = path;
                                    } else if (chooseType == 2) {
                                        show_paths.add(path);
                                        // Sizes 1 to 4 each get a new ImageView inserted at index
                                        // size-1, just before the add button, e.g. the third
                                        // upload goes in at index 2. The fifth upload is drawn
                                        // into the add button itself and its click listener is
                                        // removed, so no more show images can be added.
                                        if (show_paths.size() < 5) {
                                            ImageView imageView = new ImageView(mActivity);
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            // Borrows the add button's layout params so each
                                            // thumbnail gets the same size, with a 1dp right
                                            // margin set for spacing.
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_show_add.getLayoutParams();
                                            lp.rightMargin = Tools.dip2px(mActivity, 1.0f);
                                            imageView.setLayoutParams(lp);
                                            imageLoader.displayImage(path, imageView, options);
                                            ll_show.addView(imageView, show_paths.size() - 1);
                                        } else if (show_paths.size() == 5) {
                                            imageLoader.displayImage(path, iv_show_add, options);
                                            iv_show_add.setOnClickListener(null);
                                        }
                                    } else if (chooseType == 3) {
                                        imageLoader.displayImage(path, iv_promise, options);
                                        promise_path = path;
                                    }
                                } else {
                                    // Any status other than "1" shows the server's "msg" text, and
                                    // no path is stored.
                                    Tools.showToast(mActivity, jsonObject.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the user sees no feedback for
                            // it.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures show the HTTP library's message, and no slot is
                        // updated.
                        Tools.showToast(mActivity, msg);
                    }
                });
    }
}
