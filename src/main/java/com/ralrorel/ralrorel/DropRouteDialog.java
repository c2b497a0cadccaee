package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog which pops up when user drops the current route. Creates a new
 * confirmation Dialog and adds listeners
 */
public class DropRouteDialog extends Dialog {

	Context context;

	Button dropButton;
	Button cancelButton;

	TextView title = null;
	TextView dropRouteText = null;

	View decorView = null;

	/**
	 * Constructor - constructs a new confirmation dialog for dropping the route
	 * the user creates or edits
	 */
	public DropRouteDialog(Context context) {
		super(context);
		this.context = context;

		// Must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_dialog);
		decorView = getWindow().getDecorView();
		// A transparent decor background lets only the layout's own background show around the
		// dialog.
		decorView.setBackgroundResource(android.R.color.transparent);

		// Runs before setListeners and the setText calls below, which use the fields it fills;
		// reversing the order gives a NullPointerException.
		findViewsById();
		setListeners();

		// The delete_dialog layout's texts are replaced here so it reads as a route-drop
		// confirmation.
		title.setText(context.getResources().getString(R.string.drop_route_and_exit));
		dropRouteText.setText(context.getResources().getString(R.string.drop_route_confirmation_text));
	}

	public void findViewsById() {
		title = (TextView) findViewById(R.id.delete_address_dialog_title);
		dropRouteText = (TextView) findViewById(R.id.delete_address_confirmation_text);
		dropButton = (Button) findViewById(R.id.confirm_delete_address_dialog_button);
		dropButton.setText(context.getResources().getString(R.string.drop));
		cancelButton = (Button) findViewById(R.id.cancel_delete_address_dialog_button);
	}

	/**
	 * Listener for confirm deleting dialog
	 */
	public void setListeners() {
		dropButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (v == dropButton) {
					context.sendBroadcast(new Intent("FINISHED"));
					Intent mainIntent = new Intent(context, MainActivity.class);
					// With CLEAR_TOP, an existing MainActivity in the task is brought forward and
					// the activities above it are finished, rather than a new copy being stacked.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(mainIntent);

					dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (v == cancelButton) {
					dismiss();
				}
			}
		});
	}

	/**
	 * Sets title of dialog to given text
	 */
	@Override
	public void setTitle(int resId) {
		super.setTitle(resId);
		// The window title is hidden by FEATURE_NO_TITLE, so the text must also go into the
		// layout's own title view.
		title.setText(context.getResources().getString(resId));
	}
}
