/*
 * Shows a route's stops as editable rows, with row 0 as the origin and the other rows as
 * destinations. Each editable row's field gets place suggestions in a language taken from shared
 * preferences. A Done key, a typed newline or a picked suggestion each hide the keyboard and hand
 * the field text, with the row position, to NewRouteActivity.setDestination. The address button
 * opens AddressesActivity for a result. Visited and missed stops show a tick or a cross and are
 * locked, and one flag enables or locks every row. The context must be a NewRouteActivity, because
 * the listeners cast it.
 */
package com.ralrorel.ralrorel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class NewRouteListAdapter extends ArrayAdapter<Destination> {

    private Context context;
    /**
     * getCount and getItem read this list directly, so its size and order set the rows.
     */
    List<Destination> routeList;

    /**
     * One flag covers every row. It starts false, so rows stay locked until setEnabled(true) is
     * called.
     */
    boolean itemsEnabled;
    String language;

    /**
     * Static and reassigned each time an editable row is bound.
     */
    static SharedPreferences sharedPrefs;
    public static final String PREFS_NAME = "Preferences";

    public NewRouteListAdapter(Context context, List<Destination> routeList) {
        super(context, R.layout.new_route_list_item, routeList);

        this.context = context;
        this.routeList = routeList;

    }

    @Override
    public int getCount() {
        return routeList.size();
    }

    @Override
    public Destination getItem(int position) {
        return routeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated only when there is no recycled view. The holder rides on the view's
        // tag so later binds skip the findViewById calls.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.new_route_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.destinationTitle = (TextView)convertView.findViewById(R.id.new_route_destination_title);
            viewHolder.destinationDetails = (AutoCompleteTextView)convertView.findViewById(R.id.new_route_destination_input);
            viewHolder.addressFromList = (ImageButton)convertView.findViewById(R.id.new_route_list_from_address_button);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The origin row gets its own title and the my_location_title hint.
        if(position == 0){
            viewHolder.destinationTitle.setText(context.getResources().getString(R.string.origin_title));
            viewHolder.destinationDetails.setHint(context.getResources().getString(R.string.my_location_title));
        } else{
            viewHolder.destinationTitle.setText(context.getResources().getString(R.string.destination_title));
            // The hint is cleared because a recycled view may come from row 0 and still carry the
            // origin hint.
            viewHolder.destinationDetails.setHint("");
        }

        String destination = getItem(position).getDetails();

        viewHolder.destinationDetails.setText(destination);

        setListeners(viewHolder, position);

        return convertView;
    }

    private void setListeners(final ViewHolder viewHolder, final int position) {
        // Each bind captures the position of the row shown now, so the listeners act on the right
        // stop.
        final int pos = position;
        // A recycled row view drops the watcher of the row it showed before.
        viewHolder.destinationDetails.removeTextChangedListener(viewHolder.textWatcher);

        // isEnabled ignores the position, so this branch is the same for every row.
        if(isEnabled(pos)){
            if (!getItem(position).isVisited() && !getItem(position).isMissed()) {
                // A recycled row view may come from a visited, missed or disabled row.
                viewHolder.addressFromList.setImageResource(R.drawable.button_address_list);
                // Restores editing on a view that an earlier locked row made unfocusable.
                viewHolder.destinationDetails.setFocusableInTouchMode(true);
                viewHolder.destinationDetails.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returning true consumes Done. Other actions fall through to the default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideKeyboard(viewHolder);
                            viewHolder.destinationDetails.dismissDropDown();
                            ((NewRouteActivity) context).setDestination(pos, viewHolder.destinationDetails.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });

                viewHolder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A typed newline acts like Done. The newline is dropped.
                        if (s.toString().contains("\n")) {
                            // Only the first newline is removed. Replacing it edits s, which runs
                            // afterTextChanged again, so a second newline would be handled on that
                            // next pass. Example: "Main St\n" becomes "Main St", and then
                            // setDestination(pos, "Main St") runs.
                            s.replace(s.toString().indexOf("\n"), s.toString().indexOf("\n") + 1, "");
                            hideKeyboard(viewHolder);
                            viewHolder.destinationDetails.dismissDropDown();
                            ((NewRouteActivity) context).setDestination(pos, viewHolder.destinationDetails.getText().toString());
                        }
                    }
                };
                viewHolder.destinationDetails.addTextChangedListener(viewHolder.textWatcher);

                sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String defLocale;

                // A device language of "hu" gives the default "hu", and any other gives "en". For
                // example, a German device with no saved value ends up with "en". A saved
                // "language" value overrides either one.
                if (Locale.getDefault().getLanguage().equals("hu") || (Locale.getDefault().getLanguage().equals("HU")))
                    defLocale = "hu";
                else
                    defLocale = "en";

                language = sharedPrefs.getString("language", defLocale);

                // A new suggestion adapter is built on every bind, using the language just read.
                viewHolder.destinationDetails.setAdapter(new PlacesAutoCompleteAdapter(context, R.layout.autocomplete_list_item, language));

                // The listener's own position parameter is the suggestion's index. The stop index
                // comes from pos, and the text is read from the field, not from the clicked item.
                viewHolder.destinationDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hideKeyboard(viewHolder);
                        viewHolder.destinationDetails.dismissDropDown();
                        ((NewRouteActivity) context).setDestination(pos, viewHolder.destinationDetails.getText().toString());
                    }
                });

                viewHolder.addressFromList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras tell the address screen which screen started it and which row
                        // to fill. The result comes back to NewRouteActivity with request code 1.
                        Intent intent = new Intent(context, AddressesActivity.class);
                        intent.putExtra("from", "newRouteAdapter");
                        intent.putExtra("position", pos);
                        ((NewRouteActivity)context).startActivityForResult(intent, 1);
                    }
                });
            } else {
                // A visited stop shows a green tick, and any other finished stop shows a red
                // cross. Both lock the field and the button.
                if (getItem(position).isVisited()) {
                    viewHolder.addressFromList.setImageResource(R.drawable.green_tick_small);
                    viewHolder.addressFromList.setClickable(false);
                    viewHolder.destinationDetails.setFocusable(false);
                } else {
                    viewHolder.addressFromList.setImageResource(R.drawable.red_cross_small);
                    viewHolder.addressFromList.setClickable(false);
                    viewHolder.destinationDetails.setFocusable(false);
                }
            }
        }else{
            // Disabled rows are locked but keep whatever image the view last showed.
            viewHolder.addressFromList.setClickable(false);
            viewHolder.destinationDetails.setFocusable(false);
        }
    }

    public void hideKeyboard(ViewHolder vh) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions. Any window holding the field works
        // as the target.
        imm.hideSoftInputFromWindow(vh.destinationDetails.getWindowToken(), 0);
    }

    /**
     * Only stores the flag. Rows already shown keep their state until getView binds them again.
     */
    public void setEnabled(boolean enabled){
        itemsEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position){
        return itemsEnabled;
    }

    /**
     * Keeps the current watcher along with the views, so the next bind can remove it.
     */
    private class ViewHolder{

        ImageButton addressFromList;

        TextView destinationTitle; //origin or destination title
        AutoCompleteTextView destinationDetails;
        TextWatcher textWatcher;

    }
}
