/*
 * Dialog that collects a title and a free-text address, with place suggestions in the address
 * field, and stores them as a new Address through AddressDAO. The constructor inflates the layout,
 * binds the views and wires the listeners, so the dialog is ready to show once built. Saving runs
 * the field checks in a fixed order and stops at the first failure with a toast. Only when every
 * check passes is the Address built from the current text, saved and the dialog dismissed.
 * Pressing Done, typing Enter or picking a suggestion each hide the keyboard and close the
 * suggestion list.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.AddressDAO;

import java.util.Locale;

public class NewAddressDialog extends Dialog {


    public static final String PREFS_NAME = "Preferences";
    /**
     * Static, so it is shared by every instance and reassigned each time a dialog is constructed.
     */
    static SharedPreferences sharedPrefs;
    TextView title = null;
    View decorView = null;



    EditText titleInput;
    AutoCompleteTextView detailsInput;
    Button saveButton, cancelButton;
    Context context;
    String language;

    private AddressDAO addressDAO;

    private Address newAddress;

    public NewAddressDialog(Context c)
    {
        super(c);
        context = c;
        // Must be requested before setContentView; the layout's own title view takes the place of
        // the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_address_dialog);
        decorView = this.getWindow().getDecorView();
        // Makes the window background behind the inflated layout transparent.
        decorView.setBackgroundResource(android.R.color.transparent);
        addressDAO = new AddressDAO(context);

        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        findViewsById();
        setListeners();
    }

    public void findViewsById()
    {
        title = (TextView)findViewById(R.id.new_address_dialog_title);
        titleInput = (EditText)findViewById(R.id.new_address_title_input);
        detailsInput = (AutoCompleteTextView)findViewById(R.id.new_address_details_input);
        saveButton = (Button)findViewById(R.id.save_new_address_dialog_button);
        cancelButton = (Button)findViewById(R.id.cancel_new_address_dialog_button);
    }

    public void setListeners()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (v == saveButton)
                {
                    boolean allInformationFilled = true;

                    // Checks run in this order: title empty, title leading space, address empty,
                    // address leading space. A whitespace-only title such as "  " fails the second
                    // check, while a trailing space, as in "Home ", passes.
                    if (titleInput.getText().toString().length() == 0)
                    {
                        allInformationFilled = false;
                        Toast.makeText(context, R.string.no_title_error, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (titleInput.getText().toString().startsWith(" "))
                    {
                     allInformationFilled = false;
                        Toast.makeText(context, R.string.title_starts_with_space_error, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (detailsInput.getText().toString().length() == 0)
                    {
                        allInformationFilled = false;
                        Toast.makeText(context, R.string.no_address_error, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (detailsInput.getText().toString().startsWith(" "))
                    {
                        allInformationFilled = false;
                        Toast.makeText(context, R.string.address_starts_with_space_error, Toast.LENGTH_SHORT).show();
                    }

                    if (allInformationFilled) {
                        setNewAddress();
                        // setNewAddress must run first because save is handed the newAddress field
                        // it fills.
                        addressDAO.save(newAddress);

                        dismiss();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (v == cancelButton)
                {


                    dismiss();
                }
            }
        });

        detailsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    detailsInput.dismissDropDown();
                    return true;
                }
                return false;
            }
        });

        detailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains("\n")) {
                    // Remove the "\n"
                    s.replace(s.toString().indexOf("\n"), s.toString().indexOf("\n") + 1, "");

                    hideKeyboard();
                    detailsInput.dismissDropDown();
                }
            }
        });
        String defLocale;
        // The default is "hu" when the device language is Hungarian, otherwise "en". A stored
        // "language" preference overrides either, so a German device with no saved preference gets
        // "en".
        if (Locale.getDefault().getLanguage().equals("hu") || Locale.getDefault().getLanguage().equals("HU"))
            defLocale = "hu";
        else
            defLocale = "en";
        language = sharedPrefs.getString("language", defLocale);
        // The chosen language is handed to the adapter that supplies the address suggestions.
        detailsInput.setAdapter(new PlacesAutoCompleteAdapter(context, R.layout.autocomplete_list_item, language));
        detailsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                detailsInput.dismissDropDown();
            }
        });

    }

    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken from the view currently holding focus in this dialog.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void setNewAddress() {
        newAddress = new Address();
        newAddress.setTitle(titleInput.getText().toString());
        newAddress.setDetails(detailsInput.getText().toString());
    }

    @Override
    public void setTitle(int titleId)
    {
        // Besides the window title, the text is copied into the layout's title view, which is what
        // the user sees since the window title feature was turned off.
        super.setTitle(titleId);
        title.setText(context.getResources().getString(titleId));
    }
}
