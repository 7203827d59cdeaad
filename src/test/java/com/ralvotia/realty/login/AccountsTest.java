package com.ralvotia.realty.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvotia.realty.Harness;
import com.ralvotia.realty.R;
import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.ui.HomeActivity;
import com.ralvotia.realty.ui.SelectVillageActivity;
import com.ralvotia.realty.ui.TipUserActivity;
import com.ralvotia.realty.utils.PreferencesUtils;
import com.ralvotia.realty.wxapi.WXEntryActivity;
import com.ralvotia.realty.wxapi.WeChatSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
	}

	@After
	public void tearDown() {
		WeChatSignIn.unionid = null;
	}

	/** A member-only entry on Home opens the login screen; phone and password sign in and go Home, whose hotline dials the project. */
	@Test
	public void signInWithPasswordGoesHome() throws Exception {
		WXEntryActivity login = login();
		type(login, R.id.editText_loginName, "13800000001");
		type(login, R.id.editText_loginPassword, "123456");
		login.findViewById(R.id.textView_login_login).performClick();
		Intent home = next(login);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", PreferencesUtils.getSharePreStr(app, "user_id"));
		assertEquals("阳光花园", PreferencesUtils.getSharePreStr(app, "select_name"));
		assertEquals("13800000001", PreferencesUtils.getSharePreStr2(app, "phone"));
		Intent call = Harness.dial(Robolectric.buildActivity(HomeActivity.class, home).setup().get());
		assertEquals(Intent.ACTION_CALL + " tel:021-61234567", call.getAction() + " " + call.getDataString());
	}

	/** Code by phone, the form, register: the new user is signed in and, without a project, chooses one. */
	@Test
	public void registerSignsInTheNewUser() throws Exception {
		RegisterActivity register = register();
		String phone = freshPhone();
		fillRegister(register, phone, "654321");
		register.findViewById(R.id.textView_register).performClick();
		assertEquals(SelectVillageActivity.class.getName(), next(register).getComponent().getClassName());
		assertEquals("654321", Backend.find("users", "phone", phone).getString("pwd"));
		assertEquals(phone, PreferencesUtils.getSharePreStr2(app, "phone"));
	}

	/** A registered phone is refused by the server; passwords that differ get the password message. */
	@Test
	public void registerRefusals() throws Exception {
		RegisterActivity register = register();
		int users = Backend.table("users").length();
		fillRegister(register, "13800000001", "654321");
		register.findViewById(R.id.textView_register).performClick();
		Harness.waitFor(() -> "注册过了".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.editText_affrimpassword, "000000");
		register.findViewById(R.id.textView_register).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(users, Backend.table("users").length());
	}

	/** A forgotten password is reset by a code; then only the new one signs in. */
	@Test
	public void resetPassword() throws Exception {
		String phone = freshPhone();
		user(phone, "111111", "", "1");
		WXEntryActivity login = login();
		login.findViewById(R.id.textView_login_forgetPassword).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next(login)).setup().get();
		type(reset, R.id.editText_forgetPhone, phone);
		reset.findViewById(R.id.textView_forget_getcode).performClick();
		type(reset, R.id.editText_forgetCode, code(phone));
		type(reset, R.id.editText_newPassword, "222222");
		type(reset, R.id.editText_passwordAgain, "222222");
		reset.findViewById(R.id.textView_resetFinish).performClick();
		Harness.waitFor(reset::isFinishing);

		refused(login, phone, "111111");
		type(login, R.id.editText_loginPassword, "222222");
		login.findViewById(R.id.textView_login_login).performClick();
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
	}

	/** The reset goes to the phone typed, with its code, though another phone asked for a code meanwhile. */
	@Test
	public void resetPasswordChangesThePhoneTyped() throws Exception {
		String phone = freshPhone();
		user(phone, "111111", "", "1");
		JSONObject other = user(freshPhone(), "111111", "", "1");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.editText_forgetPhone, phone);
		reset.findViewById(R.id.textView_forget_getcode).performClick();
		String code = code(phone);
		ResetPasswordActivity another = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(another, R.id.editText_forgetPhone, other.getString("phone"));
		another.findViewById(R.id.textView_forget_getcode).performClick();
		code(other.getString("phone"));
		type(reset, R.id.editText_newPassword, "222222");
		type(reset, R.id.editText_passwordAgain, "222222");
		type(reset, R.id.editText_forgetCode, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.textView_resetFinish).performClick();
		Harness.waitFor(() -> "请输入正确验证码".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.editText_forgetCode, code);
		reset.findViewById(R.id.textView_resetFinish).performClick();
		Harness.waitFor(reset::isFinishing);
		assertEquals("222222", Backend.find("users", "phone", phone).getString("pwd"));
		assertEquals("111111", Backend.find("users", "phone", other.getString("phone")).getString("pwd"));
	}

	/** An unbound WeChat account binds name and phone and goes Home. */
	@Test
	public void firstWeChatSignInBindsAPhone() throws Exception {
		WeChatSignIn.unionid = "wx-" + System.nanoTime();
		WXEntryActivity login = login();
		login.findViewById(R.id.imageView_Wechat).performClick();
		TipWxActivity tip = Robolectric.buildActivity(TipWxActivity.class, next(login)).setup().get();
		String phone = freshPhone();
		type(tip, R.id.editText_tiplayoutName, "王小明");
		type(tip, R.id.editText_tiplayoutPhone, phone);
		tip.findViewById(R.id.textView_tiplayoutGetcode).performClick();
		type(tip, R.id.editText_tiplayoutCode, code(phone));
		tip.findViewById(R.id.textView_tiplayoutNext).performClick();
		assertEquals(HomeActivity.class.getName(), next(tip).getComponent().getClassName());
		assertEquals(WeChatSignIn.unionid, Backend.find("users", "phone", phone).getString("unionid"));
	}

	/** A bound WeChat user without a password sets one (two that differ are refused), then chooses a project. */
	@Test
	public void weChatUserSetsAPassword() throws Exception {
		String phone = freshPhone();
		WeChatSignIn.unionid = "wx-" + phone;
		user(phone, "", WeChatSignIn.unionid, "");
		WXEntryActivity login = login();
		login.findViewById(R.id.imageView_Wechat).performClick();
		SetPawdActivity set = Robolectric.buildActivity(SetPawdActivity.class, next(login)).setup().get();
		type(set, R.id.editText_setwxPassword, "333333");
		type(set, R.id.editText_wxaffirmPasswodd, "333334");
		set.findViewById(R.id.textView_setpasswordFinish).performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.editText_wxaffirmPasswodd, "333333");
		set.findViewById(R.id.textView_setpasswordFinish).performClick();
		assertEquals(SelectVillageActivity.class.getName(), next(set).getComponent().getClassName());
		assertEquals("333333", Backend.find("users", "phone", phone).getString("pwd"));
	}

	/** Building, unit and room from the lists, a code to the owner's phone, submit: the user is bound. */
	@Test
	public void bindAsOwner() throws Exception {
		TipUserActivity tip = tipUser();
		type(tip, R.id.editText_tipUser_phone, "13800000001");
		tip.findViewById(R.id.textView_tipUser_code).performClick();
		type(tip, R.id.editText_tipUser_code, code("13800000001"));
		tip.findViewById(R.id.textView_tipUserCommint).performClick();
		Harness.waitFor(tip::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Backend.find("users", "user_id", PreferencesUtils.getSharePreStr(app, "user_id"))
				.getString("owner_id"));
	}

	/** A code other than the one sent to the owner is refused on the screen and nothing is bound. */
	@Test
	public void wrongOwnerCodeIsRefused() throws Exception {
		TipUserActivity tip = tipUser();
		type(tip, R.id.editText_tipUser_phone, "13800000001");
		tip.findViewById(R.id.textView_tipUser_code).performClick();
		String code = code("13800000001");
		type(tip, R.id.editText_tipUser_code, code.equals("000000") ? "111111" : "000000");
		tip.findViewById(R.id.textView_tipUserCommint).performClick();
		Harness.waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Backend.find("users", "user_id", PreferencesUtils.getSharePreStr(app, "user_id"))
				.getString("owner_id"));
	}

	/** Leaving the owner screen while its building list loads shows no list over the closed screen. */
	@Test
	public void noListAfterLeavingTheOwnerScreen() throws Exception {
		Harness.signIn(app, "1", "张三", "13800000001", "1", "1");
		TipUserActivity tip = Robolectric.buildActivity(TipUserActivity.class).setup().get();
		tip.findViewById(R.id.textView_tipUser_select).performClick();
		tip.findViewById(R.id.linearlayout_tipeuser_Back).performClick();
		Harness.idleFor(2000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** Signed out, Home's reservation entry opens the login screen. */
	private WXEntryActivity login() throws Exception {
		Activity home = Harness.launch();
		home.findViewById(R.id.linarlayout_Order).performClick();
		return Robolectric.buildActivity(WXEntryActivity.class, next(home)).setup().get();
	}

	private RegisterActivity register() throws Exception {
		WXEntryActivity login = login();
		login.findViewById(R.id.textView_andRegister).performClick();
		return Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
	}

	/** Phone, a code asked for and typed, name and the password twice. */
	private void fillRegister(RegisterActivity register, String phone, String pwd) throws Exception {
		type(register, R.id.editText_phone, phone);
		register.findViewById(R.id.textView_registerCode).performClick();
		type(register, R.id.editText_code, code(phone));
		type(register, R.id.editText_name, "新用户");
		type(register, R.id.editText_password, pwd);
		type(register, R.id.editText_affrimpassword, pwd);
	}

	/** A fresh user in project 1 on the owner screen, with room 1号楼1单元101 chosen from the three lists. */
	private TipUserActivity tipUser() throws Exception {
		String phone = freshPhone();
		JSONObject user = user(phone, "123456", "", "1");
		Harness.signIn(app, user.getString("user_id"), "新用户", phone, "1", "1");
		TipUserActivity tip = Robolectric.buildActivity(TipUserActivity.class).setup().get();
		tip.findViewById(R.id.textView_tipUser_select).performClick();
		for (String row : new String[] { "1号楼", "1单元", "101" }) {
			pick(row);
		}
		assertEquals("1号楼1单元101", ((TextView) tip.findViewById(R.id.textView_tipUser_tost)).getText().toString());
		return tip;
	}

	/** Waits for the next pop-up list and taps the row with that text. */
	private static void pick(String text) throws Exception {
		PopupWindow[] pop = new PopupWindow[1];
		ListView[] list = new ListView[1];
		Harness.waitFor(() -> {
			pop[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			list[0] = pop[0] == null || !pop[0].isShowing() ? null
					: (ListView) pop[0].getContentView().findViewById(R.id.listView_popwindow);
			return list[0] != null && rowOf(list[0], text) >= 0;
		});
		int i = rowOf(list[0], text);
		list[0].performItemClick(list[0].getAdapter().getView(i, null, list[0]), i, i);
	}

	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.textView2);
			if (row.getText().toString().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Signing in with this phone and password is refused with the message. */
	private static void refused(WXEntryActivity login, String phone, String pwd) throws Exception {
		type(login, R.id.editText_loginName, phone);
		type(login, R.id.editText_loginPassword, pwd);
		ShadowToast.reset();
		login.findViewById(R.id.textView_login_login).performClick();
		Harness.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Waits until the activity starts another and gives its intent. */
	private static Intent next(Activity activity) throws Exception {
		Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the screen got its answer, and reads the code the server sent to the phone (the SMS). */
	private static String code(String phone) throws Exception {
		Harness.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())
				|| "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		return Harness.sentCode(phone);
	}

	private static String freshPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** A user kept by the server (as another run of registering would leave). */
	private static JSONObject user(String phone, String pwd, String unionid, String project) throws Exception {
		JSONObject user = new JSONObject(Backend.find("users", "user_id", "1").toString());
		user.put("user_id", Backend.newId()).put("phone", phone).put("pwd", pwd).put("unionid", unionid)
				.put("select_project_id", project).put("owner_id", "");
		synchronized (Backend.store) {
			Backend.table("users").put(user);
		}
		return user;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
