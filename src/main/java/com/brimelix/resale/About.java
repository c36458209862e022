/*
 * Shows the about layout with the title bar hidden; the feature request has to come before
 * setContentView.
 */
package com.brimelix.resale;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
	}
}
