package cn.elvimex.voicecall.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceLogClientTest {

	@Test
	public void parseResponseUnpacksBodyWhenLengthMatches() {
		byte[] packet = { 1, 0, 0, 2, 'o', 'k' };
		assertEquals("ok", VoiceLogClient.getInstance().parseResponse(packet));
	}

	@Test(expected = IllegalArgumentException.class)
	public void parseResponseRejectsWrongLength() {
		byte[] packet = { 1, 0, 0, 5, 'o', 'k' };
		VoiceLogClient.getInstance().parseResponse(packet);
	}
}
