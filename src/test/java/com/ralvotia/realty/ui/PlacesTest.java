package com.ralvotia.realty.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		app = RuntimeEnvironment.getApplication();
	}

	/** Taps the row and waits for Home to be started. */
	private static Intent pick(Activity screen, ListView lv, int position) throws Exception {
		// getView with a null convertView builds a fresh row view; the position is passed as both
		// position and id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// A one-element array lets the lambda store the intent, because a lambda can only capture
		// effectively final locals.
		Intent[] home = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept as it is read;
		// asking again would give null.
		Harness.waitFor(() -> (home[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
		return home[0];
	}

	private static String row(ListView lv, int position, int viewId) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(viewId)).getText().toString();
	}

	private static int count(TextView badge) {
		// A hidden badge counts as zero; a visible one must hold a plain number, or parseInt
		// throws NumberFormatException.
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	@Test
	public void choosesTheNearestProjectByLocation() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		Activity home = Harness.launch();
		SelectVillageActivity select = Harness.open(home, R.id.linearlayout_select, SelectVillageActivity.class);
		// The fix comes after the screen is open, and the rows are read only once the adapter
		// exists.
		Harness.locate(31.2305, 121.4738);
		ListView lv = select.findViewById(R.id.listView_village);
		Harness.waitFor(() -> lv.getAdapter() != null);
		assertEquals("阳光花园", row(lv, 0, R.id.textView_selectName));
		// Rows are expected nearest first: the first project is about 0.01 km from the fix, and
		// 滨江苑 is last.
		assertEquals("0.01km", row(lv, 0, R.id.textView_distance));
		assertEquals("绿地小区", row(lv, 1, R.id.textView_selectName));
		assertEquals("滨江苑", row(lv, lv.getAdapter().getCount() - 1, R.id.textView_selectName));
		// With rows to show, the empty-list note stays gone.
		assertEquals(View.GONE, select.findViewById(R.id.linearlayout_selectToast).getVisibility());

		Intent back = pick(select, lv, 0);
		// Choosing a project saves its hotline on the phone and its name in the server's user
		// record.
		assertEquals("021-61234567", PreferencesUtils.getSharePreStr(app, "service_phone"));
		assertEquals("阳光花园", Backend.find("users", "user_id", "1").getString("villagename"));
		Activity shown = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
		assertEquals("阳光花园", ((TextView) shown.findViewById(R.id.textView_home_selectvillage)).getText().toString());
	}

	@Test
	public void searchesProjectsByName() throws Exception {
		PreferencesUtils.putSharePre(app, "service_phone", "021-61234567"); // the project chosen before
		Activity home = Harness.launch();
		SelectVillageActivity select = Harness.open(home, R.id.linearlayout_select, SelectVillageActivity.class);
		((EditText) select.findViewById(R.id.editText_villageSearch)).setText("绿地");
		SearchViallageActivity search = Harness.open(select, R.id.textView_villageSearch, SearchViallageActivity.class);
		ListView lv = search.findViewById(R.id.listView_search);
		Harness.waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("绿地小区", row(lv, 0, R.id.textView_selectName));

		Intent back = pick(search, lv, 0);
		assertEquals("绿地小区", PreferencesUtils.getSharePreStr(app, "select_name"));
		assertEquals("2", PreferencesUtils.getSharePreStr(app, "select_project_id"));
		Intent call = Harness.dial(Robolectric.buildActivity(HomeActivity.class, back).setup().get());
		// The hotline saved before is replaced by the chosen project's, so the call goes to
		// 021-68765432.
		assertEquals(Intent.ACTION_CALL + " tel:021-68765432", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void searchWithoutMatchSaysNoResult() throws Exception {
		Activity home = Harness.launch();
		SelectVillageActivity select = Harness.open(home, R.id.linearlayout_select, SelectVillageActivity.class);
		((EditText) select.findViewById(R.id.editText_villageSearch)).setText("没有这个小区");
		SearchViallageActivity search = Harness.open(select, R.id.textView_villageSearch, SearchViallageActivity.class);
		View none = search.findViewById(R.id.linearlayout_searchToast);
		Harness.waitFor(() -> none.getVisibility() == View.VISIBLE);
		// No match shows both the toast and the empty-list note, and the list is set but holds no
		// rows.
		assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.listView_search)).getAdapter().getCount());
	}

	/** A project the server no longer takes is refused with a message, and the chosen one stays. */
	@Test
	public void refusedProjectChangeKeepsTheChosenProject() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		SelectVillageActivity select = Harness.open(Harness.launch(), R.id.linearlayout_select, SelectVillageActivity.class);
		((EditText) select.findViewById(R.id.editText_villageSearch)).setText("绿地");
		SearchViallageActivity search = Harness.open(select, R.id.textView_villageSearch, SearchViallageActivity.class);
		ListView lv = search.findViewById(R.id.listView_search);
		Harness.waitFor(() -> lv.getAdapter() != null);
		JSONObject project = Backend.find("projects", "id", "2");
		// The found row is changed in place so that the server no longer knows project 2; finally
		// gives the id back even when the wait times out.
		project.put("id", "gone");
		try {
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			Harness.waitFor(() -> "切换失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			project.put("id", "2");
		}
		// The refused switch leaves project 1 saved and starts no Home.
		assertEquals("1", PreferencesUtils.getSharePreStr(app, "select_project_id"));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** Waits until the screen's loading dialog is gone. */
	private static void loaded(FragmentActivity screen) throws Exception {
		// Passes once the loading dialog's fragment has left the fragment manager; a request that
		// never closes it ends in Harness.waitFor's timeout error.
		Harness.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("") == null);
	}

	/** Failed count, project list and search requests close their loading dialogs. */
	@Test
	public void failedRequestsCloseTheLoadingDialog() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		String[] paths = { "public/registered/common_prompt", "public/registered/common_selectcell",
				"public/registered/common_selectProject" };
		Backend.failing.addAll(Arrays.asList(paths));
		try {
			HomeActivity home = (HomeActivity) Harness.launch();
			// On a signed-in Home, opening the drawer asks for the counts.
			home.findViewById(R.id.imageView_sliding_control).performClick();
			loaded(home);
			SelectVillageActivity select = Harness.open(home, R.id.linearlayout_select, SelectVillageActivity.class);
			// The fix starts the project-list request, the second failing path.
			Harness.locate(31.2305, 121.4738);
			loaded(select);
			// The search screen opens with an empty search box and sends the third failing
			// request.
			loaded(Harness.open(select, R.id.textView_villageSearch, SearchViallageActivity.class));
		} finally {
			Backend.failing.removeAll(Arrays.asList(paths));
		}
	}

	/** Draws the screen a few times while time passes, so that the drawer's slide runs. */
	private static void frames(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			// Twenty steps of 50 ms give one second of looper time, each followed by a draw, so
			// the drawer's slide can reach its end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(new Canvas(bitmap));
		}
	}

	@Test
	public void drawerShowsTheUsersCounts() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		HomeActivity home = (HomeActivity) Harness.launch();
		TextView repairs = home.findViewById(R.id.textView_myrepair_qipao);
		TextView orders = home.findViewById(R.id.textView_myorder_qipao);
		home.findViewById(R.id.imageView_sliding_control).performClick();
		// The first count request must finish before the badges are read as the baseline.
		Harness.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("") == null);
		int repairsBefore = count(repairs);
		int ordersBefore = count(orders);
		frames(home);
		assertTrue(((DrawerLayout) home.findViewById(R.id.slidingMenu)).isDrawerOpen(Gravity.START));
		assertEquals("张三", ((TextView) home.findViewById(R.id.textView_slidingName)).getText().toString());
		assertEquals("13800000001", ((TextView) home.findViewById(R.id.textView_slidingPhone)).getText().toString());

		// The rows go in under the store's lock, as every table write in these tests does.
		synchronized (Backend.store) {
			Backend.table("repairs").put(new JSONObject().put("id", Backend.newId()).put("user_id", "1")
					.put("project_id", "1").put("property_id", "1").put("reply", "1"));
			Backend.table("reservations").put(new JSONObject().put("id", Backend.newId()).put("user_id", "1")
					.put("project_id", "1").put("property_id", "1").put("reply", "0"));
		}
		home.findViewById(R.id.imageView_sliding_control).performClick();
		// The test expects the second tap to fetch the counts again: one more repair and one more
		// reservation should each raise their badge by one.
		Harness.waitFor(() -> count(repairs) == repairsBefore + 1);
		assertEquals(ordersBefore + 1, count(orders));
		// Home's own badge shows once the counts are non-zero.
		assertEquals(View.VISIBLE, home.findViewById(R.id.textView_home_qipao).getVisibility());
		synchronized (Backend.store) { // the bare rows would show in other tests' lists
			// The rows added above are the last ones, provided nothing else was appended in
			// between.
			Backend.table("repairs").remove(Backend.table("repairs").length() - 1);
			Backend.table("reservations").remove(Backend.table("reservations").length() - 1);
		}
	}

	@Test
	public void drawerSignedOutOpensLogin() throws Exception {
		Activity home = Harness.launch();
		home.findViewById(R.id.imageView_sliding_control).performClick();
		// Signed out, the control starts login at once, with no request to wait for.
		assertEquals(WXEntryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotlineWithoutPhoneSaysSo() throws Exception {
		// Nothing has saved a hotline, so the dialog's dial button only shows the message.
		Harness.dial(Harness.launch());
		assertEquals("号码不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signOutClearsTheAccountAndClosesScreens() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		Activity home = Harness.launch();
		Activity other = Harness.open(home, R.id.linearlayout_select, SelectVillageActivity.class);
		home.findViewById(R.id.linearlayout_exit).performClick();
		// Idling runs the work that sign-out posted, including closing the select screen opened on
		// top.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", PreferencesUtils.getSharePreStr(app, "user_id"));
		// Sign-out clears the user id but keeps the phone saved with putSharePre2.
		assertEquals("13800000001", PreferencesUtils.getSharePreStr2(app, "phone"));
		assertTrue(other.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		Activity home = Harness.launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// The second press comes right after the first and closes Home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
