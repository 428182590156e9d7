/*
 * Checks that one launch leaves the push debug flag on, the image loader set up and the request
 * queue made, and shows the title, the first tab selected and the home page URL with
 * cellphonetype=android.
 */
package com.fenrorel.jinchanggjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.PushSdk;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsOnTheHomeTab() throws Exception {
		String screen = AppStart.run();

		assertTrue(PushSdk.debug);
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(MyApplication.getHttpQueues());
		assertEquals("title: 公积金\ntabs: [首页] 互动交流 业务办理 我的\nhome page: "
				+ "http://www.housing-fund.example/cmsly/moveApp/moveAppMainHome.do?cellphonetype=android",
				screen);
	}
}
