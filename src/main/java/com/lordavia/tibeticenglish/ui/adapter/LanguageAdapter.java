/*
 * Shows language names in item_choose_lang rows and marks the row at selectedPosition with a
 * check. A tap only reports its position to the listener. The check moves when the caller calls
 * setSelectedPosition, which redraws every row.
 */
package com.lordavia.tibeticenglish.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.xiaomi.tibeticenglish.R;

/**
 * Rows of UI-language names with a check on the selected one; a tap reports the row's position.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    private int selectedPosition;
    private String[] names;
    private Context context;
    private OnLanguageSelectedListener listener;

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int position);
    }

    /**
     * selectedIndex is a row position in names; a value outside that range leaves every row
     * unchecked.
     */
    public LanguageAdapter(int selectedIndex, String[] names, Context context) {
        this.selectedPosition = selectedIndex;
        this.names = names;
        this.context = context;
    }

    public void setOnLanguageSelectedListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_lang, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.label.setText(names[position]);
        if (selectedPosition == position) {
            holder.icon.setImageResource(R.drawable.ic_check);
        } else {
            // Clearing the icon matters because rows are recycled and may still show an old check.
            holder.icon.setImageDrawable(null);
        }
        // The position is captured at bind time. After setSelectedPosition every row is rebound,
        // and names never changes, so the captured positions stay correct.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLanguageSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // names must not be null, since the row count is its length.
        return names.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_item);
            icon = itemView.findViewById(R.id.img_checked);
        }
    }
}
