package com.ralvotia.realty.staff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.task.TaskActivity;
import com.ralvotia.realty.task.TaskDetialsActivity;
import com.ralvotia.realty.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaffRulesTest {

	private int headers, footers;

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 400);
	}

	/** A pull down calls the header listener only at the top, a pull up the footer one only at the end, one at a time. */
	@Test
	public void pullCallsTheListenerOfItsEnd() {
		Context context = RuntimeEnvironment.getApplication();
		PullToRefreshView refresh = new PullToRefreshView(context);
		refresh.setOrientation(LinearLayout.VERTICAL);
		ListView lv = new ListView(context);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		lv.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
		refresh.addView(lv, new LinearLayout.LayoutParams(-1, -1));
		refresh.setOnHeaderRefreshListener(v -> headers++);
		refresh.setOnFooterRefreshListener(v -> footers++);
		layout(refresh);

		StaffTest.pull(refresh, 300, 100);
		assertEquals(0, footers);
		StaffTest.pull(refresh, 100, 300);
		StaffTest.pull(refresh, 100, 300);
		assertEquals(1, headers);
		refresh.onHeaderRefreshComplete();

		lv.setSelection(39);
		layout(refresh);
		StaffTest.pull(refresh, 100, 300);
		assertEquals(1, headers);
		StaffTest.pull(refresh, 300, 100);
		assertEquals(1, footers);
	}

	/** A log without plan, record or summary shows a "暂无…" row in each section. */
	@Test
	public void emptySectionsShowNoneRows() throws Exception {
		Harness.startBackend();
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		Activity home = Harness.launch();
		home.findViewById(R.id.linearlayout_myTask).performClick();
		TaskActivity task = StaffTest.open(home, TaskActivity.class);
		Harness.waitFor(() -> StaffTest.tab(task, 0) != null && StaffTest.count(StaffTest.tab(task, 0)) == 2);
		ListView lv = StaffTest.tab(task, 0);
		assertEquals("赵工", StaffTest.row(lv, 1, R.id.textView_task_listview_name));
		assertEquals("暂无工作记录", StaffTest.row(lv, 1, R.id.textView_task_listview_txt));

		lv.performItemClick(null, 1, 1);
		TaskDetialsActivity details = StaffTest.open(task, TaskDetialsActivity.class);
		ListView items = details.findViewById(R.id.lv_business_shop_food_orderfoods_foods);
		Harness.waitFor(() -> StaffTest.count(items) == 3);
		assertEquals("暂无工作计划", StaffTest.row(items, 0, R.id.friends_item));
		assertEquals("暂无工作记录", StaffTest.row(items, 1, R.id.friends_item));
		assertEquals("暂无工作总结", StaffTest.row(items, 2, R.id.friends_item));
	}
}
