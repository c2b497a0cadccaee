/*
 * Lets the user choose a map type and toggle the traffic layer. It loads the saved choices from
 * the "Preferences" store into the radio buttons and checkbox, and each change is written back at
 * once by the listeners. The OK button only dismisses the dialog; nothing is saved on close. The
 * stored "mapView" value is "normal", "satellite" or "relief", and "traffic" is a boolean.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Map view dialog which pops up when user selects this button
 */
public class MapViewDialog extends Dialog implements View.OnClickListener {

	Context context;

	TextView title = null;

	View decorView = null;

	Button okButton;

	private RadioGroup radioGroup;
	private RadioButton mapRadioButton;
	private RadioButton satelliteRadioButton;
	private RadioButton reliefRadioButton;
	private CheckBox trafficCheckBox;

	String mapView;
	boolean traffic;

	/**
	 * Static, so it is shared by every instance and reassigned each time a dialog is built.
	 */
	static SharedPreferences sharedPrefs;
	public static final String PREFS_NAME = "Preferences";

	/**
	 * Constructor - constructs a new map view dialog with the use of Android dialog constructor
	 */
	public MapViewDialog(Context context) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_view_dialog);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		title = (TextView) findViewById(R.id.map_view_dialog_title);

		okButton = (Button) findViewById(R.id.close_map_view_dialog_button);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (v == okButton) {
					dismiss();
				}
			}
		});

		// Must be set before the saved values are read below and before any listener can write.
		sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		radioGroup = (RadioGroup) findViewById(R.id.map_view_dialog_group);
		mapRadioButton = (RadioButton) findViewById(R.id.dialog_radio_map);
		satelliteRadioButton = (RadioButton) findViewById(R.id.dialog_radio_satellite);
		reliefRadioButton = (RadioButton) findViewById(R.id.dialog_radio_relief);
		trafficCheckBox = (CheckBox) findViewById(R.id.dialog_checkbox_traffic);

		// "-" marks a missing key, so a first open can be told apart from any stored choice.
		mapView = sharedPrefs.getString("mapView", "-");
		traffic = sharedPrefs.getBoolean("traffic", false);

		// On first open, "normal" is stored so later readers find a value. Any value other than
		// "normal" or "satellite" falls through to relief.
		if (mapView.equals("-")) {
			writeSharedPrefsString("mapView", "normal");
			mapRadioButton.setChecked(true);
		} else if (mapView.equals("normal")) {
			mapRadioButton.setChecked(true);
		} else if (mapView.equals("satellite")) {
			satelliteRadioButton.setChecked(true);
		} else {
			reliefRadioButton.setChecked(true);
		}

		// Only true changes the checkbox; false leaves it in the state the layout defines.
		if (traffic) {
			trafficCheckBox.setChecked(true);
		}

		// The listeners are attached after the saved state is restored, so the setChecked calls
		// above do not trigger writes.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unrecognised id writes nothing, so the stored value stays as it was.
				if (checkedId == R.id.dialog_radio_map)
					writeSharedPrefsString("mapView", "normal");
				else if (checkedId == R.id.dialog_radio_satellite)
					writeSharedPrefsString("mapView", "satellite");
				else if (checkedId == R.id.dialog_radio_relief)
					writeSharedPrefsString("mapView", "relief");

			}
		});

		trafficCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Every toggle is committed immediately, so dismissing the dialog by any means
				// keeps the last state.
				writeSharedPrefsBoolean("traffic", isChecked);
			}
		});
	}

	/**
	 * Empty; the buttons use their own listeners
	 */
	public void onClick(View v) {
	}

	/**
	 * Sets title of dialog to given text
	 */
	@Override
	public void setTitle(int resId) {
		super.setTitle(resId);
		// The window title bar is removed, so the text is also put into the layout's own title
		// view.
		title.setText(context.getResources().getString(resId));
	}

	/**
	 * Stores a string value in the shared preferences
	 */
	public void writeSharedPrefsString(String key, String value) {

		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putString(key, value);
		// commit writes synchronously, so other screens reading "mapView" straight afterwards see
		// the new value.
		edit.commit();
	}

	/**
	 * Stores a boolean value in the shared preferences
	 */
	public void writeSharedPrefsBoolean(String key, Boolean value) {

		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putBoolean(key, value);
		// The Boolean parameter is unboxed here, so passing null would throw NullPointerException.
		edit.commit();
	}
}
