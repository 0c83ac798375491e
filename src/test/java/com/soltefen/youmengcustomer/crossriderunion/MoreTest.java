/*
 * Exercises the More tab and the screens it opens: bulletins with unread counts, service items,
 * feedback, the about page, contact numbers, the version check with its update download, and the
 * back-key exit. Several tests go through the real splash first, because that is what fills
 * MainApplication's version info and bulletin list. resetStatics clears those fields before and
 * after each test, so no test sees another test's server data. Most screens are opened by clicking
 * a More row and starting the intent that click produced.
 */
package com.soltefen.youmengcustomer.crossriderunion;

import static com.soltefen.youmengcustomer.crossriderunion.AccountTest.click;
import static com.soltefen.youmengcustomer.crossriderunion.AccountTest.serverLog;
import static com.soltefen.youmengcustomer.crossriderunion.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.adapter.ConfBillAdapter;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCardInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.AboutUsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.BusMainTainActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.ContactUsActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LoginActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.MoreActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.NotificationUpdateActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCardActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.SuggeustActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.CrossRiderUnionActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.WelcomeScreenActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.UserUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The More tab: bulletins, service items, feedback, about, contact, version and update, exit. */
public class MoreTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Running this both before and after each test keeps the shared static fields clean even when
	 * a test fails partway.
	 */
	@Before
	@After
	public void resetStatics() {
		MainApplication.serverVersionInfo = null;
		MainApplication.cards = new ArrayList<PublicCardInfo>();
		MainApplication.newCardsInfo = 0;
	}

	/** The launcher's splash fetches version and bulletins, then opens the tab host. */
	private CrossRiderUnionActivity throughSplash() throws Exception {
		// The splash is set up in full, and whatever it starts next, the tab host, is opened and
		// returned.
		Activity splash = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
		return open(nextStarted(splash));
	}

	private static MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Taps a More row and starts the screen it opens. */
	private <T extends Activity> T open(MoreActivity more, int row) throws Exception {
		click(more, row);
		return open(nextStarted(more));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void bulletinsListedNewestFirstAndMarkedRead() throws Exception {
		CrossRiderUnionActivity tabs = throughSplash();
		// After the splash there are three new bulletins, so both the tab badge and the counter on
		// the More row show 3.
		assertEquals("3", tabs.badge.getText().toString());
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
		TextView unread = (TextView) c.get().findViewById(R.id.newnum_id);
		assertEquals("3", unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());

		PublicCardActivity cards = open(c.get(), R.id.layou_public_card);
		ListView list = (ListView) cards.findViewById(R.id.getConfbillListView);
		// populateItems lays out the list so that getChildAt returns real rows.
		shadowOf(list).populateItems();
		String[] titles = {"101路临时改道通知", "国庆期间班车停运", "新增103路莲花北环线"};
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.ItemConfId)).getText().toString());
			// Each bulletin's body stays hidden until its row is clicked.
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.Time_Text).getVisibility());
		}
		// Clicking the second bulletin shows its body, and after that click the tab badge is
		// hidden.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(list).populateItems();
		TextView text = (TextView) list.getChildAt(1).findViewById(R.id.Time_Text);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(text.getText().toString().startsWith("10月1日至10月7日"));
		assertEquals(View.GONE, tabs.badge.getVisibility());

		click(cards, R.id.login_reback_btn);
		assertTrue(cards.isFinishing());
		// Pausing and resuming the More tab makes it read the unread count again, which now hides
		// its counter.
		c.pause().resume();
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void storedBulletinsListedAfterAnOfflineStart() throws Exception {
		throughSplash();
		// The in-memory list is emptied and the network turned off. The three bulletins listed
		// after the second splash must therefore come from the copies stored during the first
		// start.
		MainApplication.cards = new ArrayList<PublicCardInfo>();
		networkOff();
		throughSplash();
		PublicCardActivity cards = open(more(), R.id.layou_public_card);
		assertEquals(3, ((ListView) cards.findViewById(R.id.getConfbillListView)).getAdapter().getCount());
	}

	@Test
	public void serviceItemsOpenAndReturn() throws Exception {
		BusMainTainActivity service = open(more(), R.id.layou_bus_repair);
		click(service, R.id.login_reback_btn);
		assertTrue(service.isFinishing());
	}

	@Test
	public void feedbackIsSentAndFieldsCleared() throws Exception {
		SuggeustActivity suggest = open(more(), R.id.layou_suggeust);
		// The message contains "&" and the contact contains quotes. The server log must show them
		// inside the JSON body, with the quotes escaped as \".
		type(suggest, R.id.et_sendmessage, "101路 晚点太多&太挤");
		type(suggest, R.id.et_sendnum, "qq \"12345\"");
		String log = serverLog(() -> {
			click(suggest, R.id.btn_send);
			// The contact field clears once the send has finished, so the test waits on that.
			waitFor(() -> ((TextView) suggest.findViewById(R.id.et_sendnum)).length() == 0);
		});
		assertEquals("亲，提交成功，谢谢你宝贵意见", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((TextView) suggest.findViewById(R.id.et_sendmessage)).length());
		assertTrue(log, log.contains("\"content\":\"101路 晚点太多&太挤\""));
		assertTrue(log, log.contains("\"contact\":\"qq \\\"12345\\\"\""));
	}

	@Test
	public void feedbackNeedsBothFields() throws Exception {
		SuggeustActivity suggest = Robolectric.buildActivity(SuggeustActivity.class).setup().get();
		// A message made only of spaces counts as empty, and an empty contact is rejected as well.
		// Neither case opens a dialog.
		type(suggest, R.id.et_sendmessage, "   ");
		type(suggest, R.id.et_sendnum, "qq 12345");
		click(suggest, R.id.btn_send);
		assertEquals("亲，你的问题或者意见不能空啊", ShadowToast.getTextOfLatestToast());
		type(suggest, R.id.et_sendmessage, "车太少");
		type(suggest, R.id.et_sendnum, "");
		click(suggest, R.id.btn_send);
		assertEquals("亲，您的号码、QQ或者邮箱不能空啊", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aboutLoadsThePageKeepsACopyAndShowsItOffline() throws Exception {
		AboutUsActivity about = open(more(), R.id.layou_more_about_us);
		WebView web = (WebView) about.findViewById(R.id.webView1);
		assertEquals("http://www.rental-app.example/home/pages/static/c_about.html", shadowOf(web).getLastLoadedUrl());
		File copy = new File(about.getFilesDir(), "about.html");
		// The copy is written after the page loads. It counts as complete only once it ends with
		// </html>, and a read error counts as not yet.
		waitFor(() -> copy.exists() && copy.length() > 0);
		waitFor(() -> {
			try {
				return read(copy).endsWith("</html>");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(read(copy).contains("关于公交通"));

		networkOff();
		// Offline, a new about screen must show the saved copy through loadDataWithBaseURL instead
		// of loading the URL.
		AboutUsActivity offline = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		WebView shown = (WebView) offline.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("关于公交通"));
	}

	@Test
	public void aboutOfflineWithoutCopySaysNoNetwork() throws Exception {
		networkOff();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		WebView shown = (WebView) about.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(shown).getLastLoadDataWithBaseURL() != null);
		// With no network and no saved copy, the WebView shows the plain no-network text and never
		// loads a URL.
		assertEquals("你没有联网，请联网操作", shadowOf(shown).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void contactNumbersOpenTheDialer() throws Exception {
		ContactUsActivity contact = open(more(), R.id.layou_public_home);
		int[] rows = {R.id.textViewtsdh, R.id.textViewdddh};
		// Each contact row is paired with the number its dial intent must carry.
		String[] numbers = {"tel:0755-86000001", "tel:0755-86000002"};
		for (int i = 0; i < rows.length; i++) {
			click(contact, rows[i]);
			Intent dial = nextStarted(contact);
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals(Uri.parse(numbers[i]), dial.getData());
		}
	}

	@Test
	public void newerVersionIsDownloadedAndOpened() throws Exception {
		throughSplash();
		MoreActivity more = more();
		assertEquals("V1.0", ((TextView) more.findViewById(R.id.text_version)).getText().toString());
		click(more, R.id.layou_software_update);
		// The splash stored a newer server version, so the update row offers it, with the release
		// notes in the dialog message.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("新增班车评价"));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent it = nextStarted(more);
		// The download flag is set once the update screen has been started, and it is cleared when
		// the download ends.
		assertTrue(MainApplication.getInstance().isDownload());

		// The update screen downloads the file and then starts the package installer on the saved
		// copy.
		NotificationUpdateActivity update = open(it);
		Intent open = nextStarted(update);
		File apk = new File(open.getData().getPath());
		try {
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals("application/vnd.android.package-archive", open.getType());
			assertEquals(new File(MainApplication.savePath, "crossriderunion.apk"), apk);
			// An APK is a zip archive, so a real download begins with the zip signature "PK".
			assertTrue(read(apk).startsWith("PK"));
			assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressbar1)).getProgress());
			assertEquals("100%", ((TextView) update.findViewById(R.id.currentPos)).getText().toString());
			assertTrue(update.isFinishing());
			assertFalse(MainApplication.getInstance().isDownload());
		} finally {
			// The downloaded file is deleted in finally, so it doesn't persist after the test.
			apk.delete();
		}
	}

	@Test
	public void nothingNewerSaysSoAndAFailedDownloadEnds() throws Exception {
		MoreActivity more = more();
		// No splash has run yet, so serverVersionInfo is null from the reset, and the check
		// reports that the app is up to date.
		click(more, R.id.layou_software_update);// version not known (offline splash)
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		throughSplash();
		MainApplication.serverVersionInfo.setVersionCode(MainApplication.currVersionInfo.getVersionCode());
		// With equal version codes, the click must show exactly one toast and open no dialog.
		int toasts = ShadowToast.shownToastCount();
		click(more, R.id.layou_software_update);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Pointing the download at a file the server doesn't have makes the update screen show
		// "下载失败", finish, and leave no file behind.
		MainApplication.downUrl = "http://bus-api.example:8980/rtb/app/";
		MainApplication.downSaveFileName = "missing.apk";
		NotificationUpdateActivity update = Robolectric.buildActivity(NotificationUpdateActivity.class).setup().get();
		waitFor(update::isFinishing);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(MainApplication.savePath, "missing.apk").exists());
	}

	@Test
	public void backKeyInATabAsksThenLogsOutAndFinishesAll() throws Exception {
		loggedIn();
		CrossRiderUnionActivity tabs = Robolectric.buildActivity(CrossRiderUnionActivity.class).setup().get();
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class);
		// The parent is set before setup, so the More screen is created as a child of the tab
		// host. Back asks to exit only in that case.
		shadowOf(c.get()).setParent(tabs);
		MoreActivity more = c.setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出公交通吗？", String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so that work posted by the exit runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(UserUtil.isLogin());
		assertEquals(0, PreferHelper.readJson("login_user_status", "user_status").getInt("status"));
		assertTrue(tabs.isFinishing() && more.isFinishing() && login.isFinishing());
		// Exiting logs out and finishes every activity, including the LoginActivity outside the
		// tabs. It then goes to the home screen, clears all notifications and kills the process.
		assertTrue(shadowOf(more).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitCancelledOrOutsideTheTabsDoesNothing() throws Exception {
		loggedIn();
		CrossRiderUnionActivity tabs = Robolectric.buildActivity(CrossRiderUnionActivity.class).setup().get();
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class);
		shadowOf(c.get()).setParent(tabs);
		MoreActivity more = c.setup().get();
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog and leaves the login and every activity as they were.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertTrue(UserUtil.isLogin());
		assertFalse(tabs.isFinishing() || more.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// LoginActivity has no tab parent, so back shows no new dialog (the latest dialog is still
		// the old one) and the process is not killed.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyInATabKeepsTheTabsUnderTheQuestion() throws Exception {
		CrossRiderUnionActivity tabs = Robolectric.buildActivity(CrossRiderUnionActivity.class).setup().get();
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class);
		shadowOf(c.get()).setParent(tabs);
		MoreActivity more = c.setup().get();
		// A full down-and-up key pair is sent through dispatchKeyEvent. The up event must not
		// finish anything while the question is showing.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(tabs.isFinishing() || more.isFinishing());
	}

	@Test
	public void bulletinOpensAgainAfterTheListChanges() throws Exception {
		// Three bulletins are put straight into MainApplication.cards, so the list needs no
		// server.
		for (int i = 0; i < 3; i++) {
			PublicCardInfo card = new PublicCardInfo();
			card.setTitle("公告" + i);
			card.setContent("内容" + i);
			MainApplication.cards.add(card);
		}
		PublicCardActivity cards = Robolectric.buildActivity(PublicCardActivity.class).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.getConfbillListView);
		ConfBillAdapter adapter = (ConfBillAdapter) list.getAdapter();
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(list).populateItems();
		// The second bulletin is opened, then the third is removed. After that, clicking the
		// second row must leave its body visible.
		adapter.removeItem(MainApplication.cards.get(2));
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.Time_Text).getVisibility());

		// Passing the adapter its own list back must keep both remaining bulletins, giving a count
		// of 2.
		adapter.setDataList(adapter.getDataList());
		assertEquals(2, adapter.getCount());
	}
}
