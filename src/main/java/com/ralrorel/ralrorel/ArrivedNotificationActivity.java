/*
 * Screen shown on reaching a destination: it displays the reached address and the route's next
 * unvisited destination, and offers to continue, stop for later, or drop the route. Whether the
 * route has a stored title decides the options. An untitled route shows the drop button and the
 * back key drops it, while a titled route hides that button and the back key leaves for the main
 * screen. Continuing is signalled by a broadcast, and then this screen closes.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

public class ArrivedNotificationActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button continueNavigation, continueLater, dropRoute;

    private TextView actualPosition, nextDestination;

    RouteDAO routeDAO;
    int actualRouteId;

    String dest;

    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrived_notification_activity);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.drawable.arrived);
            getSupportActionBar().setTitle(" " + context.getResources().getString(R.string.arrived));
        }
        
        dest = getIntent().getStringExtra("destination");
        // A missing extra yields route id 0.
        actualRouteId = getIntent().getIntExtra("actualRouteId", 0);
        
        routeDAO = new RouteDAO(context);
        
        findViewsById();
        setListeners();
        
        actualPosition.setText(dest);

        // The next destination is looked up by the number of the first address on this route not
        // yet visited.
        String nextDest = routeDAO.getDestinationDetailsByAddNr(actualRouteId, routeDAO.getFirstNotVisitedAddressNr(actualRouteId));
        // An empty string from the lookup shows the arrived-to-my-location text instead of an
        // address.
        if(nextDest.equals(""))
            nextDestination.setText(R.string.arrived_to_my_location_title);
        else
            nextDestination.setText(nextDest);
    }

    private void findViewsById()
    {
        continueNavigation = (Button) findViewById(R.id.continue_navigation);
        continueLater = (Button) findViewById(R.id.continue_later);
        dropRoute = (Button) findViewById(R.id.drop_route);
        
        actualPosition = (TextView) findViewById(R.id.actual_position);
        nextDestination = (TextView) findViewById(R.id.next_destination);
    }
    
    private void setListeners()
    {
        continueNavigation.setOnClickListener(this);
        continueLater.setOnClickListener(this);
        dropRoute.setOnClickListener(this);

        String title = routeDAO.getRouteTitle(actualRouteId);
        // An empty title marks an unsaved route; only then can it be dropped from this screen.
        if(title.equals(""))
            dropRoute.setVisibility(View.VISIBLE);
        else
            dropRoute.setVisibility(View.GONE);
    }

    public void onClick(View v)
    {
        if(v == dropRoute)
        {
            dropRoute();
        }
        if(v == continueLater)
        {
            continueLater();
        }
        if(v == continueNavigation)
        {
            // The broadcast carries no extras; receivers react to the action string alone.
            context.sendBroadcast(new Intent("CONTINUE NAVIGATION"));
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        String title = routeDAO.getRouteTitle(actualRouteId);
        if(title.equals(""))
            dropRoute();
        else
            continueLater();
    }

    public void dropRoute()
    {
        DropRouteDialog dropRouteDialog = new DropRouteDialog(context);
        dropRouteDialog.show();
    }

    public void continueLater()
    {
        String title = routeDAO.getRouteTitle(actualRouteId);
        // An untitled route opens the save dialog, which is given this route id and a caller tag,
        // instead of leaving directly.
        if(title.equals(""))
        {
            SaveRouteDialog saveRouteDialog = new SaveRouteDialog(context, "NotificationActivity", actualRouteId);
            saveRouteDialog.show();
        }
        else
        {
            // Announces the end of navigation, then returns to the main screen; if it is already
            // in the task, CLEAR_TOP finishes the activities stacked above it, including this one.
            context.sendBroadcast(new Intent("FINISHED"));

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        }
    }

}
