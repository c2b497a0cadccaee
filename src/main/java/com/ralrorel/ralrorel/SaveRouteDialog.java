/*
 * Lets the user rename a route already stored in the database and then leave the route screen. The
 * constructor builds the view, wires the buttons and fills in the title from RouteDAO, in that
 * order, because the listeners and the prefill use the views found first. Saving writes the new
 * name. It then either hands control to NewRouteActivity's navigation or broadcasts FINISHED and
 * returns to MainActivity.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

public class SaveRouteDialog extends Dialog {
	
	EditText titleInput;
	Button saveButton, cancelButton;
	Context context;
	TextView title = null;
	View decorView = null;
	String from;
	int routeId;

	private RouteDAO routeDAO;

	public SaveRouteDialog (Context context, String from, int routeId) {
		super(context);
		this.context = context;
		this.from = from;
		this.routeId = routeId;
		// Android requires the title feature to be requested before setContentView. The dialog's
		// own TextView shows the heading instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_route_dialog);		
		decorView = getWindow().getDecorView();
		decorView.setBackgroundResource(android.R.color.transparent);
		routeDAO = new RouteDAO(context);

		findViewsById();
		setListeners();
		getRouteTitle();

	}
	
    public void findViewsById() {
		//Title
    	title = (TextView) findViewById(R.id.save_route_dialog_title);
		//TitleInput
    	titleInput = (EditText) findViewById(R.id.save_route_title_input);
		//SaveButton
    	saveButton = (Button) findViewById(R.id.confirm_save_route_dialog_button);
    	//CancelButton
    	cancelButton = (Button) findViewById(R.id.cancel_save_route_dialog_button);
    }
    
    public void setListeners() {
    	
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v == saveButton) {
					boolean allInformationFilled = true;
					// The empty check is made first. A title with a leading space such as " Home"
					// is rejected, while one with a trailing space such as "Home " is kept.
					if (titleInput.getText().toString().length() == 0) {
						Toast.makeText(context, R.string.no_title_error, Toast.LENGTH_SHORT).show();
						allInformationFilled = false; 
					}
					else if (titleInput.getText().toString().startsWith(" ")) {
						Toast.makeText(context, R.string.title_starts_with_space_error, Toast.LENGTH_SHORT).show();
						allInformationFilled = false;
					}	
					if (allInformationFilled == true) {
						//Save Route, already in DB, but title must be altered.
						setRouteTitle();
						// from must match exactly. Any other value takes the broadcast path.
						if (from.equals("NewRouteActivity")) {
							((NewRouteActivity) context).startNavigation();
						}
						else {
							context.sendBroadcast(new Intent("FINISHED"));
							Intent i = new Intent(context, MainActivity.class);
	            			// CLEAR_TOP closes the activities above MainActivity in the task when
	            			// it is already there.
	            			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            			context.startActivity(i);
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
    }
    
	public void setRouteTitle() {
		//Get entered title.
		String title = titleInput.getText().toString();
		//Update record.
		routeDAO.updateRouteName(routeId, title);
	}
	
	public void getRouteTitle() {
		String title = routeDAO.getRouteTitle(routeId);
		// The placeholder name of an unsaved route is shown as an empty field, so the user has to
		// type a title before saving.
		if (title.equals(context.getResources().getString(R.string.unsaved_route))) {
			//Set default string to empty.
			titleInput.setText("");
		}
		else {
			titleInput.setText(title);
		}
	}
    
	@Override
	public void setTitle(int id) {
		super.setTitle(id);
		this.title.setText(context.getResources().getString(id));
	}
}
