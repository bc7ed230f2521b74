/*
 * Runs the shared BaseActivity setup, then finishes at once without any layout.
 */
package com.bradarix.privacy;

import android.os.Bundle;

public class CleanActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
