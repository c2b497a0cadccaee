/*
 * Confirmation dialog for removing one destination, reusing the shared delete layout and its
 * address-named view ids. The destination's details serve as the heading. Confirming deletes it
 * through the route DAO using the destination's id and number, then dismisses; cancelling only
 * dismisses.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

public class DeleteDestinationDialog extends Dialog
{
	Context context;
	Button deleteButton, cancelButton;
	TextView title = null;
	TextView deleteText = null;
	View decorView = null;
	private RouteDAO routeDAO;
	
	private Destination deletableDestination;
	
	public DeleteDestinationDialog(Context ctx, Destination dest)
    {
        super(ctx);
        context = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        
        deletableDestination = dest;
        routeDAO = new RouteDAO(context);

        // Binding must happen before the text calls below.
        findViewsById();
        setListeners();
        
        title.setText(deletableDestination.getDetails());
        
        deleteText.setText(context.getResources().getString(R.string.confirm_delete_destination_text));
    }
	
	public void findViewsById()
	{
		title = (TextView)findViewById(R.id.delete_address_dialog_title);
		deleteText = (TextView)findViewById(R.id.delete_address_confirmation_text);
		deleteButton = (Button)findViewById(R.id.confirm_delete_address_dialog_button);
		cancelButton = (Button)findViewById(R.id.cancel_delete_address_dialog_button);
	}
	
	public void setListeners()
	{
		deleteButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				if(v == deleteButton)
				{
					//Delete destination
                    routeDAO.deleteDestination(deletableDestination .getId(), deletableDestination.getNr());
					// Closing after the delete lets a dismiss listener set by the caller refresh
					// with the entry gone.
					dismiss();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				if(v == cancelButton)
				{
                    dismiss();
				}
			}
		});
	}
	
	/**
	 * Redirects the title to the layout's own heading view.
	 */
	public void setTitle(int titleId) 
	{
		super.setTitle(titleId);
		title.setText(context.getResources().getString(titleId));
	}

}
