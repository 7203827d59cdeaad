/*
 * Bare Activity whose onCreate only calls the superclass and sets no layout.
 */
package com.ralvotia.realty.ui;

import android.app.Activity;
import android.os.Bundle;

public class CallerReltyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
}
