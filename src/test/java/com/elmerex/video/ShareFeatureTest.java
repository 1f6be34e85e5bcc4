/*
 * Tests the "Share" feature: each share or sign-in call reports to the setListen callback as
 * platform;code;outcome. Sharing answers onComplete with 9, sign-in answers with 1 followed by the
 * token held in that platform's PlatformDb, and a QQ sign-in left without an answer reports
 * onCancel when the app comes back.
 */
package com.elmerex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ShareFeatureTest extends VideoTestBase {

	@Test
	public void textSharedToTwoPlatformsReportsComplete() throws Exception {
		host.call("Share", "setListen", "[]", "share");
		host.call("Share", "shareByWeixin", "[1, \"Hello\", \"a text\", \"\", \"\", \"\"]");
		host.call("Share", "shareBySinaWeibo", "[1, \"a text\", \"\", \"Hello\", \"http://example.invalid/\"]");
		assertEquals(Arrays.asList(ok("wechat;9;onComplete"), ok("SinaWeibo;9;onComplete")), VenusEngine.asyncResults("share"));
	}

	@Test
	public void signInReportsTheAccountToken() throws Exception {
		host.call("Share", "setListen", "[]", "share");
		host.call("Share", "authBySinaWeibo", "[]");
		host.call("Share", "authByYoudao", "[]");
		List<String> results = VenusEngine.asyncResults("share");
		assertEquals(2, results.size());
		PlatformDb sina = ShareSDK.getPlatform("SinaWeibo").getDb();
		// ok wraps text in the result JSON; removing its closing quote and brace turns it into a
		// prefix, since more fields follow the token.
		assertTrue(results.get(0), results.get(0).startsWith(ok("SinaWeibo;1;onComplete;" + sina.getToken() + ";").replace("\"}", "")));
		PlatformDb youdao = ShareSDK.getPlatform("YouDao").getDb();
		assertTrue(results.get(1), results.get(1).startsWith(ok("youdao;1;onComplete;" + youdao.getToken() + ";").replace("\"}", "")));
	}

	@Test
	public void qqSignInLeftWithoutAnswerReportsCancelOnceOnReturn() throws Exception {
		host.call("Share", "setListen", "[]", "share");
		host.call("Share", "authByQQConnect", "[]");
		assertTrue(VenusEngine.asyncResults("share").isEmpty());
		// Returning twice must still give one cancel: the pending QQ sign-in is answered only
		// once.
		host.leaveAndReturn();
		host.leaveAndReturn();
		assertEquals(Collections.singletonList(ok("QQConnect;1;onCancel")), VenusEngine.asyncResults("share"));
	}
}
