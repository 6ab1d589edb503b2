package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.chengdu.eenterprise.R;
import com.jauker.widget.BadgeView;

import host.Host;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class SettingsTest extends AppTest {



	private String unread() throws Exception {
		String reply = HttpUtil.postRequest(HttpUtil.baseUrl + "count.asp", Collections.singletonMap("userid", "1"));
		return reply.replaceAll(".*,(\\d+).*", "$1");
	}

	@Test
	public void settingsShowUnreadNoticesAndOpenEachScreen() throws Exception {
		Activity main = start(MainView.class, "userid", "1");
		main.findViewById(R.id.setting).performClick();
		SettingMenu menu = follow(main);
		ListView list = menu.findViewById(R.id.menu_list);
		assertTrue(Host.idleUntil(() -> {
			ViewGroup row = (ViewGroup) list.getChildAt(0);
			ViewGroup desc = row == null ? null : row.findViewById(R.id.desc);
			for (int i = 0; desc != null && i < desc.getChildCount(); i++)
				if (desc.getChildAt(i) instanceof BadgeView) return "1".equals(((TextView) desc.getChildAt(i)).getText().toString());
			return false;
		}));
		Class<?>[] screens = { HR.class, StoreMaster.class, DiscountAction.class, Setting_password.class, UserProtocol.class };
		for (int i = 0; i < screens.length; i++) {
			tap(list, i);
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("userid"));
		}
	}

	@Test
	public void noticeOpensFromTheListPageAndCountsAsRead() throws Exception {
		HR hr = start(HR.class, "userid", "1");
		WebView web = hr.findViewById(R.id.installinfo);
		String listUrl = HttpUtil.baseUrl + "knowledgelist.asp?userid=1";
		assertTrue(Host.idleUntil(() -> listUrl.equals(shadowOf(web).getLastLoadedUrl())));
		assertTrue(HttpUtil.getRequest(listUrl).contains("demo.clickOnAndroid(2)"));
		assertEquals("1", unread());
		shadowOf(web).setCanGoBack(true);
		hr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		Method click = demo.getClass().getMethod("clickOnAndroid", int.class);
		assertTrue(click.isAnnotationPresent(JavascriptInterface.class));
		click.setAccessible(true);
		click.invoke(demo, 2);
		HRview view = follow(hr);
		assertEquals("2", view.getIntent().getStringExtra("A_ID"));
		WebView page = view.findViewById(R.id.installinfo);
		String viewUrl = HttpUtil.baseUrl + "knowledgeview.asp?A_ID=2";
		assertTrue(Host.idleUntil(() -> viewUrl.equals(shadowOf(page).getLastLoadedUrl())));
		assertTrue(HttpUtil.getRequest(viewUrl).contains("夏季空调安装旺季提醒"));
		assertEquals("0", unread());
	}

	@Test
	public void storeMastersListOpensDetailAndEmptyStoreShowsNote() throws Exception {
		StoreMaster store = start(StoreMaster.class, "userid", "1");
		ListView list = store.findViewById(R.id.applymaster_list);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		@SuppressWarnings("unchecked")
		Map<String, Object> first = (Map<String, Object>) list.getAdapter().getItem(0);
		assertEquals("李明", first.get("name"));
		assertEquals("王志强", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
		tap(list, 0);
		StoreMasterDetail detail = follow(store);
		assertEquals("102", detail.getIntent().getStringExtra("masterid"));
		assertTrue(Host.idleUntil(() -> text(detail, R.id.masterName).equals("师傅姓名：   李明")));
		assertEquals(first.get("masterscore"), text(detail, R.id.masterscore));
		assertEquals("青羊灯饰  2024-04-20", text(detail, R.id.enterpriseNameAndorderDate1));
		assertEquals("干活细致", text(detail, R.id.evaluationDetails1));
		assertEquals("1", text(detail, R.id.numberofmaster2));
		assertEquals(View.GONE, detail.findViewById(R.id.evaluation2).getVisibility());

		StoreMaster empty = start(StoreMaster.class, "userid", "2");
		assertTrue(Host.idleUntil(() -> empty.findViewById(R.id.nostoremaster).getVisibility() == View.VISIBLE));
	}
}
