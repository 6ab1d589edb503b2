/*
 * Drives the account flows through real activities under Robolectric: logging in, the saved-login
 * shortcut, registering with an SMS code, changing the password and logging out, and the hotline.
 * The helpers chain screens: logIn fills and submits Index, reachMainView waits for Index to
 * finish and follows the activity it started, and openPasswordSetting walks from MainView through
 * the settings menu. Assertions check started intents and toasts on the screen side and, through
 * backend, what the server side stored, such as the hashed password.
 */
package com.brivilix.jyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.chengdu.eenterprise.R;

import host.Host;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {

	/**
	 * Typed into every registration; backend.lastCode looks up the sent code by this number.
	 */
	private static final String PHONE = "13912345678";


	private static Index logIn(String user, String password) throws Exception {
		Index index = (Index) Host.launch();
		type(index, R.id.username, user);
		type(index, R.id.password, password);
		index.findViewById(R.id.login).performClick();
		return index;
	}

	private static MainView reachMainView(Index index) throws Exception {
		// Index finishes only after a successful login, so isFinishing signals that the reply was
		// handled.
		assertTrue(Host.idleUntil(index::isFinishing));
		return follow(index);
	}

	private static Setting_password openPasswordSetting(MainView main) throws Exception {
		main.findViewById(R.id.setting).performClick();
		SettingMenu menu = follow(main);
		ListView list = menu.findViewById(R.id.menu_list);
		// Row 3 is the fourth menu entry, which must open Setting_password for follow to return
		// one.
		tap(list, 3);
		return follow(menu);
	}

	private static Register openRegister(Index index) {
		index.findViewById(R.id.register).performClick();
		// Register is built from the captured for-result intent rather than launched by Index, so
		// its result has to be handed back to Index by hand.
		Intent intent = shadowOf(index).getNextStartedActivityForResult().intent;
		Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
		type(register, R.id.cellphone, PHONE);
		return register;
	}

	private static void fillRegister(Register r, String user, String code) {
		type(r, R.id.username, user);
		type(r, R.id.password, "abcdef");
		type(r, R.id.companyname, "成都新店");
		type(r, R.id.code, code);
		((CheckBox) r.findViewById(R.id.isagree)).setChecked(true);
		// Every field and the agreement box are filled, so the callers vary only the name and the
		// code.
		r.findViewById(R.id.register).performClick();
	}

	// Job 1: the launcher starts Index, the seeded login reaches MainView, a second start skips the form.
	@Test
	public void logInReachesMainViewAndSecondStartSkipsTheForm() throws Exception {
		Index index = logIn("demo", "123456");
		assertTrue(Host.idleUntil(index::isFinishing));
		Intent toMain = shadowOf(index).getNextStartedActivity();
		assertEquals(MainView.class.getName(), toMain.getComponent().getClassName());
		// The seeded demo account has userid 1, which Index saves and forwards.
		assertEquals("1", toMain.getStringExtra("userid"));

		Activity again = Host.launch();
		assertEquals(Index.class, again.getClass());
		// The second launch finishes inside onCreate before inflating the form, hence the null
		// username view.
		assertTrue(again.isFinishing());
		assertNull(again.findViewById(R.id.username));
		Intent skip = shadowOf(again).getNextStartedActivity();
		assertEquals(MainView.class.getName(), skip.getComponent().getClassName());
		assertEquals("1", skip.getStringExtra("userid"));
	}

	@Test
	public void logInErrorsGetTheirToasts() throws Exception {
		Index index = logIn("demo", "654321");
		assertTrue(toastShows("用户名或密码错误"));
		// Clearing the password makes the empty-field check return before any request, so nothing
		// starts and Index stays open.
		type(index, R.id.password, "");
		index.findViewById(R.id.login).performClick();
		assertTrue(toastShows("请输入用户名和密码"));
		assertFalse(index.isFinishing());
		assertNull(shadowOf(index).getNextStartedActivity());
	}

	// Job 2: a code is sent (ok, then repeat), the registration returns the name to Index's form.
	@Test
	public void registerReturnsTheNewUsernameToIndex() throws Exception {
		Index index = (Index) Host.launch();
		Register register = openRegister(index);
		register.findViewById(R.id.getcode).performClick();
		assertTrue(toastShows("亲，服务器已经给您发送短信了哦，请注意查看收件箱"));
		assertFalse(register.findViewById(R.id.cellphone).isEnabled());
		String code = backend.lastCode(PHONE);
		assertNotNull(code);
		// Moves the main looper clock past 61 seconds before tapping again; the server still says
		// the code was sent and keeps the same code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		register.findViewById(R.id.getcode).performClick();
		assertTrue(toastShows("亲，服务器已经给您发送过短信了哦，请不要重复提交"));
		assertEquals(code, backend.lastCode(PHONE));

		fillRegister(register, "newbie", code);
		assertTrue(Host.idleUntil(register::isFinishing));
		assertEquals(1, shadowOf(register).getResultCode());
		// The stored password must equal the MD5 hex of what was typed, the same hashing that
		// login uses.
		assertEquals(ToolUtil.MD5Encode("abcdef"), backend.users.values().stream()
				.filter(u -> u.username.equals("newbie")).findFirst().get().password);
		// Delivers Register's result intent to Index as if returning from startActivityForResult,
		// so onActivityResult fills the username field.
		shadowOf(index).receiveResult(register.getIntent(), 1, shadowOf(register).getResultIntent());
		assertEquals("newbie", ((TextView) index.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void registerWithAWrongCodeOrATakenNameGetsItsToast() throws Exception {
		Register register = openRegister((Index) Host.launch());
		register.findViewById(R.id.getcode).performClick();
		assertTrue(Host.idleUntil(() -> backend.lastCode(PHONE) != null));
		String code = backend.lastCode(PHONE);
		// Adds one modulo 10000 and pads to four digits, so the code is always wrong yet the same
		// length, e.g. 0420 becomes 0421 and 9999 becomes 0000.
		fillRegister(register, "newbie", String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		assertTrue(toastShows("亲，您的验证码与服务器给您发送的不匹配哦"));
		fillRegister(register, "demo", code);
		assertTrue(toastShows("亲，您输入的企业帐号已经被注册了，请您更改帐号再进行注册"));
		assertFalse(register.isFinishing());
		// Neither failed attempt added a user to the two the backend already holds.
		assertEquals(2, backend.users.size());
	}

	// Job 17: the password changes, logging out returns to Index's form, the new password logs in.
	@Test
	public void changePasswordThenLogOutAndLogInWithTheNewOne() throws Exception {
		MainView main = reachMainView(logIn("demo", "123456"));
		Setting_password setting = openPasswordSetting(main);
		type(setting, R.id.oldpassword, "123456");
		type(setting, R.id.newpassword, "654321");
		type(setting, R.id.newpassword2, "654321");
		setting.findViewById(R.id.ok).performClick();
		assertTrue(toastShows("密码修改成功!"));
		assertTrue(setting.isFinishing());

		setting = openPasswordSetting(main);
		setting.findViewById(R.id.exit).performClick();
		assertTrue(setting.isFinishing());
		// Logging out stores an empty userid rather than removing it, which Index also reads as
		// logged out.
		assertEquals("", setting.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userid", null));
		Intent toIndex = shadowOf(setting).peekNextStartedActivity();
		// Masking tests only the CLEAR_TOP bit, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toIndex.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Index index = follow(setting);
		// With the userid cleared, this Index shows the form instead of finishing.
		assertFalse(index.isFinishing());
		type(index, R.id.username, "demo");
		type(index, R.id.password, "654321");
		index.findViewById(R.id.login).performClick();
		assertEquals("1", reachMainView(index).getIntent().getStringExtra("userid"));
	}

	@Test
	public void passwordMismatchOrWrongOldPasswordGetsItsToast() throws Exception {
		Setting_password setting = openPasswordSetting(reachMainView(logIn("demo", "123456")));
		type(setting, R.id.oldpassword, "123456");
		type(setting, R.id.newpassword, "654321");
		type(setting, R.id.newpassword2, "654320");
		setting.findViewById(R.id.ok).performClick();
		assertTrue(toastShows("两次输入密码不一样!"));
		type(setting, R.id.oldpassword, "111111");
		type(setting, R.id.newpassword2, "654321");
		setting.findViewById(R.id.ok).performClick();
		// A wrong old password gets the generic failure toast, and the stored hash stays that of
		// 123456.
		assertTrue(toastShows("修改失败,请稍后再试!"));
		assertFalse(setting.isFinishing());
		assertEquals(ToolUtil.MD5Encode("123456"), backend.users.get("1").password);
	}

	// Job 18: the hotline calls 4000000000.
	@Test
	public void hotlineCallsTheNumber() throws Exception {
		Index index = (Index) Host.launch();
		index.findViewById(R.id.telarea).performClick();
		Intent call = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
