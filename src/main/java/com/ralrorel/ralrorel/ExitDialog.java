/*
 * Shows a confirmation dialog for leaving the app, built from the exit_dialog layout with a
 * transparent window background and no system title bar. The constructor does all the setup, so
 * callers only create and show it, as MainActivity does from its exit button and from the back
 * key. Confirming finishes the activity passed in as the context; cancelling only dismisses the
 * dialog.
 */
package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog which pops up when user exits application
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

	Context context;

	TextView title = null;
	View decorView = null;

	Button exitButton;
	Button cancelButton;

	/**
	 * Constructor - constructs a new Exit dialog
	 */
	public ExitDialog(Context context) {
		super(context);
		this.context = context;

		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		title = (TextView) findViewById(R.id.exit);

		exitButton = (Button) findViewById(R.id.confirm_exit_dialog_button);
		exitButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The cast works only if the dialog was built with an Activity context; any other
				// Context throws ClassCastException here.
				if (v == exitButton) {
					((Activity) ExitDialog.this.context).finish();
				}
			}
		});

		cancelButton = (Button) findViewById(R.id.cancel_exit_dialog_button);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (v == cancelButton) {
					dismiss();
				}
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
		// The window title bar is removed, so the text must also go into the layout's own title
		// view to be visible.
		title.setText(context.getResources().getString(resId));
	}
}
