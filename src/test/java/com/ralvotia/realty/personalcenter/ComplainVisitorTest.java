/*
 * Robolectric tests drive the complaint form, the user's complaint list and reply screen, and the
 * visitor-pass form, list and detail screen. They check what the screens show and which rows end
 * up in the Backend tables. Each test starts from setUp, which signs in seeded user 1 and launches
 * home; every screen is reached through Harness.open with the id of the entry tapped on home.
 * Failing request paths are added to Backend.failing and removed in a finally block, so later
 * tests see a working backend. The helpers rows, image, details and pick read list rows from
 * freshly built adapter views and drive the date dialog.
 */
package com.ralvotia.realty.personalcenter;

import static com.ralvotia.realty.personalcenter.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.ui.ComplainAvtivity;

import org.json.JSONArray;
import org.json.JSONObject;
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

/** Complaints and visitor passes of the seeded user 1 (user 2 has no passes). */
@RunWith(RobolectricTestRunner.class)
public class ComplainVisitorTest {

	/**
	 * The launched home screen every test opens its screen from; setUp assigns it again before
	 * each test.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		// Sign-in happens before the launch so home starts with user 1's session.
		// noPassesShowsNoneYet signs in again afterwards, and only screens opened after that see
		// the second user.
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		home = Harness.launch();
	}

	/** A complaint goes out with the user's phone and is kept. */
	@Test
	public void complaintIsKeptWithPhone() throws Exception {
		ComplainAvtivity screen = Harness.open(home, R.id.linearlayout_complain, ComplainAvtivity.class);
		screen.<EditText>findViewById(R.id.editText_complainContent).setText("垃圾桶没有按时清理");
		screen.findViewById(R.id.textView_complain_commint).performClick();
		// The complaints table is read only once the screen is finishing, so the appended row is
		// looked for after the submit has gone through.
		Harness.waitFor(screen::isFinishing);
		JSONArray rows = Backend.table("complaints");
		// The new complaint is taken to be the last row, and the phone is checked even though the
		// test never typed it: it comes from the sign-in.
		JSONObject kept = rows.getJSONObject(rows.length() - 1);
		assertEquals("垃圾桶没有按时清理", kept.getString("content"));
		assertEquals("13800000001", kept.getString("phone"));
	}

	@Test
	public void emptyComplaintIsRefused() {
		ComplainAvtivity screen = Harness.open(home, R.id.linearlayout_complain, ComplainAvtivity.class);
		// The row count is taken before the click and compared after it, so a refused submit must
		// add no row; the content field is left empty here.
		int before = Backend.table("complaints").length();
		screen.findViewById(R.id.textView_complain_commint).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(before, Backend.table("complaints").length());
	}

	/** Newest first; the answered one shows the reply, the unanswered one none. */
	@Test
	public void myComplaintsNewestFirstWithReplies() throws Exception {
		MyComplainActivity mine = Harness.open(home, R.id.linarlayout_mycomplain, MyComplainActivity.class);
		ListView list = mine.findViewById(R.id.listView_complainList);
		Harness.waitFor(() -> list.getAdapter() != null);
		List<String> times = rows(list, R.id.textView_complain_createTime);
		List<String> sorted = new ArrayList<>(times);
		// A reverse-sorted copy must equal the shown order. For times in one fixed zero-padded
		// format, string order equals time order, so this proves newest first.
		sorted.sort(java.util.Collections.reverseOrder());
		assertEquals(sorted, times);
		List<String> contents = rows(list, R.id.textView_complainlist_content);

		// Rows are found by their content, not their position, so the check doesn't depend on the
		// order of the seeded complaints; a missing content gives -1 and getView then fails.
		ComplainDetialsActivity answered = details(mine, list, contents.indexOf("3号楼电梯经常停运，希望尽快维修。"));
		assertEquals(View.VISIBLE, answered.findViewById(R.id.linearlayout_complainRequit).getVisibility());
		assertEquals("王经理回复张三", text(answered, R.id.textView_complainApplication_requitmange));
		assertEquals("已安排维保公司检修，本周内完成。", text(answered, R.id.textView_complain_requitcontent));

		ComplainDetialsActivity open = details(mine, list, contents.indexOf("夜间小区门口噪音太大。"));
		assertEquals(View.GONE, open.findViewById(R.id.linearlayout_complainRequit).getVisibility());
	}

