/*
 * Binds FloatMenuItem entries to icon-and-label rows in a RecyclerView and passes icon taps to the
 * hosting context, which acts as the MenuItemListener.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kwsusnv.R;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.MenuItemListener;

import java.util.List;

public class FloatMenuAdapter extends RecyclerView.Adapter<FloatMenuAdapter.FloatMenuViewHolder> {

    private Context context;
    private List<FloatMenuItem> items;
    private MenuItemListener listener;

    public FloatMenuAdapter(Context context, List<FloatMenuItem> items) {
        this.context = context;
        this.items = items;
        // The context must implement MenuItemListener, otherwise this cast throws
        // ClassCastException and the adapter is never built.
        this.listener = (MenuItemListener) context;
    }

    @Override
    public void onBindViewHolder(FloatMenuViewHolder holder, final int position) {
        // The icon is looked up by drawable name, and a result of -1 skips setImageResource.
        int iconRes = ResourceUtils.getDrawableId(context, items.get(position).getBtnImage());
        if (iconRes != -1) {
            holder.icon.setImageResource(iconRes);
        }
        // Only the icon reacts to taps; the item is fetched with the position captured at this
        // bind.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(items.get(position));
                }
            }
        });
        // The label is set to empty rather than left alone, so a reused holder never shows an
        // earlier row's text.
        if (!TextUtils.isEmpty(items.get(position).getBtnText())) {
            holder.label.setText(items.get(position).getBtnText());
        } else {
            holder.label.setText("");
        }
    }

    @Override
    public FloatMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.float_menu_item, parent, false);
        return new FloatMenuViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    static class FloatMenuViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public FloatMenuViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.imageView);
            this.label = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
