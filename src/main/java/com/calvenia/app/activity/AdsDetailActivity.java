/*
 * Shows the details of one advertisement and lets the user collect it, call or visit the
 * advertiser, and claim bean rewards. onCreate reads the advert id from the launching Intent,
 * sizes the carousel frame and fetches the details through MemberService; pull-to-refresh re-runs
 * the same fetch. On a success code, arrantValues fills the text views, the collect icon, the
 * image carousel and three lists, and the response is kept in detailData. Tapping btn_pick asks
 * the server whether rewards can be taken, then shows a popup that either claims the viewing
 * reward (type 1) or opens a share sheet. Share outcomes arrive on the PlatformActionListener
 * methods, are posted through UIHandler to handleMessage, and a successful share claims the
 * sharing reward (type 2) from detailData.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvenia.app.R;
import com.calvenia.app.adapter.DuihuanAdapter;
import com.calvenia.app.adapter.YouhuiIndexAdapter;
import com.calvenia.app.adapter.ZhanshiAdapter;
import com.calvenia.app.applications.User;
import com.calvenia.app.broadcast.NetworkBroadcast;
import com.calvenia.app.callback.ConfirmResultCallback;
import com.calvenia.app.callback.ReturnCallback;
import com.calvenia.app.customerViews.MyListView;
import com.calvenia.app.customerViews.MyScrollView;
import com.calvenia.app.customerViews.autoscrollviewpager.AutoScrollViewPager;
import com.calvenia.app.service.MemberService;
import com.calvenia.app.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 广告详情页面
 */

public class AdsDetailActivity extends Activity implements PlatformActionListener, Handler.Callback {

