/*
 * Lets the user edit the details text of one route destination and store it through RouteDAO. The
 * constructor inflates the layout, looks up the views and attaches the listeners, and only then
 * fills the input, so the text watcher already reacts to the initial text. The input offers place
 * suggestions from PlacesAutoCompleteAdapter in the stored or device language. Saving an empty
 * first destination and picking an address from AddressesActivity hand control back to the hosting
 * DestinationsActivity, so the context passed in must be one.
 */
package com.ralrorel.ralrorel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

import java.util.Locale;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class UpdateDestinationDialog extends Dialog{
	Context context;
	TextView title = null;
	Button saveButton;
	Button cancelButton;
	ImageButton fromAddressButton;
	AutoCompleteTextView detailsInput;
	View decorView = null;
	private Destination updatedDestination;
	private RouteDAO routeDAO;
	String newDetails;
	/**
	 * Static, so every new dialog reassigns it and all instances share it.
	 */
	static SharedPreferences sharedPrefs;
	public static final String PREFS_NAME = "Preferences";
	String language;
	
	/**
	 * A non-empty details argument takes precedence over the stored details. For example, "" shows
	 * destination.getDetails(), while "Main square" shows that text. The argument must not be
	 * null, since equals is called on it.
	 */
	public UpdateDestinationDialog (Context c, Destination destination, String details) {
		super(c);
		context = c;
		// Must come before setContentView. It hides the built-in title bar, and the layout's own
		// title view is used instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_destination_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        updatedDestination = destination;
        newDetails = details;
        routeDAO = new RouteDAO(context);
        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The views must be looked up before setListeners, which uses them.
        findViewsById();
        setListeners();
        if(!newDetails.equals(""))
        	detailsInput.setText(newDetails);
        else
        	detailsInput.setText(updatedDestination.getDetails());
    }
	
	public void findViewsById() {
		title = (TextView) findViewById(R.id.update_destination_dialog_title);
		detailsInput = (AutoCompleteTextView) findViewById(R.id.update_destination_details_input);
		fromAddressButton = (ImageButton) findViewById(R.id.update_destination_dialog_from_address_button);
		saveButton = (Button) findViewById(R.id.confirm_update_destination_dialog_button);
		cancelButton = (Button) findViewById(R.id.cancel_update_destination_dialog_button);
	}
	
	public void setListeners() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == saveButton) {
					boolean allInformationFilled = false;
					// An empty entry is accepted only for the route's first destination, where it
					// stands for the current location. For example, nr 1 with first address nr 1
					// is saved as "" and shows the my-location hint, while nr 3 gets an error
					// toast and the dialog stays open.
					if (detailsInput.getText().toString().length() == 0) {
						if (updatedDestination.getNr() == routeDAO.getFirstAddressNr(updatedDestination.getId())) {
							detailsInput.setText("");
							detailsInput.setHint(R.string.my_location_title);
							allInformationFilled = true;
						} else
							Toast.makeText(context, R.string.no_address_error,
								Toast.LENGTH_SHORT).show();
					} else if (detailsInput.getText().toString().startsWith(" ")) {
						allInformationFilled = false;
						Toast.makeText(context,
								R.string.title_starts_with_space_error,
								Toast.LENGTH_SHORT).show();
					} else
						allInformationFilled = true;
					if (allInformationFilled) {
						updatedDestination.setDetails(detailsInput.getText().toString());
						routeDAO.updateDestination(updatedDestination.getId(),
								updatedDestination.getNr(),
								updatedDestination.getDetails());
						// An empty saved value makes the activity switch this destination to the
						// current location.
						if(updatedDestination.getDetails().equals(""))
							((DestinationsActivity) context).setMyLocation();
						dismiss();
					}
				}
			}
		});
		
		fromAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes right away, so the picked address reaches
				// DestinationsActivity's result handling under request code 2. The "from" extra
				// tells AddressesActivity which screen asked.
				Intent i = new Intent(context, AddressesActivity.class);
				i.putExtra("from", "updateDestinationDialog");
				((DestinationsActivity) context).startActivityForResult(i, 2);
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == cancelButton) {
					dismiss();
				}
			}
		});
		
		detailsInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // Done on the keyboard closes the keyboard and the suggestion list and consumes
		        // the action. Any other action returns false and gets default handling.
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		            hideKeyboard();
		            detailsInput.dismissDropDown();
		            handled = true;
		        }
		        return handled;
			}
		});

		detailsInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field of destination number 1 shows the my-location hint in place
				// of the text.
				if (s.length() == 0) {
					if (updatedDestination.getNr() == 1)
						detailsInput.setHint(R.string.my_location_title);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enter inserts a newline. Only the newline is removed, and the edit fires this
				// watcher once more, which finds no newline and stops.
				if (s.toString().contains("\n")) {
					s.replace(s.toString().indexOf("\n"), s.toString().indexOf("\n") + 1, "");
					hideKeyboard();
					detailsInput.dismissDropDown();
				}
			}
		});
		// A device language of "hu" selects Hungarian and anything else selects English. A
		// "language" value saved in preferences overrides both.
		String defLocale;
		if (Locale.getDefault().getLanguage().equals("hu") ||
			Locale.getDefault().getLanguage().equals("HU"))
			defLocale = "hu";
		else
			defLocale = "en";
		language = sharedPrefs.getString("language", defLocale);
		detailsInput.setAdapter(new PlacesAutoCompleteAdapter(context, R.layout.autocomplete_list_item, language));
		detailsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard();
				detailsInput.dismissDropDown();
	        }
	    });
	}
	
	/**
	 * Uses the window token of the view that currently has focus in this dialog.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
    @Override
    public void setTitle(int idResource) {
		super.setTitle(idResource);
        title.setText(context.getResources().getString(idResource));
    }

}
