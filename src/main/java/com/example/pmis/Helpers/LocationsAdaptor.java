/*
 * Binds a list of LocationsHelper to RecyclerView rows, one per item, inflating
 * assigned_location_row and filling its three text views.
 */
package com.example.pmis.Helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis.R;

import java.util.ArrayList;

/**
 * The home screen's row of assigned locations: each shows its name, street and slots.
 */
public class LocationsAdaptor extends RecyclerView.Adapter<LocationsAdaptor.LocationViewHolder> {
    /**
     * The caller's list itself is kept, not a copy, so changes the caller makes appear only after
     * it notifies the adapter.
     */
    private ArrayList<LocationsHelper> locations;

    public LocationsAdaptor(ArrayList<LocationsHelper> locations) {
        this.locations = locations;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_location_row, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        LocationsHelper location = locations.get(position);
        holder.locationName.setText(location.getLocationName());
        holder.streetName.setText(location.getStreetName());
        // A slot value of "4" shows as "4 slots"; the text is added as it is, with no singular
        // form.
        holder.slots.setText(location.getSlots() + " slots");
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * The holder looks up the three views once for each inflated row, so binding only sets their
     * text.
     */
    static class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView locationName, streetName, slots;

        LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.locationNameRow);
            streetName = itemView.findViewById(R.id.streetNameRow);
            slots = itemView.findViewById(R.id.slotsRow);
        }
    }
}