    /**
     * Set as msg.what by all three share callbacks, but handleMessage switches on arg1, which
     * carries the outcome.
     */
    private static final int MSG_ACTION_CCALLBACK = 0x1;
    /**
     * Built in onCreate: no memory cache, disk cache on, RGB_565 bitmaps and a 300 ms fade; used
     * for the logo and every carousel image.
     */
    private DisplayImageOptions options;
    private Activity mActivity;
    @ViewInject(R.id.myScrollView)
    private MyScrollView myScrollView;
    @ViewInject(R.id.store_house_ptr_frame)
    private PtrClassicFrameLayout ptrFrame;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_sales)
    private TextView tv_sales;
    @ViewInject(R.id.tv_sales_net)
    private TextView tv_sales_net;
    @ViewInject(R.id.tv_house)
    private CheckedTextView tv_house;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.tv_intro)
    private TextView tv_intro;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.tv_company)
    private TextView tv_company;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.iv_phone)
    private ImageView iv_phone;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.lv_youhui)
    private MyListView lv_youhui;
    @ViewInject(R.id.lv_duihuan)
    private MyListView lv_duihuan;
    @ViewInject(R.id.lv_show)
    private MyListView lv_show;
    /**
     * Copied from the response's "state" through String.valueOf, so a missing key becomes "null";
     * only the literal "未收藏" makes the collect icon clickable, and a successful addCollect
     * switches it to "已收藏".
     */
    private String stateCollect = "";
    /**
     * Company id used by the three "more" rows; stays empty until a response carries a usable
     * company_id, and a later response without one leaves the old value in place.
     */
    private String salesId = "";

    @ViewInject(R.id.rl_youhui)
    private RelativeLayout rl_youhui;
    @ViewInject(R.id.rl_duihuan)
    private RelativeLayout rl_duihuan;
    @ViewInject(R.id.rl_show)
    private RelativeLayout rl_show;

    //轮播图
    @ViewInject(R.id.vp)
    private AutoScrollViewPager viewPager;
    @ViewInject(R.id.ll_dots)
    private LinearLayout ll_dots;
    @ViewInject(R.id.fl_advertise)
    private FrameLayout fl_advertise;
    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;

    //广告金豆弹框
    private PopupWindow pickUpPop;
    /**
     * These injected fields are reassigned in initPickUpDialog to the views of the popup layout,
     * so later text and listener calls reach the popup, not the page layout.
     */
    @ViewInject(R.id.tv_ads_yb)
    private TextView tv_ads_yb;
    @ViewInject(R.id.tv_share_yb)
    private TextView tv_share_yb;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.btn_pick)
    private Button btn_pick;

    /**
     * Last successful detail response, stored after arrantValues; null until the first success,
     * and handleMessage skips the share reward while it is null.
     */
    private  Map<String ,Object> detailData;

    //动画的view
    @ViewInject(R.id.gifView)
    private GifImageView gifView;

    private MemberService memberService;

    /**
     * Created on first use and reused by every request on this screen.
     */
    private MemberService getMemberService() {
        if (memberService == null) {
            memberService = new MemberService();
        }
        return memberService;
    }

    private String id;
    /**
     * imageViews and dots are parallel: index i holds the page view and the indicator dot of the
     * i-th carousel image, and both are rebuilt by initLunbo.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<View> dots = new ArrayList<View>();
    /**
     * Holds the real image index (0 to size-1) of the selected carousel page, as computed in
     * onPageSelected.
     */
    private int currentItem = 0;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shared by enablePickUp and pickupNext; each call overwrites it with a new dialog, which its
     * own callback then closes.
     */
    private Dialog waitDialog;//等待Dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_ads_detail);
        // Must run before any @ViewInject field is touched, so it precedes the ptrFrame setup,
        // measureImageHeight and initData.
        ViewUtils.inject(this);
        ShareSDK.initSDK(mActivity);
        // May be null when the extra is absent; it is passed unchanged to the detail, collect and
        // reward requests.
        id = getIntent().getStringExtra("id");
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)//设置图片以如何的编码方式显示
                .displayer(new FadeInBitmapDisplayer(300))//设置图片渐显的时间
                .build();
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.disableWhenHorizontalMove(true);
        measureImageHeight();
        // The first load is started directly; initEvents only installs the pull handler, which
        // calls initData again on each pull.
        initData();
        initEvents();
    }


    private void initData() {
        // Offline, the request is skipped, but refreshComplete still ends a pull that may have
        // started this call so the header does not stay stuck.
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            ptrFrame.refreshComplete();
            return;
        }
        getMemberService().adsDetail(User.getInstance(mActivity).getToken(), User.getInstance(mActivity).getCityId(), id, new ReturnCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> map) {
                // Called for both results because initData also backs the pull-to-refresh handler.
                ptrFrame.refreshComplete();
                if (code == 1) {
                    // Only code 1 counts as success; any other code just shows the server message
                    // and keeps the earlier content.
                    arrantValues(map);
                    detailData = map;
                } else {
                    Tools.showToast(mActivity, msg);
                }

            }
        });
    }

    /**
     * 是否收藏逻辑
     *
     * @return
     */
    public View.OnClickListener addCollectListner() {
        // The listener rechecks stateCollect on each tap, so after a successful collect it stays
        // attached but does nothing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("未收藏".equals(stateCollect)) {
                    addCollect();
                }
            }
        };
    }


    /**
     * 收藏
     */
    public void addCollect() {
        if (!NetworkBroadcast.getNetState()) {
            Tools.showToast(mActivity, "网络连接不给力哦！");
            return;
        }
        getMemberService().insertUserCollect(User.getInstance(mActivity).getToken(), id, "", "3", new ReturnCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> map) {
                // The server message is shown whether or not the collect succeeded.
                Tools.showToast(mActivity, msg);
                if (code == 1) {
                    stateCollect = "已收藏";
                    //图片的获取：
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_head_house);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                    // intrinsic size is set first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // Uses the same icon that arrantValues shows for an already collected advert,
                    // keeping both paths in step.
                    tv_house.setCompoundDrawables(null, drawable, null, null);
                }
            }
        });
    }


    @SuppressWarnings("unchecked")
    private void arrantValues(Map<String, Object> map) {
        // Any of these keys may be absent; the ads block checks for null, and each list is used
        // only when non-null and non-empty.
        final Map<String, Object> ads = (Map<String, Object>) map.get("ads");//广告信息
        List<Map<String, Object>> couponsList = (List<Map<String, Object>>) map.get("couponsList");//商家优惠劵
        List<Map<String, Object>> changegList = (List<Map<String, Object>>) map.get("changegList");//商家换购信息
        List<Map<String, Object>> rmbList = (List<Map<String, Object>>) map.get("rmbList");//商家展示信息
        if (ads != null) {
            // String.valueOf turns a missing or null value into "null", so both the empty string
            // and the literal "null" mean absent; for example a null advert_title clears both
            // title views.
            if (!TextUtils.isEmpty(String.valueOf(ads.get("advert_title"))) && !"null".equals(String.valueOf(ads.get("advert_title")))) {
                tv_name.setText(String.valueOf(ads.get("advert_title")));
                tv_title.setText(String.valueOf(ads.get("advert_title")));
            } else {
                tv_name.setText("");
                tv_title.setText("");
            }
            // A usable company_id both sets salesId and makes tv_sales open the company page;
            // otherwise the old listener is removed.
            if (!TextUtils.isEmpty(String.valueOf(ads.get("company_id"))) && !"null".equals(String.valueOf(ads.get("company_id")))) {
                salesId = String.valueOf(ads.get("company_id"));
                tv_sales.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("id", String.valueOf(ads.get("company_id")));
                        Tools.gotoActivityAtParams(mActivity, SalesDetailActivity.class, data);
                    }
                });
            } else {
                tv_sales.setOnClickListener(null);
            }
            // The link view is shown and opens company_index in a browser only when the value is
            // present; otherwise it is hidden and unclickable.
            if (!TextUtils.isEmpty(String.valueOf(ads.get("company_index"))) && !"null".equals(String.valueOf(ads.get("company_index")))) {
                tv_sales_net.setVisibility(View.VISIBLE);
                tv_sales_net.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.browserUrl(mActivity, String.valueOf(ads.get("company_index")));
                    }
                });
            } else {
                tv_sales_net.setVisibility(View.GONE);
                tv_sales_net.setOnClickListener(null);
            }
            if (!TextUtils.isEmpty(String.valueOf(ads.get("advert_message"))) && !"null".equals(String.valueOf(ads.get("advert_message")))) {
                tv_message.setText(String.valueOf(ads.get("advert_message")));
            } else {
                tv_message.setText("");
            }
            // Any value other than "未收藏", including "null" for a missing key, is shown as
            // collected and makes the icon unclickable.
            stateCollect = String.valueOf(ads.get("state"));
            if ("未收藏".equals(stateCollect)) {
                tv_house.setOnClickListener(addCollectListner());
                //图片的获取：
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_detail_unhouse);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv_house.setCompoundDrawables(null, drawable, null, null);
            } else {
                tv_house.setOnClickListener(null);
                //图片的获取：
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_head_house);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv_house.setCompoundDrawables(null, drawable, null, null);
            }
            if (!TextUtils.isEmpty(String.valueOf(ads.get("advert_content"))) && !"null".equals(String.valueOf(ads.get("advert_content")))) {
                tv_intro.setText(String.valueOf(ads.get("advert_content")));
            } else {
                tv_intro.setText("");
            }
            // Unlike the text fields, the logo URL is passed without the empty or "null" check.
            imageLoader.displayImage(String.valueOf(ads.get("company_logo")), iv_photo, options);
            if (!TextUtils.isEmpty(String.valueOf(ads.get("company_name"))) && !"null".equals(String.valueOf(ads.get("company_name")))) {
                tv_company.setText(String.valueOf(ads.get("company_name")));
            } else {
                tv_company.setText("");
            }
            if (!TextUtils.isEmpty(String.valueOf(ads.get("company_phone"))) && !"null".equals(String.valueOf(ads.get("company_phone")))) {
                tv_phone.setText(String.valueOf(ads.get("company_phone")));
                iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dialing happens only after confirmation; cancelling does nothing.
                        Tools.showConfirmDialog(mActivity, "确定拨打该电话么？", new ConfirmResultCallback() {
                            @Override
                            public void confirmCallback() {
                                Tools.makePhoneCall(mActivity, String.valueOf(ads.get("company_phone")));
                            }

                            @Override
                            public void cancelCallback() {

                            }
                        });
                    }
                });
            } else {
                tv_phone.setText("");
            }
            if (!TextUtils.isEmpty(String.valueOf(ads.get("company_address"))) && !"null".equals(String.valueOf(ads.get("company_address")))) {
                tv_address.setText(String.valueOf(ads.get("company_address")));
            } else {
                tv_address.setText("");
            }
            // The value is a comma-separated list, so "a.jpg,b.jpg" yields two carousel pages;
            // when absent, the carousel keeps whatever it showed before.
            if (!TextUtils.isEmpty(String.valueOf(ads.get("advert_picpath"))) && !"null".equals(String.valueOf(ads.get("advert_picpath")))) {
                initLunbo(String.valueOf(ads.get("advert_picpath")).split(","));
            }

            // Returning here ends arrantValues, so without "yb" the pick button gets no listener,
            // no popup is built and the three lists below are not filled; they are filled only
            // when yb exists or ads is null.
            final Map< String ,Object > yb = (Map<String, Object>) map.get("yb"); //金豆信息
            if (yb == null) {
                return;
            }
            // Builds or refreshes the popup now, so enablePickUp only has to show it.
            initPickUpDialog(map);
            btn_pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing amounts reach the request as the string "null", since String.valueOf
                    // converts null.
                    enablePickUp(String.valueOf(ads.get("company_id")),String.valueOf(yb.get("advert_look_yb")),String.valueOf(yb.get("advert_share_yb")));
                }
            });

        }
        // An adapter is replaced only for a non-empty list, so an empty list on refresh leaves the
        // previous rows showing.
        if (couponsList != null && couponsList.size() > 0) {
            lv_youhui.setAdapter(new YouhuiIndexAdapter(mActivity, couponsList));
        }
        if (changegList != null && changegList.size() > 0) {
            lv_duihuan.setAdapter(new DuihuanAdapter(mActivity, changegList));
        }
        if (rmbList != null && rmbList.size() > 0) {
            lv_show.setAdapter(new ZhanshiAdapter(mActivity, rmbList));

        }

    }


    /**
     * 领取金豆的弹框
     */
    private void initPickUpDialog( Map<String ,Object> map) {
        // The popup is inflated once and reused; later calls only refresh its texts and listeners
        // from the new response.
        if (map != null) {
            final Map< String ,Object > yb = (Map<String, Object>) map.get("yb");
            final Map< String ,Object > ads = (Map<String, Object>) map.get("ads");
            final Map< String ,Object > shareInfo = (Map<String, Object>) map.get("share");
            if (yb != null) {
                if (pickUpPop == null) {
                    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.popuwindow_pickup_yb, null);
                    tv_ads_yb = (TextView) view.findViewById(R.id.tv_ads_yb);
                    tv_share_yb = (TextView) view.findViewById(R.id.tv_share_yb);
                    btn_next = (Button) view.findViewById(R.id.btn_next);
                    btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
                    // 加载popupWindow的布局样式
                    pickUpPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // The amounts get a "+" prefix, e.g. advert_look_yb 5 shows "+5"; a missing value
                // shows "+null".
                tv_ads_yb.setText("+"+yb.get("advert_look_yb"));
                tv_share_yb.setText("+"+yb.get("advert_share_yb"));
                // Listeners are reset on every call so they capture the yb, ads and shareInfo of
                // the latest response.
                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickUpPop.dismiss();
                        // The popup closes before the type 1 request, which claims the viewing
                        // reward with the current user's token and city.
                        pickupNext(User.getInstance(mActivity).getToken(),User.getInstance(mActivity).getCityId(), String.valueOf(ads.get("company_id")),id, String.valueOf(yb.get("advert_look_yb")),String.valueOf(yb.get("advert_share_yb")),1); //领取查看金豆
                    }
                });
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickUpPop.dismiss();
                        OnekeyShare oks = new OnekeyShare();
