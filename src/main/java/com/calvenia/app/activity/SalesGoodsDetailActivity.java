/*
 * Shows one goods item read-only, from a MyMap in the "myMap" extra, in one of three layouts
 * chosen by the "type" extra. onCreate reads the type, injects the views and calls init. init sets
 * the title, which of the bean price, RMB price and discount rows appear, and the exchange label,
 * then fills every field through arrantValues. Views must be injected before init runs, since it
 * uses them.
 */
package com.calvenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvenia.app.R;
import com.calvenia.app.utils.MyMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class SalesGoodsDetailActivity extends Activity {

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.iv_show_add)
	private ImageView iv_show_add;

	@ViewInject(R.id.tv_max_amount)
	private TextView tv_max_amount;

	@ViewInject(R.id.tv_duihuan_type)
	private TextView tv_duihuan_type;

	@ViewInject(R.id.tv_goods_type)
	private TextView tv_goods_type;

	@ViewInject(R.id.ll_youhui)
	private LinearLayout ll_youhui;

	@ViewInject(R.id.rg_youhui)
	private RadioGroup rg_youhui;

	@ViewInject(R.id.tv_youfei)
	private TextView tv_youfei;

	@ViewInject(R.id.rg_youji)
	private RadioGroup rg_youji;

	@ViewInject(R.id.iv_thumb_add)
	private ImageView iv_thumb_add;

	@ViewInject(R.id.tv_original_price)
	private TextView tv_original_price;

	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(R.id.rg_tuihuo)
	private RadioGroup rg_tuihuo;

	@ViewInject(R.id.iv_promise)
	private TextView iv_promise;

	@ViewInject(R.id.tv_store)
	private TextView tv_store;

	@ViewInject(R.id.ll_show)
	private LinearLayout ll_show;

	@ViewInject(R.id.ll_yb)
	private LinearLayout ll_yb;

	@ViewInject(R.id.tv_yb)
	private TextView tv_yb;

	@ViewInject(R.id.ll_rmb)
	private LinearLayout ll_rmb;

	@ViewInject(R.id.tv_rmb)
	private TextView tv_rmb;

	private Activity mActivity;

	// 0：兑换、1：选购、2：豆兑
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_show_goods);
		// A missing type gives -1, which matches no branch in init, so the layout defaults stay
		// but the values are still filled.
		type = getIntent().getIntExtra("type", -1);

		ViewUtils.inject(this);
		init();
	}

	private void init() {
		if (type == 0) {
			tv_title.setText("兑换商品详情");
			ll_yb.setVisibility(View.VISIBLE);
			ll_rmb.setVisibility(View.GONE);
			ll_youhui.setVisibility(View.GONE);
			tv_duihuan_type.setText("金豆");
		} else if (1 == type) {
			tv_title.setText("选购商品详情");
			ll_yb.setVisibility(View.GONE);
			ll_rmb.setVisibility(View.VISIBLE);
			ll_youhui.setVisibility(View.VISIBLE);
			tv_duihuan_type.setText("人民币");
		} else if (2 == type) {
			tv_title.setText("豆兑商品详情");
			ll_yb.setVisibility(View.VISIBLE);
			ll_rmb.setVisibility(View.VISIBLE);
			ll_youhui.setVisibility(View.VISIBLE);
			tv_duihuan_type.setText("人民币 ＋ 金豆");
		}
		arrantValues();
	}

	/**
	 * Each text shows String.valueOf of its map entry, so a missing key shows the text "null".
	 */
	private void arrantValues() {
		MyMap myMap = (MyMap) getIntent().getSerializableExtra("myMap");
		Map<String, Object> data = myMap.getMap();
		tv_name.setText(String.valueOf(data.get("goods_name")));
		tv_yb.setText(String.valueOf(data.get("change_price_yb")));
		tv_rmb.setText(String.valueOf(data.get("change_price_rmb")));
		tv_original_price.setText(String.valueOf(data.get("goods_price_rmb")));
		tv_store.setText(String.valueOf(data.get("goods_stock")));
		tv_max_amount.setText(String.valueOf(data.get("change_useramount")));
		tv_remark.setText(String.valueOf(data.get("goods_remark")));
		// 每组第一个为“是”，第二个为“否”
		rg_youji.check(rg_youji.getChildAt("1".equals(data.get("goods_mail")) ? 0 : 1).getId());
		rg_tuihuo.check(rg_tuihuo.getChildAt("1".equals(data.get("goods_refund")) ? 0 : 1).getId());
		rg_youhui.check(rg_youhui.getChildAt("1".equals(data.get("goods_coupon")) ? 0 : 1).getId());
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(String.valueOf(data.get("goods_picsmall")), iv_thumb_add);
		// 展示图以逗号分隔，最后一张显示在iv_show_add，其余依次加在它前面
		String[] images = String.valueOf(data.get("goods_picsrc")).split(",");
		// For "a,b,c", a is inserted at iv_show_add's index, which pushes iv_show_add right, then
		// b goes in at its new index, so the order is a, b, c with c in iv_show_add. A single URL
		// only fills iv_show_add. Each added view copies iv_show_add's layout params so it gets
		// the same size.
		for (int i = 0; i < images.length - 1; i++) {
			ImageView imageView = new ImageView(mActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(iv_show_add.getLayoutParams());
			imageLoader.displayImage(images[i], imageView);
			ll_show.addView(imageView, ll_show.indexOfChild(iv_show_add));
		}
		imageLoader.displayImage(images[images.length - 1], iv_show_add);
	}

	/**
	 * 退出
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

}
