/*
 * Drives the account screens through Robolectric against the test server. The server runs in the
 * same JVM and prints its SMS codes to System.out, so serverLog and smsCode capture that output
 * while a step runs to learn each code. requestedUrls hooks the default ProxySelector to record
 * every URL requested during a step, which lets the tests check that passwords never appear in a
 * URL. logIn and the waits in each test run the main looper until the asynchronous server replies
 * arrive as toasts, layout changes or finishing screens. Tests that change a password or register
 * a number use their own phone numbers, so they do not disturb the shared 13800000000 account.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.ForgetActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LoginActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.MoreActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.RegisterActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, register, forgotten password: LoginActivity, RegisterActivity, ForgetActivity. */
public class AccountTest extends AppTestBase {

	/**
	 * Works like Runnable but may throw checked exceptions, so lambdas can call WebServiceUtil or
	 * the waits directly.
	 */
	interface Step {
		void run() throws Exception;
	}

	/**
	 * Static fields outlive a single test, so this one is cleared before each test.
	 */
	@Before
	public void resetStatics() {
		MainApplication.serverVersionInfo = null;// CrossCarActivity would offer an update
	}

	/** Runs the step and returns what was printed meanwhile (the server prints its SMS codes and feedback). */
	static String serverLog(Step step) throws Exception {
		// Whatever the step's threads print is caught, server threads included, because they share
		// System.out in this JVM.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush is on and the encoding is UTF-8 on both ends, so the text decoded below
		// matches what was printed.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			step.run();
		} finally {
			// The original stream comes back even when the step throws, so later tests still print
			// to the console.
			System.setOut(out);
		}
		return log.toString("UTF-8");
	}

	/** Runs the step and returns the code the server's SMS stand-in printed for the phone meanwhile. */
	static String smsCode(String phone, Step step) throws Exception {
		// With phone 13900000601 and a captured line "SMS code for 13900000601: 482913", group 1
		// is "482913". find takes the first matching line, and phone numbers are plain digits, so
		// they need no regex escaping.
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(serverLog(step));
		assertTrue("no SMS code printed for " + phone, m.find());
		return m.group(1);
	}

	/** Runs the step and returns the URLs, queries included, that requests went to meanwhile. */
	static String requestedUrls(Step step) throws Exception {
		// Before connecting, HttpURLConnection asks the default ProxySelector which proxy to use
		// for each URI. Wrapping that selector therefore sees every request's URI.
		ProxySelector proxies = ProxySelector.getDefault();
		// StringBuffer is synchronized, because select can be called from worker threads such as
		// AsyncTasks.
		StringBuffer urls = new StringBuffer();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				urls.append(uri).append('\n');
				// The real choice is still made by the saved selector, so connections behave the
				// same as without the hook.
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				proxies.connectFailed(uri, sa, e);
			}
		});
		try {
			step.run();
		} finally {
			// The real selector is restored in a finally block, so a failing step does not leave
			// later tests recording.
			ProxySelector.setDefault(proxies);
		}
		return urls.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick returns true only when a click listener ran, so the assert catches a button
	 * that is not wired up.
	 */
	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Logs in on the login screen and waits for the answer. */
	static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.editText_name, phone);
		type(login, R.id.editText_pwd, password);
		// The toast count is read before the click, because the screen answers both success and
		// failure with a toast, and the text alone could be left over from an earlier attempt.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.button_login);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** Whether DialogUtil's login dialog is up. */
	static boolean asksLogin() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only the most recent dialog is checked. String.valueOf turns a missing message into
		// "null", so the contains test fails instead of throwing.
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains("请先登录");
	}

	/** Test set-up straight on the server: a user of this test's own. */
	static void registerOnServer(String phone, String password) throws Exception {
		// The account is created straight over HTTP without the UI: first the registration code is
		// requested, then the code is sent back with the password.
		String code = smsCode(phone, () -> WebServiceUtil.HttpClientDoGet(Collections.singletonMap("phoneNo", phone),
				"http://api.example:8980/rtb/user/getRegCode"));
		Map<String, String> m = new HashMap<String, String>();
		m.put("phoneNo", phone);
		m.put("password", password);
		m.put("smsCode", code);
		// A reply is taken as success when its body contains the quoted string "0".
		assertTrue(WebServiceUtil.HttpClientDoGet(m, "http://api.example:8980/rtb/user/register").contains("\"0\""));
	}

	/**
	 * Walks the whole login cycle. The bus query asks for login, the dialog leads to the login
	 * screen, and logging in clears that prompt. Logging out from the More page brings the prompt
	 * back.
	 */
	@Test
	public void logInFromTheLoginDialogThenLogOut() throws Exception {
		CrossCarActivity city = Robolectric.buildActivity(CrossCarActivity.class).setup().get();
		click(city, R.id.cars_query_bt);
		assertTrue(asksLogin());
		// This positive button is the one DialogUtil wires to start LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LoginActivity login = open(nextStarted(city));

		// 13800000000 with 123456 is the account that already exists on the server.
		logIn(login, "13800000000", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// After a successful login the screen closes itself.
		assertTrue(login.isFinishing());
		assertTrue(UserUtil.isLogin());
		// The More page is built after login, so it reads the stored user when it starts and shows
		// the phone number.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("13800000000", ((TextView) more.findViewById(R.id.text_login)).getText().toString());
		// the bus query no longer asks
		click(city, R.id.cars_query_bt);
		assertFalse(asksLogin());

		// log out from the More row
		click(more, R.id.layou_more_login);
		// When someone is logged in, the login screen opened from More shows the logout layout,
		// with the phone number filled in.
		LoginActivity account = open(nextStarted(more));
		assertEquals(View.VISIBLE, account.findViewById(R.id.logout_layout).getVisibility());
		assertEquals("13800000000", ((TextView) account.findViewById(R.id.editText_login_name)).getText().toString());
		click(account, R.id.button_logout);
		assertFalse(UserUtil.isLogin());
		// After logout the same screen switches back to the login form in place.
		assertEquals(View.VISIBLE, account.findViewById(R.id.login_layout).getVisibility());
		click(city, R.id.cars_query_bt);
		assertTrue(asksLogin());
	}

	/**
	 * Either empty field is refused locally with the same toast. A wrong password is answered by
	 * the server, and the screen stays open while no one is logged in.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_name, "13800000000");
		click(login, R.id.button_login);
		assertEquals("手机号码和密码不能为空", ShadowToast.getTextOfLatestToast());
		// The phone is cleared and the password filled, so the second check covers the other empty
		// field.
		type(login, R.id.editText_name, "");
		type(login, R.id.editText_pwd, "123456");
		click(login, R.id.button_login);
		assertEquals("手机号码和密码不能为空", ShadowToast.getTextOfLatestToast());

		logIn(login, "13800000000", "654321");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(UserUtil.isLogin());
	}

	/**
	 * Registers in two steps, first the code and then the form, then logs in as the new user. It
	 * records every URL along the way to prove the password is never sent in one.
	 */
	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.button_register);
		RegisterActivity reg = open(nextStarted(login));
		type(reg, R.id.editText_phone, "13900000601");
		// The click and the wait both happen inside the captured step, because the server prints
		// the code while it handles that request.
		String code = smsCode("13900000601", () -> {
			click(reg, R.id.button_code);
			waitFor(() -> reg.findViewById(R.id.reg_layout).getVisibility() == View.VISIBLE);
		});
		// The code step and the form never show together: the code layout hides once the form
		// appears.
		assertEquals(View.GONE, reg.findViewById(R.id.code_layout).getVisibility());
		type(reg, R.id.editText_code, code);
		type(reg, R.id.editText_pwd, "pw601");
		String urls = requestedUrls(() -> {
			click(reg, R.id.button_register);
			waitFor(reg::isFinishing);
		});

		// A finished registration hands over to LoginActivity instead of logging in itself.
		Intent next = nextStarted(reg);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// URLs from both the register and the login requests are collected, so the checks below
		// cover both.
		urls += requestedUrls(() -> logIn(open(next), "13900000601", "pw601"));
		assertTrue(UserUtil.isLogin());
		// the password goes in the request's body, not in its URL
		assertTrue(urls, urls.contains("/rtb/user/register") && urls.contains("/rtb/user/login"));
		// pw601 appears only in the password field, so finding it in any URL would mean a query
		// string carried it.
		assertFalse(urls, urls.contains("pw601"));
	}

	/**
	 * Covers an empty phone, an already registered phone, a wrong SMS code, and the two-stage back
	 * button on the registration screen.
	 */
	@Test
	public void registerRefusesEmptyPhoneWrongCodeAndKnownPhone() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// An empty phone is refused before any request is made, so the toast is checked at once
		// without waiting.
		click(reg, R.id.button_code);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.editText_phone, "13800000000");
		click(reg, R.id.button_code);
		// A number that is already registered gets a server toast, and the form stays hidden.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, reg.findViewById(R.id.reg_layout).getVisibility());

		type(reg, R.id.editText_phone, "13900000602");
		String code = smsCode("13900000602", () -> {
			click(reg, R.id.button_code);
			waitFor(() -> reg.findViewById(R.id.reg_layout).getVisibility() == View.VISIBLE);
		});
		// Picks a code that is sure to differ from the real one: 111111 when the real code is
		// 000000, and 000000 otherwise.
		type(reg, R.id.editText_code, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.editText_pwd, "pw602");
		click(reg, R.id.button_register);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());

		// back goes from the form to the code step, then closes the screen
		reg.onBackPressed();
		// The first back press returns to the code step without closing the screen.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.code_layout).getVisibility());
		assertFalse(reg.isFinishing());
		reg.onBackPressed();
		assertTrue(reg.isFinishing());
	}

	/**
	 * Resets a forgotten password with an SMS code, then checks that only the new password logs in
	 * and that it never appears in a URL.
	 */
	@Test
	public void forgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		// A number of this test's own is used, so changing its password leaves the shared account
		// alone.
		registerOnServer("13900000603", "old603");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_name, "13900000603");
		// The phone typed on the login screen is passed on, so the forgotten-password screen
		// starts with it filled in.
		click(login, R.id.button_forgeit);
		ForgetActivity forget = open(nextStarted(login));
		assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.title)).getText().toString());
		assertEquals("13900000603", ((TextView) forget.findViewById(R.id.editText_phones)).getText().toString());
		String code = smsCode("13900000603", () -> {
			click(forget, R.id.button_code);
			waitFor(() -> forget.findViewById(R.id.pwd_layout).getVisibility() == View.VISIBLE);
		});
		type(forget, R.id.editText_code, code);
		type(forget, R.id.editText_new_pwd, "new603");
		String urls = requestedUrls(() -> {
			click(forget, R.id.button_pwd_submit);
			waitFor(forget::isFinishing);
		});
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The change request is checked to have gone out, with the new password kept out of every
		// URL.
		assertTrue(urls, urls.contains("/rtb/user/changePassword") && !urls.contains("new603"));

		// logIn waits for the reply toast. The old password fails and leaves the screen open, so
		// the same login screen can be used for the second attempt.
		logIn(login, "13900000603", "old603");
		assertFalse(UserUtil.isLogin());
		logIn(login, "13900000603", "new603");
		assertTrue(UserUtil.isLogin());
	}

	/**
	 * The forgotten-password screen refuses an empty phone, an unregistered phone, a missing code
	 * and a wrong code, and its back button steps back the same way as the registration screen.
	 */
	@Test
	public void forgetRefusesEmptyFieldsUnknownPhoneAndWrongCode() throws Exception {
		registerOnServer("13900000604", "old604");
		// The screen is built directly with an empty phone extra, so its phone field starts blank.
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class,
				new Intent().putExtra("type", 1).putExtra("phone", "")).setup().get();
		click(forget, R.id.button_code);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// This number was never registered, so the server refuses to send a code and the password
		// form stays hidden.
		type(forget, R.id.editText_phones, "13900000699");
		click(forget, R.id.button_code);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, forget.findViewById(R.id.pwd_layout).getVisibility());

		type(forget, R.id.editText_phones, "13900000604");
		String code = smsCode("13900000604", () -> {
			click(forget, R.id.button_code);
			waitFor(() -> forget.findViewById(R.id.pwd_layout).getVisibility() == View.VISIBLE);
		});
		// Only the new password is filled in, so the submit is refused locally before any request.
		type(forget, R.id.editText_new_pwd, "new604");
		click(forget, R.id.button_pwd_submit);
		assertEquals("验证码、密码不能为空", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.editText_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.button_pwd_submit);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		// The first back press returns to the code step, and the second closes the screen.
		forget.onBackPressed();
		assertEquals(View.VISIBLE, forget.findViewById(R.id.code_layout).getVisibility());
		assertFalse(forget.isFinishing());
		forget.onBackPressed();
		assertTrue(forget.isFinishing());
	}
}
