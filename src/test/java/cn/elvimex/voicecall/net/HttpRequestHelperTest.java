package cn.elvimex.voicecall.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

// 服务器不可达时重试3次后抛出NetException：见ServerCallsTest.updateCheckServerUnreachableAfterRetries
@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {

	static final String FORM_URL = "http://www.server-a.example/voicediallog.do";
	StandInServer server = new StandInServer(2, "http://www.server-a.example/voicecall.apk");

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void postBodyReachesServer() throws Exception {
		proxyTo(server.start());
		NetRequest request = new NetRequest("action=dailycount&date=2024-05-01&init=x".getBytes(StandardCharsets.UTF_8));
		request.resetResponseMode();
		assertEquals("0", HttpRequestHelper.request(FORM_URL, "POST", request));
		assertEquals("2024-05-01", server.reports().get(0).get("date"));
	}

	@Test
	public void postWithoutBodySendsEmptyBody() throws Exception {
		proxyTo(server.start());
		// 上传端口收到空请求体时回答-1，不保存记录
		assertEquals("-1", HttpRequestHelper.request("http://www.server-a.example:6765", "POST", new NetRequest(null)));
		assertTrue(server.records().isEmpty());
	}
}
