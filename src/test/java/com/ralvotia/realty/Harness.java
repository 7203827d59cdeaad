package com.ralvotia.realty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotia.realty.backend.Backend;
import com.ralvotia.realty.view.LoadingFragment;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import com.ralvotia.realty.utils.PreferencesUtils;

import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, a signed-in user, waiting for answers, a screen's texts. */
public final class Harness {

	private Harness() {
	}

	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** Starts the activity that the manifest names as launcher, as the system would. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Clicks the view and builds the screen that the click started, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return started(from, cls);
	}

	/** Builds the screen that the activity started next, which must be of the given class. */
	public static <T extends Activity> T started(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Gives Android's LocationManager a network fix at this place. */
	public static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** Saves the keys a sign-in saves for a seeded user. */
	public static void signIn(Context context, String userId, String name, String phone, String projectId,
			String propertyId) {
		PreferencesUtils.putSharePre(context, "user_id", userId);
		PreferencesUtils.putSharePre(context, "name", name);
		PreferencesUtils.putSharePre2(context, "phone", phone);
		PreferencesUtils.putSharePre(context, "select_project_id", projectId);
		PreferencesUtils.putSharePre(context, "property_id", propertyId);
	}

	/** Taps Home's hotline and 拨号 in its dialog; gives the call that was started, or null. */
	public static Intent dial(Activity home) {
		home.findViewById(R.id.linearlayout_call).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The last code that the server sent to the phone (the SMS). */
	public static String sentCode(String phone) throws Exception {
		JSONArray codes = Backend.table("codes");
		for (int i = codes.length() - 1; ; i--) {
			if (codes.getJSONObject(i).getString("phone").equals(phone)) {
				return codes.getJSONObject(i).getString("code");
			}
		}
	}

	/** Runs the main looper for this long, for answers that nothing on the screen shows. */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Whether the activity shows a loading dialog. */
	public static boolean loading(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof LoadingFragment) {
				return true;
			}
		}
		return false;
	}

	/** Every text shown in the activity's window, in layout order. */
	public static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
