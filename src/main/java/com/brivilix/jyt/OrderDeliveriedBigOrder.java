/*
 * Shows a notice for a large order. One button closes the screen, and the hotline area dials a
 * fixed number through ACTION_CALL.
 */
package com.brivilix.jyt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.chengdu.eenterprise.R;

public class OrderDeliveriedBigOrder extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdeliveried_bigorder);
		// 返回
		Button graybutton = (Button) this.findViewById(R.id.graybutton);
		// finish only closes this activity, so the user returns to whatever screen launched it.
		graybutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接关闭当前页面
				OrderDeliveriedBigOrder.this.finish();
			}
		});

		View hotlinetel = this.findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call("4001234567");
			}
		});
	}

	public void call(String opnumber) {
		// Builds a tel: URI and starts ACTION_CALL, which dials right away without showing the
		// dialer first.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + opnumber));
		Log.e("MyInstallTaskWeb=====>", opnumber);
		startActivity(intent);
	}
}
