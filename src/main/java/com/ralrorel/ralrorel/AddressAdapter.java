/*
 * Binds a list of saved addresses to rows showing title and details, and gives each row's button a
 * behaviour chosen by the mode string passed in. In "main" mode a tap opens an edit dialog and a
 * long press opens a delete dialog, and each refreshes the hosting screen when dismissed. In the
 * other three known modes a tap returns the address details as a result and closes the screen. The
 * context is cast to AddressesActivity in every mode, so the adapter works only inside that
 * activity.
 */
package com.ralrorel.ralrorel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address>
{
    private Context context;
    private String from;
    /**
     * Same list handed to the superclass; the count and item lookups below read it directly.
     */
    List<Address> addressList;

    public AddressAdapter(Context context, List<Address> addressList, String from)
    {
        super(context, R.layout.address_list_item, addressList);
        this.context = context;
        this.addressList = addressList;
        this.from = from;
    }

    @Override
    public int getCount()
    {
        return addressList.size();
    }

    @Override
    public Address getItem(int position)
    {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // A new row is inflated with its three views looked up once and cached in the tag; a
        // recycled row reuses that holder, which avoids repeated findViewById calls.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.address_list_item, parent, false);
            
            viewHolder = new ViewHolder();
            viewHolder.updateDeleteAddressButton = (RelativeLayout) convertView.findViewById(R.id.update_delete_address_button);
            viewHolder.addressTitle = (TextView) convertView.findViewById(R.id.address_title);
            viewHolder.addressDetails = (TextView) convertView.findViewById(R.id.address_details);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Address address = getItem(position);
        viewHolder.addressTitle.setText(address.getTitle());
        viewHolder.addressDetails.setText(address.getDetails());

        // Listeners are rebound on every call, replacing those from the row's previous position,
        // so a recycled row acts on the address it now shows.
        setListeners(viewHolder,position);
        
        return convertView;
    }

    /**
     * The values are copied into finals so the anonymous listeners can capture them; the address
     * is fetched once, at bind time.
     */
    private void setListeners(ViewHolder viewHolder, int position)
    {

        final ViewHolder holder = viewHolder;
        final int itemPosition = position;
        final Address editableAddress = getItem(itemPosition);

        holder.updateDeleteAddressButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				// With an unknown mode a tap has no effect; a null mode throws here.
				if(from.equals("main"))
				{
				    //Update address

					if(editableAddress != null)
				    {
						final UpdateAddressDialog updateAddressDialog = new UpdateAddressDialog(context, editableAddress);
					    // Reloads the list after the dialog closes, whether or not the address was
					    // changed.
					    updateAddressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
							public void onDismiss(DialogInterface dialog) 
							{
								((AddressesActivity) context).updateView();
							}
					    });
					    updateAddressDialog.show();
	                }
                }
				else if(from.equals("newRouteAdapter"))
				{
					//Set destination on new route screen

                    if(editableAddress != null)
	                {
						// Echoes back the row index the caller passed in, or 0 when the extra is
						// absent, so the caller can tell which destination slot to fill.
						int intentPos = ((AddressesActivity)context).getIntent().getIntExtra("position",0);

						Intent returnIntent = new Intent();
					    returnIntent.putExtra("destination", editableAddress.getDetails());
					    returnIntent.putExtra("position", intentPos);
                        
					    ((AddressesActivity)context).setResult(Activity.RESULT_OK,returnIntent);
					    
					    ((AddressesActivity)context).finish();
                    }
				}
				else if(from.equals("newDestinationDialog"))
				{
					//Set destination in the new destination dialog

                    if(editableAddress != null)
	                {
                        // Unlike the new-route case, only the details are returned, with no
                        // position.
                        Intent returnIntent = new Intent();
					    returnIntent.putExtra("destination", editableAddress.getDetails());
					    ((AddressesActivity)context).setResult(Activity.RESULT_OK,returnIntent);
					    ((AddressesActivity)context).finish();
                    }
				}
				else if(from.equals("updateDestinationDialog"))
				{
					//Set destination in the update destination dialog

                    if(editableAddress != null)
	                {
                        Intent returnIntent = new Intent();
					    returnIntent.putExtra("destination", editableAddress.getDetails());
					    ((AddressesActivity)context).setResult(Activity.RESULT_OK,returnIntent);
					    ((AddressesActivity)context).finish();
                    }
				}
			}
		});

        // Only "main" mode reacts to a long press; elsewhere it ends as a tap.
        holder.updateDeleteAddressButton.setOnLongClickListener(new View.OnLongClickListener()
        {
			public boolean onLongClick(View v) 
			{
				if(from.equals("main"))
				{
				    //Delete address

				    final DeleteAddressDialog deleteAddressDialog = new DeleteAddressDialog(context, editableAddress);
				    deleteAddressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				    {
						public void onDismiss(DialogInterface dialog) 
						{
							((AddressesActivity) context).updateView();
						}
				 	});
				    
				    deleteAddressDialog.show();
                }  					            
				
				// The result matches the branch above, so in main mode the press is consumed and
				// the edit and delete dialogs never both open for one press.
				return from.equals("main");
			}
		});
        
    }

    private class ViewHolder
    {
        TextView addressTitle, addressDetails;
        RelativeLayout updateDeleteAddressButton;

    }
}
