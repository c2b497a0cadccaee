/*
 * Dialog that adds one destination to a route. The user types or edits an address with place
 * suggestions, and saving stores it through RouteDAO as a new Destination that is neither visited
 * nor missed, numbered one past the given address number. The address field starts out holding the
 * details passed to the constructor. Instead of typing, the user can switch to AddressesActivity,
 * which the hosting DestinationsActivity starts for a result while this dialog closes. Pressing
 * Done, typing Enter or picking a suggestion each hide the keyboard and close the suggestion list.
 */
package com.ralrorel.ralrorel;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

import java.util.Locale;

public class NewDestinationDialog extends Dialog {


    public static final String PREFS_NAME = "Preferences";
    /**
     * Static, so it is shared by every instance and reassigned each time a dialog is constructed.
     */
    static SharedPreferences sharedPrefs;
    TextView title = null;
    View decorView = null;

    AutoCompleteTextView detailsInput;
    ImageButton fromAddressButton;
    Button saveButton, cancelButton;
    Context context;
    String language;

    private RouteDAO routeDAO;

    /**
     * routeId becomes the new destination's id; addNr is the number its own number is derived
     * from, as addNr + 1.
     */
    int routeId, addNr;
    String routeTitle, addressDetails;

    private Destination newDestination;

    public NewDestinationDialog(Context c, int routeId, String routeTitle, int addNr, String addressDetails)
    {
        super(c);
        context = c;
        // Must be requested before setContentView; the layout's own title view takes the place of
        // the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_destination_dialog);
        decorView = this.getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        routeDAO = new RouteDAO(context);

        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The arguments are stored before findViewsById runs, because it reads addressDetails to
        // prefill the input.
        this.routeId = routeId;
        this.routeTitle = routeTitle;
        this.addNr = addNr;
        this.addressDetails = addressDetails;

        findViewsById();
        setListeners();

    }

    public void findViewsById()
    {
        title = (TextView)findViewById(R.id.new_destination_dialog_title);
        detailsInput = (AutoCompleteTextView)findViewById(R.id.new_destination_details_input);
        // The prefill happens before the text watcher and adapter are attached, so it triggers
        // neither.
        detailsInput.setText(addressDetails);
        fromAddressButton = (ImageButton)findViewById(R.id.new_address_dialog_from_address_button);
        saveButton = (Button)findViewById(R.id.save_new_destination_dialog_button);
        cancelButton = (Button)findViewById(R.id.cancel_new_destination_dialog_button);
    }

    public void setListeners()
    {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (v == saveButton)
                {
                    boolean allInformationFilled = true;

                    // An empty address fails first; otherwise any leading space fails, so "  Main
                    // St" is rejected while "Main St " passes.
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
                        setNewDestination();
                        // setNewDestination must run first because addNewDestination is handed the
                        // newDestination field it fills.
                        routeDAO.addNewDestination(newDestination);

                        dismiss();
                    }
                }
            }
        });

        fromAddressButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                // The context must be a DestinationsActivity, since it is cast to one to start
                // AddressesActivity with request code 1 and "from" set to "newDestinationDialog".
                // The result therefore goes to that activity, not to this dialog, which is
                // dismissed right away.
                Intent intent = new Intent(context, AddressesActivity.class);
                intent.putExtra("from", "newDestinationDialog");
                ((DestinationsActivity)context).startActivityForResult(intent, 1);

                dismiss();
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
        // "language" preference overrides either, so a French device with no saved preference gets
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

    private void setNewDestination() {
        newDestination = new Destination();
        // The destination takes the route id as its id, and its number is one past addNr, so an
        // addNr of 3 gives number 4.
        newDestination.setId(routeId);
        newDestination.setNr(addNr+1);
        newDestination.setDetails(detailsInput.getText().toString());
        newDestination.setVisited(false);
        newDestination.setMissed(false);
    }

    @Override
    public void setTitle(int titleId)
    {
        super.setTitle(titleId);
        // Besides the window title, the text is copied into the layout's title view, which is what
        // the user sees since the window title feature was turned off.
        title.setText(context.getResources().getString(titleId));

    }
}
