/*
 * Shows notification messages as cards with type, time, a short body preview and read or unread
 * styling. Tapping an unread card POSTs its id to the read-notifications endpoint, authorised with
 * the token from the stored login session, and opens the detail screen only if the reply's status
 * is "OK". A read card opens that screen at once. Two lists are kept: the displayed list, which is
 * the caller's own list object and is rewritten in place by filtering, and a snapshot copied at
 * construction, which filtering always searches. Typed filter text is matched against the message
 * time, ignoring case.
 */
package com.example.pmis.Modal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.example.pmis.CommonVariables;
import com.example.pmis.Common.RequestManager;
import com.example.pmis.Common.SessionManager;
import com.example.pmis.Conductor.ReadNotification;
import com.example.pmis.Helpers.ListMessagesHelper;
import com.example.pmis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONException;
import org.json.JSONObject;

public class ListMessagesAdaptor extends RecyclerView.Adapter<ListMessagesAdaptor.MessageViewHolder> implements Filterable {

    private Context context;
    /**
     * Same object the caller passed in, so clearing and refilling it in publishResults also
     * changes the caller's list.
     */
    private List<ListMessagesHelper> listMessagesHelper;
    /**
     * Copied once, in the constructor. Items the caller adds later show until the first filter
     * runs, then drop out. For example, with 5 items at construction plus 1 added afterwards, an
     * empty filter publishes only the original 5.
     */
    List<ListMessagesHelper> listMessagesHelperAll;

    public ListMessagesAdaptor(Context context, List<ListMessagesHelper> listMessagesHelper) {
        this.context = context;
        this.listMessagesHelper = listMessagesHelper;
        listMessagesHelperAll = new ArrayList<>(listMessagesHelper);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the card's layout params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.messages_card,parent,false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Captured by the click lambda below, so a tap acts on the item bound to this row at bind
        // time. Rebinding a recycled row replaces the listener.
        final ListMessagesHelper listMessagesHelpers = listMessagesHelper.get(position);
        holder.message_type.setText(listMessagesHelpers.getMessageType());
        String messageBody = listMessagesHelpers.getMessageBody();
        // Preview shows at most the first 34 characters of the message
        holder.head_line.setText((TextUtils.substring(messageBody, 0, Math.min(messageBody.length(), 34))) + "...");
        holder.card_sent_at.setText(listMessagesHelpers.getMessageTime());

        // Only the exact, case-sensitive string "UNREAD" switches on the highlight colours and the
        // unread icon; any other status sets the read ones, as a recycled row may show either. The
        // read status must not be null here.
        if(listMessagesHelpers.getMessageReadStatus().equals("UNREAD")){
            holder.header_main.setTextColor(context.getResources().getColor(R.color.colorMultiTile));
            holder.card_sent_at.setTextColor(context.getResources().getColor(R.color.colorMultiText));
            holder.head_line.setTextColor(context.getResources().getColor(R.color.colorMultiText));
            holder.un_read.setVisibility(View.VISIBLE);
            holder.read.setVisibility(View.GONE);
        }else{
            holder.header_main.setTextColor(context.getResources().getColor(R.color.colorReadText));
            holder.card_sent_at.setTextColor(context.getResources().getColor(R.color.colorReadText));
            holder.head_line.setTextColor(context.getResources().getColor(R.color.colorReadText));
            holder.un_read.setVisibility(View.GONE);
            holder.read.setVisibility(View.VISIBLE);
        }

        holder.message_card_main.setOnClickListener(v -> {
            // Status is read again at tap time from the item object. Nothing in this adapter
            // changes it, so the card keeps its unread styling until the data is rebound.
            if(listMessagesHelpers.getMessageReadStatus().equals("UNREAD")){
                JSONObject jsonBody = new JSONObject();
                try {
                    // If put throws, the exception is only printed and the request still goes out
                    // with an empty body.
                    jsonBody.put("notification_id", listMessagesHelpers.getMessageId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Volley delivers this response on the main thread, so starting an activity here
                // is allowed. Only "OK" opens the detail screen. "OTHER", any other value, or a
                // missing "status" key (getString throws, and the empty catch absorbs it) leaves
                // the user on the list.
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, CommonVariables.READ_NOTIFICATIONS_URL, jsonBody, response -> {
                    try {
                        String statusValues= response.getString("status");
                        switch (statusValues){
                            case "OK":
                                // Same three extras as the read branch below; the keys must match
                                // what ReadNotification reads.
                                Intent i = new Intent(context, ReadNotification.class);
                                i.putExtra("not_type", listMessagesHelpers.getMessageType());
                                i.putExtra("not_sent_at", listMessagesHelpers.getMessageTime());
                                i.putExtra("not_details", listMessagesHelpers.getMessageBody());
                                context.startActivity(i);
                                CustomIntent.customType(context, "left-to-right");
                                break;

                            case "OTHER":
                                break;

                            default:
                                break;
                        }

                    } catch (JSONException e) {
                    }
                }, error -> {
                    // On any request failure the user stays on the list and nothing opens. Only an
                    // exception thrown inside this block is logged.
                    try {
                        if (error instanceof NoConnectionError
                                || error instanceof TimeoutError
                                || error instanceof AuthFailureError
                                || error instanceof ServerError
                                || error instanceof NetworkError
                                || error instanceof ParseError) {
                        }
                    } catch (Exception err){
                        Log.d("networked", err.toString());
                    }

                }){
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        // Volley calls getHeaders when it sends the request, so the token is read
                        // from the "userLoginSession" session at send time, not when the card was
                        // bound.
                        params.put("Authorization", "Bearer " + new SessionManager(context, "userLoginSession").getUserDetailsFromSession().get("token"));
                        return params;
                    }
                };
                // Added to the shared queue that RequestManager holds for this context, which runs
                // the request asynchronously.
                RequestManager.getInstance(context).addToRequestQueue(jsonObjReq);
            }else {
                // Read messages open the detail screen directly, with no network call.
                Intent i = new Intent(context, ReadNotification.class);
                i.putExtra("not_type", listMessagesHelpers.getMessageType());
                i.putExtra("not_sent_at", listMessagesHelpers.getMessageTime());
                i.putExtra("not_details", listMessagesHelpers.getMessageBody());
                context.startActivity(i);
                CustomIntent.customType(context, "left-to-right");
            }
        });
    }

