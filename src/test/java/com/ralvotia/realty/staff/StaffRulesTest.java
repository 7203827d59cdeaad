/*
 * Checks that a work log with no plan, record or summary still renders. The first department tab
 * must show such a log as its second row, with fallback list text. Opening that log must give
 * exactly three detail rows, one fallback text per section. The lists are read through StaffTest's
 * row and count helpers.
 */
package com.ralvotia.realty.staff;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.task.TaskActivity;
import com.ralvotia.realty.task.TaskDetialsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaffRulesTest {

	/** A log without plan, record or summary shows a "暂无…" row in each section. */
	@Test
	public void emptySectionsShowNoneRows() throws Exception {
		Harness.startBackend();
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		Activity home = Harness.launch();
		home.findViewById(R.id.linearlayout_myTask).performClick();
		TaskActivity task = Harness.started(home, TaskActivity.class);
		// The pager gets its adapter only after the departments answer, so tab() is null-checked
		// before its rows are counted. Two logs are expected, with the empty one at index 1.
		Harness.waitFor(() -> StaffTest.tab(task, 0) != null && StaffTest.count(StaffTest.tab(task, 0)) == 2);
		ListView lv = StaffTest.tab(task, 0);
		assertEquals("赵工", StaffTest.row(lv, 1, R.id.textView_task_listview_name));
		assertEquals("暂无工作记录", StaffTest.row(lv, 1, R.id.textView_task_listview_txt));

		// Position 1 is the second row, the log whose list text is the record fallback. The list
		// has no header rows, so that position is the data index as well.
		lv.performItemClick(null, 1, 1);
		TaskDetialsActivity details = Harness.started(task, TaskDetialsActivity.class);
		ListView items = details.findViewById(R.id.lv_business_shop_food_orderfoods_foods);
		// Three rows, one per section, are the plan, record and summary fallbacks in that order.
		Harness.waitFor(() -> StaffTest.count(items) == 3);
		assertEquals("暂无工作计划", StaffTest.row(items, 0, R.id.friends_item));
		assertEquals("暂无工作记录", StaffTest.row(items, 1, R.id.friends_item));
		assertEquals("暂无工作总结", StaffTest.row(items, 2, R.id.friends_item));
	}
}