	/** When the complaints, a complaint's reply or the passes fail to load, the loading dialog goes and passes and reply say so. */
	@Test
	public void failedLoadsCloseTheLoadingDialog() throws Exception {
		// The complaint list, a complaint's reply and the pass list are made to fail together, so
		// one test covers all three screens.
		String[] paths = { "public/registered/common_selectfeedback", "public/registered/common_selectOpinionreply",
				"public/registered/common_visitor" };
		Backend.failing.addAll(java.util.Arrays.asList(paths));
		try {
			MyComplainActivity mine = Harness.open(home, R.id.linarlayout_mycomplain, MyComplainActivity.class);
			// An empty fragment list is taken as the sign that the loading dialog has gone.
			Harness.waitFor(() -> mine.getSupportFragmentManager().getFragments().isEmpty());
			// The reply screen is built directly with id 501, because the failing list leaves no
			// row to tap.
			ComplainDetialsActivity reply = Robolectric.buildActivity(ComplainDetialsActivity.class,
					new Intent().putExtra("id", "501")).setup().get();
			Harness.waitFor(() -> reply.getSupportFragmentManager().getFragments().isEmpty());
			assertEquals("网络状态不好，请稍后", ShadowToast.getTextOfLatestToast());
			// The toast is cleared so the pass screen's toast can't be mistaken for the one from
			// the reply screen.
			ShadowToast.reset();
			MyCallerActivity passes = Harness.open(home, R.id.linarlayout_mycaller, MyCallerActivity.class);
			Harness.waitFor(() -> passes.getSupportFragmentManager().getFragments().isEmpty());
			assertEquals("网络状态不好，请稍后", ShadowToast.getTextOfLatestToast());
		} finally {
			// Runs in finally so a failed assertion can't leave these paths failing for later
			// tests that share Backend.
			Backend.failing.removeAll(java.util.Arrays.asList(paths));
		}
	}

	/** The seeded pass whose deadline has passed is marked expired, the other not. */
	@Test
	public void passesMarkExpiredOnes() throws Exception {
		ListView list = passes();
		List<String> deadlines = rows(list, R.id.textView_myCallerDeadline);
		// image returns the resource id the row's drawable was created from. A seeded pass is
		// found by its exact deadline text, and each icon is compared against the expected
		// drawable.
		assertEquals(R.drawable.yishixiao, image(list, deadlines.indexOf("2026-10-01 18:00")));
		assertEquals(R.drawable.caller, image(list, deadlines.indexOf("2099-01-01 20:00")));
	}

