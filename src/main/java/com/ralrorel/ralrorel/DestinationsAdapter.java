/*
 * Renders each Destination of a route as a list row with a title, a visited tick or missed cross,
 * and up/down arrows that swap the row with its neighbour. A tap opens the activity's update
 * dialog and a long press opens a delete dialog. Reordering and deleting write through RouteDAO
 * and then ask the owning activity to reload, which replaces this adapter with a new one. The
 * context must be a DestinationsActivity, since the listeners cast it to that type. A single
 * itemsEnabled flag governs every row.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorel.database.RouteDAO;

import java.util.List;

public class DestinationsAdapter extends ArrayAdapter<Destination> {

    private Context context;
    List<Destination> destinationList;
    RouteDAO routeDAO;
    /**
     * False until setEnabled is called; the activity calls it right after creating each adapter.
     */
    boolean itemsEnabled;
    /**
     * The row most recently bound by getView, overwritten on every call.
     */
    Destination destination;

    public DestinationsAdapter(Context context, List<Destination> destinationList) {
        super(context, R.layout.route_destinations_list_item, destinationList);
        this.context = context;
        this.destinationList = destinationList;
    }

    @Override
    public int getCount() {
        return destinationList.size();
    }

    @Override
    public Destination getItem(int position) {
        return destinationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is given; its ViewHolder is kept in the
        // view's tag, so later binds skip the findViewById lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.route_destinations_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.updateDeleteDestinationButton = (RelativeLayout) view.findViewById(R.id.update_delete_destination_button);
            viewHolder.destinationTitle = (TextView) view.findViewById(R.id.destination_title);
            viewHolder.upButton = (ImageButton) view.findViewById(R.id.up_button);
            viewHolder.downButton = (ImageButton) view.findViewById(R.id.down_button);
            viewHolder.visitedTick = (ImageView) view.findViewById(R.id.visited_tick);
            viewHolder.missedCross = (ImageView) view.findViewById(R.id.missed_cross);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A new RouteDAO replaces the field on each bind, and the row listeners use whichever
        // instance the field holds when they fire.
        routeDAO = new RouteDAO(context);

        destination = getItem(position);
        // A recycled row view may have hidden either button for the row it showed before.
        viewHolder.upButton.setVisibility(View.VISIBLE);
        viewHolder.downButton.setVisibility(View.VISIBLE);

        // an empty address stands for the user's own location
        if(destination.getDetails().equals("")){
            viewHolder.destinationTitle.setText(context.getResources().getString(R.string.my_location_title));
            // INVISIBLE keeps the arrow's space so the row layout stays aligned, while GONE, used
            // for done rows, removes it.
            viewHolder.downButton.setVisibility(View.INVISIBLE);
        }
        else{
            viewHolder.destinationTitle.setText(destination.getDetails());
        }

        // The destination's id is used as the route key in every RouteDAO call for this row.
        final int routeId = destination.getId();
        // Example: with 4 addresses the last position is 3, and that row's down arrow is hidden
        // below.
        final int lastAddressPosition = routeDAO.getAddressNr(routeId)-1;


        // Done rows show exactly one marker and have no arrows.
        if(destination.isVisited() || destination.isMissed()){
            if(destination.isVisited()){
                viewHolder.visitedTick.setVisibility(View.VISIBLE);
                viewHolder.missedCross.setVisibility(View.GONE);
            }
            else{
                viewHolder.visitedTick.setVisibility(View.GONE);
                viewHolder.missedCross.setVisibility(View.VISIBLE);
            }
            viewHolder.downButton.setVisibility(View.GONE);
            viewHolder.upButton.setVisibility(View.GONE);
        }
        else{
            viewHolder.visitedTick.setVisibility(View.GONE);
            viewHolder.missedCross.setVisibility(View.GONE);
            // A pending row cannot move up when it is row 0 or sits just below a visited or missed
            // row. For example, in [O visited, A, B], row A at position 1 keeps only its down
            // arrow.
            if(position == 0 || getItem(position-1).isVisited() || getItem(position-1).isMissed()){
                viewHolder.upButton.setVisibility(View.INVISIBLE);
                if(position == lastAddressPosition){
                    viewHolder.downButton.setVisibility(View.INVISIBLE);
                }
            }
            else if (position == 1 && getItem(0).getDetails().equals("")){
                viewHolder.upButton.setVisibility(View.INVISIBLE);
                if(position == lastAddressPosition){
                    viewHolder.downButton.setVisibility(View.INVISIBLE);
                }
            }
            else if(position == lastAddressPosition){
                viewHolder.downButton.setVisibility(View.INVISIBLE);
            }
            else{
                viewHolder.upButton.setVisibility(View.VISIBLE);
                viewHolder.downButton.setVisibility(View.VISIBLE);
            }
        }
        setListeners(viewHolder, position);
        return view;
    }

    private void setListeners(final ViewHolder viewHolder, final int pos){
        final Destination editableDestination = getItem(pos);
        final int routeId = editableDestination.getId();

        // isEnabled gives the same answer for every position, so either all rows are wired up or
        // none are.
        if(this.isEnabled(pos)) {

            if(!editableDestination.isVisited() && !editableDestination.isMissed()){
                // A recycled row view may still show a visited or missed row's inactive background.
                viewHolder.updateDeleteDestinationButton.setBackgroundResource(0);
                viewHolder.updateDeleteDestinationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DestinationsActivity) context).startUpdateDialog(editableDestination, "");
                    }
                });
                viewHolder.updateDeleteDestinationButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deletion is refused when the route has fewer than 3 addresses;
                        // setPressed(false) clears the pressed highlight the long press left
                        // behind.
                        if (routeDAO.getAddressNr(routeId) < 3) {
                            Toast.makeText(context, R.string.delete_not_possible, Toast.LENGTH_SHORT).show();
                            viewHolder.updateDeleteDestinationButton.setPressed(false);
                        } else {
                            DeleteDestinationDialog deleteDestinationDialog = new DeleteDestinationDialog(context, editableDestination);
                            deleteDestinationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Deleting row 0 also overwrites the route's stored origin
                                    // point; after a Cancel the row is still the first.
                                    if(pos == 0 && routeDAO.getFirstAddressNr(routeId) != editableDestination.getNr())
                                        routeDAO.updateOriginPointRouteData(routeId, 1000000,1000000);
                                    ((DestinationsActivity)context).updateView();
                                }
                            });
                            deleteDestinationDialog.show();
                        }
                        // Returning true consumes the long press, so the tap listener's update
                        // dialog does not also open.
                        return true;
                    }
                });
            }
            else{
                viewHolder.updateDeleteDestinationButton.setBackgroundResource(R.drawable.inactive_button);
                // A recycled row view drops the listeners of the pending row it showed before.
                viewHolder.updateDeleteDestinationButton.setOnClickListener(null);
                viewHolder.updateDeleteDestinationButton.setOnLongClickListener(null);
            }

            // Swaps address numbers with the next row in three steps through a placeholder number.
            // Without the placeholder, after the first step both rows would carry the same number
            // and the second step could not tell them apart. Example: rows 3 and 4 go 3→1000000,
            // 4→3, 1000000→4.
            viewHolder.downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Destination nextDestination;
                    int nextItemPosition = pos+1;
                    // getItem(pos + 1) needs a following row; on the last row the arrow is hidden.
                    nextDestination = getItem(nextItemPosition);
                    int addNr = editableDestination.getNr();
                    int nextAddNr = nextDestination.getNr();
                    int temporaryAddNr = 1000000;
                    routeDAO.updateDestinationAddNr(routeId, addNr, temporaryAddNr);
                    routeDAO.updateDestinationAddNr(routeId, nextAddNr, addNr);
                    routeDAO.updateDestinationAddNr(routeId,temporaryAddNr,nextAddNr);
                    ((DestinationsActivity)context).updateView();
                }
            });
            // Mirror of the down swap, using the previous row.
            viewHolder.upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Destination prevDestination;
                    int prevItemPosition = pos-1;
                    prevDestination = getItem(prevItemPosition);
                    int addNr = editableDestination.getNr();
                    int prevAddNr = prevDestination.getNr();
                    int temporaryAddNr = 1000000;
                    routeDAO.updateDestinationAddNr(routeId, addNr, temporaryAddNr);
                    routeDAO.updateDestinationAddNr(routeId, prevAddNr, addNr);
                    routeDAO.updateDestinationAddNr(routeId,temporaryAddNr,prevAddNr);
                    ((DestinationsActivity)context).updateView();
                }
            });
        }
        else{
            // Listeners from earlier binds stay attached but cannot fire; a later enabled bind
            // makes the views clickable again, because setOnClickListener marks a view clickable.
            viewHolder.updateDeleteDestinationButton.setClickable(false);
            viewHolder.upButton.setClickable(false);
            viewHolder.downButton.setClickable(false);
        }
    }

    private class ViewHolder {
        TextView destinationTitle;
        RelativeLayout updateDeleteDestinationButton;
        ImageButton upButton;
        ImageButton downButton;
        ImageView visitedTick;
        ImageView missedCross;
    }

    /**
     * Does not refresh the list itself; rows pick up the flag on their next bind, which updateView
     * triggers.
     */
    public void setEnabled(boolean enabled){
        this.itemsEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

}
