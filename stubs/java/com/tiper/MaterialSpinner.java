package com.tiper;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Stand-in for the material spinner view, which no registry here serves. It shows its hint until
 * an item is picked; a tap lists the adapter's items in a dialog, and the picked one is shown and
 * reported to the listener. Nothing is selected until the user picks.
 */
public class MaterialSpinner extends TextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner spinner, View view, int position, long id);

        void onNothingSelected(MaterialSpinner spinner);
    }

    private ListAdapter adapter;
    private OnItemSelectedListener listener;
    private int selection = -1;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (adapter != null) {
                new AlertDialog.Builder(getContext()).setAdapter(adapter, (dialog, which) -> setSelection(which)).show();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        setSelection(-1);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public Object getSelectedItem() {
        return selection < 0 ? null : adapter.getItem(selection);
    }

    /**
     * -1 clears the selection.
     */
    public void setSelection(int position) {
        selection = adapter == null || position >= adapter.getCount() ? -1 : position;
        setText(selection < 0 ? "" : String.valueOf(adapter.getItem(selection)));
        if (listener == null) {
            return;
        }
        if (selection < 0) {
            listener.onNothingSelected(this);
        } else {
            listener.onItemSelected(this, this, selection, adapter.getItemId(selection));
        }
    }
}
