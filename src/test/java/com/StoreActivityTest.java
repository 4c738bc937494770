/*
 * Checks that StoreActivity lists every product in a grid of at least two columns, with an image,
 * name and price in each row. It also checks that tapping a row starts ProductDetailActivity with
 * that product's id and that the back button finishes the screen. Rows are gathered by their name
 * after a tall layout binds them all.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrilio.Craftsman4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    @Test
    public void showsEveryProductAndOpensItsPage() {
        ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.productRecyclerView);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).getSpanCount() >= 2);
        // A tall layout binds every row at once; without it, only the rows that fit on screen
        // exist as children.
        Ui.layOutAll(list);

        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.productName)).getText().toString();
            assertTrue(((ImageView) row.findViewById(R.id.productImage)).getDrawable() != null);
            rows.put(name, row);
        }
        // Rows are keyed by name, so two products sharing a name would collapse and the count
        // would fall below 17.
        assertEquals(17, rows.size());
        assertEquals("2.99", ((TextView) rows.get("TNT").findViewById(R.id.productPrice)).getText().toString());
        // A free product shows as "0.0", from the adapter's plain double formatting.
        assertEquals("0.0", ((TextView) rows.get("Mutans").findViewById(R.id.productPrice)).getText().toString());

        rows.get("TNT").performClick();
        // Each call takes the next started intent in order, so each click is checked against its
        // own intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tnt", opened.getStringExtra("productId"));
        rows.get("Mutans").performClick();
        assertEquals("mutans", shadowOf(activity).getNextStartedActivity().getStringExtra("productId"));

        activity.findViewById(R.id.backBut).performClick();
        assertTrue(activity.isFinishing());
    }
}
