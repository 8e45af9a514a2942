/*
 * Robolectric tests of two list builders. ViewAdapter turns Element items into rows showing a
 * label with either a drawable icon or a colour swatch. InitializeListViewAds reads ads from a
 * JSON file in the app's files directory and shows one row per ad; a click on a row opens the ad's
 * link and counts the click in shared preferences.
 */
package com.jalbeza.app.flowers_lock_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void viewAdapterShowsEachLabelWithItsIconOrColour() {
        // The second Element uses the four-argument form with true, which the asserts below expect
        // to be shown as a colour rather than an icon.
        ViewAdapter adapter = new ViewAdapter(context, Arrays.asList(
                new Element(R.drawable.gp2_icon, 0, "Store"),
                new Element(Color.RED, 0, "Red", true)));
        View icon = adapter.getView(0, null, null);
        assertEquals("Store", ((TextView) icon.findViewById(R.id.textViewItem)).getText().toString());
        assertNotNull(((ImageView) icon.findViewById(R.id.imageViewItem)).getDrawable());

        // The first row is passed back as the recycled view; the ImageView read here is reused for
        // row 0 below.
        View colour = adapter.getView(1, icon, null);
        ImageView image = colour.findViewById(R.id.imageViewItem);
        assertEquals("Red", ((TextView) colour.findViewById(R.id.textViewItem)).getText().toString());
        // A colour row keeps a BitmapDrawable without a bitmap and shows the colour as the
        // background.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(Color.RED, ((ColorDrawable) image.getBackground()).getColor());
        adapter.getView(0, colour, null);
        // This holds only if getView reuses the passed view and clears the background for an icon
        // row.
        assertNull(image.getBackground());
    }

    @Test
    public void adsListShowsARowPerStoredAdAndAClickOpensAndRecordsIt() throws Exception {
        File ads = new File(context.getFilesDir(), "crosspromo_launcher.json");
        // Written before InitializeListViewAds is created, so the rows can be built from it.
        Files.write(ads.toPath(), ("[{\"title\":\"Garden Clock\",\"link\":\"https://apps.example/garden\"},"
                + "{\"title\":\"Rain Sounds\",\"link\":\"https://apps.example/rain\"}]").getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout rows = (LinearLayout) new InitializeListViewAds(activity).getChildAt(0);
        // Two ads give three children, so the second ad is at index 2.
        assertEquals(3, rows.getChildCount());
        RelativeLayout second = (RelativeLayout) rows.getChildAt(2);
        // In a row, child 1 holds the title.
        assertEquals("Rain Sounds", ((TextView) second.getChildAt(1)).getText().toString());

        second.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://apps.example/rain", opened.getDataString());
        // Clicks are counted per link in the crosspromo_clicks preferences.
        assertEquals(1, context.getSharedPreferences("crosspromo_clicks", Context.MODE_PRIVATE).getInt("https://apps.example/rain", 0));
    }
}
