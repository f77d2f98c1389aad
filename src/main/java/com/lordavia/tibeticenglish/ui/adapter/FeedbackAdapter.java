/*
 * Binds a list of Feedback entries to item_feedback rows in a RecyclerView. setItems swaps the
 * whole list and redraws every row. Each bind shows the content and time and attaches a click
 * handler that passes the entry's six values to the OnItemClickListener, if one is set.
 */
package com.lordavia.tibeticenglish.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.tibeticenglish.translate.plugin.feedback.dt.Feedback;
import com.lordavia.xiaomi.tibeticenglish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of feedback entries (content and time); a tap hands the entry's values to the listener.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty, so the list shows no rows before setItems; setItems(null) would make
     * getItemCount throw.
     */
    private List<Feedback> items = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int ID, String imgNames, String version, String content, String time, String imgs);
    }

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Feedback> items) {
        // The list is kept, not copied, so changes made to it afterwards show only after another
        // notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Feedback feedback = items.get(position);
        holder.content.setText(feedback.getContent());
        holder.time.setText(feedback.getTime());
        // Each bind replaces the handler, so a recycled row always reports the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    listener.onItemClick(feedback.getID(), feedback.getImgNames(), feedback.getVersion(),
                            feedback.getContent(), feedback.getTime(), feedback.getImgs());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the two TextViews so that binding does not search the view tree each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.fb_content);
            time = itemView.findViewById(R.id.fb_time);
        }
    }
}
