/*
 * Adapter whose getItemCount is 0, so RecyclerView never asks it to create or bind a row. Its
 * holder only wraps the passed view and adds no fields or lookups.
 */
package com.example.pmis.Modal;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class adaptorParking extends RecyclerView.Adapter<adaptorParking.PackingViewHolder> {
    @NonNull
    @Override
    public PackingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull PackingViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class PackingViewHolder extends RecyclerView.ViewHolder{
        public PackingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
