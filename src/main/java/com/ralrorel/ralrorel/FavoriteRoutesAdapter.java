package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorel.database.RouteDAO;

import java.util.List;

/**
 * Handler for Route Listview
 */
public class FavoriteRoutesAdapter extends ArrayAdapter<Route> {

	private Context context;

	RouteDAO routeDAO;

	Route route;

	List<Route> routeList;

	/**
	 * The context must be a FavoriteRoutesActivity, because the listeners and getView cast it to
	 * one.
	 */
	public FavoriteRoutesAdapter(Context context, List<Route> routeList) {
		// getCount and getItem read the routeList field, so that list drives what the rows show.
		super(context, R.layout.route_list_item, routeList);

		this.context = context;
		this.routeList = routeList;
	}

	@Override
	public int getCount() {
		return this.routeList.size();
	}

	@Override
	public Route getItem(int position) {
		return routeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * {@link android.widget.ListAdapter} view constructor. Overrides {@link android.widget.ListAdapter#getView(int, View, ViewGroup)}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View v = convertView;

		// Inflate only when there is no recycled row. The holder is kept in the view's tag so
		// lookups happen once per row view.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(R.layout.route_list_item, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.updateDeleteRouteTitleButton = (RelativeLayout) v.findViewById(R.id.update_delete_route_title_button);
			viewHolder.routeTitle = (TextView) v.findViewById(R.id.route_title);
			viewHolder.routeInfo = (TextView) v.findViewById(R.id.route_info);
			viewHolder.routeDetailsButton = (ImageButton) v.findViewById(R.id.route_details_button);

			v.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		routeDAO = new RouteDAO(context);

		// Get the selected route
		route = getItem(position);

		// And its ID
		final int routeId = route.getId();

		// If selected route was opened and not saved (route list was not
		// refreshed)
		if (route.getTitle().equals("")) {

			// Then this route and its data will be deleted from local database
			((FavoriteRoutesActivity) context).deleteNotUsedRoute(routeId);
		} else {

			// A title equal to either literal is shown as the localized unsaved marker in red.
			if (route.getTitle().equals("Editing in progress") || route.getTitle().equals("Szerkesztés alatt")) {
				viewHolder.routeTitle.setText("<" + context.getResources().getString(R.string.unsaved_route) + ">");
				viewHolder.routeTitle.setTextColor(Color.RED);
			} else {
				viewHolder.routeTitle.setText(route.getTitle());
				// A recycled row view may have shown an unsaved route in red.
				viewHolder.routeTitle.setTextColor(viewHolder.routeInfo.getTextColors());
			}
		}

		// The shown count is one less than getAddressNr; e.g. a result of 4 shows 3.
		String addressNumber = context.getResources().getString(R.string.number_of_addresses) + " " + (routeDAO.getAddressNr(routeId) - 1);
		viewHolder.routeInfo.setText(addressNumber);

		// Listeners are rebound on every call, because a recycled row would otherwise act on its
		// previous route.
		setListeners(viewHolder, position);

		return v;
	}

	private void setListeners(ViewHolder viewHolder, int position) {

		final int pos = position;
		final ViewHolder vh = viewHolder;
		// This route is captured at bind time; all three listeners act on it.
		final Route editableRoute = getItem(pos);

		// If user clicked on the route title box
		vh.updateDeleteRouteTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				UpdateRouteTitleDialog updateRouteTitleDialog = new UpdateRouteTitleDialog(context, editableRoute);
				// The list reloads whenever the dialog closes, whether or not the title changed.
				updateRouteTitleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						((FavoriteRoutesActivity) context).updateView();
					}
				});
				updateRouteTitleDialog.show();
			}
		});

		// If user long clicked on the route title box
		vh.updateDeleteRouteTitleButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				DeleteRouteDialog deleteRouteDialog = new DeleteRouteDialog(context, editableRoute);
				deleteRouteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						((FavoriteRoutesActivity) context).updateView();
					}
				});
				deleteRouteDialog.show();

				return true;
			}
		});

		// If user clicked on "details" button
		vh.routeDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Go to route details activity
				Intent intent = new Intent(context, DestinationsActivity.class);
				// DestinationsActivity gets routeId and title. Request code 2, used on the launch
				// below, is what FavoriteRoutesActivity checks to reload.
				intent.putExtra("routeId", editableRoute.getId());
				intent.putExtra("title", editableRoute.getTitle());
				((FavoriteRoutesActivity) context).startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Helper class for displaying items smoothly when returning to the route list
	 */
	private class ViewHolder {
		RelativeLayout updateDeleteRouteTitleButton;

		TextView routeTitle;
		TextView routeInfo;

		ImageButton routeDetailsButton;
	}
}