    @Override
    public int getItemCount() {
        return listMessagesHelper.size();
    }

    /**
     * Only the seven views looked up in the constructor are assigned; the other fields stay null,
     * so bind code must not use them without adding a findViewById here.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout revealLayout;
        TextView message_type_expanded;
        TextView card_sent_at_expanded;
        TextView header_main_expanded;
        TextView message_type;
        TextView card_sent_at;
        TextView head_line;
        TextView header_main;
        CardView message_card_main;
        LinearLayout swipedItem;
        LinearLayout message_brief;
        RelativeLayout msg_details;
        ImageView read;
        ImageView un_read;
        TextView card_message;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            message_card_main = itemView.findViewById(R.id.message_card_main);
            message_type = itemView.findViewById(R.id.message_type);
            card_sent_at = itemView.findViewById(R.id.card_sent_at);
            head_line = itemView.findViewById(R.id.head_line);
            header_main = itemView.findViewById(R.id.header_main);
            read = itemView.findViewById(R.id.read);
            un_read = itemView.findViewById(R.id.un_read);
        }
    }

    /**
     * One Filter instance is shared by every getFilter call. performFiltering runs on a background
     * thread and publishResults on the UI thread, so only publishResults touches the displayed
     * list.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ListMessagesHelper> filterList = new ArrayList<>();
            // Empty text restores the whole snapshot rather than showing nothing.
            if(constraint.toString().isEmpty()){
                filterList.addAll(listMessagesHelperAll);
            }else {
                for(ListMessagesHelper matched: listMessagesHelperAll){
                    // For example, typing "10:3" keeps a message whose time is "10:30 AM", because
                    // both sides are lower-cased before the substring test.
                    if(matched.getMessageTime().toLowerCase().contains((constraint.toString()).toLowerCase())){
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
            // The displayed list is cleared and refilled in place rather than replaced, so the
            // caller's reference stays valid. notifyDataSetChanged then rebinds every visible row.
            listMessagesHelper.clear();
            listMessagesHelper.addAll((List<ListMessagesHelper>) results.values);
            notifyDataSetChanged();
        }
    };


    @Override
    public Filter getFilter() {
        return filter;
    }
}
