// Stand-in for the Ping++ payment screen (com.pingplusplus.android), which cannot be had here: a
// plain billing stand-in with no way to pay. Started with the
// "com.pingplusplus.android.PaymentActivity.CHARGE" extra, it finishes at once with RESULT_OK and
// pay_result = "fail", error_msg saying that nothing was paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		answer.putExtra("pay_result", "fail");
		answer.putExtra("error_msg", "支付服务不可用，未付款");
		answer.putExtra("extra_msg", "");
		setResult(RESULT_OK, answer);
		finish();
	}
}
