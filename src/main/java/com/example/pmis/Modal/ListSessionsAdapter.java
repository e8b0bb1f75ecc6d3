/*
 * Shows parking sessions as cards with plate number, location and start time; tapping a card opens
 * SessionItemDetails with every field of that session passed as intent extras. As in the messages
 * adapter, the displayed list is the caller's own object and filtering rewrites it in place.
 * Filtering always searches a snapshot copied in the constructor, matching typed text against the
 * plate number without regard to case.
 */
package com.example.pmis.Modal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.Conductor.SessionItemDetails;
import com.example.pmis.Helpers.ListSessionsHelper;
import com.example.pmis.R;

import java.util.ArrayList;
import java.util.List;

import maes.tech.intentanim.CustomIntent;

public class ListSessionsAdapter extends RecyclerView.Adapter<ListSessionsAdapter.ListSessionViewHolder> implements Filterable {
    private Context context;
    /**
     * Caller's list object, cleared and refilled by publishResults, so the caller sees each filter
     * result.
     */
    private List<ListSessionsHelper> listOfSessions;
    /**
     * Copied only in the constructor; sessions the caller adds afterwards are lost from view after
     * the first filter runs.
     */
    List<ListSessionsHelper> listOfSessionsAll;

    public ListSessionsAdapter(Context context, List<ListSessionsHelper> listOfSessions){
        this.context = context;
        this.listOfSessions = listOfSessions;
        listOfSessionsAll = new ArrayList<>(listOfSessions);
    }

    @NonNull
    @Override
    public ListSessionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching, leaving the RecyclerView to attach it.
        View view = LayoutInflater.from(context).inflate(R.layout.list_active_session, parent, false);
        return new ListSessionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListSessionViewHolder holder, int position) {
        // Captured by the click lambda, so a tap sends the session bound to this row when it was
        // last bound.
        final ListSessionsHelper listSessionsHelper = listOfSessions.get(position);
        holder.numberPlateList.setText(listSessionsHelper.getPlateNumberList());
        holder.LocationList.setText(listSessionsHelper.getLocationList());
        holder.startTimeList.setText( listSessionsHelper.getStartTimeList());

        // Every extra key must match what SessionItemDetails reads. sessionID comes from
        // getSessionIdList, while vehicleId comes from getVehicleId.
        holder.sessionItem.setOnClickListener(v -> {
            Intent i = new Intent(context, SessionItemDetails.class);
            i.putExtra("sessionID",listSessionsHelper.getSessionIdList());
            i.putExtra("sessionCheck", listSessionsHelper.getSessionCheck());
            i.putExtra("sessionVehicle", listSessionsHelper.getPlateNumberList());
            i.putExtra("sessionStreet",listSessionsHelper.getStreetList());
            i.putExtra("sessionLocation", listSessionsHelper.getLocationList());
            i.putExtra("sessionSlots",listSessionsHelper.getSlotsList());
            i.putExtra("sessionStartTime", listSessionsHelper.getStartTimeList());
            i.putExtra("sessionEndTime", listSessionsHelper.getEndTimeList());
            i.putExtra("sessionStartDevice", listSessionsHelper.getStartDeviceList());
            i.putExtra("sessionEndDevice", listSessionsHelper.getEndDeviceList());
            i.putExtra("invoice", listSessionsHelper.getInvoiceRef());
            i.putExtra("outstandingBalance", listSessionsHelper.getOutstandingBalance());
            i.putExtra("vehicleId", listSessionsHelper.getVehicleId());
            context.startActivity(i);
            // Transition animation applied right after startActivity, sliding the new screen from
            // left to right.
            CustomIntent.customType(context, "left-to-right");
        });

    }

    @Override
    public int getItemCount() {
        return listOfSessions.size();
    }

    /**
     * Holds the four views that bind and the click handler use; they are looked up once per
     * created row.
     */
    class ListSessionViewHolder extends RecyclerView.ViewHolder{
        TextView numberPlateList;
        TextView LocationList;
        TextView startTimeList;
        CardView sessionItem;

        public ListSessionViewHolder(@NonNull View itemView) {
            super(itemView);

            numberPlateList = itemView.findViewById(R.id.numberPlateList);
            LocationList = itemView.findViewById(R.id.LocationList);
            startTimeList = itemView.findViewById(R.id.startTimeList);
            sessionItem = itemView.findViewById(R.id.sessionItem);
        }
    }

    /**
     * Single shared filter: matching runs off the UI thread, and only publishResults, on the UI
     * thread, changes the displayed list.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ListSessionsHelper> filterList = new ArrayList<>();
            // Empty text brings back every session in the snapshot.
            if(constraint.toString().isEmpty()){
                filterList.addAll(listOfSessionsAll);
            }else {
                for(ListSessionsHelper matched: listOfSessionsAll){
                    // For example, "kca" keeps a session with plate "KCA 123X", since both are
                    // lower-cased before the contains test.
                    if(matched.getPlateNumberList().toLowerCase().contains((constraint.toString()).toLowerCase())){
                        filterList.add(matched);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refilled in place, then every row is rebound because notifyDataSetChanged gives no
            // finer change detail.
            listOfSessions.clear();
            listOfSessions.addAll((List<ListSessionsHelper>) results.values);
            notifyDataSetChanged();
        }
    };


    @Override
    public Filter getFilter() {
        return filter;
    }
}