	@Test
	public void noPassesShowsNoneYet() throws Exception {
		// This second sign-in replaces user 1's session. Home was already launched, but the pass
		// screen opened next reads user 2, who has no passes.
		Harness.signIn(RuntimeEnvironment.getApplication(), "2", "李四", "13800000002", "1", "1");
		MyCallerActivity mine = Harness.open(home, R.id.linarlayout_mycaller, MyCallerActivity.class);
		Harness.waitFor(() -> mine.getSupportFragmentManager().getFragments().isEmpty());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.linearlayout_myCallerTip).getVisibility());
		assertTrue(Harness.texts(mine).contains("暂无访客通行证"));
		// With no passes the list gets no adapter at all, not an empty one.
		assertNull(mine.<ListView>findViewById(R.id.listView_mycaller).getAdapter());
	}

	/** A pass applied for with number, visit time and deadline then lists among the user's passes. */
	@Test
	public void appliedPassLists() throws Exception {
		CallerApplicationActivity apply = Harness.open(home, R.id.linearlayout_special, CallerApplicationActivity.class);
		apply.<EditText>findViewById(R.id.editText_callerApplication_number).setText("4");
		Calendar day = Calendar.getInstance();
		// The visit is set three days from today. The same Calendar then moves on one more day for
		// the deadline, e.g. today the 10th gives a visit on the 13th and a deadline on the 14th.
		day.add(Calendar.DAY_OF_MONTH, 3);
		pick(apply, R.id.textView_callerTime, day);
		day.add(Calendar.DAY_OF_MONTH, 1);
		pick(apply, R.id.textView_callerDeadline, day);
		String deadline = text(apply, R.id.textView_callerDeadline);
		// Only the first 10 characters, the date, are compared, because the field shows more than
		// the date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), deadline.substring(0, 10));
		apply.findViewById(R.id.textView_callerApplication_commint).performClick();
		Harness.waitFor(apply::isFinishing);

		ListView list = passes();
		// The deadline text shown on the form is what finds the new pass among the listed ones.
		int row = rows(list, R.id.textView_myCallerDeadline).indexOf(deadline);
		assertEquals("4", rows(list, R.id.textView_myCallerNumber).get(row));
		assertEquals(R.drawable.caller, image(list, row));
	}

	@Test
	public void passWithoutDeadlineIsRefused() {
		CallerApplicationActivity apply = Harness.open(home, R.id.linearlayout_special, CallerApplicationActivity.class);
		int before = Backend.table("visitors").length();
		apply.<EditText>findViewById(R.id.editText_callerApplication_number).setText("2");
		// Only the visit time is picked, so the deadline is the one missing field.
		pick(apply, R.id.textView_callerTime, Calendar.getInstance());
		apply.findViewById(R.id.textView_callerApplication_commint).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
		assertEquals(before, Backend.table("visitors").length());
	}

	/** Tapping a pass shows it, fetched by its id. */
	@Test
	public void passDetails() throws Exception {
		ListView list = passes();
		int row = rows(list, R.id.textView_myCallerDeadline).indexOf("2099-01-01 20:00");
		// A freshly built row view is clicked at that position with id 0, which is all the list's
		// item-click path needs.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// The passes screen is the list's context; its next started intent is built by hand,
		// because Robolectric doesn't start it.
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		CallerDetialsActivity details = Robolectric.buildActivity(CallerDetialsActivity.class, next).setup().get();
		// The details are taken as loaded once the user field has text.
		Harness.waitFor(() -> text(details, R.id.textView_callerdetials_user).length() > 0);
		assertEquals("张三", text(details, R.id.textView_callerdetials_user));
		assertEquals("阳光花园", text(details, R.id.textView_callerdetials_address));
		assertEquals("2099-01-01 09:00", text(details, R.id.textView_callerdetialsTime));
		assertEquals("2099-01-01 20:00", text(details, R.id.textView_callerdetialsDeadline));
		assertEquals("3", text(details, R.id.textView_callerdetialsNumber));
		assertEquals("13800000001", text(details, R.id.textView_callerdetialsPhoe));
	}

	/**
	 * Opens the pass list from home and returns it once an adapter is set, meaning the passes have
	 * arrived.
	 */
	private ListView passes() throws Exception {
		MyCallerActivity mine = Harness.open(home, R.id.linarlayout_mycaller, MyCallerActivity.class);
		ListView list = mine.findViewById(R.id.listView_mycaller);
		Harness.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Clicks the row, builds the reply screen from the intent the list screen started, and waits
	 * until the complaint content is shown.
	 */
	private static ComplainDetialsActivity details(Activity mine, ListView list, int row) throws Exception {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		ComplainDetialsActivity d = Robolectric.buildActivity(ComplainDetialsActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		Harness.waitFor(() -> text(d, R.id.textView_complainApplication_content).length() > 0);
		return d;
	}

	/** Opens the picker, sets the day and presses OK. */
	private static void pick(Activity screen, int field, Calendar day) {
		// The click opens the date dialog. The main looper is idled so the dialog is shown before
		// ShadowDialog.getLatestDialog reads it.
		screen.findViewById(field).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, the same as Calendar.MONTH, so no shift is needed.
		picker.<DatePicker>findViewById(R.id.datePicker).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.okButton).performClick();
		// Idled again so whatever the OK click posts has run before the caller reads the field.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row afresh and returns the drawable resource id its pass icon was created from.
	 */
	private static int image(ListView list, int row) {
		ImageView img = list.getAdapter().getView(row, null, list).findViewById(R.id.imageView_callerImage);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads one text view out of every row. Each row is built with a null convert view, so the
	 * texts come only from that row's item.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}
}
