/*
 * Drives three staff tools opened from home through Robolectric: spending records, patrols, and
 * work logs per department. Before every test, setUp starts the backend, signs in and launches
 * home. Tests read list rows through row and count, which skip header views, and simulate a drag
 * gesture with pull. They set a day in the picker dialog with pick. failedPageCanBePulledAgain and
 * patrolAnswersWithoutRecordsOrCutShort swap a backend route with route and put the previous one
 * back in a finally block, so later tests see the usual answers.
 */
package com.ralvotia.realty.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.check.CheckActivity;
import com.ralvotia.realty.check.CheckApplicationActivity;
import com.ralvotia.realty.dateselect.SlideDateTimePicker;
import com.ralvotia.realty.patrol.PatrolActivity;
import com.ralvotia.realty.patrol.PatrolDetailsActivity;
import com.ralvotia.realty.task.TaskActivity;
import com.ralvotia.realty.task.TaskDetialsActivity;
import com.ralvotia.realty.task.FoodAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

/** The three staff tools from Home, against the backend stand-in's seed data. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

	/**
	 * Home screen is built fresh for each test by setUp, and every test opens its tool by clicking
	 * a tile on it.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		home = Harness.launch();
	}

	/** Clicks the view and builds the screen of the given class that the click started. */
	/** The text of view id in row i of the list's adapter (headers skipped). */
	static String row(ListView lv, int i, int id) {
		// Lists with header views hand out a HeaderViewListAdapter whose positions include the
		// headers. Unwrapping it lets i count data rows from 0.
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// The row is built fresh with no convertView, so the text comes from the adapter's binding
		// for position i, not from whatever view is on screen.
		return ((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static int count(ListView lv) {
		// Counts data rows only, as adapter count minus header views. For example, one header and
		// 11 items give 10. A list with no adapter yet counts 0, so waits can poll before the
		// first answer arrives.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	/** A pull on the refresh view from one height to another. */
	static void pull(View v, float fromY, float toY) {
		// All four events share the down time t, and their event times step by 50 ms, so the view
		// sees one drag lasting 150 ms.
		long t = SystemClock.uptimeMillis();
		// x stays at 50 while y moves through its midpoint. pull(v, 300, 100) goes 300, 200, 100,
		// an upward drag, and pull(v, 100, 300) is the downward one.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Picks a day in the SlideDateTimePicker the select view opens. */
	static void pick(FragmentActivity a, int selectId, LocalDate day) {
		a.findViewById(selectId).performClick();
		// The click shows the picker as a fragment. Idling the main looper runs that fragment
		// transaction, so getFragments can see it.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// DatePicker months are 0-based and LocalDate's are 1-based, hence the minus one;
			// March is passed as 2. Only the first SlideDateTimePicker found is set and confirmed.
			if (f instanceof SlideDateTimePicker) {
				((DatePicker) f.getView().findViewById(R.id.datePicker)).updateDate(day.getYear(),
						day.getMonthValue() - 1, day.getDayOfMonth());
				f.getView().findViewById(R.id.okButton).performClick();
				return;
			}
		}
		// Reached when the click opened no SlideDateTimePicker, which fails the test.
		throw new AssertionError("no picker");
	}

	@Test
	public void spendingRecordsPageByPullAndShowDetails() throws Exception {
		home.findViewById(R.id.linearlayout_checkmonery).performClick();
		CheckActivity check = Harness.started(home, CheckActivity.class);
		ListView lv = check.findViewById(R.id.listView_check);
		// The first page has 10 rows. The second page appends 3, giving 13, so index 12 is its
		// last row.
		Harness.waitFor(() -> count(lv) == 10);
		assertEquals("空调维修", row(lv, 0, R.id.textView_check_listview_title));
		View refresh = check.findViewById(R.id.pulltorefresh);
		// 拉到底再上拉：追加第二页
		lv.setSelection(9);
		// The last row of the first page is selected and the list is laid out, so the upward pull
		// that follows starts from the list's bottom.
		shadowOf(Looper.getMainLooper()).idle();
		pull(refresh, 300, 100);
		Harness.waitFor(() -> count(lv) == 13);
		assertEquals("购买办公用品", row(lv, 12, R.id.textView_check_listview_title));
		// 第二页的一行打开它自己的明细
		lv.performItemClick(null, 12, 0);
		// Position 12 is the last row the second page appended. Its details must show that row's
		// own title, amount and text, and exactly two images.
		CheckApplicationActivity details = Harness.started(check, CheckApplicationActivity.class);
		ListView images = details.findViewById(R.id.listView_check_application);
		// Waiting for at least one image row means the details answer has been bound before the
		// screen's texts are read.
		Harness.waitFor(() -> count(images) > 0);
		String texts = Harness.texts(details);
		assertTrue(texts, texts.contains("购买办公用品") && texts.contains("支出356.00") && texts.contains("打印纸、签字笔、文件夹"));
		assertEquals(2, count(images));
		// 回到顶部下拉：只剩第一页
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// From the top, the downward pull must bring the list back to the first page's 10 rows,
		// replacing the 13 rather than appending to them.
		pull(refresh, 100, 300);
		Harness.waitFor(() -> count(lv) == 10);
		assertEquals("空调维修", row(lv, 0, R.id.textView_check_listview_title));
	}

	/** A failed pull for the next page can be pulled again, and it then brings that page. */
	@Test
	public void failedPageCanBePulledAgain() throws Exception {
		home.findViewById(R.id.linearlayout_checkmonery).performClick();
		CheckActivity check = Harness.started(home, CheckActivity.class);
		ListView lv = check.findViewById(R.id.listView_check);
		Harness.waitFor(() -> count(lv) == 10);
		View refresh = check.findViewById(R.id.pulltorefresh);
		lv.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// Counts calls to the failing route, so the test knows the failed request was made before
		// it restores the route.
		AtomicInteger calls = new AtomicInteger();
		// The replacement throws on every request. route returns the handler it displaced, so the
		// finally block can put it back.
		Backend.Route old = route("public/finance/finance_list", form -> {
			calls.incrementAndGet();
			throw new Exception("down");
		});
		try {
			pull(refresh, 300, 100);
			Harness.waitFor(() -> calls.get() == 1);
			// A further second of idling lets any reaction to the failure run while the failing
			// route is still in place.
			Harness.idleFor(1000);
		} finally {
			route("public/finance/finance_list", old);
		}
		// The same upward pull again, now against the usual route. The list must grow from 10 to
		// 13, so a failed pull must not stop the list from paging.
		pull(refresh, 300, 100);
		Harness.waitFor(() -> count(lv) == 13);
		assertEquals("购买办公用品", row(lv, 12, R.id.textView_check_listview_title));
	}

	@Test
	public void patrolsOfTodayThenAnotherDay() throws Exception {
		home.findViewById(R.id.linearlayout_mypatrol).performClick();
		PatrolActivity patrol = Harness.started(home, PatrolActivity.class);
		ListView lv = patrol.findViewById(R.id.listView_patrol);
		// The screen opens on today's date in ISO yyyy-MM-dd form, the form LocalDate.toString
		// gives. The second patrol row's start text is built from that same day.
		String today = LocalDate.now().toString();
		assertEquals(today, ((TextView) patrol.findViewById(R.id.textView_patrolDate)).getText().toString());
		Harness.waitFor(() -> count(lv) == 2);
		assertEquals("巡逻人员：刘保安", row(lv, 0, R.id.textView_patrol_listviewName));
		assertEquals("开始时间：" + today + " 20:00:00", row(lv, 1, R.id.textView_patrol_listviewStart));

		// Three days back holds a single patrol. Picking that day refetches into the same list,
		// which goes from 2 rows to 1.
		LocalDate before = LocalDate.now().minusDays(3);
		pick(patrol, R.id.textView_patrolSelect, before);
		Harness.waitFor(() -> count(lv) == 1);
		assertEquals("巡逻人员：孙保安", row(lv, 0, R.id.textView_patrol_listviewName));

		lv.performItemClick(null, 0, 0);
		PatrolDetailsActivity details = Harness.started(patrol, PatrolDetailsActivity.class);
		// The details put the picked day in parentheses after the officer, then distance and
		// duration.
		String texts = Harness.texts(details);
		assertTrue(texts, texts.contains("巡逻人员：孙保安(" + before + ")") && texts.contains("巡逻距离：1.9公里")
				&& texts.contains("巡逻耗时：30分钟"));
	}

	/** A day answered without records, or an answer cut short, neither crashes nor opens a row that isn't shown. */
	@Test
	public void patrolAnswersWithoutRecordsOrCutShort() throws Exception {
		home.findViewById(R.id.linearlayout_mypatrol).performClick();
		PatrolActivity patrol = Harness.started(home, PatrolActivity.class);
		ListView lv = patrol.findViewById(R.id.listView_patrol);
		Harness.waitFor(() -> count(lv) == 2);
		AtomicInteger calls = new AtomicInteger();
		Backend.Route old = route("public/registered/common_patrol", form -> {
			calls.incrementAndGet();
			// Answers code 1 with a data array of two elements. The first is an object with only
			// an officer, and the second is a string rather than an object.
			return new org.json.JSONObject("{\"code\":\"1\",\"data\":[{\"patrolOfficer\":\"孙保安\"},\"\"]}");
		});
		try {
			pick(patrol, R.id.textView_patrolSelect, LocalDate.now().minusDays(3));
			Harness.waitFor(() -> calls.get() == 1);
			// After a second of idling, row 1 is clicked. The details that open must carry text
			// that the cut-short answer does not hold, so the click opens a row that is actually
			// shown.
			Harness.idleFor(1000);
			lv.performItemClick(null, 1, 0);
			PatrolDetailsActivity details = Harness.started(patrol, PatrolDetailsActivity.class);
			assertTrue(Harness.texts(details).contains("陈队长"));
			// A code 0 answer with no data array: picking another day must leave the list with 0
			// rows.
			route("public/registered/common_patrol", form -> new org.json.JSONObject("{\"code\":\"0\"}"));
			pick(patrol, R.id.textView_patrolSelect, LocalDate.now().minusDays(2));
			Harness.waitFor(() -> count(lv) == 0);
		} finally {
			route("public/registered/common_patrol", old);
		}
	}

	/** The list of the department tab at this position. */
	static ListView tab(TaskActivity task, int position) {
		// Returns null while the pager has no adapter. Callers test for null before reading the
		// list.
		ViewPager vp = task.findViewById(R.id.viewpager_task);
		if (vp.getAdapter() == null) {
			return null; // the departments have not come back yet
		}
		// Reads the list from the view of the fragment that getItem gives for that position.
		// Callers wait until the list is present first.
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(position).getView()
				.findViewById(R.id.listView_task_fragment);
	}

	@Test
	public void workLogsPerDepartmentAndDate() throws Exception {
		home.findViewById(R.id.linearlayout_myTask).performClick();
		TaskActivity task = Harness.started(home, TaskActivity.class);
		LinearLayout tabs = task.findViewById(R.id.test01);
		// The tab strip gets one child per department. Three are expected, with the second
		// labelled 保安部.
		Harness.waitFor(() -> tabs.getChildCount() == 3);
		assertEquals("保安部", ((TextView) tabs.getChildAt(1)).getText().toString());
		Harness.waitFor(() -> tab(task, 0) != null && count(tab(task, 0)) == 2);
		ListView lv = tab(task, 0);
		assertEquals("王工", row(lv, 0, R.id.textView_task_listview_name));
		assertEquals("巡检3号楼电梯；更换东侧路灯", row(lv, 0, R.id.textView_task_listview_plain));

		// Picking yesterday refetches into the same list view, which goes from 2 logs to 1.
		pick(task, R.id.textView_task_select, LocalDate.now().minusDays(1));
		Harness.waitFor(() -> count(lv) == 1);
		assertEquals("检修地下室水泵", row(lv, 0, R.id.textView_task_listview_plain));

		lv.performItemClick(null, 0, 0);
		TaskDetialsActivity details = Harness.started(task, TaskDetialsActivity.class);
		ListView items = details.findViewById(R.id.lv_business_shop_food_orderfoods_foods);
		// Yesterday's log has one row each for plan, record and summary. Row 1 opens the record
		// section, so it carries the section header text as well as its item text.
		Harness.waitFor(() -> count(items) == 3);
		assertEquals("检修地下室水泵", row(items, 0, R.id.friends_item));
		assertEquals("工作记录", row(items, 1, R.id.friends_item_header_text));
		assertEquals("水泵更换密封圈", row(items, 1, R.id.friends_item));
		assertEquals("地下室水泵检修完毕。", row(items, 2, R.id.friends_item));
	}

	/** Plans show done or not, records their time; a reused row shows its check box and marks again. */
	@Test
	public void workLogDetailsShowDoneAndTimes() throws Exception {
		home.findViewById(R.id.linearlayout_myTask).performClick();
		TaskActivity task = Harness.started(home, TaskActivity.class);
		Harness.waitFor(() -> tab(task, 0) != null && count(tab(task, 0)) == 2);
		tab(task, 0).performItemClick(null, 0, 0);
		TaskDetialsActivity details = Harness.started(task, TaskDetialsActivity.class);
		ListView items = details.findViewById(R.id.lv_business_shop_food_orderfoods_foods);
		// The first log has 5 detail rows. Rows 0 and 1 are plans showing done or not done, and
		// row 2 is a record showing its time.
		Harness.waitFor(() -> count(items) == 5);
		assertEquals("完成", row(items, 0, R.id.textView_myjobtext));
		assertEquals("未完成", row(items, 1, R.id.textView_myjobtext));
		assertEquals("09:20:00", row(items, 2, R.id.textView_myjobtext));
		ListAdapter a = items.getAdapter();
		// The adapter is unwrapped so getView can be called directly with a chosen convertView.
		FoodAdapter adapter = (FoodAdapter) (a instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
		// Row 2's view, a record, is passed as convertView for row 0, a plan. The reused row must
		// still show the plan's check box.
		View plan = adapter.getView(0, adapter.getView(2, null, items), items);
		assertEquals(View.VISIBLE, plan.findViewById(R.id.checkBox_myjobselect).getVisibility());
		// Row 4's view is reused for row 0 in the same way, and the plan's marks layout must be
		// visible.
		plan = adapter.getView(0, adapter.getView(4, null, items), items);
		assertEquals(View.VISIBLE, plan.findViewById(R.id.linearlayout_myjobtost).getVisibility());
	}

	/** Turned or rebuilt by the system, the work logs come back with their departments. */
	@Test
	public void workLogsAfterRecreate() throws Exception {
		home.findViewById(R.id.linearlayout_myTask).performClick();
		// The started intent is built under an ActivityController kept by the test, so the
		// activity can be recreated below.
		ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Harness.waitFor(() -> tab(c.get(), 0) != null && count(tab(c.get(), 0)) == 2);
		c.recreate();
		// FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager id>:<item
		// id>, and the item id defaults to the position. After recreation, the restored fragment
		// for position 0 is found by that tag.
		String tag = "android:switcher:" + R.id.viewpager_task + ":0";
		Harness.waitFor(() -> {
			Fragment f = c.get().getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null
					&& count((ListView) f.getView().findViewById(R.id.listView_task_fragment)) == 2;
		});
		ListView lv = c.get().getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.listView_task_fragment);
		// The restored fragment must show the same first log as before the recreation.
		assertEquals("王工", row(lv, 0, R.id.textView_task_listview_name));
	}

	/** Puts this answer on the stand-in's path; gives the one it replaced. */
	static Backend.Route route(String path, Backend.Route answer) {
		// Backend.routes is keyed by path. put returns the value it replaced, or null when the
		// path had no route.
		return Backend.routes.put(path, answer);
	}
}
