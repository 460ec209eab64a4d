// Billing stand-in for Alipay's payment screen: shows the order it was handed and answers unpaid.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExternalPartner extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("订单 " + getIntent().getExtras() + "\n未支付");
		setContentView(text);
		setResult(RESULT_CANCELED);
	}
}
