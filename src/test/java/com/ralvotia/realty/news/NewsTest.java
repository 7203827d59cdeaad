/*
 * Robolectric tests for the notice and news lists and their detail pages, the project brief and
 * special-service pages, and the service hub's links. Each test starts the backend and signs in a
 * user with a project through Harness.signIn. It then opens a screen from Home with Harness.open,
 * or builds it directly. Before reading rows or the WebView's last loaded URL, it waits through
 * Harness.waitFor for the asynchronous load. The failure test adds paths to the static
 * Backend.failing set and removes them in a finally block, so later tests see a working backend.
 */
package com.ralvotia.realty.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.ui.NoticeDetialsActivity;
import com.ralvotia.realty.ui.ProjectBirefActivity;
import com.ralvotia.realty.ui.PublicNoticeActivity;
import com.ralvotia.realty.ui.RealtyServiceActiviity;
import com.ralvotia.realty.ui.RealtyTrendsActivity;
import com.ralvotia.realty.ui.SpecialServiceActivity;
import com.ralvotia.realty.ui.TrendsDetialsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
	}

	/**
	 * Waits until the list has an adapter, which the tests treat as the load having finished, even
	 * when it holds no rows.
	 */
	private static ListView loaded(Activity screen, int listId) throws Exception {
		ListView lv = screen.findViewById(listId);
		Harness.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * Inflates each row fresh through the adapter and compares its title text. It throws instead
	 * of returning -1, so a missing title fails with its name.
	 */
	private static int row(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((android.widget.TextView) lv.getAdapter().getView(i, null, lv)
					.findViewById(R.id.textView_noticeTitle)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Reads the URL the screen's WebView last loaded, through Robolectric's shadow, so no page is
	 * actually fetched.
	 */
	private static String page(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView_projectBiref)).getLastLoadedUrl();
	}

	/** A tapped notice opens its page on the notice's id, the user and the project. */
	@Test
	public void openingANoticeShowsItsPage() throws Exception {
		// The fourth argument is the project and the first is the user. They show up as
		// project_id=1 and user_id=2 in the detail URL asserted below.
		Harness.signIn(RuntimeEnvironment.getApplication(), "2", "李四", "13800000002", "1", "1");
		PublicNoticeActivity notices = Harness.open(Harness.launch(), R.id.linarlayout_notice, PublicNoticeActivity.class);
		ListView lv = loaded(notices, R.id.listView_public_notice);
		int i = row(lv, "小区停水通知");
		// Clicks by position i. The opened detail must carry that row's notice id, n1.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		NoticeDetialsActivity detail = Robolectric
				.buildActivity(NoticeDetialsActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		String url = page(detail);
		// A prefix match pins the host, path, id, user and project while allowing more parameters
		// after them. The URL is the failure message, so a mismatch shows the actual address.
		assertTrue(url, url.startsWith("https://api.realty.example/interface/public/registered/common_notice_details?id=n1&user_id=2&project_id=1"));
	}

	/** Property news: the same, through its own list and page. */
	@Test
	public void openingANewsItemShowsItsPage() throws Exception {
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		RealtyTrendsActivity trends = Harness.open(Harness.launch(), R.id.linarlayout_trends, RealtyTrendsActivity.class);
		ListView lv = loaded(trends, R.id.listView_realty_trends);
		int i = row(lv, "新增电动车充电桩");
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		TrendsDetialsActivity detail = Robolectric
				.buildActivity(TrendsDetialsActivity.class, shadowOf(trends).getNextStartedActivity()).setup().get();
		String url = page(detail);
		// The news detail page uses a different host from the notice page, and this assertion pins
		// it.
		assertTrue(url, url.startsWith("https://api.property.example/interface/public/registered/common_dynamic_details?id=d2&user_id=1&project_id=1"));
	}

	/** A project without notices shows "none" instead of a list. */
	@Test
	public void projectWithoutNoticesShowsNone() throws Exception {
		// Project 3 is signed in here, and for it the notice list comes back with zero rows.
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "3", "2");
		PublicNoticeActivity notices = Harness.open(Harness.launch(), R.id.linarlayout_notice, PublicNoticeActivity.class);
		ListView lv = loaded(notices, R.id.listView_public_notice);
		// An empty adapter still counts as loaded. The empty-state layout must be visible and
		// carry its message.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, notices.findViewById(R.id.linearlayout_webview_tost).getVisibility());
		assertTrue(Harness.texts(notices).contains("暂无公告"));
	}

	/** Failed notice and news lists close the loading dialog and say so. */
	@Test
	public void failedListsCloseTheLoadingDialog() throws Exception {
		// Both list endpoints fail at once, so one run checks the notice screen and the news
		// screen.
		String[] paths = { "public/registered/common_notice_clicking", "public/registered/common_dynamic_clicking" };
		Backend.failing.addAll(Arrays.asList(paths));
		try {
			failed(R.id.linarlayout_notice, PublicNoticeActivity.class);
			failed(R.id.linarlayout_trends, RealtyTrendsActivity.class);
		} finally {
			// Backend.failing is static, so the paths are removed even when an assertion throws.
			// Otherwise later tests would see failing lists.
			Backend.failing.removeAll(Arrays.asList(paths));
		}
	}

	private static void failed(int row, Class<? extends FragmentActivity> cls) throws Exception {
		// Reset first so that the toast checked below comes from this screen and not from the
		// previous call.
		ShadowToast.reset();
		FragmentActivity list = Harness.open(Harness.launch(), row, cls);
		// Waits until the fragment found under this tag is gone, which the test takes as the
		// loading dialog closing.
		Harness.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("") == null);
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
	}

	/** Project brief loads the saved project's page. */
	@Test
	public void projectBriefShowsTheSavedProject() throws Exception {
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "2", "1");
		ProjectBirefActivity brief = Harness.open(Harness.launch(), R.id.linearlayout_project, ProjectBirefActivity.class);
		// An exact match is used here: the brief's address carries only its type and the project
		// from signIn's fourth argument, 2.
		assertEquals("https://api.realty.example/interface/public/registered/common_project_details?type=project&project_id=2",
				page(brief));
	}

	/** Special services (started by the system) load the project's service page through its "//interface" URL. */
	@Test
	public void specialServiceShowsTheProjectsServices() throws Exception {
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		// Built without an intent, as when the system starts it, so the project can only come from
		// the saved sign-in.
		SpecialServiceActivity special = Robolectric.buildActivity(SpecialServiceActivity.class).setup().get();
		// The doubled slash before interface is part of the expected value, so the URL is pinned
		// exactly as the screen builds it.
		assertEquals("https://realty.example//interface/public/registered/common_project_details?type=service&project_id=1",
				page(special));
	}

	/** The service hub opens booking, repair, notices, news and complaints. */
	@Test
	public void serviceHubOpensItsScreens() throws Exception {
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		Activity hub = Robolectric.buildActivity(RealtyServiceActiviity.class).setup().get();
		// rows and screens are parallel arrays: the click on rows[i] must start the class named in
		// screens[i].
		int[] rows = { R.id.linarlayout_Order, R.id.linearlayout_onlinerepair, R.id.linarlayout_notice,
				R.id.linarlayout_trends, R.id.linearlayout_complain };
		String[] screens = { "order.OrderActivity", "repair.RepairApplicationActivity", "ui.PublicNoticeActivity",
				"ui.RealtyTrendsActivity", "ui.ComplainAvtivity" };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes each intent, so the next click's intent is the one
			// read on the following turn.
			assertEquals("com.ralvotia.realty." + screens[i],
					shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
