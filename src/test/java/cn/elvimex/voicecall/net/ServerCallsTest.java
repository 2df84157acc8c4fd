package cn.elvimex.voicecall.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.ui.ContactListActivity;
import standin.ContactsProviderStandIn;
import standin.StandInServer;

/** 主界面的服务端请求：版本检查、每日统计、通话记录上传 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	static final String LINK = "http://www.server-a.example/voicecall.apk";
	Application app = RuntimeEnvironment.getApplication();
	StandInServer server;

	@Before
	public void setUp() {
		ContactsProviderStandIn.install();
		app.getSharedPreferences("startup", 0).edit().putInt("count", 1).commit();
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		NetConfig.sessionKey = "";
	}

	ContactListActivity start(int latestVersion) throws Exception {
		server = new StandInServer(latestVersion, LINK);
		proxyTo(server.start());
		return Robolectric.buildActivity(ContactListActivity.class).setup().get();
	}

	// Robolectric的活动网络没有类型名，NetStatusReceiver会当作无网络，这里补上
	void network(int type, String typeName) {
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	// 轮询至多10秒，其间执行主线程消息
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	boolean toasted(int id) {
		for (Toast toast : shadowOf(app).getShownToasts())
			if (app.getString(id).equals(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString()))
				return true;
		return false;
	}

	// 回复处理完后请求线程结束，不留在消息循环里
	static void awaitRequestThreadsEnded() throws Exception {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RequestThread));
	}

	String yesterday() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	@Test
	public void updateCheckOffersNewerVersion() throws Exception {
		shadowOf(start(2)).clickMenuItem(R.id.menu_update);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LINK, shadowOf(dialog).getMessage().toString());
		awaitRequestThreadsEnded();
	}

	@Test
	public void updateCheckSaysUpToDate() throws Exception {
		shadowOf(start(1)).clickMenuItem(R.id.menu_update);
		await(() -> toasted(R.string.update_latest));
	}

	@Test
	public void updateCheckWithoutNetwork() throws Exception {
		ContactListActivity activity = start(2);
		network(0, null);
		shadowOf(activity).clickMenuItem(R.id.menu_update);
		await(() -> toasted(R.string.network_not_connected));
	}

	// 代理指向已关闭的端口：HttpRequestHelper重试3次（间隔1秒）后以NetException结束
	@Test
	public void updateCheckServerUnreachableAfterRetries() throws Exception {
		ContactListActivity activity = start(2);
		await(() -> server.reports().size() == 1);
		ServerSocket closed = new ServerSocket(0);
		proxyTo(closed.getLocalPort());
		closed.close();
		long begin = System.currentTimeMillis();
		shadowOf(activity).clickMenuItem(R.id.menu_update);
		await(() -> toasted(R.string.network_not_connected));
		assertTrue(System.currentTimeMillis() - begin >= 2000);
	}

	@Test
	public void dailyReportSentOncePerDay() throws Exception {
		// 目标版本24起，系统拒绝其他应用可写的配置文件
		app.getApplicationInfo().targetSdkVersion = 24;
		start(1);
		await(() -> yesterday().equals(app.getSharedPreferences("voicecall", 0).getString("yday", null)));
		assertEquals(yesterday(), server.reports().get(0).get("date"));
		Robolectric.buildActivity(ContactListActivity.class).setup();
		Thread.sleep(500);
		assertEquals(1, server.reports().size());
		awaitRequestThreadsEnded();
	}

	@Test
	public void callRecordUploadedUnlessMobile() throws Exception {
		NetConfig.sessionKey = "12345678";
		ContactListActivity activity = start(1);
		final ListView list = (ListView) activity.findViewById(R.id.contact_list);
		await(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.item_name)).getText().toString();
		row.performClick();
		await(() -> server.records().size() == 1);
		assertTrue(server.records().get(0).startsWith("name=" + name + "&count=1&time="));
		awaitRequestThreadsEnded();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		list.getChildAt(0).performClick();
		await(() -> toasted(R.string.network_not_connected));
		assertEquals(1, server.records().size());
	}
}
