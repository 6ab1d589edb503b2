/*
 * Lists the entries of the cities string array and returns the tapped name under the extra "city"
 * with result code 1, then closes. The back control closes without setting a result, and the
 * hotline control starts a direct call.
 */
package com.brivilix.citylist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.chengdu.eenterprise.R;

/**
 * 城市选择：点击城市后以结果码1返回"city"
 */
public class CitySelectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.cityselection);

		// Final so the click listener can read it; the adapter shows the array in the same order,
		// so the click position indexes straight into it.
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView city_list = (ListView) findViewById(R.id.city_list);
		city_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cities));
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("city", cities[position]);
				// 1 is a custom code, not RESULT_OK, so callers must test for 1.
				setResult(1, intent);
				finish();
			}
		});

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CitySelectionActivity.this.finish();
			}
		});

		View hotlinetel = findViewById(R.id.telarea);
		hotlinetel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				call("4000000000");
			}
		});
	}

	public void call(String phone) {
		// ACTION_CALL places the call at once without showing the dialer and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		Log.e("MyInstallTaskWeb=====>", phone);
		startActivity(intent);
	}
}
