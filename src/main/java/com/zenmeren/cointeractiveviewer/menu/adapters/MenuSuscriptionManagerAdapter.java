/*
 * Lists a library's subscriptions as rows with a name and a price button. populateAdapter copies
 * the subscriptions from the library. getView styles each new row once with the library's theme
 * colours and, on every bind, attaches a click handler. The handler hands the row's subscription
 * to the registered ISubscriptionClickListener.
 */
package com.zenmeren.cointeractiveviewer.menu.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.menu.listeners.ISubscriptionClickListener;
import com.zenmeren.cointeractiveviewer.model.library.Library;
import com.zenmeren.cointeractiveviewer.model.library.LibrarySubscription;
import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

/**
 * Needed because View.setBackground requires API 16; getView guards that call with an SDK version
 * check.
 */
@SuppressLint("NewApi")
public class MenuSuscriptionManagerAdapter extends BaseAdapter {

    private Activity m_Context;
    private Library m_Library;

    /**
     * Empty until populateAdapter is called.
     */
    private ArrayList<LibrarySubscription> m_alSubscriptions = new ArrayList<LibrarySubscription>();

    public MenuSuscriptionManagerAdapter(Activity c, Library library) {
        super();

        m_Context = c;
        m_Library = library;

    }


    /**
     * Clears before adding, so repeated calls refresh the list rather than append to it.
     */
    public void populateAdapter() {

        m_alSubscriptions.clear();

        m_alSubscriptions.addAll(m_Library.getAllSubscriptions());
    }

    public ISubscriptionClickListener getListener() {
        return listener;
    }

    public void setListener(ISubscriptionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null, price clicks do nothing.
     */
    private ISubscriptionClickListener listener;

    @Override
    public int getCount() {
        return m_alSubscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return m_alSubscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are subscription hash codes, so rows with equal hashes share an id.
        return m_alSubscriptions.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuSubscriptionViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof MenuSubscriptionViewHolder) {
            holder = (MenuSubscriptionViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_menu_suscription, null);
            holder = new MenuSubscriptionViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.menu_item_suscription_title);
            holder.price = (TextView) convertView.findViewById(R.id.menu_item_suscription_price);

            // Colours and the button background are applied only when a row is created, because
            // they are the same for every row and survive recycling.
            holder.title.setTextColor(m_Library.getThemeToolbarTintColor());
            holder.price.setTextColor(m_Library.getThemeToolbarTintColor());
            // The bordered background gets a 1-pixel stroke in the tint colour and a fill in the
            // toolbar background colour.
            GradientDrawable bgButton = (GradientDrawable) m_Context.getResources().getDrawable(R.drawable.bg_border_button);
            bgButton.setStroke(1, m_Library.getThemeToolbarTintColor());
            bgButton.setColor(m_Library.getThemeToolbarBackgroundColor());
            // Below API 16 the older setBackgroundDrawable is the available call.
            if (Build.VERSION.SDK_INT < 16) {
                holder.price.setBackgroundDrawable(bgButton);
            } else {
                holder.price.setBackground(bgButton);
            }

            convertView.setTag(holder);
        }

        // Declared final so the click handler below can capture the subscription for this
        // position.
        final LibrarySubscription item = (LibrarySubscription) getItem(position);
        if (item != null) {
            holder.title.setText(StringUtils.getStringNullSafe(item.getName()));
            holder.price.setText(item.getPriceString());
            // A new handler is set on every bind so a recycled row reports its current
            // subscription, not the one it was first built for.
            holder.price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the rows
                    // were bound is still used.
                    if (listener!=null){
                        listener.onSubscriptionMenuClickListener(item);
                    }
                }
            });
        }

        return convertView;
    }

    private static class MenuSubscriptionViewHolder {
        public TextView title;
        public TextView price;
    }

}
