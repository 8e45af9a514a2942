/*
 * Builds a scrolling list of cross-promotion entries once, at construction, from ads loaded
 * locally by DownloadAdsRx for the launcher location. initListView adds one 80dp-high black row
 * per ad, built by three helpers: an app icon loaded by Picasso on the left, a title padded clear
 * of that icon, and a Google Play badge pinned to the right edge. A 1dp white line separates
 * neighbouring rows. Tapping a row records a click through ClickAdsRx and opens the ad's link with
 * an ACTION_VIEW intent.
 */
package com.jalbeza.app.flowers_lock_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.camocode.android.crosspromo.AdLocations;
import com.camocode.android.crosspromo.ClickAdsRx;
import com.camocode.android.crosspromo.DownloadAdsRx;
import com.jalbeza.app.flowers_lock_screen.helpers.Converter;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InitializeListViewAds extends ScrollView {
    Context context;
    Converter converter;

    /**
     * The context and converter fields must be set before initListView runs, because every helper
     * it calls uses them.
     */
    public InitializeListViewAds(Context context) {
        super(context);
        this.context = context;
        converter = new Converter();
        initListView();
    }

    /**
     * The icon fills the 80dp row height, and the 5dp padding on the left, top and bottom leaves
     * the image 70dp tall. Picasso loads it asynchronously, so the row can appear before its image
     * does.
     */
    private ImageView createImageViewAppIcon(List<LinkedAd> cross, int i) {
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(converter.dpToPx(context, 80), converter.dpToPx(context, 80));
        iv.setLayoutParams(layoutParams);
        iv.setPadding(converter.dpToPx(context, 5), converter.dpToPx(context, 5), 0, converter.dpToPx(context, 5));
        Picasso.with(context).load(cross.get(i).getImgResource()).into(iv);
        return iv;
    }

    /**
     * Anchored to the row's right edge with a 20dp top margin and a 10dp right margin. A new view
     * is made for each row because a view can have only one parent.
     */
    private ImageView createImageViewGooglePlayIcon() {
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, converter.dpToPx(context, 20), converter.dpToPx(context, 10), 0);
        iv.setLayoutParams(layoutParams);
        iv.setBackgroundResource(R.drawable.gp2_icon);
        return iv;
    }

    /**
     * A left padding of 90dp puts the text to the right of the 80dp icon with 10dp to spare. The
     * 60dp right padding keeps room for the badge on the right.
     */
    private TextView createTextViewTitle(List<LinkedAd> cross, int i) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(converter.dpToPx(context, 90), converter.dpToPx(context, 25), converter.dpToPx(context, 60), 0);
        textView.setTextColor(getResources().getColor(R.color.text_list_view));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(cross.get(i).getTitle());
        return textView;
    }

    private View createViewLine() {
        View child = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, converter.dpToPx(context, 1));
        child.setLayoutParams(params);
        child.setBackgroundColor(Color.WHITE);
        return child;
    }

    private void initListView() {
        // Ads come from local storage only. With an empty list the loop adds nothing, and the
        // ScrollView holds an empty LinearLayout.
        final List<LinkedAd> cross = new DownloadAdsRx(context, AdLocations.launcher).loadLocalAds();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < cross.size(); i++) {
            RelativeLayout rl = new RelativeLayout(context);
            RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, converter.dpToPx(context, 80));
            rl.setLayoutParams(rl2);
            rl.setBackgroundColor(Color.BLACK);
            rl.addView(createImageViewAppIcon(cross, i));
            rl.addView(createTextViewTitle(cross, i));
            rl.addView(createImageViewGooglePlayIcon());
            // Copy of the loop index, needed because the anonymous listener can only capture
            // effectively final locals.
            final int finalI = i;
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cross.get(finalI).getLink()));
                    // The ClickAdsRx object is not kept, so the click is recorded by its
                    // constructor alone, before the link is opened.
                    new ClickAdsRx(context, cross.get(finalI));
                    context.startActivity(intent);
                }
            });
            ll.addView(rl);
            // Separator between entries, not after the last one
            if (!(i == cross.size() - 1)) {
                View child = createViewLine();
                ll.addView(child);
            }
        }
        // The LinearLayout is the ScrollView's single child, as a ScrollView allows only one
        // direct child.
        addView(ll);
    }
}
