package com.talsavel.mp4player;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Shows and sets the three default preferences that the app reads: "textSize" (int, the list's
 * title size), "fullscreen" and "time" (booleans, read by the player). Save stores them and
 * closes the screen; back leaves them as they were.
 */
public class Settings extends Activity implements View.OnClickListener {
	SharedPreferences prefs;
	EditText textSize;
	CheckBox fullscreen, time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		textSize = (EditText) findViewById(R.id.textSize);
		fullscreen = (CheckBox) findViewById(R.id.fullscreen);
		time = (CheckBox) findViewById(R.id.time);
		textSize.setText(String.valueOf(prefs.getInt("textSize", 18)));
		fullscreen.setChecked(prefs.getBoolean("fullscreen", false));
		time.setChecked(prefs.getBoolean("time", false));
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor editor = prefs.edit();
		// An empty size field keeps the stored size.
		if (textSize.length() > 0) {
			editor.putInt("textSize", Integer.parseInt(textSize.getText().toString()));
		}
		editor.putBoolean("fullscreen", fullscreen.isChecked());
		editor.putBoolean("time", time.isChecked());
		editor.commit();
		finish();
	}
}
