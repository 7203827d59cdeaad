/*
 * Robolectric tests cover the profile screen and its name, phone and password change screens.
 * setUp creates a fresh user with Backend.newId, adds that JSONObject to the users table and signs
 * it in, so tests don't disturb each other's data. Assertions read the same object instance
 * afterwards, relying on the backend editing it in place. Backend answers come asynchronously, so
 * results are awaited through Harness.waitFor on a toast, a finishing screen or a drawer text. The
 * package-visible text helper is also used by ComplainVisitorTest.
 */
package com.ralvotia.realty.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile and its name, phone and password screens, each for a user made for the test. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The very object placed in the users table. Tests read it again after a change instead of
	 * looking the user up.
	 */
	private JSONObject user;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
		String id = Backend.newId();
		// Name and phone are derived from the new id. For id "42" that gives the name "用户42" and
		// the phone "139000042", which keeps them distinct between tests.
		user = new JSONObject().put("user_id", id).put("name", "用户" + id).put("phone", "1390000" + id)
				.put("pwd", "123456").put("unionid", "").put("select_project_id", "1").put("property_id", "1")
				.put("villagename", "阳光花园");
		// The insert happens while holding Backend.store's monitor, the same object other tests
		// lock around backend work.
		synchronized (Backend.store) {
			Backend.table("users").put(user);
		}
		Harness.signIn(RuntimeEnvironment.getApplication(), id, user.optString("name"), user.optString("phone"), "1", "1");
		home = Harness.launch();
	}

	/** The profile shows name and phone; a picked photo goes to Home's drawer by TO_HOME. */
	@Test
	public void profileShowsUserAndSendsPickedPhoto() {
		ModifiledActivity profile = profile();
		assertEquals(user.optString("name"), text(profile, R.id.textView_modifiledName));
		assertEquals(user.optString("phone"), text(profile, R.id.textView_modifiledPhone));
		profile.findViewById(R.id.linearlayout_changePhoto).performClick();
		// Tapping the photo row must start a pick-for-result; the shadow then hands back a content
		// URI as if one had been chosen.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The last broadcast is taken, since the action and extra of the newest one are what carry
		// the photo.
		Intent sent = last(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
		assertEquals("TO_HOME", sent.getAction());
		assertEquals(photo.toString(), sent.getStringExtra("drawable"));
	}

	@Test
	public void changedNameIsKeptAndShownInDrawer() throws Exception {
		ChangeNameActivity screen = Harness.open(profile(), R.id.linarlayout_changeName, ChangeNameActivity.class);
		screen.<EditText>findViewById(R.id.editText_changename).setText("王小明");
		screen.findViewById(R.id.textView_changeName).performClick();
		Harness.waitFor(screen::isFinishing);
		assertEquals("王小明", user.optString("name"));
		// The drawer on home updates after the screen closes, so this check waits instead of
		// asserting at once.
		Harness.waitFor(() -> text(home, R.id.textView_slidingName).equals("王小明"));
	}

	@Test
	public void changedPhoneIsKeptAndShownInDrawer() throws Exception {
		ChangePhoneActivity screen = Harness.open(profile(), R.id.linarlayout_changePhone, ChangePhoneActivity.class);
		// The 1370000 prefix differs from the 1390000 of setUp, so the new phone always differs
		// from the old one.
		String phone = "1370000" + user.optString("user_id");
		screen.<EditText>findViewById(R.id.editText_changePhone).setText(phone);
		screen.findViewById(R.id.textView_changePhone_Getcode).performClick();
		// Harness.sentCode is read only after the send succeeded; before that no code exists for
		// this phone.
		Harness.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		screen.<EditText>findViewById(R.id.editText_changePhone_Code).setText(Harness.sentCode(phone));
		screen.<EditText>findViewById(R.id.editText_changePhone_Pwd).setText("123456");
		screen.findViewById(R.id.textView_changePhone_Finish).performClick();
		Harness.waitFor(screen::isFinishing);
		assertEquals(phone, user.optString("phone"));
		Harness.waitFor(() -> text(home, R.id.textView_slidingPhone).equals(phone));
	}

	/** A new phone needs the code sent to it and the user's password: without either the phone stays. */
	@Test
	public void phoneChangeWithoutCodeOrPasswordIsRefused() throws Exception {
		String phone = "1360000" + user.optString("user_id");
		// First pass: no code with the right password. Second pass: the right code with a wrong
		// password. Both must fail and leave the phone as it was.
		for (boolean withCode : new boolean[] { false, true }) {
			ChangePhoneActivity screen = Harness.open(profile(), R.id.linarlayout_changePhone, ChangePhoneActivity.class);
			screen.<EditText>findViewById(R.id.editText_changePhone).setText(phone);
			screen.findViewById(R.id.textView_changePhone_Getcode).performClick();
			Harness.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the wait for the failure toast can't match the toast from the code
			// request.
			ShadowToast.reset();
			screen.<EditText>findViewById(R.id.editText_changePhone_Code).setText(withCode ? Harness.sentCode(phone) : "");
			screen.<EditText>findViewById(R.id.editText_changePhone_Pwd).setText(withCode ? "000000" : "123456");
			screen.findViewById(R.id.textView_changePhone_Finish).performClick();
			Harness.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("1390000" + user.optString("user_id"), user.optString("phone"));
		}
	}

	/** With the code sent to the user's phone the new password is kept (and not logged): signing in with it works. */
	@Test
	public void changedPasswordSignsIn() throws Exception {
		ChangePwdActivity screen = Harness.open(profile(), R.id.linarlayout_changePwd, ChangePwdActivity.class);
		screen.findViewById(R.id.textView_changePwd_Getcode).performClick();
		Harness.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		screen.<EditText>findViewById(R.id.editText_changePhone_Code).setText(Harness.sentCode(user.optString("phone")));
		screen.<EditText>findViewById(R.id.editText_changePwd_newpwd).setText("654321");
		screen.<EditText>findViewById(R.id.editText_changePwd_affrimpassword).setText("654321");
		// System.out is swapped for a buffer only around the submit and restored in finally, so
		// the captured log holds just what that submit printed.
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(log, true));
		try {
			screen.findViewById(R.id.textView_changePwdFinish).performClick();
			Harness.waitFor(screen::isFinishing);
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("654321"));

		Context app = RuntimeEnvironment.getApplication();
		// Clearing the preferences signs the user out. After the relaunch, the complaint entry
		// leads to the login screen instead of the complaint form.
		PreferencesUtils.clearSharePre(app);
		home = Harness.launch();
		Activity login = Harness.open(home, R.id.linearlayout_complain, com.ralvotia.realty.wxapi.WXEntryActivity.class);
		login.<EditText>findViewById(R.id.editText_loginName).setText(user.optString("phone"));
		login.<EditText>findViewById(R.id.editText_loginPassword).setText("654321");
		login.findViewById(R.id.textView_login_login).performClick();
		// Sign-in is judged successful once the stored user_id matches this user's id.
		Harness.waitFor(() -> PreferencesUtils.getSharePreStr(app, "user_id").equals(user.optString("user_id")));
	}

	@Test
	public void passwordChangeWithoutCodeIsRefused() throws Exception {
		// No code is requested, so the submit has no code to send and must fail.
		ChangePwdActivity screen = Harness.open(profile(), R.id.linarlayout_changePwd, ChangePwdActivity.class);
		screen.<EditText>findViewById(R.id.editText_changePwd_newpwd).setText("654321");
		screen.<EditText>findViewById(R.id.editText_changePwd_affrimpassword).setText("654321");
		screen.findViewById(R.id.textView_changePwdFinish).performClick();
		Harness.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", user.optString("pwd"));
	}

	@Test
	public void differingPasswordsAreRefused() {
		ChangePwdActivity screen = Harness.open(profile(), R.id.linarlayout_changePwd, ChangePwdActivity.class);
		screen.<EditText>findViewById(R.id.editText_changePwd_newpwd).setText("654321");
		screen.<EditText>findViewById(R.id.editText_changePwd_affrimpassword).setText("654322");
		screen.findViewById(R.id.textView_changePwdFinish).performClick();
		// The mismatch is caught before any request is made, so the toast is checked right away
		// without waiting.
		assertEquals("请确认密码是否一致", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("123456", user.optString("pwd"));
	}

	private ModifiledActivity profile() {
		// The profile screen is opened by tapping the drawer photo on home.
		return Harness.open(home, R.id.imageView_slidingPhoto, ModifiledActivity.class);
	}

	/**
	 * Returns the view's current text as a String; it throws if the id is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return activity.<TextView>findViewById(id).getText().toString();
	}

	private static Intent last(java.util.List<Intent> intents) {
		// Throws on an empty list; callers use it only after a broadcast is expected.
		return intents.get(intents.size() - 1);
	}
}
