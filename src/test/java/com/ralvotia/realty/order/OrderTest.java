/*
 * Robolectric tests for booking: the booking form with its type drop-down, date-time dialog and
 * description, and the bookings screen with three tab fragments by state. They also cover loading
 * dialogs after failed loads or offline, leaving screens before answers arrive, and one URL
 * builder. setUp starts the backend, signs in user 1 in project 1 and launches Home, and each test
 * opens its screens from that activity. The helpers wait on asynchronous state: the types must
 * load before the drop-down opens, and a tab's list counts only once its adapter is set. Rows are
 * flattened to "state type time name phone" strings, so expectations compare whole rows.
 */
package com.ralvotia.realty.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.data.Urls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * The Home activity from setUp, through whose entries each test opens the booking and bookings
	 * screens.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		// Signing in before the launch matters, because signed out, the booking entry opens the
		// login screen instead.
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		home = Harness.launch();
	}

	/** Books a cleaning with the drop-down, the picker and a description: it then shows under waiting. */
	@Test
	public void bookingShowsUnderWaiting() throws Exception {
		OrderActivity order = Harness.open(home, R.id.linarlayout_Order, OrderActivity.class);
		pickType(order, 1);
		Calendar day = Calendar.getInstance();
		// Nine days ahead keeps the chosen day in the future whatever day the test runs.
		day.add(Calendar.DAY_OF_MONTH, 9);
		pickTime(order, day, 10, 17);
		// The expected text is that day as yyyy-MM-dd, a space, then 10:17, exactly as the form
		// should show it after the dialog.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:17";
		assertEquals(time, text(order.getWindow().getDecorView(), R.id.textView_onlineorder_selectTime));
		order.<EditText>findViewById(R.id.editText_onlineOrder_ms).setText("客厅窗户擦洗");
		order.findViewById(R.id.textView_order_register).performClick();
		// Submission is asynchronous, and the form finishing is the signal that the booking was
		// accepted.
		Harness.waitFor(order::isFinishing);

		OnLineOrderActivity mine = Harness.open(home, R.id.linarlayout_myorder, OnLineOrderActivity.class);
		// The new booking must appear in the waiting tab with state, the chosen type, the time and
		// the signed-in user's name and phone.
		assertTrue(rows(tab(mine, Fragment_WaitTask.class)).contains("待处理 家政保洁 " + time + " 张三 13800000001"));
	}

	/** The three tabs list user 1's bookings by state; the badge counts the waiting ones; a tap shows the details. */
	@Test
	public void tabsListBookingsByState() throws Exception {
		OnLineOrderActivity mine = Harness.open(home, R.id.linarlayout_myorder, OnLineOrderActivity.class);
		ListView waiting = tab(mine, Fragment_WaitTask.class);
		List<String> rows = rows(waiting);
		assertTrue(rows.contains("待处理 上门维修 2026-12-20 09:30 张三 13800000001"));
		// The badge shows the count of waiting rows, compared as a string.
		assertEquals(rows.size() + "", text(mine.getWindow().getDecorView(), R.id.textView_OnLineOrder_qipao));
		// Every waiting row must be pending and belong to user 1, so no other user's or other
		// state's bookings leak into this tab.
		for (String row : rows) {
			assertTrue(row, row.startsWith("待处理") && row.endsWith("张三 13800000001"));
		}
		assertEquals("厨房水管漏水", description(waiting, rows.indexOf("待处理 上门维修 2026-12-20 09:30 张三 13800000001")));
		// Switching tabs is a click, and tab() then waits for that fragment's list to load.
		mine.findViewById(R.id.textView_finish).performClick();
		ListView finished = tab(mine, Fragment_Finish.class);
		assertEquals(List.of("已通过 家政保洁 2026-11-02 14:00 张三 13800000001"), rows(finished));
		assertEquals("全屋保洁", description(finished, 0));
		mine.findViewById(R.id.textView_NoPass).performClick();
		ListView refused = tab(mine, Fragment_NoPass.class);
		assertEquals(List.of("未通过 搬家服务 2026-10-18 08:00 张三 13800000001"), rows(refused));
		assertEquals("周日搬家", description(refused, 0));
	}

	/** Without a time the booking is refused and nothing is sent. */
	@Test
	public void bookingWithoutTimeIsRefused() throws Exception {
		OrderActivity order = Harness.open(home, R.id.linarlayout_Order, OrderActivity.class);
		// The reservation count before the attempt proves afterwards that nothing reached the
		// backend.
		int before = Backend.table("reservations").length();
		// A type and a description are set but no time, so the form must refuse with a toast and
		// stay open.
		pickType(order, 0);
		order.<EditText>findViewById(R.id.editText_onlineOrder_ms).setText("水管漏水");
		order.findViewById(R.id.textView_order_register).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		assertEquals(before, Backend.table("reservations").length());
	}

	/** When the lists or the types can't be had, or the device is offline, the loading dialogs close. */
	@Test
	public void failedLoadsCloseTheLoadingDialog() throws Exception {
		// Both the bookings list and the appointment-type endpoints fail, covering the loading
		// dialog of each screen.
		Backend.failing.add("public/registered/common_selectReservation");
		Backend.failing.add("public/registered/common_appointmentType");
		try {
			OnLineOrderActivity mine = Harness.open(home, R.id.linarlayout_myorder, OnLineOrderActivity.class);
			mine.findViewById(R.id.textView_NoPass).performClick();
			// Runs the work posted on the main looper before waiting, so the failure handling has
			// a chance to close the dialog.
			shadowOf(Looper.getMainLooper()).idle();
			Harness.waitFor(() -> !Harness.loading(mine));
			OrderActivity order = Harness.open(home, R.id.linarlayout_Order, OrderActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			Harness.waitFor(() -> !Harness.loading(order));
		} finally {
			Backend.failing.remove("public/registered/common_selectReservation");
			Backend.failing.remove("public/registered/common_appointmentType");
		}
		home.findViewById(R.id.linarlayout_Order).performClick();
		// The intent is captured while online. Only then is the network removed, so the form
		// starts with no active network.
		Intent next = shadowOf(home).getNextStartedActivity();
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OrderActivity offline = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络状态不好，请稍后", ShadowToast.getTextOfLatestToast());
		// Offline, the form must show the network toast and leave no loading dialog open.
		assertFalse(Harness.loading(offline));
	}

	/** Leaving the bookings or the booking form before their answers come is no crash. */
	@Test
	public void leavingBeforeTheAnswers() throws Exception {
		// Only the intents are captured here. The screens are built later, inside the lock.
		home.findViewById(R.id.linarlayout_myorder).performClick();
		Intent mine = shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.linarlayout_Order).performClick();
		Intent order = shadowOf(home).getNextStartedActivity();
		synchronized (Backend.store) { // the stand-in answers once the screens are gone
			// Created and then paused, stopped and destroyed in lifecycle order, as leaving the
			// screen would do.
			Robolectric.buildActivity(OnLineOrderActivity.class, mine).setup().pause().stop().destroy();
			org.robolectric.android.controller.ActivityController<OrderActivity> c = Robolectric
					.buildActivity(OrderActivity.class, order).setup();
			// The form is left through its own back button before its lifecycle is finished.
			c.get().findViewById(R.id.linearlayout_onlineOrder_Back).performClick();
			c.pause().stop().destroy();
		}
		// Lets the held answers arrive after both screens are gone. The test passes if nothing
		// throws.
		Harness.idleFor(2000);
	}

	/** The illegal-query address is the base address and the tool path. */
	@Test
	public void illegalQueryUrl() {
		// Urls.getUrls must join the base address and the tool path with no extra slash.
		assertEquals(Urls.baseUrl + "/tool/quertIllegal", Urls.getUrls(Urls.QUERT_LLEGAL));
	}


	/** Waits for the types, opens the drop-down and taps the row. */
	private static void pickType(OrderActivity order, int row) throws Exception {
		// Waits until no fragment is attached, which the test takes as the loading dialog for the
		// types having closed. Opening the drop-down earlier could show an empty list.
		Harness.waitFor(() -> order.getSupportFragmentManager().getFragments().isEmpty());
		order.findViewById(R.id.textView_orderType).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView types = pop.getContentView().findViewById(R.id.listView);
		View item = types.getAdapter().getView(row, null, types);
		// The click must close the pop-up and copy the row's text into the type field, as the next
		// two lines check.
		types.performItemClick(item, row, row);
		assertFalse(pop.isShowing());
		assertEquals(text(item, R.id.textView), text(order.getWindow().getDecorView(), R.id.textView_orderType));
	}

	/** Opens the picker, turns it to that day and time and presses OK. */
	private static void pickTime(OrderActivity order, Calendar day, int hour, int minute) throws Exception {
		order.findViewById(R.id.textView_onlineorder_selectTime).performClick();
		// Waits for a showing dialog that contains the date picker, because another dialog could
		// be the latest one.
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.datePicker) != null);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so it is passed
		// unchanged.
		picker.<DatePicker>findViewById(R.id.datePicker).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		picker.<TimePicker>findViewById(R.id.timePicker).setCurrentHour(hour);
		picker.<TimePicker>findViewById(R.id.timePicker).setCurrentMinute(minute);
		picker.findViewById(R.id.okButton).performClick();
		// Waits until OK has dismissed the dialog before the caller reads the chosen time.
		Harness.waitFor(() -> !picker.isShowing());
	}

	/** The tab's list once its answer came. */
	private static ListView tab(OnLineOrderActivity mine, Class<? extends Fragment> cls) throws Exception {
		// A one-element array lets the waiting lambda hand out the list, because a lambda cannot
		// assign a local variable.
		ListView[] list = new ListView[1];
		Harness.waitFor(() -> {
			for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
				// Fragments whose view is not yet created are skipped. If several match, the last
				// one wins.
				if (cls.isInstance(f) && f.getView() != null) {
					list[0] = f.getView().findViewById(R.id.listView_order);
				}
			}
			// An adapter counts as the tab's answer having come.
			return list[0] != null && list[0].getAdapter() != null;
		});
		return list[0];
	}

	/** Taps the row and gives the description its popup shows. */
	private static String description(ListView list, int row) {
		// The click opens the details pop-up, which is then read as the latest pop-up window.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return text(pop.getContentView(), R.id.textView_order_pooContent);
	}

	/** Each row as "state type time name phone". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view makes the adapter inflate each row fresh, so the
			// texts come from its data and not from views on screen.
			View row = list.getAdapter().getView(i, null, list);
			out.add(text(row, R.id.textView_listviewOrder_state) + " " + text(row, R.id.textView_listvieworder_type)
					+ " " + text(row, R.id.textView_listview_order_time) + " " + text(row, R.id.textView_listviewOrder_name)
					+ " " + text(row, R.id.textView_listvieworder_phone));
		}
		return out;
	}

	/**
	 * Reads the text of a TextView inside the given view.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
