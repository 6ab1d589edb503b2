/*
 * Tests publishing an order, starting from MainView's buttons. openForm opens OrderDelivery and
 * waits until the contact is filled in from the backend. submit() types a price, clears earlier
 * started intents, presses submit, waits for the next screen and returns the backend order named
 * by that intent's orderNo. The form's address comes back from MapSelection, which can take a map
 * touch, a city from CitySelectionActivity or a search result, and its photos come from
 * UploadPhoto2 and EditPhotoActivity. The tests also cover validation toasts and that the form and
 * the map send no requests once closed.
 */
package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.brivilix.citylist.CitySelectionActivity;
import com.chengdu.eenterprise.R;

import backend.Backend;
import host.Host;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PublishTest extends AppTest {

	/**
	 * The address the form and the map start with for user 1.
	 */
	private static final String GAOSHENGQIAO = "四川省成都市武侯区一环路南四段1号";



	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Intent startedForResult(Activity a) {
		// Takes the record off the shadow's queue, so the same request cannot be read twice.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}


	private static Object row(Activity a, int listId, int position, String key) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		// Returns null while the list is unloaded or too short, so it can be polled inside
		// idleUntil.
		return list.getAdapter() == null || list.getAdapter().getCount() <= position ? null
				: ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
	}

	private OrderDelivery openForm(int button) throws Exception {
		MainView home = start(MainView.class, "userid", "1");
		click(home, button);
		OrderDelivery form = follow(home);
		// The prefilled contact shows that user 1's details have loaded.
		assertTrue(Host.idleUntil(() -> text(form, R.id.onecontact_et_in_orderdelivery).equals("陈店长")));
		return form;
	}

	private Backend.Order submit(OrderDelivery form, String price) throws Exception {
		type(form, R.id.sixmoney_et_in_orderdelivery, price);
		// Drops intents started earlier, such as the map or photo screens, so the peek below sees
		// only the one started by submit.
		shadowOf(form).clearNextStartedActivities();
		click(form, R.id.submit_bt_in_orderdelivery);
		assertTrue(Host.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		// The started screen carries the new order number, which is the key in backend.orders.
		return backend.orders.get(shadowOf(form).peekNextStartedActivity().getStringExtra("orderNo"));
	}

	@Test
	public void homeButtonsStartTheirScreensWithTheUser() {
		MainView home = start(MainView.class, "userid", "1");
		// Parallel arrays: the first two buttons both open OrderDelivery and differ only in title
		// and masterType "0" or "1".
		int[] ids = { R.id.findmaster, R.id.findmanager, R.id.myorder, R.id.finishedorder, R.id.bigorder, R.id.setting };
		Class<?>[] to = { OrderDelivery.class, OrderDelivery.class, MyOrder.class, MyOrderFinished.class,
				OrderDeliveriedBigOrder.class, SettingMenu.class };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(to[i].getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("userid"));
			if (i < 2) {
				assertEquals(i == 0 ? "找安装师傅" : "找项目经理", next.getStringExtra("title"));
				assertEquals(String.valueOf(i), next.getStringExtra("masterType"));
			}
		}
	}

	@Test
	public void publishedOrderIsReleasedAndReachesTheMastersOfItsCity() throws Exception {
		OrderDelivery form = openForm(R.id.findmanager);
		assertEquals("找项目经理", text(form, R.id.title_tv_in_orderdelivery));
		assertEquals("13800000001", text(form, R.id.twophone_et_in_orderdelivery));
		// The prefilled date is a four-digit year and then month and day, each followed by its
		// character.
		assertTrue(text(form, R.id.threedate_tv_in_orderdelivery).matches("\\d{4}年\\d+月\\d+日"));
		assertEquals(GAOSHENGQIAO, text(form, R.id.fiveaddress_bt_in_orderdelivery));
		type(form, R.id.onecontact_et_in_orderdelivery, "周先生");
		type(form, R.id.twophone_et_in_orderdelivery, "13912345678");
		((Spinner) form.findViewById(R.id.fourtype_sp_in_orderdelivery)).setSelection(2);
		type(form, R.id.sevenneeds_et_in_orderdelivery, "周末安装");
		Backend.Order order = submit(form, "500");
		Activity done = follow(form);
		// Half a second of looper time before polling lets the finishing screen start its request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(Host.idleUntil(() -> text(done, R.id.orderdeliveried2).equals("3")));
		assertEquals("released", order.state);
		assertEquals("1", order.masterType);
		assertEquals("成都市", order.city);
		Backend.Task task = order.tasks.get(0);
		// The six task fields joined with spaces, so one assertion covers them all.
		assertEquals("周先生 13912345678 道具展示类 " + GAOSHENGQIAO + " 500 周末安装", String.join(" ", task.contact,
				task.phone, task.type, task.address, task.price, task.require));
	}

	@Test
	public void searchedLongPressedAndCityAddressesReturnToTheOrder() throws Exception {
		OrderDelivery form = openForm(R.id.findmaster);
		click(form, R.id.fiveaddress_bt_in_orderdelivery);
		Intent request = startedForResult(form);
		MapSelection map = open(request);
		assertEquals(GAOSHENGQIAO, text(map, R.id.currentaddress_tv));
		assertEquals("成都市", text(map, R.id.city_bt));
		assertTrue(Host.idleUntil(() -> row(map, R.id.listview_address, 0, "address") != null));

		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// A press at a fixed offset from the map's centre; after a second of looper time the
		// address at that point must replace the current one.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				mapView.getWidth() / 2f + 55, mapView.getHeight() / 2f - 54, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Host.idleUntil(() -> text(map, R.id.currentaddress_tv).equals("四川省成都市武侯区武侯祠大街231号")));

		click(map, R.id.city_bt);
		Intent cityRequest = startedForResult(map);
		CitySelectionActivity cities = open(cityRequest);
		tap((AbsListView) cities.findViewById(R.id.city_list), 1);
		// The picker answers with result code 1, which is handed back to the map by hand.
		assertEquals(1, shadowOf(cities).getResultCode());
		shadowOf(map).receiveResult(cityRequest, 1, shadowOf(cities).getResultIntent());
		// The map re-centres on the chosen city, shows its address there and updates the city
		// button.
		assertTrue(Host.idleUntil(() -> text(map, R.id.currentaddress_tv).equals("北京市东城区东长安街1号")));
		assertEquals("北京市", text(map, R.id.city_bt));

		type(map, R.id.search_actv, "万达");
		click(map, R.id.search_iv);
		// A search in the new city returns two addresses, the first polled because the search is
		// asynchronous.
		assertTrue(Host.idleUntil(() -> "北京市朝阳区建国路93号".equals(row(map, R.id.listview_address, 0, "address"))));
		assertEquals("北京市石景山区石景山路乙18号", row(map, R.id.listview_address, 1, "address"));
		ListAdapter rows = ((ListView) map.findViewById(R.id.listview_address)).getAdapter();
		assertEquals(View.GONE, rows.getView(rows.getCount() - 1, null, null).getVisibility()); // one page: no 下一页
		// Tapping row 1 selects it; clicking the current address then ends the map with code 1 and
		// that address.
		tap((AbsListView) map.findViewById(R.id.listview_address), 1);
		click(map, R.id.currentaddress_tv);
		assertEquals(1, shadowOf(map).getResultCode());
		Intent back = shadowOf(map).getResultIntent();
		shadowOf(form).receiveResult(request, 1, back);
		assertEquals("北京市石景山区石景山路乙18号", text(form, R.id.fiveaddress_bt_in_orderdelivery));
		Backend.Order order = submit(form, "800");
		// City, province, address and latitude joined so that one assertion checks all of them.
		assertEquals("北京市 北京市 北京市石景山区石景山路乙18号 39.906",
				order.city + " " + order.province + " " + order.tasks.get(0).address + " " + order.lat);
	}

	@Test
	public void badPhoneEmptyPriceAndUnknownPlaceGetTheirToasts() throws Exception {
		OrderDelivery form = openForm(R.id.findmaster);
		// Counted first, so the end of the test can show that no order was created.
		int before = backend.orders.size();
		// A ten-digit phone gives the phone toast; an empty price then gives the price toast and
		// starts no screen.
		type(form, R.id.twophone_et_in_orderdelivery, "1391234567");
		type(form, R.id.sixmoney_et_in_orderdelivery, "300");
		click(form, R.id.submit_bt_in_orderdelivery);
		assertTrue(toastShows("请输入11位正确电话"));
		type(form, R.id.twophone_et_in_orderdelivery, "13912345678");
		type(form, R.id.sixmoney_et_in_orderdelivery, "");
		click(form, R.id.submit_bt_in_orderdelivery);
		assertTrue(toastShows("请输入价格"));
		assertNull(shadowOf(form).getNextStartedActivity());
		click(form, R.id.fiveaddress_bt_in_orderdelivery);
		MapSelection map = open(startedForResult(form));
		assertTrue(Host.idleUntil(() -> row(map, R.id.listview_address, 0, "address") != null));
		// A search with no results gives the not-found toast.
		type(map, R.id.search_actv, "没有这个地方");
		click(map, R.id.search_iv);
		assertTrue(toastShows("未找到结果，请检查您输入的地址或扩大搜索范围"));

		// A form opened with the network down never gets its order number; submitting after the
		// URL is restored gives the waiting toast and adds no order.
		HttpUtil.baseUrl = NETWORK_DOWN;
		OrderDelivery early = start(OrderDelivery.class, "userid", "1", "masterType", "0");
		HttpUtil.baseUrl = backend.baseUrl();
		type(early, R.id.onecontact_et_in_orderdelivery, "陈店长");
		type(early, R.id.twophone_et_in_orderdelivery, "13912345678");
		type(early, R.id.sixmoney_et_in_orderdelivery, "300");
		click(early, R.id.submit_bt_in_orderdelivery);
		assertTrue(toastShows("正在获取订单号，请稍后再发布"));
		assertEquals(before, backend.orders.size());
	}

	@Test
	public void formAndMapStopRequestingOnceClosed() throws Exception {
		// Zero means neither screen sends requests once destroyed and past the grace period.
		assertEquals(0, requestsAfterDestroy(OrderDelivery.class, "userid", "1", "masterType", "0"));
		assertEquals(0, requestsAfterDestroy(MapSelection.class, "userid", "1", "lat", "30.6416", "lon", "104.0435",
				"selectCity", "成都市", "province", "四川省", "position", GAOSHENGQIAO));
	}

	@Test
	public void photoIsTakenEditedDeletedAndUploadedWithTheOrder() throws Exception {
		OrderDelivery form = openForm(R.id.findmaster);
		click(form, R.id.effectpicture);
		UploadPhoto2 photos = follow(form);
		AbsListView grid = (AbsListView) photos.findViewById(R.id.photo_grid);
		// Two shots: the first is deleted in the editor, the second saved with a comment.
		for (int shot = 0; shot < 2; shot++) {
			// Cell 0 is the add cell; tapping it starts a camera capture for result that names the
			// file through EXTRA_OUTPUT.
			tap(grid, 0);
			Intent camera = startedForResult(photos);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writes a 4x1 PNG to the file the camera intent names, standing in for the camera
			// app's output.
			try (FileOutputStream out = new FileOutputStream(file.getPath())) {
				Bitmap.createBitmap(new int[] { Color.RED, Color.BLUE, Color.GREEN, Color.WHITE }, 4, 1,
						Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
			// Two cells: the add cell plus the new photo.
			assertEquals(2, grid.getAdapter().getCount());

			tap(grid, 1);
			Intent edit = startedForResult(photos);
			EditPhotoActivity editor = open(edit);
			ViewGroup.LayoutParams box = editor.findViewById(R.id.iv_image).getLayoutParams();
			assertEquals(box.width * 4, box.height); // the landscape photo is turned upright, its box too
			if (shot == 0) {
				click(editor, R.id.bt_delete);
				// The test expects code 19 after a delete and 17 after a save; the editor's code
				// and intent are then handed back to the photo screen.
				assertEquals(19, shadowOf(editor).getResultCode());
			} else {
				click(editor, R.id.bt_save);
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				((TextView) shadowOf(dialog).getView()).setText("门头效果");
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Host.idle();
				assertEquals(17, shadowOf(editor).getResultCode());
			}
			shadowOf(photos).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			// After the delete the grid holds only the add cell, and after the save it holds the
			// add cell and one photo.
			assertEquals(shot + 1, grid.getAdapter().getCount());
		}
		assertEquals("门头效果", ((GridItem) grid.getAdapter().getItem(1)).getComment());

		HttpUtil.baseUrl = NETWORK_DOWN;
		// With the network down the upload reports one failed picture, and the retry after the URL
		// is restored succeeds.
		click(photos, R.id.upload);
		assertTrue(toastShows("有1张图片上传失败，请重新上传"));
		HttpUtil.baseUrl = backend.baseUrl();
		click(photos, R.id.upload);
		assertTrue(toastShows("图片上传成功"));
		byte[] stored = backend.uploaded.values().iterator().next();
		// Bytes 1 to 3 of a PNG signature read "PNG", so the backend stored the compressed image
		// as written.
		assertEquals("PNG", new String(stored, 1, 3, "ISO-8859-1"));
		Backend.Order order = submit(form, "200");
		// The submitted order carries the photo's comment.
		assertEquals("门头效果", order.uploads.get(0).comment);
	}
}
