/*
 * Robolectric test that starts the backend, launches the manifest's launcher activity, gives it a
 * location and checks the weather and temperature texts that Home shows for it.
 */
package com.ralvotia.realty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Harness.startBackend();
	}

	/** Starts the manifest's launcher and gives it a location: Home shows that place's weather. */
	@Test
	public void launcherShowsTheWeatherOfItsLocation() throws Exception {
		Activity home = Harness.launch();
		Harness.locate(39.91, 116.39);
		TextView weather = home.findViewById(R.id.textView_weather);
		TextView temperature = home.findViewById(R.id.textView_temperature);
		// The answer arrives asynchronously, so the test waits for the weather text to become
		// non-empty before it reads either view.
		Harness.waitFor(() -> weather.getText().length() > 0);
		assertEquals("晴", weather.getText().toString());
		assertEquals("-2℃", temperature.getText().toString());
	}
}
