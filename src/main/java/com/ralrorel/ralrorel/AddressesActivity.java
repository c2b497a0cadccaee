/*
 * Screen that lists saved addresses, applies the stored language before building its layout, and
 * loads the list from the address database on a background task. Menu actions add an address,
 * search, or reload, and each dialog's dismissal triggers a fresh load so the list reflects what
 * the dialog changed. Two search fields are reset before the search dialog opens and can be set
 * through public setters; on dismissal they decide between a full reload and a filtered query. The
 * "from" extra is handed to every adapter and decides what a row tap does.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrorel.database.AddressDAO;

import java.util.ArrayList;
import java.util.Locale;

public class AddressesActivity extends AppCompatActivity 
{
    public static final String PREFS_NAME = "Preferences";
    private GetAddressTask getAddressTask;
	AddressAdapter addressAdapter;
	/**
	 * Static, so it holds the preferences fetched by the most recently created instance and is
	 * shared across instances.
	 */
	static SharedPreferences sharedPrefs;
	ListView addressListView;
	AddressDAO addressDAO;
    private String from;
	/**
	 * The activity itself, captured for the inner tasks, the listeners and the adapter.
	 */
	final Context context = this;
	private SearchAddressTask searchAddressTask;
    String searchedAddressTitle;
    String searchedAddressDetails;
    String language;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
        
        sharedPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // Falls back to the device's language code when no language has been saved.
        language = sharedPrefs.getString("language", Locale.getDefault().getLanguage());
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // Must run before findViewById below because it is what inflates the layout; without it
        // the list view would be null.
        setConfiguration(locale);

        addressListView = (ListView) findViewById(R.id.address_list_view);
        from = getIntent().getStringExtra("from");
        
        addressDAO = new AddressDAO(context);
        
        getAddressTask = new GetAddressTask();
    	// The DAO query runs off the main thread; its result is applied in onPostExecute on the
    	// main thread.
    	getAddressTask.execute((Void)null);

	}
	
    public void setConfiguration(Locale locale)
    {
        // A fresh Configuration carries only the locale; the layout and title are set afterwards
        // so their strings resolve in that language.
        Configuration config = new Configuration();
        config.locale  = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.address_list);
        setTitle(R.string.address_handler);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addresses_menu, menu);
        
        //Hide the up navigation unless opened from the main screen
        // Up navigation is offered only when opened from the main screen. A null "from" extra
        // throws here.
        if(!from.equals("main"))
        {
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }
        }
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch(item.getItemId())
        {
	        case R.id.add_new_address:
	        	final NewAddressDialog newAddressDialog = new NewAddressDialog(context);
                newAddressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                            updateView();
                    }
                });
                newAddressDialog.show();
	        	return true;
	        case R.id.search_in_addresses:
	        	// Clearing both fields first keeps an earlier search from being rerun if the
	        	// dialog closes without new input.
	        	searchedAddressTitle = "";
                searchedAddressDetails = "";
	            final SearchAddressDialog searchAddressDialog = new SearchAddressDialog(context);
                searchAddressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Both fields empty means there is nothing to search for, so the full list
                        // is shown instead.
                        if(searchedAddressTitle.equals("") && searchedAddressDetails.equals(""))
                            updateView();
                        else
                            searchView();
                    }
                });
                searchAddressDialog.show();
	        	return true;
            case R.id.refresh_addresses:
                updateView();
	            return true;                      
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	protected void onStart()
	{
	    super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
	    super.onStop();
	}
	
	public void updateView()
	{
		// A new task is created each time because an AsyncTask instance can execute only once.
		getAddressTask = new GetAddressTask();
		getAddressTask.execute((Void)null);
	}
    
    public void searchView()
    {
        // Reads the current values of the two search fields when the task runs in the background.
        searchAddressTask = new SearchAddressTask();
        searchAddressTask.execute((Void)null);
    }
    
    public void setSearchedAddressTitle(String title)
    {
        searchedAddressTitle = title;
    }

    public void setSearchedAddressDetails(String details)
    {
        searchedAddressDetails = details;
    }
    

    public class GetAddressTask extends AsyncTask<Void, Void, ArrayList<Address>>
    {

        @Override
        protected ArrayList<Address> doInBackground(Void... params)
        {
            return addressDAO.getAllAddresses();
        }

        @Override
        protected void onPostExecute(final ArrayList<Address> addressList)
        {
            // A null result leaves the current adapter in place; an empty list still replaces it,
            // so stale rows disappear, and a short notice is also shown.
            if(addressList != null)
            {
                if(addressList.size() != 0)
                {
                    addressAdapter = new AddressAdapter(context, addressList, from);
                    addressListView.setAdapter(addressAdapter);
                }
                else
                {
                    addressAdapter = new AddressAdapter(context, addressList, from);
                    addressListView.setAdapter(addressAdapter);

                    Toast.makeText(context, R.string.no_favorite_addresses, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public class SearchAddressTask extends AsyncTask<Void, Void, ArrayList<Address>>
    {
        @Override
        protected ArrayList<Address> doInBackground(Void... params)
        {
            return addressDAO.getSearchedAddresses(searchedAddressTitle, searchedAddressDetails);
        }

        @Override
        protected void onPostExecute(final ArrayList<Address> addressList)
        {
            // Same handling as the full load, with a no-result notice when nothing matches.
            if(addressList != null)
            {
                if(addressList.size() != 0)
                {
                    addressAdapter = new AddressAdapter(context, addressList, from);
                    addressListView.setAdapter(addressAdapter);
                }
                else
                {
                    addressAdapter = new AddressAdapter(context, addressList, from);
                    addressListView.setAdapter(addressAdapter);

                    Toast.makeText(context, R.string.no_search_result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
