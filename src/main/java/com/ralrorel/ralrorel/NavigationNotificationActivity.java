/*
 * Shows the next destination of the route whose id arrives in the "actualRouteId" extra, and lets
 * the user keep navigating, stop for now, or skip that destination. The destination text comes
 * from RouteDAO, looked up by the route's first not-visited address number; when that lookup
 * returns an empty string, the arrived title is shown instead. Continuing or pressing back only
 * closes this screen, and skipping hands off to SkipDestinationDialog. Stopping either opens
 * SaveRouteDialog for an untitled route, or broadcasts "FINISHED" and returns to MainActivity.
 */
package com.ralrorel.ralrorel;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

public class NavigationNotificationActivity extends AppCompatActivity implements View.OnClickListener{
    final Context context = this;


    RouteDAO routeDAO;
    /**
     * Route id read from the launching intent; it is 0 when the extra is absent.
     */
    int actualRouteId;

    private TextView destination;
    private Button continueNavigation;
    private Button continueLater;
    private Button skipDestination;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_notification_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            getSupportActionBar().setIcon(R.drawable.navigation);
            getSupportActionBar().setTitle(" " + context.getResources().getString(R.string.navigation_is_in_progress));
        }
        actualRouteId = getIntent().getIntExtra("actualRouteId", 0);


        routeDAO = new RouteDAO(context);

        findViewsById();
        // Views must be bound before listeners are set, because setListeners dereferences all
        // three buttons.
        setListeners();
        String dest = routeDAO.getDestinationDetailsByAddNr(actualRouteId, routeDAO.getFirstNotVisitedAddressNr(actualRouteId));
        if (dest.equals(""))
            destination.setText(R.string.arrived_to_my_location_title);
        else
            destination.setText(dest);

    }

    private void findViewsById()
    {
        destination = (TextView)findViewById(R.id.navigation_to);
        continueNavigation = (Button)findViewById(R.id.continue_navigation_now);
        continueLater = (Button)findViewById(R.id.continue_navigation_later);
        skipDestination = (Button)findViewById(R.id.skip_destination);
    }

    private void setListeners()
    {
        continueNavigation.setOnClickListener(this);
        continueLater.setOnClickListener(this);
        skipDestination.setOnClickListener(this);

        //Whether to show the 'Skip destination' button
        //If there are no more not-visited destinations, hide 'Skip' button
        if (getIntent().getBooleanExtra("hasNextDestination", false))
            skipDestination.setVisibility(View.VISIBLE);
        else
            skipDestination.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        // These are separate ifs rather than else-if, but a click comes from one view, so at most
        // one branch runs.
        if (v == skipDestination)
            skipDestination();

        if (v == continueLater)
            continueLater();

        if (v == continueNavigation)
        {
            finish();
        }

    }

    @Override
    public void onBackPressed() {

        finish();
    }

    public void skipDestination()
    {
        // The address number passed to the dialog comes from the "addNr" extra, defaulting to 0,
        // not from the first-not-visited lookup that chose the displayed text.
        SkipDestinationDialog skipDestinationDialog = new SkipDestinationDialog(context, actualRouteId, getIntent().getIntExtra("addNr", 0));
        skipDestinationDialog.show();
    }

    public void continueLater()
    {
        NotificationManager notifManager= (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 1 before either branch below runs.
        notifManager.cancel(1);

        // A route with an empty title is offered for saving first; a titled route goes straight
        // back to MainActivity.
        if (routeDAO.getRouteTitle(actualRouteId).equals(""))
        {
            SaveRouteDialog saveRouteDialog = new SaveRouteDialog(context, "NavigationActivity", actualRouteId);
            saveRouteDialog.show();
        }
        else
        {
            context.sendBroadcast(new Intent("FINISHED"));

            Intent intent = new Intent(context, MainActivity.class);
            // CLEAR_TOP finishes any activities that sit above an existing MainActivity instance
            // in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
