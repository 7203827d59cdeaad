/*
 * Robolectric tests cover repairs: applying with type, address and photo, the new and handled
 * tabs, the details with fee consent and call, rating, and failed or interrupted loads. setUp puts
 * the seeded repairs back from stubs/backend/data/repairs.json, signs in user 1, marks external
 * storage mounted and launches home. Rows are compared as strings: rows and shown flatten each
 * list row into its visible texts. tab waits for a tab's fragment list, and follow, head and log
 * read a repair's detail screen. pick taps rows of pop-up lists, addPhoto walks the album and crop
 * result chain, and host and remake put a list fragment on a bare activity and rebuild its view.
 */
package com.ralvotia.realty.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.picture.PhotoActivity;
import com.ralvotia.realty.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows appended by the apply tests stay in the shared repairs table, so assertions read the last
 * row or search by content instead of fixed positions.
 */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	private Activity home;

	@Before
	public void setUp() throws Exception {
		// Every current row whose id is in the seed file is replaced by a freshly parsed seeded
		// object. Rows with other ids, added by earlier tests, are kept. Each setUp therefore
		// undoes fee, rating and log changes, including the log removal in
		// newRepairWithoutLogShowsItsDetails.
		Harness.startBackend();
		// the seeded repairs back as they were, whatever other tests did to them
		JSONArray seeded = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/repairs.json")),
				"UTF-8")).getJSONArray("repairs");
		JSONArray rows = Backend.table("repairs");
		for (int i = 0; i < rows.length(); i++) {
			for (int j = 0; j < seeded.length(); j++) {
				if (seeded.getJSONObject(j).getString("id").equals(rows.getJSONObject(i).getString("id"))) {
					rows.put(i, seeded.getJSONObject(j));
				}
			}
		}
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		// Storage is marked mounted before home launches, so the apply screen sees external
		// storage as available when a photo is added.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Harness.launch();
	}

	/** Type, description, building/unit/room and a cropped photo: the repair is kept as new. */
	@Test
	public void applyWithPhotoKeepsItAsNew() throws Exception {
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		// The screen counts as ready once its loading fragment is gone.
		Harness.waitFor(() -> app.getSupportFragmentManager().getFragments().isEmpty());
		app.findViewById(R.id.textView_repairSelect_type).performClick();
		pick(R.id.listView, 0);
		assertEquals("水电维修", text(app.getWindow().getDecorView(), R.id.textView_repairSelect_type));
		EditText ms = app.findViewById(R.id.editText_repair_ms);
		ms.setText("卫生间马桶堵塞");
		// The description field is given focus, as it would have while a user types into it.
		shadowOf(app).setCurrentFocus(ms);
		app.findViewById(R.id.textView_repairSelect_address).performClick();
		// The address is picked in three pop-up steps, row 0 each time, which builds the shown
		// address text.
		pick(R.id.listView_popwindow, 0);
		pick(R.id.listView_popwindow, 0);
		pick(R.id.listView_popwindow, 0);
		assertEquals("1号楼1单元101", text(app.getWindow().getDecorView(), R.id.textView_repairSelect_address));

		GridView grid = app.findViewById(R.id.noScrollgridview);
		addPhoto(app, grid);
		assertEquals(1, grid.getAdapter().getCount());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent show = shadowOf(app).getNextStartedActivity();
		// Tapping the added photo opens the viewer at index 0, and its pager holds exactly that
		// one photo.
		assertEquals(0, show.getIntExtra("ID", -1));
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
		ViewPager pager = photo.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());

		app.findViewById(R.id.textView_commit).performClick();
		Harness.waitFor(app::isFinishing);
		JSONArray rows = Backend.table("repairs");
		JSONObject kept = rows.getJSONObject(rows.length() - 1);
		// Seven stored fields are joined into one string, so a mismatch shows all of them at once.
		assertEquals("1 1 卫生间马桶堵塞 水电维修 1号楼1单元101 1111 13800000001", kept.getString("user_id") + " "
				+ kept.getString("reply") + " " + kept.getString("problem") + " " + kept.getString("typename") + " "
				+ kept.getString("address") + " " + kept.getString("number_id") + " " + kept.getString("phone"));
	}

	/** The new tab lists user 1's new repairs (count on the badge), the handled tab the ones taken up, under its own title. */
	@Test
	public void tabsListMyRepairsByState() throws Exception {
		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		ListView fresh = tab(mine, Fragment_NoManage.class);
		List<String> rows = rows(fresh);
		// Every row of the new tab must carry the new-state text and must not be the repair that
		// user 1 doesn't own. The badge must then equal the number of rows.
		assertTrue(rows.toString(), rows.contains("公共设施 未处理 2026-12-14 19:00:00 楼道声控灯坏了 查看详情"));
		for (String row : rows) {
			assertTrue(row, row.contains(" 未处理 ") && !row.contains("窗户玻璃裂了"));
		}
		assertEquals(rows.size() + "", text(mine.getWindow().getDecorView(), R.id.textView_OnLineRepair_qipao));

		mine.findViewById(R.id.textView_onlinerepair_managed).performClick();
		ListView handled = tab(mine, Fragment_Managed.class);
		assertEquals(List.of(
				"水电维修 维修中 2026-12-10 08:30:00 厨房水管漏水 维修人： 王师傅 费用(元)： 120 待同意 查看详情",
				"水电维修 已完成 2026-12-05 09:00:00 客厅灯不亮 维修人： 王师傅 费用(元)： 80 已缴费 评价",
				"门窗维修 已评价 2026-12-01 10:20:00 阳台门关不严 维修人： 李师傅 查看详情"), rows(handled));
		// The tab's title view sits in the list's parent, not in a row.
		assertEquals("暂无已处理", text((View) handled.getParent(), R.id.textView_orderRepair_title1));
	}

	/** A repair in hand: details and newest-first log, agreeing to its fee is recorded, the call button dials the handler. */
	@Test
	public void followRepairAgreeFeeAndCall() throws Exception {
		ReparDetailActivity detail = follow("厨房水管漏水");
		View head = head(detail);
		assertEquals("张三 水电维修 1号楼1单元101 王师傅 120元 更换水管及接头", text(head, R.id.textView_lvRepairlayout_user)
				+ " " + text(head, R.id.textView_lvRepairlayout_repairtype) + " "
				+ text(head, R.id.textView_lvRepairlayout_address) + " " + text(head, R.id.textView_lvRepairlayout_manger)
				+ " " + text(head, R.id.textView_lvRepairlayout_costCount) + " "
				+ text(head, R.id.textView_lvRepairlayout_costway));
		// The log rows come newest first, read by log below the header row.
		assertEquals(List.of("维修需收费120元，等待业主同意 2026-12-10 10:00:00", "物业已派王师傅维修 2026-12-10 09:00:00",
				"报修已提交，等待物业处理 2026-12-10 08:30:00"), log(detail));

		TextView check = head.findViewById(R.id.textView_listviewRepair_check);
		assertEquals("确认缴费", check.getText().toString());
		check.performClick();
		// On this dialog the negative button is the one that agrees to the fee: the shown state
		// and the stored pay_status of "1" both follow that tap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.waitFor(() -> text(head, R.id.textView_lvrepairlayout_coststate).equals("待缴费"));
		JSONObject kept = Backend.find("repairs", "id", "3");
		// Backend.find returns the stored row object, and the wait sees the backend's in-place
		// update of it.
		Harness.waitFor(() -> kept.optString("pay_status").equals("1"));
		assertTrue(kept.getJSONArray("repair_log").toString().contains("张三同意维修费用120元"));

		head.findViewById(R.id.linearlayout_lvrepairlayout_callmanager).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Action and data are joined so that one comparison checks the dial intent and the
		// handler's number.
		assertEquals(Intent.ACTION_CALL + " tel:13900000011", call.getAction() + " " + call.getData());
	}

	/** Refusing the fee is recorded as refused. */
	@Test
	public void refusingTheFee() throws Exception {
		View head = head(follow("厨房水管漏水"));
		head.findViewById(R.id.textView_listviewRepair_check).performClick();
		// The positive button refuses the fee; pay_status becomes "2".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitFor(() -> text(head, R.id.textView_lvrepairlayout_coststate).equals("已拒绝"));
		JSONObject kept = Backend.find("repairs", "id", "3");
		Harness.waitFor(() -> kept.optString("pay_status").equals("2"));
	}

	/** A done repair rated not satisfied with a remark: recorded, then listed as rated. */
	@Test
	public void ratingADoneRepair() throws Exception {
		ReparDetailActivity detail = follow("客厅灯不亮");
		TextView check = head(detail).findViewById(R.id.textView_listviewRepair_check);
		assertEquals("评价", check.getText().toString());
		check.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().<EditText>findViewById(R.id.editText_content).setText("等了太久");
		// The not-satisfied button sends the rating with the remark typed above; the pop-up must
		// close at once.
		pop.getContentView().findViewById(R.id.textView_TalkFalse).performClick();
		assertFalse(pop.isShowing());
		JSONObject kept = Backend.find("repairs", "id", "2");
		Harness.waitFor(() -> kept.optString("reply").equals("4"));
		assertEquals("0 等了太久", kept.getString("satisfied") + " " + kept.getString("remarks"));

		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		// The rated repair is the second row of the handled tab, and it now shows the rated state.
		assertTrue(rows(tab(mine, Fragment_Managed.class)).get(1).startsWith("水电维修 已评价 2026-12-05 09:00:00 客厅灯不亮"));
	}

	/** Without a description, or without an address (none saved, none chosen), nothing is sent. */
	@Test
	public void applyWithoutDescriptionOrAddressIsRefused() throws Exception {
		// The saved address is stored as the text "null", which this test treats as no saved
		// address.
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "address", "null");
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		int before = Backend.table("repairs").length();
		Harness.waitFor(() -> app.getSupportFragmentManager().getFragments().isEmpty());
		app.findViewById(R.id.textView_repairSelect_type).performClick();
		// Row 1 sets the type, so the first commit lacks only the description. The second lacks
		// only the address, which still shows its placeholder.
		pick(R.id.listView, 1);
		app.findViewById(R.id.textView_commit).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		app.<EditText>findViewById(R.id.editText_repair_ms).setText("门锁坏了");
		assertEquals("请选择详细地址", text(app.getWindow().getDecorView(), R.id.textView_repairSelect_address));
		ShadowToast.reset();
		app.findViewById(R.id.textView_commit).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		assertEquals(before, Backend.table("repairs").length());
	}

	/** When a list or a repair's details can't be had, the loading dialog goes away. */
	@Test
	public void failedLoadsCloseTheLoader() throws Exception {
		Backend.failing.add("public/registered/common_selectRepair");
		Backend.failing.add("public/registered/common_repairDetails");
		try {
			OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
			Harness.waitFor(() -> !Harness.loading(mine));
			// Fragment_Managing is hosted on a bare activity so its own failing load can be seen
			// without going through a tab.
			FragmentActivity managing = host(new Fragment_Managing()).get();
			Harness.waitFor(() -> !Harness.loading(managing));
			ReparDetailActivity detail = Robolectric.buildActivity(ReparDetailActivity.class,
					new Intent(home, ReparDetailActivity.class).putExtra("id", "3")).setup().get();
			Harness.waitFor(() -> !Harness.loading(detail));
		} finally {
			Backend.failing.remove("public/registered/common_selectRepair");
			Backend.failing.remove("public/registered/common_repairDetails");
		}
	}

	/** A new repair with no step logged yet shows its details and an empty log. */
	@Test
	public void newRepairWithoutLogShowsItsDetails() throws Exception {
		// Repair 4 loses its log here. The next setUp restores it from the seed.
		Backend.find("repairs", "id", "4").remove("repair_log");
		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		ListView fresh = tab(mine, Fragment_NoManage.class);
		int at = 0;
		// The loop runs off the end, with an IndexOutOfBoundsException, if the repair isn't
		// listed.
		while (!rows(fresh).get(at).contains(" 楼道声控灯坏了 ")) {
			at++;
		}
		fresh.performItemClick(fresh.getAdapter().getView(at, null, fresh), at, 0);
		ReparDetailActivity detail = Robolectric.buildActivity(ReparDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		ListView list = detail.findViewById(R.id.listview_repairDetials);
		Harness.waitFor(() -> list.getAdapter() != null);
		View head = head(detail);
		assertEquals("张三 公共设施 2026-12-14 19:00:00", text(head, R.id.textView_lvRepairlayout_user) + " "
				+ text(head, R.id.textView_lvRepairlayout_repairtype) + " " + text(head, R.id.textView_lvRepairlayout_time));
		// An empty log means the detail list holds only its header row.
		assertEquals(List.of(), log(detail));
	}

	/** Without repair types (request failed, or offline) the loader goes away and the type field only says so. */
	@Test
	public void applyWithoutTypes() throws Exception {
		Backend.failing.add("public/registered/common_repairType");
		try {
			RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair,
					RepairApplicationActivity.class);
			Harness.waitFor(() -> !Harness.loading(app));
			app.findViewById(R.id.textView_repairSelect_address).performClick();
			// The address pop-up must still appear while the types have failed.
			Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			app.findViewById(R.id.textView_repairSelect_type).performClick();
			assertEquals("网络状态不好，请稍后", ShadowToast.getTextOfLatestToast());
		} finally {
			Backend.failing.remove("public/registered/common_repairType");
		}
		// With no active network, only the loader going away is checked.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RepairApplicationActivity offline = Harness.open(home, R.id.linearlayout_onlinerepair,
				RepairApplicationActivity.class);
		Harness.waitFor(() -> !Harness.loading(offline));
	}

	/** The address chosen first, then the type: the chosen type is shown and sent. */
	@Test
	public void typeChosenAfterTheAddress() throws Exception {
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		Harness.waitFor(() -> !Harness.loading(app));
		app.findViewById(R.id.textView_repairSelect_address).performClick();
		// The three address steps run first, then the type pop-up, so the type choice must survive
		// a previously chosen address.
		pick(R.id.listView_popwindow, 0);
		pick(R.id.listView_popwindow, 0);
		pick(R.id.listView_popwindow, 0);
		app.findViewById(R.id.textView_repairSelect_type).performClick();
		pick(R.id.listView, 1);
		assertEquals("门窗维修", text(app.getWindow().getDecorView(), R.id.textView_repairSelect_type));
		app.<EditText>findViewById(R.id.editText_repair_ms).setText("门锁坏了");
		app.findViewById(R.id.textView_commit).performClick();
		Harness.waitFor(app::isFinishing);
		JSONArray rows = Backend.table("repairs");
		assertEquals("门窗维修", rows.getJSONObject(rows.length() - 1).getString("typename"));
	}

	/** An address list closed without a choice (back key) leaves the screen undimmed. */
	@Test
	public void closingTheAddressListUndimsTheScreen() throws Exception {
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		Harness.waitFor(() -> !Harness.loading(app));
		app.findViewById(R.id.textView_repairSelect_address).performClick();
		Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// After the pop-up is dismissed, the window's alpha must be exactly 1.0, with zero
		// tolerance.
		assertEquals(1.0f, app.getWindow().getAttributes().alpha, 0f);
	}

	/** A photo added then deleted is not sent with the repair. */
	@Test
	public void deletedPhotoIsNotSent() throws Exception {
		// A saved address lets the test skip the address pop-up.
		PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "address", "1号楼1单元101");
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		Harness.waitFor(() -> !Harness.loading(app));
		app.findViewById(R.id.textView_repairSelect_type).performClick();
		pick(R.id.listView, 0);
		EditText ms = app.findViewById(R.id.editText_repair_ms);
		ms.setText("水龙头漏水");
		shadowOf(app).setCurrentFocus(ms);
		GridView grid = app.findViewById(R.id.noScrollgridview);
		addPhoto(app, grid);
		// The delete button on the only photo cell removes the photo; the stored repair_img must
		// then be "0".
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_bt).performClick();
		app.findViewById(R.id.textView_commit).performClick();
		Harness.waitFor(app::isFinishing);
		JSONArray rows = Backend.table("repairs");
		assertEquals("水龙头漏水 0", rows.getJSONObject(rows.length() - 1).getString("problem") + " "
				+ rows.getJSONObject(rows.length() - 1).getString("repair_img"));
	}

	/** A repair the server refuses (no address kept yet) is not reported as sent. */
	@Test
	public void refusedApplyIsNotReportedAsSent() throws Exception {
		// No address is chosen and none saved in setUp. The screen still closes, but with the
		// failure toast, and the success toast must never have been shown.
		RepairApplicationActivity app = Harness.open(home, R.id.linearlayout_onlinerepair, RepairApplicationActivity.class);
		Harness.waitFor(() -> !Harness.loading(app));
		app.findViewById(R.id.textView_repairSelect_type).performClick();
		pick(R.id.listView, 0);
		app.<EditText>findViewById(R.id.editText_repair_ms).setText("水龙头漏水");
		app.findViewById(R.id.textView_commit).performClick();
		Harness.waitFor(app::isFinishing);
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("提交成功"));
	}

	/** A row view reused for another repair shows that repair's state, fee and picture. */
	@Test
	public void recycledRowsShowTheirOwnRepair() throws Exception {
		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		mine.findViewById(R.id.textView_onlinerepair_managed).performClick();
		ListView handled = tab(mine, Fragment_Managed.class);
		List<String> fresh = rows(handled);
		// One view built for row 0 is reused for rows 2, 1 and 0 in turn, so every step switches
		// repairs. Each result must equal that row built fresh.
		View row = handled.getAdapter().getView(0, null, handled);
		for (int at : new int[] { 2, 1, 0 }) {
			row = handled.getAdapter().getView(at, row, handled);
			StringBuilder b = new StringBuilder();
			shown(row, b);
			assertEquals(fresh.get(at), b.toString().trim());
		}
		// After returning to row 0, its picture must be visible again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_repairImage).getVisibility());
	}

	/** A list page whose view is made again lists each repair once, and no raw answer pops up. */
	@Test
	public void listsMadeAgainKeepOneCopy() throws Exception {
		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		mine.findViewById(R.id.textView_onlinerepair_managed).performClick();
		List<String> handled = rows(tab(mine, Fragment_Managed.class));
		// Detaching and reattaching rebuilds the tab's view; the rows must match, without doubles.
		remake(mine, Fragment_Managed.class);
		assertEquals(handled, rows(tab(mine, Fragment_Managed.class)));

		ShadowToast.reset();
		FragmentActivity host = host(new Fragment_Managing()).get();
		Harness.waitFor(() -> !Harness.loading(host));
		remake(host, Fragment_Managing.class);
		Harness.waitFor(() -> !Harness.loading(host));
		ListView managing = host.findViewById(R.id.listView_order);
		Harness.waitFor(() -> managing.getAdapter() != null);
		// The managing list must hold exactly the first handled row, and no toast may appear while
		// it loads twice.
		assertEquals(List.of(handled.get(0)), rows(managing));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Leaving the lists before their answer comes is no crash. */
	@Test
	public void leavingBeforeTheAnswer() throws Exception {
		// Both screens are set up and destroyed while Backend.store's monitor is held. This is how
		// the test keeps their answers from arriving while they are alive. idleFor(1500) then
		// gives the late answers time to be delivered to the destroyed screens.
		synchronized (Backend.store) {
			home.findViewById(R.id.linarlayout_myrepair).performClick();
			Robolectric.buildActivity(OnLineRepairActivity.class, shadowOf(home).getNextStartedActivity()).setup()
					.pause().stop().destroy();
			host(new Fragment_Managing()).pause().stop().destroy();
		}
		Harness.idleFor(1500);
	}

	/** A bare screen showing one list page. */
	private static ActivityController<FragmentActivity> host(Fragment page) {
		// commitNow adds the page synchronously, so its view exists when the controller is
		// returned.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return host;
	}

	/** Takes the page's view down and makes it again, as a pager does. */
	private static void remake(FragmentActivity activity, Class<? extends Fragment> cls) {
		FragmentManager fm = activity.getSupportFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f)) {
				// Each transaction is committed at once, so the detach has fully run before the
				// attach rebuilds the view.
				fm.beginTransaction().detach(f).commitNow();
				fm.beginTransaction().attach(f).commitNow();
			}
		}
	}


	/** Waits for the next pop-up list to show and taps that row. */
	private static void pick(int listId, int row) throws Exception {
		// A one-element array, because the lambda can't assign a local variable.
		ListView[] list = new ListView[1];
		Harness.waitFor(() -> {
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Only a showing pop-up counts, so a dismissed earlier pop-up's list is never tapped.
			// The list must also have more than row items.
			list[0] = pop != null && pop.isShowing() ? pop.getContentView().findViewById(listId) : null;
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > row;
		});
		// The row index is passed both as the position and as the id.
		list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
	}

	/** Add button, "from the album", a picked picture, then the crop's file (a red square) comes back. */
	private static void addPhoto(RepairApplicationActivity app, GridView grid) throws Exception {
		// Grid item 0 is tapped to bring up the add pop-up; its album entry is then chosen.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity shadow = shadowOf(app);
		Intent album = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadow.receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Returning the album result must start a crop for result.
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap red = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// A 480 by 480 red JPEG at quality 100 is written to the last path in app.drr. That is
		// where the crop's output is expected before the crop result is delivered.
		Files.write(Paths.get(app.drr.get(app.drr.size() - 1)), jpeg.toByteArray());
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Opens the handled tab and taps the row with that problem. */
	private ReparDetailActivity follow(String problem) throws Exception {
		OnLineRepairActivity mine = Harness.open(home, R.id.linarlayout_myrepair, OnLineRepairActivity.class);
		ListView handled = tab(mine, Fragment_Managed.class);
		List<String> rows = rows(handled);
		int at = 0;
		// Spaces around the problem make it match a whole shown text, not part of a longer one.
		while (!rows.get(at).contains(" " + problem + " ")) {
			at++;
		}
		handled.performItemClick(handled.getAdapter().getView(at, null, handled), at, 0);
		ReparDetailActivity detail = Robolectric.buildActivity(ReparDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		ListView list = detail.findViewById(R.id.listview_repairDetials);
		// The details count as loaded once the list has an adapter and the header shows a time.
		Harness.waitFor(() -> list.getAdapter() != null
				&& text(head(detail), R.id.textView_lvRepairlayout_time).length() > 0);
		return detail;
	}

	/**
	 * Row 0 of the detail list is the header holding the repair's fields and buttons, built afresh
	 * on each call.
	 */
	private static View head(ReparDetailActivity detail) {
		ListView list = detail.findViewById(R.id.listview_repairDetials);
		return list.getAdapter().getView(0, null, list);
	}

	/** The progress log as "step time", as listed under the header. */
	private static List<String> log(ReparDetailActivity detail) {
		ListView list = detail.findViewById(R.id.listview_repairDetials);
		List<String> out = new ArrayList<>();
		// The loop starts at 1 to skip the header; each later row is one log step.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(text(row, R.id.info_txt) + " " + text(row, R.id.dateTime_txt));
		}
		return out;
	}

	/** The tab's list once its answer came. */
	private static ListView tab(OnLineRepairActivity mine, Class<? extends Fragment> cls) throws Exception {
		ListView[] list = new ListView[1];
		// Searches the activity's fragments for the one of the given class that has a view, and
		// waits until its list has an adapter.
		Harness.waitFor(() -> {
			for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f) && f.getView() != null) {
					list[0] = f.getView().findViewById(R.id.listView_order);
				}
			}
			return list[0] != null && list[0].getAdapter() != null;
		});
		return list[0];
	}

	/** Each row as its shown texts. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder b = new StringBuilder();
			shown(list.getAdapter().getView(i, null, list), b);
			out.add(b.toString().trim());
		}
		return out;
	}

	/**
	 * A depth-first walk that appends each non-empty visible text followed by a space. It skips
	 * whole subtrees that are GONE or INVISIBLE, so hidden fee or worker fields don't appear.
	 * Callers trim the trailing space.
	 */
	private static void shown(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Finds the id under the given view and returns its text. It throws if the id is missing or
	 * the view isn't a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
