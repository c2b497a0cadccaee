/*
 * Confirmation dialog for removing one saved address: it shows the address title and a prompt,
 * deletes the record through the address DAO on confirm, and closes either way. Callers learn the
 * outcome only through a dismiss listener, which runs after the deletion has been issued.
 */
package com.ralrorel.ralrorel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.AddressDAO;

public class DeleteAddressDialog extends Dialog
{
	Context context;
	Button deleteButton, cancelButton;
	TextView title = null;
	TextView deleteText = null;
	View decorView = null;
	private AddressDAO addressDAO;
	
	private Address deletableAddress;
	
	public DeleteAddressDialog(Context ctx, Address adr)
    {
        super(ctx);
        context = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_dialog);
        decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(android.R.color.transparent);
        
        deletableAddress = adr;
        addressDAO = new AddressDAO(context); 
        
        // Views must be bound before the title and prompt are set below, or those calls would hit
        // null fields.
        findViewsById();
        setListeners();
        
        title.setText(deletableAddress.getTitle());
        
        deleteText.setText(context.getResources().getString(R.string.confirm_delete_address_text));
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
					//Delete address
					addressDAO.delete(deletableAddress);
					// Dismissing after the delete lets a caller's dismiss listener reload a list
					// that no longer holds the address.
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
	 * Writes the title into the layout's own heading view, since the system title bar is removed.
	 */
	public void setTitle(int titleId) 
	{
		super.setTitle(titleId);
		title.setText(context.getResources().getString(titleId));
	}

}
