/*
 * Confirmation dialog for deleting a whole route: it shows the route title and marks the
 * unsaved-route title specially. On confirm it removes the route and then its associated data
 * through the route DAO, using the same id for both, and dismisses.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

public class DeleteRouteDialog extends Dialog
{
	Context context;
	Button deleteButton, cancelButton;
	TextView title = null;
	TextView deleteText = null;
	View decorView = null;
	private RouteDAO routeDAO;

	private Route deletableRoute;
	
	public DeleteRouteDialog(Context ctx, Route rt)
    {
        super(ctx);
        context = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        
        deletableRoute = rt;
        routeDAO = new RouteDAO(context);

        findViewsById();
        setListeners();

        // A route whose title equals the unsaved-route string is drawn in red and wrapped in angle
        // brackets, so a title T becomes "<T>"; any other title is shown as is.
        if(deletableRoute.getTitle().equals(context.getResources().getString(R.string.unsaved_route)))
        {
            title.setTextColor(Color.RED);
            title.setText("<" + deletableRoute.getTitle() + ">");
        }
        else
            title.setText(deletableRoute.getTitle());
        
        deleteText.setText(context.getResources().getString(R.string.confirm_delete_route_text));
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
					//Delete route and its data
					routeDAO.deleteRoute(deletableRoute.getId());
                    routeDAO.deleteRouteDatas(deletableRoute.getId());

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
	 * Keeps the custom heading in step with the window title.
	 */
	public void setTitle(int titleId) 
	{
		super.setTitle(titleId);
		title.setText(context.getResources().getString(titleId));
	}

}
