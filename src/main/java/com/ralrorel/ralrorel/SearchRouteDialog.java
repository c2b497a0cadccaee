/*
 * A dialog without a title, showing a text field and two buttons, that hands the typed route title
 * to the FavoriteRoutesActivity that opened it.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Search dialog that passes a route title to FavoriteRoutesActivity.
 */
public class SearchRouteDialog extends Dialog {

	EditText titleInput;
	Button searchButton, cancelButton;
	Context context;
	View decorView = null;

	public SearchRouteDialog (Context c) {
		super(c);
		this.context = c;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_route_dialog);
		decorView = getWindow().getDecorView();
		// A transparent window background, so only the layout's own background shows.
		decorView.setBackgroundResource(android.R.color.transparent);

		findViewsById();
		setListeners();
	}

    public void findViewsById() {
    	titleInput = (EditText) findViewById(R.id.search_route_title_input);
    	searchButton = (Button) findViewById(R.id.search_route_button);
    	cancelButton = (Button) findViewById(R.id.cancel_search_route_dialog_button);
    }

    public void setListeners() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog's context must be a FavoriteRoutesActivity, or the cast below throws
				// a ClassCastException.
				if (v == searchButton) {
					// Empty input only shows a toast; the dialog stays open.
					if (titleInput.getText().toString().length() == 0) {
						Toast.makeText(context, R.string.no_search_data_error, Toast.LENGTH_SHORT).show();
					}
					else {
						//Passing the searched title to the activity
						((FavoriteRoutesActivity) context).setSearchedRouteTitle(titleInput.getText().toString());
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
    }
}