//关闭sso授权
                        oks.disableSSOWhenAuthorize();
                        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
                        if (String.valueOf(shareInfo.get("sharetitle")).length() <= 20) {
                            oks.setTitle(String.valueOf(shareInfo.get("sharetitle")));
                        } else {
                            oks.setTitle(String.valueOf(shareInfo.get("sharetitle")).substring(0, 19) + "...");
                        }
                        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
                        oks.setTitleUrl(String.valueOf(shareInfo.get("sharelink")));
                        // text是分享文本，所有平台都需要这个字段
                        if (String.valueOf(shareInfo.get("sharecontent")).length() <= 40) {
                            oks.setText(String.valueOf(shareInfo.get("sharecontent")));
                        } else {
                            oks.setText(String.valueOf(shareInfo.get("sharecontent")).substring(0, 39) + "...");
                        }
                        //分享网络图片
                        oks.setImageUrl(String.valueOf(shareInfo.get("sharepic")));
                        // url仅在微信（包括好友和朋友圈）中使用
                        oks.setUrl(String.valueOf(shareInfo.get("sharelink")));
                        // comment是我对这条分享的评论，仅在QQ空间使用
                        oks.setComment("");
                        // Routes the share outcome to onComplete, onError or onCancel of this
                        // activity.
                        oks.setCallback(AdsDetailActivity.this);
                        // site是分享此内容的网站名称，仅在QQ空间使用
                        oks.setSite(getString(R.string.app_name));
                        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
                        oks.setSiteUrl(String.valueOf(shareInfo.get("sharelink")));
                        // 启动分享GUI
                        oks.show(mActivity);
                    }
                });
                // With a background set and outside touches enabled, a tap outside the full-screen
                // popup dismisses it; focusable lets it take key input.
                pickUpPop.setBackgroundDrawable(new BitmapDrawable());
                pickUpPop.setOutsideTouchable(true);
                pickUpPop.setFocusable(true);

            }
        }
    }

    /**
     * 是否能领取金豆
     * @param companyId
     * @param advert_look_yb
     * @param advert_share_yb
     */
    public void enablePickUp(String companyId, String advert_look_yb, String advert_share_yb) {
        // The dialog stays up until the server answers, then the callback closes it first on every
        // path.
        waitDialog = Tools.showVerticalLoadingDialog(mActivity, "加载中...");/** 显示等待Dialog*/
        getMemberService().pickupYb(companyId, advert_look_yb, advert_share_yb, new ReturnCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> map) {
                Tools.closeWaitDialog(waitDialog);/** 关闭等待Dialog*/
                // On success the popup opens under rl_head; it is null when the last response had
                // no "yb", which gives the failure toast.
                if (code == 1) {
                    if (pickUpPop == null) {
                        Tools.showToast(mActivity, "获取数据失败");
                    } else {
                        pickUpPop.showAsDropDown(rl_head);
                    }
                } else {
                    // Any other code shows the message, opens MainActivity and closes this screen.
                    Tools.showToast(mActivity, msg);
                    Tools.gotoActivity(mActivity, MainActivity.class);
                    finish();
                }
            }
        });
    }


    /**
     * 计算轮播图的高度
     */
    private void measureImageHeight() {
        //轮播图片所占的比例是16:9;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fl_advertise.getLayoutParams();
        // Integer arithmetic keeps a 16:9 frame: a 1080 px wide display gives 1080*9/16 = 607 px.
        lp.height = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 9 / 16;
        fl_advertise.setLayoutParams(lp);
    }

    /**
     * 初始化轮播图
     */
    private void initLunbo(String[] list) {
        // Everything from the previous load is cleared and auto-scroll stopped first, so a refresh
        // does not duplicate dots or pages.
        dots.clear();//清空原点的容器
        ll_dots.removeAllViews();//移除原有的点
        imageViews.clear(); //清空原有图片的容器
        viewPager.stopAutoScroll();//停止自动滚屏
        for (int i = 0; i < list.length; i++) {
            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(list[i], iv, options);
            // makeNewDot also adds the dot to ll_dots, so the dot row is rebuilt in image order
            // here.
            View view = makeNewDot(i);
            dots.add(view);
            imageViews.add(iv);
        }
        viewPager.setAdapter(new IndexLunBoAdapter());
        viewPager.setOnPageChangeListener(new IndexLunBoPageChangeListener());
        viewPager.setAutoScrollDurationFactor(5);
        viewPager.setBorderAnimation(false);
        viewPager.setInterval(2000);
        viewPager.startAutoScroll();
        // Starting in the middle of the adapter's 500 virtual pages leaves room to swipe both
        // ways; with 3 images page 250 maps to 250 % 3 = 1, the second image.
        viewPager.setCurrentItem(250);

    }

    /**
     * 生成实心和空心点
     *
     * @param index
     */
    private View makeNewDot(int index) {
        View view = new View(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = Tools.dip2px(mActivity, 5);
        lp.height = Tools.dip2px(mActivity, 5);
        lp.topMargin = Tools.dip2px(mActivity, 8);
        lp.bottomMargin = Tools.dip2px(mActivity, 8);
        // Only the first dot starts focused, matching oldPosition's start of 0; later dots get a 3
        // dp left gap, and each dot is 5 dp square with 8 dp above and below.
        if (index == 0) {
            view.setBackgroundResource(R.drawable.dot_focused);
        } else {
            view.setBackgroundResource(R.drawable.dot_normal);
            lp.leftMargin = Tools.dip2px(mActivity, 3);
        }
        view.setLayoutParams(lp);
        ll_dots.addView(view);
        return view;
    }


    /**
     * 设置下拉刷新和各列表的事件
     */
    private void initEvents() {
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when myScrollView cannot scroll further up, so
                // pulling mid-page scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, myScrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });

        //兑换商品点击进入详情
        lv_duihuan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The goods id comes from the Holder the adapter left on the row's tag; rows with
                // no holder or data are ignored.
                DuihuanAdapter.Holder holder = (DuihuanAdapter.Holder) view.getTag();
                if (holder != null && holder.data != null) {
                    Bundle data = new Bundle();
                    data.putString("id", String.valueOf(holder.data.get("id")));
                    Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
                }
            }
        });

        lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZhanshiAdapter.Holder holder = (ZhanshiAdapter.Holder) view.getTag();
                if (holder != null && holder.data != null) {
                    Bundle data = new Bundle();
                    data.putString("id", String.valueOf(holder.data.get("id")));
                    Tools.gotoActivityAtParams(mActivity, GoodsDetailActivity.class, data);
                }
            }
        });

        //优惠劵跳转到查看更多
        rl_youhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three "more" rows do nothing until salesId has been filled from a response.
                if (!TextUtils.isEmpty(salesId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", salesId);
                    Tools.gotoActivityAtParams(mActivity, SalesMoreCouponsActivity.class, bundle);
                }

            }
        });

        rl_duihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(salesId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", salesId);
                    Tools.gotoActivityAtParams(mActivity, SalesMoreDuihuanActivity.class, bundle);
                }
            }
        });

        rl_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(salesId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", salesId);
                    Tools.gotoActivityAtParams(mActivity, SalesMoreShowActivity.class, bundle);
                }
            }
        });

    }


    /**
     * 领取金豆，type 为 1 时领取查看的金豆，为 2 时领取分享的金豆
     */
    public void pickupNext(String token, String city_id, String company_id, String advert_id, String advert_look_yb, String advert_share_yb,final int type) {
        // The type picks the reward: 1 is sent from the popup's next button, 2 from a successful
        // share in handleMessage.
        waitDialog = Tools.showVerticalLoadingDialog(mActivity, "处理中...");/** 显示等待Dialog*/
        getMemberService().pickupNext(type,token, city_id, company_id, advert_id, advert_look_yb, advert_share_yb, new ReturnCallback() {
            @Override
            public void callback(int code, String msg, Map<String, Object> map) {
                Tools.closeWaitDialog(waitDialog);/** 关闭等待Dialog*/
                // The server message shows on every result; only code 1 with type 1 or 2 changes
                // the animation image.
                Tools.showToast(mActivity, msg);
                if(code == 1){
                      if(type == 1){
                          gifView.setImageResource(R.drawable.jindou_shao);
                      }else if(type == 2){
                          gifView.setImageResource(R.drawable.jindou_duo);
                      }
                }
            }
        });
    }


    /**
     * 轮播图的适配器
     */
    private class IndexLunBoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A fixed count of 500 virtual pages cycles over the real images through position %
            // size, e.g. with 3 images page 7 shows image 1.
            return 500;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView serves many virtual positions, so the index wraps modulo the
            // image count.
            int i = position % imageViews.size();
            // Java's % keeps the sign of the left operand, so a negative position gives a negative
            // remainder that adding the size moves back into range.
            if (i < 0) {
                i = i + imageViews.size();
            }
            ImageView view = imageViews.get(i);
            // A View can have only one parent, so the reused page is removed from wherever it sits
            // before it is added to the container.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class IndexLunBoPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isAutoPlay = false;
        /**
         * Index of the currently focused dot, so each selection redraws just two dots: the old one
         * normal and the new one focused.
         */
        private int oldPosition = 0;

        @Override
        public void onPageSelected(int position) {
            // Same wrap as instantiateItem, turning the virtual page into the real image index.
            int i = position % imageViews.size();
            if (i < 0) {
                i = i + imageViews.size();
            }
            currentItem = i;
            dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            dots.get(i).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the outcome set by the callbacks below: 1 complete, 2 error, 3 cancel;
        // other values are ignored.
        switch (msg.arg1) {
            case 1: {
                // 成功
                System.out.println("分享回调成功------------");
                Tools.showToast(mActivity, " 分享成功");
                //领取分享的金豆
                if(detailData != null){
                    Map< String ,Object > yb = (Map<String, Object>) detailData.get("yb");
                    Map< String ,Object > ads = (Map<String, Object>) detailData.get("ads");
                    pickupNext(User.getInstance(mActivity).getToken(), User.getInstance(mActivity).getCityId(), String.valueOf(ads.get("company_id")),id, String.valueOf(yb.get("advert_look_yb")),String.valueOf(yb.get("advert_share_yb")),2);
                }

            }
            break;
            case 2: {
                // 失败
                System.out.println("分享回调成功------------");
                Tools.showToast(mActivity, "分享失败");
            }
            break;
            case 3: {
                // 取消
                Tools.showToast(mActivity, " 分享取消");
            }
            break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Each share outcome is packed into a Message and handed to UIHandler with this activity
        // as callback, so handleMessage reacts to it; arg2 keeps the platform's action code.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = i;
        // For errors obj holds the throwable instead of the platform.
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // 取消
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 返回事件
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK();
    }
}
