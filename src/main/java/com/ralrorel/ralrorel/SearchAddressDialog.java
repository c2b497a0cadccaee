/*
 * Collects one search term, either an address title or address details, and passes it to the
 * AddressesActivity that opened the dialog. The search button accepts exactly one filled field. If
 * both are empty or both are filled, it shows a toast and the dialog stays open. The details field
 * is multi-line, so Enter and the Done action hide the soft keyboard instead. The constructor
 * finds the views before wiring the listeners, because the listeners read those fields.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SearchAddressDialog extends Dialog {
	
	EditText titleInput, detailsInput;
	Button searchButton, cancelButton;
	Context context;
	TextView title = null;
	View decorView = null;

	public SearchAddressDialog (Context c) {
		super(c);
		this.context = c;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_address_dialog);		
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		findViewsById();
		setListeners();

	}
	
    public void findViewsById() {
		//Title
    	title = (TextView) findViewById(R.id.search_address_dialog_title);
		//TitleInput
    	titleInput = (EditText) findViewById(R.id.search_address_title_input);
    	detailsInput = (EditText) findViewById(R.id.search_address_details_input);
		//SearchButton
    	searchButton = (Button) findViewById(R.id.search_address_button);
    	//CancelButton
    	cancelButton = (Button) findViewById(R.id.cancel_search_address_dialog_button);
    }
    
    public void setListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == searchButton) {
					boolean searchInformationFilled = true;
					// Only length decides whether a field counts as filled, so a field holding
					// nothing but spaces counts as a search term.
					if (titleInput.getText().toString().length() == 0 && 
							detailsInput.getText().toString().length() == 0) {
						Toast.makeText(context, R.string.no_search_data_error, Toast.LENGTH_SHORT).show();
						searchInformationFilled = false; 
					}
					else if (titleInput.getText().toString().length() > 0 && 
							detailsInput.getText().toString().length() > 0) {
						Toast.makeText(context, R.string.too_much_search_data_error, Toast.LENGTH_SHORT).show();
						searchInformationFilled = false;
					}	
					
					//Passing the filled search field to the activity
					if (searchInformationFilled == true) {
						// Only one of these two branches can run here, because input with both
						// fields filled was refused above. For example, title "Home" with empty
						// details calls only setSearchedAddressTitle.
						if (titleInput.getText().toString().length() > 0) {
							((AddressesActivity) context).setSearchedAddressTitle(titleInput.getText().toString());
						}
						if (detailsInput.getText().toString().length() > 0) {
							((AddressesActivity) context).setSearchedAddressDetails(detailsInput.getText().toString());
						}
						dismiss();
					}
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == cancelButton) {
					dismiss();
				}
			}
		});
		
		detailsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true consumes the Done action, so its default handling does not run.
                // Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
		
		//Hiding the soft keyboard, when the next row will appear in this editText.
		detailsInput.addTextChangedListener(new TextWatcher() {
 
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
 
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
 
            public void afterTextChanged(Editable s) {
                // Pressing Enter in the multi-line field hides the keyboard instead of starting a
                // new line. The newline is dropped wherever the cursor was. The replace calls this
                // watcher again, and the check fails once the newline is gone.
                if(s.toString().contains("\n")) {
                    s.replace(s.toString().indexOf("\n"), s.toString().indexOf("\n")+1, "");
                    hideKeyboard();
                }
            }
        });
    }
    
    /**
     * The window token comes from the focused view, which is the field being typed in when either
     * listener calls this.
     */
    public void hideKeyboard() {
    	((InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE )).hideSoftInputFromWindow(
    			getCurrentFocus().getWindowToken(), 0);
    }
    
	/**
	 * FEATURE_NO_TITLE hides the window title, so the text is also put in the layout's own title
	 * view.
	 */
	@Override
	public void setTitle(int id) {
		super.setTitle(id);
		this.title.setText(context.getResources().getString(id));
	}
}
