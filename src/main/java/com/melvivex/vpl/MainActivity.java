/*
 * Shows the activity_main layout and, when the MyButton view is clicked, starts VideoViewActivity
 * with no extras, so that activity falls back to its built-in default stream.
 */
package com.melvivex.vpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

	Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		button = this.findViewById(R.id.MyButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MainActivity.this, VideoViewActivity.class);
				startActivity(myIntent);
			}
		});
	}
}
