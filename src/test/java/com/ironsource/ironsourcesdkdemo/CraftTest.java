/*
 * Tests the Craft screen's two-column map list and the detail screen that a tapped map opens.
 * rows() starts Craft, lays the list out tall so every row is bound, and returns the rows in child
 * order, which is the list's order here.
 */
package com.ironsource.ironsourcesdkdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Ui;
import com.Welrilio.Craftsman4.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CraftTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<View> rows() {
        Craft craft = Robolectric.buildActivity(Craft.class).setup().get();
        RecyclerView list = craft.findViewById(R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Ui.layOutAll(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    @Test
    public void showsTheFourMaps() {
        List<View> rows = rows();
        assertEquals(4, rows.size());
        assertEquals("Lucky Flat World", text(rows.get(0), R.id.name));
        assertEquals("123.8K", text(rows.get(0), R.id.downloads));
        assertEquals("0.9 Mb", text(rows.get(0), R.id.size));
        assertEquals("Counter-Strike Minecraft", text(rows.get(3), R.id.name));
    }

    @Test
    public void tappedMapOpensItsDetail() {
        // Picasso's provider must be registered by hand before DetailActivity loads its image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        View oneBlock = rows().get(1);
        oneBlock.performClick();
        // The row's context is the Craft activity, whose shadow holds the intent the tap started.
        Intent opened = shadowOf((Craft) oneBlock.getContext()).getNextStartedActivity();

        // The captured intent is replayed into DetailActivity, so the extras Craft put on it drive
        // the labels, shown with prefixes such as "Downloads: ".
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened).setup().get();
        assertEquals("One Block", ((TextView) detail.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Downloads: 67.9K", ((TextView) detail.findViewById(R.id.downloadsTextView)).getText().toString());
        assertEquals("Size: 2 Mb", ((TextView) detail.findViewById(R.id.sizeTextView)).getText().toString());
    }
}
