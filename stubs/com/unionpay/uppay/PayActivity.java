// Billing stand-in for UnionPay's payment screen: shows the tn and answers unpaid (pay_result "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("银联支付 tn " + getIntent().getStringExtra("tn") + "\n未支付");
		setContentView(text);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
	}
}
