/*
 * Backs the share menu grid. Each row shows a menu item's text and top icon. A click first tells
 * the optional listener and then asks ShareService to share the held ShareInfo through the item's
 * target. The list it holds is the one passed in, and ShareService passes its own shared list.
 */
package com.zaldevan.carapp.business.share.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevan.carapp.R;
import com.zaldevan.carapp.business.share.shareService.ShareInfo;
import com.zaldevan.carapp.business.share.shareService.ShareService;
import com.zaldevan.carapp.view.click.NoDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuAdapter extends BaseAdapter {
    private Context context;

    @Nullable
    private OnShareSelectedListener listener;

    /**
     * The constructor replaces this initial list, so the adapter shows the caller's list instance.
     * Later changes to that list show up here.
     */
    private List<ShareMenuItem> items = new ArrayList<>();

    private ShareInfo shareInfo;

    public ShareMenuAdapter(Context context, List<ShareMenuItem> items, ShareInfo shareInfo) {
        this.context = context;
        this.items = items;
        this.shareInfo = shareInfo;
    }

    public void setOnShareSelectedListener(OnShareSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root, the layout_ attributes on the root of the item layout are not
            // applied when it is inflated.
            convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its ViewHolder, which avoids another findViewById call.
            holder = (ViewHolder) convertView.getTag();
        }
        final ShareMenuItem item = (ShareMenuItem) getItem(position);

        holder.label.setText(context.getString(item.getTextRes()));

        Drawable drawable = context.getResources().getDrawable(item.getIconRes());
        // setCompoundDrawables draws with the drawable's own bounds. Without this call the bounds
        // stay empty and the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.label.setCompoundDrawables(null, drawable, null, null);

        // A new listener is set on every bind, so a recycled row always shares the item at its
        // current position.
        convertView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The listener runs before sharing, so the dialog using this adapter is dismissed
                // before the channel starts.
                if (listener != null) {
                    listener.onShareSelected();
                }
                ShareService.getInstance().share(item.getTarget(), context, shareInfo);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView label;
    }

    public interface OnShareSelectedListener {
        void onShareSelected();
    }
}
