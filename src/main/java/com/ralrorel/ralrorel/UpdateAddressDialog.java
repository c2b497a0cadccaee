package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * Dialog for editing a saved address. The change is stored through AddressDAO only when every
 * field passes the same checks as in NewAddressDialog.
 */
public class UpdateAddressDialog extends Dialog {

    public static final String PREFS_NAME = "Preferences";
    static SharedPreferences sharedPrefs;
    View decorView = null;

    EditText titleInput;
    AutoCompleteTextView detailsInput;
    Button saveButton, cancelButton;
    Context context;
    String language;

    private AddressDAO addressDAO;

    private Address updatedAddress;

    public UpdateAddressDialog(Context c, Address address)
    {
        super(c);
        context = c;
        updatedAddress = address;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_address_dialog);
        decorView = this.getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        addressDAO = new AddressDAO(context);

        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        findViewsById();
        setListeners();
        titleInput.setText(updatedAddress.getTitle());
        detailsInput.setText(updatedAddress.getDetails());
    }

    public void findViewsById()
    {
        titleInput = (EditText)findViewById(R.id.update_address_title_input);
        detailsInput = (AutoCompleteTextView)findViewById(R.id.update_address_details_input);
        saveButton = (Button)findViewById(R.id.save_update_address_dialog_button);
        cancelButton = (Button)findViewById(R.id.cancel_update_address_dialog_button);
    }

    public void setListeners()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (v == saveButton)
                {
                    boolean allInformationFilled = true;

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
                        updatedAddress.setTitle(titleInput.getText().toString());
                        updatedAddress.setDetails(detailsInput.getText().toString());
                        addressDAO.update(updatedAddress);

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

        String defLocale;
        if (Locale.getDefault().getLanguage().equals("hu") || Locale.getDefault().getLanguage().equals("HU"))
            defLocale = "hu";
        else
            defLocale = "en";
        language = sharedPrefs.getString("language", defLocale);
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
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
