package com.ralrorel.ralrorel;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.util.Locale;

/**
 * Settings: the language of the application and the road types that the Directions requests
 * avoid. Every choice is stored in the preferences as soon as it is made.
 */
public class SettingsActivity extends AppCompatActivity {

	static SharedPreferences sharedPrefs;
	public static final String PREFS_NAME = "Preferences";
	String language;

	private RadioGroup languageGroup;
	private CheckBox avoidTolls;
	private CheckBox avoidHighways;
	private CheckBox avoidFerries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());

		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		setConfiguration(locale);
	}

	/**
	 * Sets the current locale of the application and inflates the layout in it
	 */
	public void setConfiguration(Locale locale) {

		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.settings);
		setTitle(R.string.settings);

		findViewsById();
		setListeners();
	}

	private void findViewsById() {

		languageGroup = (RadioGroup) findViewById(R.id.language_group);
		avoidTolls = (CheckBox) findViewById(R.id.checkbox_avoid_tolls);
		avoidHighways = (CheckBox) findViewById(R.id.checkbox_avoid_highways);
		avoidFerries = (CheckBox) findViewById(R.id.checkbox_avoid_ferries);

		// The stored values are shown before the listeners are attached, so nothing is written back.
		languageGroup.check(language.equals("hu") ? R.id.language_hungarian : R.id.language_english);
		avoidTolls.setChecked(sharedPrefs.getBoolean("avoidTolls", false));
		avoidHighways.setChecked(sharedPrefs.getBoolean("avoidHighways", false));
		avoidFerries.setChecked(sharedPrefs.getBoolean("avoidFerries", false));
	}

	private void setListeners() {

		languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				language = checkedId == R.id.language_hungarian ? "hu" : "en";
				sharedPrefs.edit().putString("language", language).commit();

				// Applied at once: the screen is inflated again in the chosen language.
				Locale locale = new Locale(language);
				Locale.setDefault(locale);
				setConfiguration(locale);
			}
		});

		avoidTolls.setOnCheckedChangeListener(new PreferenceWriter("avoidTolls"));
		avoidHighways.setOnCheckedChangeListener(new PreferenceWriter("avoidHighways"));
		avoidFerries.setOnCheckedChangeListener(new PreferenceWriter("avoidFerries"));
	}

	/**
	 * Stores a check box's state under the given key of the preferences
	 */
	private static class PreferenceWriter implements CompoundButton.OnCheckedChangeListener {

		private final String key;

		PreferenceWriter(String key) {
			this.key = key;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			sharedPrefs.edit().putBoolean(key, isChecked).commit();
		}
	}
}
