/*
 * Tests the shop's order screens: MyOrder's counters, its released and unfinished tabs, search and
 * city button, the single-task and multi-task detail screens, and choosing an applicant in
 * MasterDetail. User 1 has two released orders (NEW, MULTI) and one unfinished (RUNNING); user 2
 * has none. rows() joins one map key from every adapter item with ';', so a whole list is compared
 * as one string. openReleased goes from MyOrder into a released order's detail, as a tap would.
 * The assignment tests check both the screens and the backend order's state and master afterwards.
 */
package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivilix.citylist.CitySelectionActivity;
import com.chengdu.eenterprise.R;

import host.Host;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyOrderTest extends AppTest {

	/**
	 * NEW and MULTI are the released orders, RUNNING the unfinished one; NO_MATCH is the toast for
	 * a search that finds nothing.
	 */
	private static final String NEW = "四川省成都市武侯区一环路南四段18号", MULTI = "四川省成都市高新区天府三街88号",
			RUNNING = "四川省成都市武侯区科华北路65号", NO_MATCH = "亲，没有符合您要求的订单，可修改条件后重新查找";




	/** One value of each row the list shows. */
	private static String rows(ListView lv, String key) {
		StringBuilder b = new StringBuilder();
		// A missing list or adapter yields "", which lets it be polled before loading; every item
		// must be a Map.
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			b.append(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key)).append(';');
		return b.toString();
	}

	private static String orders(Activity a) {
		return rows((ListView) a.findViewById(R.id.listview_in_fragment), "address");
	}

	private static void search(MyOrder a, String text) {
		((EditText) a.findViewById(R.id.search_et_in_myorder)).setText(text);
		a.findViewById(R.id.search_iv_in_myorder).performClick();
	}

	/** Opens MyOrder as MainView does and taps the released order at that address. */
	private static <T extends Activity> T openReleased(String address) throws Exception {
		MyOrder a = start(MyOrder.class, "userid", "1");
		assertTrue(Host.idleUntil(() -> orders(a).equals(NEW + ";" + MULTI + ";")));
		// Relies on the order just checked: NEW is row 0, MULTI row 1.
		tap((ListView) a.findViewById(R.id.listview_in_fragment), address.equals(NEW) ? 0 : 1);
		return follow(a);
	}

	@Test
	public void myOrderShowsCountsListsSearchesAndTakesTheCity() throws Exception {
		MyOrder a = start(MyOrder.class, "userid", "1");
		// The counters show two released orders and one unfinished.
		assertTrue(Host.idleUntil(() -> text(a, R.id.redpoint_submitted).equals("2") && text(a, R.id.redpoint_unfinished).equals("1")));
		assertEquals(View.VISIBLE, a.findViewById(R.id.redpoint_unfinished).getVisibility());
		assertTrue(Host.idleUntil(() -> orders(a).equals(NEW + ";" + MULTI + ";")));
		EditText searchET = a.findViewById(R.id.search_et_in_myorder);
		searchET.setText("门店装修");
		// The keyboard's search action runs the same search as the search icon used by search().
		searchET.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Host.idleUntil(() -> orders(a).equals(MULTI + ";")));
		search(a, "不存在的订单");
		assertTrue(toastShows(NO_MATCH));
		// A search with no match empties the list instead of keeping the earlier rows.
		assertEquals("", orders(a));
		((RadioGroup) a.findViewById(R.id.tab_rg_in_myorder)).check(R.id.unfinished_rb_in_myorder);
		assertTrue(Host.idleUntil(() -> orders(a).equals(RUNNING + ";")));
		a.findViewById(R.id.city_bt_in_myorder).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CitySelectionActivity.class.getName(), pick.getComponent().getClassName());
		Activity city = Robolectric.buildActivity(CitySelectionActivity.class, pick).setup().get();
		tap((ListView) city.findViewById(R.id.city_list), 1);
		// Robolectric does not deliver results between activities, so the picker's code and intent
		// are handed back by hand; the button then shows the city from row 1.
		shadowOf(a).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("北京", text(a, R.id.city_bt_in_myorder));
	}

	@Test
	public void aShopWithNoOrdersGetsItsToastsAndItsUnfinishedSearchDoesNotStopTheApp() {
		// User 2 has no orders, so each tab shows its own empty toast, and a search on the empty
		// unfinished tab must not finish the activity.
		MyOrder a = start(MyOrder.class, "userid", "2");
		assertTrue(toastShows("亲，您目前还没有已发布的订单"));
		((RadioGroup) a.findViewById(R.id.tab_rg_in_myorder)).check(R.id.unfinished_rb_in_myorder);
		assertTrue(toastShows("亲，您目前还没有施工中的订单"));
		search(a, "科华");
		assertTrue(toastShows(NO_MATCH));
		assertEquals("", orders(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void singleTaskDetailTogglesSummaryAndDetailAndListsApplicants() throws Exception {
		OrderSubmittedDetail d = openReleased(NEW);
		ListView masters = d.findViewById(R.id.applymaster_list), menu = d.findViewById(R.id.menu_list);
		assertTrue(Host.idleUntil(() -> rows(masters, "name").equals("张建国;李明;")));
		// Summary mode shows three rows: order number, type and address at rows 0, 1 and 2.
		assertEquals("订单编号： 20240605001", ((TextView) menu.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("安装地址： " + NEW, ((TextView) menu.getChildAt(2).findViewById(R.id.title)).getText().toString());
		// The first tap switches to full mode: the tip text and arrow drawable change and the menu
		// lists seven rows.
		d.findViewById(R.id.taskdetail).performClick();
		assertEquals("只看订单概要", text(d, R.id.taskchecktip));
		assertEquals(R.drawable.totaskabstract, shadowOf(((ImageView) d.findViewById(R.id.clicktotaskdetail)).getDrawable()).getCreatedFromResId());
		assertEquals("联系人： 陈店长;联系电话： 13800000001;安装时间： 2024年6月10日;安装类型： 空调安装;安装地址： " + NEW
				+ ";安装价格： 350元;安装要求： 柜机一台，楼层三楼;", rows(menu, "title"));
		// A second tap goes back to the three-row summary.
		d.findViewById(R.id.taskdetail).performClick();
		assertEquals("点击查看任务详情", text(d, R.id.taskchecktip));
		assertEquals("订单编号： 20240605001;安装类型： 空调安装;安装地址： " + NEW + ";", rows(menu, "title"));
	}

	@Test
	public void detailModeOnAShortScreenStillGetsItsRowsAndApplicants() {
		RuntimeEnvironment.setQualifiers("land"); // fewer than seven rows fit
		// The first load fails with the network down, and the switch to full mode happens before
		// the base URL is restored; the screen must still fetch the applicants and the last
		// requirement row afterwards.
		HttpUtil.baseUrl = NETWORK_DOWN;
		OrderSubmittedDetail d = start(OrderSubmittedDetail.class, "userid", "1", "orderNo", "20240605001");
		d.findViewById(R.id.taskdetail).performClick();
		HttpUtil.baseUrl = backend.baseUrl();
		assertTrue(Host.idleUntil(() -> rows(d.findViewById(R.id.applymaster_list), "name").equals("张建国;李明;")));
		assertTrue(rows(d.findViewById(R.id.menu_list), "title").endsWith("安装要求： 柜机一台，楼层三楼;"));
	}

	@Test
	public void closedOrderScreensSendNoMoreRequests() throws Exception {
		// Zero means each screen sends nothing once destroyed and past the grace period.
		assertEquals(0, requestsAfterDestroy(MyOrder.class, "userid", "1"));
		assertEquals(0, requestsAfterDestroy(OrderSubmittedDetail.class, "userid", "1", "orderNo", "20240605001"));
		assertEquals(0, requestsAfterDestroy(OrderSubmittedMultiTaskDetail.class, "userid", "1", "orderNo", "20240602001"));
		assertEquals(0, requestsAfterDestroy(MasterDetail.class, "userid", "1", "orderNo", "20240605001", "masterid", "101"));
	}

	@Test
	public void multiTaskDetailExpandsATaskOnTapAndListsApplicants() throws Exception {
		OrderSubmittedMultiTaskDetail d = openReleased(MULTI);
		ListView tasks = d.findViewById(R.id.menu_list), masters = d.findViewById(R.id.applymaster_list);
		assertTrue(Host.idleUntil(() -> rows(masters, "name").equals("王志强;")));
		// Each task row of the multi-task order keeps its address under installAddress.
		assertEquals("安装地址： " + MULTI + ";安装地址： 四川省成都市成华区建设路30号;", rows(tasks, "installAddress"));
		// Tapping row 1 expands it: the requirement area shows and the arrow turns up, while row 0
		// stays collapsed.
		tap(tasks, 1);
		View task = tasks.getChildAt(1);
		assertEquals(View.VISIBLE, task.findViewById(R.id.installRequirearea).getVisibility());
		assertEquals("安装要求： 地面和吊顶翻新", ((TextView) task.findViewById(R.id.installRequire)).getText().toString());
		assertEquals(R.drawable.upclick, shadowOf(((ImageView) task.findViewById(R.id.upordown)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, tasks.getChildAt(0).findViewById(R.id.contactarea).getVisibility());
		// Rows are already laid out, so the second click goes straight to performItemClick; it
		// collapses the row and turns the arrow back down.
		tasks.performItemClick(task, 1, 1);
		assertEquals(View.GONE, task.findViewById(R.id.contactPhonearea).getVisibility());
		assertEquals(R.drawable.downclick, shadowOf(((ImageView) task.findViewById(R.id.upordown)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void assigningAnApplicantOpensMasterAssignedAndMovesTheOrderToUnfinished() throws Exception {
		OrderSubmittedDetail d = openReleased(NEW);
		ListView masters = d.findViewById(R.id.applymaster_list);
		assertTrue(Host.idleUntil(() -> masters.getAdapter() != null && masters.getAdapter().getCount() == 2));
		tap(masters, 0);
		MasterDetail m = follow(d);
		// The name is polled because the master's data loads after the screen opens.
		assertTrue(Host.idleUntil(() -> text(m, R.id.masterName).equals("师傅姓名：   张建国")));
		assertEquals("4.5", text(m, R.id.masterscore));
		assertEquals("2", text(m, R.id.numberofmaster2));
		// The fifth star is filled, with the score shown beside it.
		assertEquals(R.drawable.yellowstar, shadowOf(((ImageView) m.findViewById(R.id.materstar5)).getDrawable()).getCreatedFromResId());
		assertEquals("成都示范门店  2024-05-06", text(m, R.id.enterpriseNameAndorderDate1));
		assertEquals("安装规范，准时到场", text(m, R.id.evaluationDetails1));
		assertEquals("4分", text(m, R.id.evaluationScore2));
		// The master has two evaluations, so the third slot is hidden.
		assertEquals(View.GONE, m.findViewById(R.id.evaluation3).getVisibility());
		// Assigning writes to the backend and only then starts MasterAssigned, so the test waits
		// for the started screen.
		m.findViewById(R.id.assignment).performClick();
		assertTrue(Host.idleUntil(() -> shadowOf(m).peekNextStartedActivity() != null));
		MasterAssigned done = follow(m);
		assertEquals("张建国", text(done, R.id.orderdeliveried2));
		// The order moves from released to unfinished, with its task given master 101.
		assertEquals("unfinished", backend.orders.get("20240605001").state);
		assertEquals("101", backend.orders.get("20240605001").tasks.get(0).master);
		done.findViewById(R.id.redbutton).performClick();
		MyOrder a = follow(done);
		// Back in MyOrder, only MULTI is still released; the unfinished tab now lists NEW before
		// RUNNING.
		assertTrue(Host.idleUntil(() -> orders(a).equals(MULTI + ";")));
		((RadioGroup) a.findViewById(R.id.tab_rg_in_myorder)).check(R.id.unfinished_rb_in_myorder);
		assertTrue(Host.idleUntil(() -> orders(a).equals(NEW + ";" + RUNNING + ";")));
	}

	@Test
	public void assigningWithoutTheServerGetsItsToastAndStays() {
		MasterDetail m = start(MasterDetail.class, "userid", "1", "orderNo", "20240605001", "masterid", "101");
		// Switched after the screen has loaded, so only the assignment request fails: the network
		// toast shows, no screen starts and the order stays released.
		HttpUtil.baseUrl = NETWORK_DOWN;
		m.findViewById(R.id.assignment).performClick();
		assertTrue(toastShows("网络有点儿不畅通哦，请稍后再试"));
		assertEquals(null, shadowOf(m).peekNextStartedActivity());
		assertEquals("released", backend.orders.get("20240605001").state);
	}
}
