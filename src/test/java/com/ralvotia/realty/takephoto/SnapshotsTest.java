/*
 * Covers reporting a snapshot and browsing the user's snapshots through Robolectric. Before every
 * test, setUp starts the backend, signs in and launches home. tab waits until a tab's fragment has
 * hidden its loading layout, then returns its list, and describes reads every row's description
 * text. With these, tests assert which snapshots appear in the open and handled tabs. Other tests
 * mark backend paths as failing through Backend.failing, removing them in finally, or drive
 * MyMaintainAdapter and the add screen directly.
 */
package com.ralvotia.realty.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.view.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {

	private Activity home;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		Harness.signIn(RuntimeEnvironment.getApplication(), "1", "张三", "13800000001", "1", "1");
		home = Harness.launch();
	}

	/** The list of the tab's fragment, once its answer has come. */
	private static ListView tab(TakePhotoActivity screen, Class<? extends Fragment> cls) throws Exception {
		// A tab counts as ready once a fragment of the class has a view whose
		// linearlayout_listview is no longer visible.
		Harness.waitFor(() -> {
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f) && f.getView() != null
						&& f.getView().findViewById(R.id.linearlayout_listview).getVisibility() != android.view.View.VISIBLE) {
					return true;
				}
			}
			return false;
		});
		// After the wait, the first fragment of the class gives the list.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView().findViewById(R.id.listView_order);
			}
		}
		// Reached only when no fragment of the class is found, which fails the test.
		throw new AssertionError();
	}

	private static List<String> describes(ListView lv) {
		List<String> out = new ArrayList<>();
		// Positions are the adapter's own, with no header unwrapping, and each row is built fresh
		// without a convertView.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView_mymaintain_describie))
					.getText().toString());
		}
		return out;
	}

	/** A description and a photo from the camera: it shows in the open tab. */
	@Test
	public void reportedSnapshotShowsUnderOpen() throws Exception {
		// The nanoTime suffix makes the description unique, so a match in the open tab is this
		// report and not seeded or earlier data.
		String problem = "楼道窗户破损" + System.nanoTime();
		AddTakePhotoActivity add = Harness.open(home, R.id.linearlayout_takePhoto, AddTakePhotoActivity.class);
		((EditText) add.findViewById(R.id.editText_addtakePhoto)).setText(problem);
		add.findViewById(R.id.imageView_takePhoto).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser dialog must start the camera, as the assertion on the next started
		// intent checks.
		shadowOf(choice).clickOnItem(0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The result carries a 40x30 bitmap in the data extra, the form a capture intent's
		// thumbnail result takes.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		add.findViewById(R.id.textView_commit_takePhoto).performClick();
		// The report counts as submitted once the add screen is finishing.
		Harness.waitFor(add::isFinishing);

		TakePhotoActivity mine = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
		assertTrue(describes(tab(mine, TakePhotoFragment.class)).contains("描述：" + problem));
	}

	/** The open tab lists the user's open snapshots only, the handled tab the handled ones with who handled them. */
	@Test
	public void tabsListOpenAndHandledSnapshots() throws Exception {
		TakePhotoActivity mine = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
		List<String> open = describes(tab(mine, TakePhotoFragment.class));
		// The open tab must hold this seeded description and leave out the two that follow.
		assertTrue(open.contains("描述：3号楼门口路灯不亮"));
		assertFalse(open.contains("描述：5号楼电梯按钮失灵"));
		assertFalse(open.contains("描述：花坛护栏松动"));

		ListView lv = tab(mine, TakePhotoFinishFragment.class);
		// The handled tab holds exactly 2 rows. Row 1 must show its handler line and an
		// accepted-state label.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("描述：小区东门垃圾桶满溢", describes(lv).get(0));
		android.view.View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("处理人：王师傅 13900000011",
				((TextView) row.findViewById(R.id.textView_mymaintain_maker)).getText().toString());
		assertEquals("已受理", ((TextView) row.findViewById(R.id.textView_mymaintainblow_Img)).getText().toString());
	}

	/** Tapping a handled snapshot shows who reported it, the department, the handler and what was done. */
	@Test
	public void handledSnapshotShowsItsDetails() throws Exception {
		TakePhotoActivity mine = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
		ListView lv = tab(mine, TakePhotoFinishFragment.class);
		// The row is found by its description, so the test does not depend on row order.
		int i = describes(lv).indexOf("描述：5号楼电梯按钮失灵");
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		// performItemClick only records the start, so the recorded intent is built into the
		// details screen by hand.
		TakePhotoApplicationActivity detail = Robolectric
				.buildActivity(TakePhotoApplicationActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		TextView maker = detail.findViewById(R.id.textView_maintain_application_maker);
		// The maker field stays empty until the details answer is bound, so waiting on its length
		// keeps the texts from being read too early.
		Harness.waitFor(() -> maker.getText().length() > 0);
		String texts = Harness.texts(detail);
		assertTrue(texts, texts.contains("提交人:张三 13800000001\n提交时间:2026-11-28 08:05:00\n描述:5号楼电梯按钮失灵\n指派部门:工程部"));
		assertTrue(texts, texts.contains("处理人:王师傅 13900000011\n描述:已更换电梯按钮面板\n处理时间:2026-11-28 15:30:00"));
	}

	/** When the open list or a snapshot's details can't be had, the loading dialog closes. */
	@Test
	public void failedLoadsCloseTheLoadingDialog() throws Exception {
		TakePhotoActivity mine = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
		ListView lv = tab(mine, TakePhotoFinishFragment.class);
		// A path in Backend.failing fails, here the details request. The finally block removes it
		// whichever way the wait ends.
		Backend.failing.add("public/Maintain/maintaincontent");
		try {
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			TakePhotoApplicationActivity detail = Robolectric
					.buildActivity(TakePhotoApplicationActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// After the looper runs the screen's start-up work, Harness.loading must turn false,
			// so the loading dialog closes even though the request failed.
			Harness.waitFor(() -> !Harness.loading(detail));
		} finally {
			Backend.failing.remove("public/Maintain/maintaincontent");
		}
		// Now the list path fails for a freshly opened snapshots screen, whose loading dialog must
		// close as well.
		Backend.failing.add("public/Maintain/maintain");
		try {
			TakePhotoActivity again = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			Harness.waitFor(() -> !Harness.loading(again));
		} finally {
			Backend.failing.remove("public/Maintain/maintain");
		}
	}

	/** Leaving the snapshots or a snapshot's details before their answers come is no crash. */
	@Test
	public void leavingBeforeTheAnswers() throws Exception {
		TakePhotoActivity mine = Harness.open(home, R.id.linarlayout_myTakePhoto, TakePhotoActivity.class);
		ListView lv = tab(mine, TakePhotoFinishFragment.class);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		// A second click starts another snapshots screen, so the next started intent on home is
		// that one.
		home.findViewById(R.id.linarlayout_myTakePhoto).performClick();
		synchronized (Backend.store) { // the stand-in answers once the screens are gone
			// Inside the lock, the snapshots screen is set up and then paused, stopped and
			// destroyed. The details screen is finished before it goes through the same steps.
			Robolectric.buildActivity(TakePhotoActivity.class, shadowOf(home).getNextStartedActivity()).setup()
					.pause().stop().destroy();
			org.robolectric.android.controller.ActivityController<TakePhotoApplicationActivity> c = Robolectric
					.buildActivity(TakePhotoApplicationActivity.class, detail).setup();
			c.get().finish();
			c.pause().stop().destroy();
		}
		// Two seconds of idling let the answers arrive after both screens are destroyed. The test
		// passes only if handling them throws nothing.
		Harness.idleFor(2000);
	}

	/** A row shown for a handled snapshot and reused for an open one shows the open one's photo and state. */
	@Test
	public void reusedRowShowsOpenSnapshot() throws Exception {
		MyMaintainAdapter adapter = new MyMaintainAdapter(home);
		ArrayList<Node> nodes = new ArrayList<>();
		// State 1 marks a handled snapshot and 0 an open one, so row 0 is handled and row 1 is
		// open.
		for (String state : new String[] {"1", "0"}) {
			Node node = new Node();
			node.setRepair_payState(state);
			nodes.add(node);
		}
		adapter.addData(nodes);
		ListView lv = new ListView(home);
		// The handled row's view is passed as convertView for the open row, so every field the
		// handled row changed must be set again.
		View row = adapter.getView(1, adapter.getView(0, null, lv), lv);
		// The open row must show its photo, hide the handler line and carry the pending label.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_mymaintain_photo).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.textView_mymaintain_maker).getVisibility());
		assertEquals("待受理", ((TextView) row.findViewById(R.id.textView_mymaintainblow_Img)).getText().toString());
	}


	/** An empty description is refused on the screen: nothing is sent, the screen stays. */
	@Test
	public void emptyDescriptionIsRefused() throws Exception {
		AddTakePhotoActivity add = Harness.open(home, R.id.linearlayout_takePhoto, AddTakePhotoActivity.class);
		((EditText) add.findViewById(R.id.editText_addtakePhoto)).setText("   ");
		// The description holds only spaces, so the commit must be refused.
		add.findViewById(R.id.textView_commit_takePhoto).performClick();
		// The refusal shows this toast, and the add screen stays open without sending.
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
