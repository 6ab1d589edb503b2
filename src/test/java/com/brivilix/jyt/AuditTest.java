/*
 * Tests the auditing side of the app against two seeded orders: NO still has tasks to audit and
 * DONE is finished. tasks() opens NO's detail and waits until the list holds one row per backend
 * task. open() taps a row, follows it to the task screen and checks its masterid extra against the
 * backend task's master. audit() and decide() choose a radio button and press the check button;
 * the tests then compare task and order status in the backend, found by p_id through task().
 * Further tests cover the finished-order screens, the picture screens, and that each screen stops
 * sending requests once destroyed.
 */
package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import com.chengdu.eenterprise.R;
import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AuditTest extends AppTest {

	/**
	 * Order numbers that must exist in the backend's seed data: NO is still being audited, DONE is
	 * finished.
	 */
	private static final String NO = "20240520001", DONE = "20240501001";

	@Test
	public void passingEachTaskAnswersOkAndTheLastOpensMakeScoreWhoseScoreReachesTheMaster() throws Exception {
		// Changed before tasks() opens the detail, so the first load already shows every row as
		// waiting for audit and each row opens OrderTaskUnfinishedDetail.
		for (Backend.Task t : backend.orders.get(NO).tasks) t.status = "installed"; // the masters report their work
		ListView list = tasks();
		assertEquals("已安装，待审核", text(list, 0, R.id.taskStatus));
		// Rows 0 and 1 are tasks with p_id 2 and 3; each pass closes its screen with the success
		// toast and stores installok.
		for (int row = 0; row < 2; row++) {
			Activity task = audit(list, row, R.id.checkyes_in_orderunfinisheddetail, null);
			assertTrue(Host.idleUntil(task::isFinishing));
			assertEquals("本任务审核上传成功", ShadowToast.getTextOfLatestToast());
			assertEquals("installok", task(NO, row == 0 ? "2" : "3").status);
		}
		// Row 2 is the last task not yet passed, so passing it finishes the order and the screen
		// starts MakeScore instead of only finishing.
		Activity last = audit(list, 2, R.id.checkyes_in_orderunfinisheddetail, null);
		// Waits for the started screen rather than isFinishing, because this pass opens the
		// scoring screen.
		assertTrue(Host.idleUntil(() -> shadowOf(last).peekNextStartedActivity() != null));
		assertEquals("finished", backend.orders.get(NO).state);
		MakeScore score = follow(last);
		assertEquals("101", score.getIntent().getStringExtra("masterid"));
		// A first submit with no score chosen must give the prompt toast and add no evaluation.
		score.findViewById(R.id.redbutton).performClick();
		assertTrue(toastShows("亲，请选择评分"));
		// Counted before the valid submit, so the check below proves exactly one evaluation was
		// added, at index evals.
		int evals = backend.masters.get("101").evals.size();
		((RadioButton) score.findViewById(R.id.score4)).setChecked(true);
		((EditText) score.findViewById(R.id.scorecontent)).setText("灯箱装得牢固");
		score.findViewById(R.id.redbutton).performClick();
		assertTrue(toastShows("评分成功"));
		// After scoring, the app returns to MainView for user 1.
		Intent home = shadowOf(score).getNextStartedActivity();
		assertEquals(MainView.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("userid"));
		Backend.Master master = backend.masters.get("101");
		assertEquals(evals + 1, master.evals.size());
		Backend.Eval eval = master.evals.get(evals);
		assertEquals("4", eval.score);
		assertEquals("灯箱装得牢固", eval.detail);
		// The evaluation carries the name of user 1's shop.
		assertEquals("成都示范门店", eval.company);
	}

	@Test
	public void failingATaskKeepsTheReason() throws Exception {
		ListView list = tasks();
		// Row 1 is p_id 3, still in its seeded installed state; a fail with a reason stores
		// installfail and the text, and the order stays unfinished.
		Activity task = audit(list, 1, R.id.checkno_in_orderunfinisheddetail, "灯箱不亮，需返工");
		assertTrue(Host.idleUntil(task::isFinishing));
		assertEquals("本任务审核上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("installfail", task(NO, "3").status);
		assertEquals("灯箱不亮，需返工", task(NO, "3").audit);
		assertEquals("unfinished", backend.orders.get(NO).state);
	}

	@Test
	public void aProblemTaskGoesOnOrIsDeleted() throws Exception {
		// Row 2 is p_id 4, seeded as installedwithproblem, which opens the problem screen rather
		// than the plain audit screen.
		Activity problem = open(tasks(), 2);
		assertEquals(OrderTaskUnfinishedDetailforproblempic.class, problem.getClass());
		// Choosing to go on puts the task back to installing.
		decide(problem, R.id.checkgoon_in_orderunfinisheddetail);
		assertEquals("installing", task(NO, "4").status);
		for (Backend.Task t : backend.orders.get(NO).tasks) t.status = "installok"; // the rest pass; deleting the last
		task(NO, "4").status = "installedwithproblem"; // problem task still answers ok
		// The list is reloaded so that it reflects the statuses just changed in the backend.
		problem = open(tasks(), 2);
		decide(problem, R.id.checkdelete_in_orderunfinisheddetail);
		// Deleting removes the task from the order, so task() finds none, and with every other
		// task passed the order becomes finished.
		assertNull(task(NO, "4"));
		assertEquals("finished", backend.orders.get(NO).state);
	}

	@Test
	public void finishedOrdersListDetailAndTaskWithTheAuditText() throws Exception {
		Activity orders = start(MyOrderFinished.class, "userid", "1");
		ListView list = (ListView) orders.getFragmentManager().findFragmentById(R.id.content_in_myorder_finished)
				.getView().findViewById(R.id.listview_in_fragment);
		// The finished list sits in a fragment's ListView and holds exactly one order for user 1.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("张建国师傅已完成安装", text(list, 0, R.id.listview_status_in_fragmentmyorder_unfinished));
		tap(list, 0);
		Activity detail = follow(orders);
		assertEquals(DONE, detail.getIntent().getStringExtra("orderNo"));
		ListView tasks = (ListView) detail.findViewById(R.id.applymaster_list);
		assertTrue(Host.idleUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1));
		assertEquals("已完成", text(tasks, 0, R.id.taskStatus));
		tap(tasks, 0);
		Activity task = follow(detail);
		assertEquals(OrderTaskfinishedDetail.class, task.getClass());
		ListView menu = (ListView) task.findViewById(R.id.menu_list);
		// Menu row 8 shows the audit text only once the task has loaded, so it is polled.
		assertTrue(Host.idleUntil(() -> ((TextView) menu.getChildAt(8).findViewById(R.id.title)).getText().toString()
				.equals("审核意见：     安装规范，验收通过")));
		assertEquals("张建国", ((TextView) task.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aFinishedTaskThatLoadsBeforeItsRowsAreLaidOutShowsThemAndCallsItsMaster() {
		Intent intent = intent(OrderTaskfinishedDetail.class, "userid", "1", "orderNo", DONE, "masterid", "101", "p_id", "1");
		// Stops after resume without visible(), so the data can arrive before any rows are laid
		// out; visible() must then still show row 8.
		ActivityController<OrderTaskfinishedDetail> c = Robolectric.buildActivity(OrderTaskfinishedDetail.class, intent).create().start().resume();
		assertTrue(Host.idleUntil(() -> text(c.get(), R.id.name).equals("张建国")));
		c.visible();
		assertEquals("审核意见：     安装规范，验收通过", text((ListView) c.get().findViewById(R.id.menu_list), 8, R.id.title));
		c.get().findViewById(R.id.tel).performClick();
		// The phone button starts an intent whose data is a tel: URI with the master's number.
		assertEquals("tel:13900000101", shadowOf(c.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void closedTaskScreensSendNoMoreRequests() throws Exception {
		// Each screen is opened with the extras its caller sends; 0 means no request started after
		// destroy and the grace period.
		assertEquals(0, requestsAfterDestroy(OrderUnfinishedDetail.class, "orderNo", NO, "userid", "1", "orderStatus", "unfinished"));
		assertEquals(0, requestsAfterDestroy(OrderTaskfinishedDetail.class, "userid", "1", "orderNo", DONE, "masterid", "101", "p_id", "1"));
		// The same extras serve both task screens, which differ only in how a problem task is
		// decided.
		String[] task = { "userid", "1", "orderNo", NO, "masterid", "101", "p_id", "4", "taskStatus", "installedwithproblem" };
		assertEquals(0, requestsAfterDestroy(OrderTaskUnfinishedDetail.class, task));
		assertEquals(0, requestsAfterDestroy(OrderTaskUnfinishedDetailforproblempic.class, task));
		assertEquals(0, requestsAfterDestroy(OrderFinishedDetail.class, "userid", "1", "orderNo", DONE));
		assertEquals(0, requestsAfterDestroy(OrderPicture.class, "userid", "1", "orderNo", DONE, "p_id", "1"));
	}

	@Test
	public void aTasksPicturesListTheirCommentsAndTheBigOneShowsPictureAndComment() throws Exception {
		Activity task = start(OrderTaskfinishedDetail.class, "userid", "1", "orderNo", DONE, "taskStatus", "installok",
				"masterid", "101", "p_id", "1");
		task.findViewById(R.id.lookpicture).performClick();
		Activity pictures = follow(task);
		ListView list = (ListView) pictures.findViewById(R.id.picture_list);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
		// Task p_id 1 of DONE has two pictures; the adapter items are their comments.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("室内机", list.getAdapter().getItem(0));
		assertEquals("室外机", list.getAdapter().getItem(1));
		tap(list, 1);
		Activity big = follow(pictures);
		ImageView pic = (ImageView) big.findViewById(R.id.bigpic);
		// The big picture loads asynchronously, so the test waits until the view holds a
		// BitmapDrawable.
		assertTrue(Host.idleUntil(() -> pic.getDrawable() instanceof BitmapDrawable));
		assertNotNull(((BitmapDrawable) pic.getDrawable()).getBitmap());
		// The caption equals the comment of the row tapped.
		assertEquals("室外机", ((TextView) big.findViewById(R.id.bigpictext)).getText().toString());
	}

	@Test
	public void auditsNeedAChoiceAndTasksWithoutPicturesSaySo() throws Exception {
		ListView list = tasks();
		Activity task = open(list, 1);
		// Pressing check with no radio chosen gives each screen its own toast and leaves both
		// statuses unchanged.
		task.findViewById(R.id.check_bt_in_orderunfinisheddetail).performClick();
		assertTrue(toastShows("亲，您没有告诉我们是否通过审查哦"));
		Activity problem = open(list, 2);
		problem.findViewById(R.id.check_bt_in_orderunfinisheddetail).performClick();
		assertTrue(toastShows("请选择一项审核意见"));
		assertEquals("installed", task(NO, "3").status);
		assertEquals("installedwithproblem", task(NO, "4").status);
		Activity installing = open(list, 0);
		// Row 0 is still installing, so its screen hides the audit area.
		assertEquals(View.GONE, installing.findViewById(R.id.checkarea_sv).getVisibility());
		installing.findViewById(R.id.lookpicture).performClick();
		// The picture screen opens but finds no pictures for this task and says so in a toast.
		follow(installing);
		assertTrue(toastShows("亲，该任务还没有图片哦"));
	}

	private ListView tasks() {
		Activity detail = start(OrderUnfinishedDetail.class, "orderNo", NO, "userid", "1", "orderStatus", "unfinished");
		ListView list = (ListView) detail.findViewById(R.id.applymaster_list);
		// The expected count comes from the backend, so the wait ends only when the whole list has
		// loaded.
		int count = backend.orders.get(NO).tasks.size();
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		return list;
	}

	private Activity open(ListView list, int row) throws Exception {
		tap(list, row);
		Activity task = follow((Activity) list.getContext());
		// The row's p_id extra locates the backend task, whose master must match the masterid
		// extra passed on.
		assertEquals(task(NO, task.getIntent().getStringExtra("p_id")).master, task.getIntent().getStringExtra("masterid"));
		return task;
	}

	private Activity audit(ListView list, int row, int radio, String reason) throws Exception {
		Activity task = open(list, row);
		// Only plain audit screens come through here; problem tasks go through decide().
		assertEquals(OrderTaskUnfinishedDetail.class, task.getClass());
		((RadioButton) task.findViewById(radio)).setChecked(true);
		if (reason != null) ((EditText) task.findViewById(R.id.check_et_in_orderunfinisheddetail)).setText(reason);
		task.findViewById(R.id.check_bt_in_orderunfinisheddetail).performClick();
		return task;
	}

	private void decide(Activity problem, int radio) {
		((RadioButton) problem.findViewById(radio)).setChecked(true);
		problem.findViewById(R.id.check_bt_in_orderunfinisheddetail).performClick();
		// A decision closes the problem screen with a toast different from the plain audit's.
		assertTrue(Host.idleUntil(problem::isFinishing));
		assertEquals("审核上传成功", ShadowToast.getTextOfLatestToast());
	}

	private Backend.Task task(String no, String pid) {
		// Scans under the backend's monitor, so the scan does not interleave with other code that
		// synchronizes on the backend.
		synchronized (backend) {
			for (Backend.Task t : backend.orders.get(no).tasks) if (t.p_id.equals(pid)) return t;
		}
		// Null when no task has that p_id, as after a delete.
		return null;
	}

	private static String text(ListView list, int row, int id) {
		// Rows are laid out first so that getChildAt(row) returns a view.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
