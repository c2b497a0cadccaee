/*
 * Lets the user rename a saved route. The constructor inflates the layout, finds the views and
 * wires the buttons. It then loads the current title from RouteDAO by route id into the input.
 * Save writes the input back with updateRouteName and closes the dialog.
 */
package com.ralrorel.ralrorel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class UpdateRouteTitleDialog extends Dialog{
	Context context;
	TextView title = null;
	EditText titleInput;
	Button saveButton;
	Button cancelButton;
	/**
	 * Only the id is kept from the Route, and every read and write goes through RouteDAO by this
	 * id.
	 */
	int routeId;
	View decorView = null;
	private RouteDAO routeDAO;
	
	public UpdateRouteTitleDialog (Context c, Route route) {
		super(c);
		context = c;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_route_title_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        routeDAO = new RouteDAO(context);
        routeId = route.getId();
        findViewsById();
        setListeners();
        // Runs after findViewsById because it writes into titleInput.
        getRouteTitle();
    }
	
	public void findViewsById() {
		title = (TextView) findViewById(R.id.update_route_dialog_title);
		titleInput = (EditText) findViewById(R.id.update_route_title_input);
		saveButton = (Button) findViewById(R.id.confirm_update_route_dialog_button);
		cancelButton = (Button) findViewById(R.id.cancel_update_route_dialog_button);
	}
	
	public void setListeners() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == saveButton) {
					boolean allInformationFilled = false;
					// Only a zero-length title is rejected with a toast. A title made only of
					// spaces passes and is saved.
					if (titleInput.getText().toString().length() == 0) {
						Toast.makeText(context, R.string.no_title_error, Toast.LENGTH_SHORT).show();
					}
					else
						allInformationFilled = true;
					if (allInformationFilled) {
						setRouteTitle();
						dismiss();
					}
				}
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
	}
	
	/**
	 * The placeholder title of an unsaved route is shown as an empty field, so the user types a
	 * fresh name. Any other title is shown as it is for editing.
	 */
	public void getRouteTitle() {
		String routeTitle = routeDAO.getRouteTitle(routeId);
		if(routeTitle.equals(context.getResources().getString(R.string.unsaved_route)))
			titleInput.setText("");
		else
			titleInput.setText(routeTitle);
	}
	
	public void setRouteTitle() {
		String routeTitle = titleInput.getText().toString();
		routeDAO.updateRouteName(routeId, routeTitle);
	}
	
    @Override
    public void setTitle(int idResource) {
		super.setTitle(idResource);
        title.setText(context.getResources().getString(idResource));
    }

}
