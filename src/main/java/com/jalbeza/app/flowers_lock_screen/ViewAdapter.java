/*
 * Adapter that shows a list of Element objects, each as a dialog_item row with a name and an
 * image. getView reuses recycled row views and caches their two child views in a ViewHolder kept
 * as the view's tag. It then fills in the text and shows either a drawable icon or a solid colour,
 * depending on the element.
 */
package com.jalbeza.app.flowers_lock_screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ViewAdapter extends ArrayAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private static final int RESOURCE = R.layout.dialog_item;

    public ViewAdapter(Context context, List<Element> list) {
        super(context, RESOURCE, list);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the inflater does not apply the layout params of
            // dialog_item's root.
            view = inflater.inflate(RESOURCE, null);

            holder = new ViewHolder();
            holder.textViewItem = view.findViewById(R.id.textViewItem);
            holder.imageViewItem = view.findViewById(R.id.imageViewItem);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The raw ArrayAdapter needs this cast, so the list must hold only Element objects or a
        // ClassCastException is thrown.
        Element element = (Element) getItem(position);
        holder.textViewItem.setText(element.getStringName());
        // Color elements keep a color value in iconResource instead of a drawable id
        if (!element.isColor()) {
            // Clears any colour left behind a recycled view before the icon is shown.
            holder.imageViewItem.setBackground(null);
            holder.imageViewItem.setImageDrawable(mContext.getResources().getDrawable(element.getIconResource()));
        } else {
            // Clears any drawable left on a reused view so the background colour shows through.
            holder.imageViewItem.setImageBitmap(null);
            holder.imageViewItem.setBackgroundColor(element.getIconResource());
        }
        return view;
    }

    static class ViewHolder {
        TextView textViewItem;
        ImageView imageViewItem;
    }
}
