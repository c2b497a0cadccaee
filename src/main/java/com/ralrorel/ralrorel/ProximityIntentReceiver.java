/*
 * Handles proximity alerts for route stops. On an entering event, it marks the stop visited
 * through RouteDAO and posts arrival notification 1. If more stops remain, tapping the
 * notification opens ArrivedNotificationActivity with the route id and stop name. Otherwise the
 * notification says navigation is finished and a "FINISHED" broadcast goes out. Every entering
 * event ends with an "ARRIVED" broadcast, and leaving events do nothing.
 */
package com.ralrorel.ralrorel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrorel.database.RouteDAO;

public class ProximityIntentReceiver extends BroadcastReceiver {

    /**
     * These fields are refilled on each onReceive and hold no state between alerts.
     */
    RouteDAO routeDAO;
    int actualRouteId;
    int addNr;
    boolean hasNextDestination;

    @Override
    public void onReceive(Context context, Intent intent) {
        //if destination is reached
        Boolean entering = intent.getBooleanExtra("entering", false);
        if (entering) {
            String destination = intent.getStringExtra("destination");
            // An empty stop name is replaced by the arrived_to_my_location_title text for the
            // notification.
            if (destination.equals("")) {
                destination = context.getResources().getString(R.string.arrived_to_my_location_title);
            }

            //update Database
            routeDAO = new RouteDAO(context);
            // Missing ids default to 0, which is passed on to the database update.
            actualRouteId = intent.getIntExtra("actualRouteId", 0);
            addNr = intent.getIntExtra("addNr", 0);

            routeDAO.setDestinationVisited(actualRouteId, addNr, true);

            hasNextDestination = intent.getBooleanExtra("hasNextDestination", false);

            if (hasNextDestination) {
                Intent notificationIntent = new Intent(context, ArrivedNotificationActivity.class);
                notificationIntent.putExtra("actualRouteId", actualRouteId);
                notificationIntent.putExtra("destination", destination);
                // Carries the route id and stop name, so the screen opened from the notification
                // knows where the user arrived.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                //build the notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(context);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getResources().getString(R.string.you_arrived_in));
                builder.setContentText(destination);
                builder.setSmallIcon(R.drawable.arrived);
                builder.setContentIntent(pendingIntent);
                builder.build();

                Notification notification = builder.build();
                // FLAG_NO_CLEAR keeps the notification from being cleared by the user, while
                // FLAG_AUTO_CANCEL removes it once it is tapped.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                // Id 1 replaces any earlier arrival notification.
                notificationManager.notify(1, notification);
            }
            else {
                //build the notification
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(context);
                builder.setAutoCancel(true);
                builder.setContentTitle(context.getResources().getString(R.string.you_arrived_in));
                builder.setContentText(destination);
                builder.setSubText(context.getResources().getString(R.string.navigation_finished));
                builder.setSmallIcon(R.drawable.arrived);
                builder.build();

                Notification notification = builder.build();
                // Same id 1, but with no content intent, so tapping opens nothing.
                notificationManager.notify(1, notification);

                // "FINISHED" is sent before the "ARRIVED" below, so both arrive for the last stop.
                context.sendBroadcast(new Intent("FINISHED"));
            }
            context.sendBroadcast(new Intent("ARRIVED"));
        }
    }
}
