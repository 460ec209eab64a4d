package com.mirivio.one_card;

import android.app.Activity;
import android.os.Bundle;

import com.mirivio.one_card.tool.UIHelper;

/**
 * 设置中心
 */
public class SetCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcenter);
		findViewById(R.id.btn_exit).setOnClickListener(UIHelper.finish(this));
	}
}
