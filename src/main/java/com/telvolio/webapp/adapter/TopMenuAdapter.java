/*
 * Shows LayoutItem entries as centred text rows and reports a tap on a row's container to the
 * context, which acts as the MenuItemListener. The text colour and divider colour are fixed per
 * adapter and applied on every bind; the text size comes from each item.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.views.MenuItemListener;

import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.TopMenuViewHolder> {

    private List<LayoutItem> items;
    private MenuItemListener listener;
    private String textColor;
    private String backgroundColor;

    /**
     * The context must implement MenuItemListener or the cast throws ClassCastException. textColor
     * and backgroundColor may be null or empty to keep the layout's own colours; otherwise they
     * must be in a Color.parseColor format.
     */
    public TopMenuAdapter(Context context, List<LayoutItem> items, String textColor, String backgroundColor) {
        this.items = items;
        this.listener = (MenuItemListener) context;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onBindViewHolder(TopMenuViewHolder holder, final int position) {
        final LayoutItem item = items.get(position);
        // A non-empty size must parse as a float, so "18" gives 18sp. An empty size resets to 15,
        // so a reused holder does not keep an earlier item's size.
        if (!TextUtils.isEmpty(item.getTextSize())) {
            holder.text.setTextSize(Float.parseFloat(item.getTextSize()));
        } else {
            holder.text.setTextSize(15); // the row layout's 15sp
        }
        if (!TextUtils.isEmpty(textColor)) {
            holder.text.setTextColor(Color.parseColor(textColor));
        }
        holder.text.setGravity(Gravity.CENTER);
        holder.text.setText(item.getText());
        // The reported item is the one captured at bind time, not one looked up by position when
        // the tap happens.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        // backgroundColor colours only the divider view, not the row itself.
        if (!TextUtils.isEmpty(backgroundColor)) {
            holder.divider.setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    @Override
    public TopMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_menu_item, parent, false);
        return new TopMenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    static class TopMenuViewHolder extends RecyclerView.ViewHolder {

        View divider;
        View container;
        TextView text;

        public TopMenuViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.text);
            this.divider = itemView.findViewById(R.id.ivDivider);
            this.container = itemView.findViewById(R.id.rlView);
        }
    }
}
