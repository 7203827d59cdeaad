package com.ralvotia.realty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric at a location in Shanghai, prints the texts on its screen and
 * writes a PNG of it to target/start.png. Not one of the tests: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Harness.startBackend();
		Activity activity = Harness.launch();
		Harness.locate(31.2304, 121.4737);
		try {
			Harness.waitFor(() -> activity.<android.widget.TextView>findViewById(R.id.textView_weather)
					.getText().length() > 0);
		} catch (AssertionError noWeather) {
			System.out.println("(no weather came back)");
		}
		System.out.println("---- " + activity.getClass().getName() + " ----");
		System.out.print(Harness.texts(activity));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png);
	}
}
