package com.ralrorel.ralrorel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

/**
 * Confirmation dialog for skipping the current destination of a navigation: the stop is marked
 * missed and the navigation moves on to the next one.
 */
public class SkipDestinationDialog extends Dialog {

	Context context;

	Button skipButton;
	Button cancelButton;

	TextView title = null;
	TextView skipText = null;

	View decorView = null;

	int routeId, addNr;
	private RouteDAO routeDAO;

	public SkipDestinationDialog(Context context, int routeId, int addNr) {
		super(context);
		this.context = context;
		this.routeId = routeId;
		this.addNr = addNr;
		routeDAO = new RouteDAO(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_dialog);
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);

		findViewsById();
		setListeners();

		title.setText(context.getResources().getString(R.string.skip_destination));
		skipText.setText(context.getResources().getString(R.string.skip_destination_confirmation_text));
	}

	public void findViewsById() {
		title = (TextView) findViewById(R.id.delete_address_dialog_title);
		skipText = (TextView) findViewById(R.id.delete_address_confirmation_text);
		skipButton = (Button) findViewById(R.id.confirm_delete_address_dialog_button);
		skipButton.setText(context.getResources().getString(R.string.skip));
		cancelButton = (Button) findViewById(R.id.cancel_delete_address_dialog_button);
	}

	public void setListeners() {
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == skipButton) {
					routeDAO.setDestinationMissed(routeId, addNr, true);
					context.sendBroadcast(new Intent("CONTINUE NAVIGATION"));
					dismiss();
					((Activity) context).finish();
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
