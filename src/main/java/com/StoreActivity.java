/*
 * Store screen that builds a fixed product catalogue and shows it in a grid through
 * ProductAdapter. The column count depends on the screen width, and the back button finishes the
 * activity.
 */
package com;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrilio.Craftsman4.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StoreActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity);

        RecyclerView productRecyclerView = findViewById(R.id.productRecyclerView);
        // The column count is fixed when the screen is created; a new width takes effect only when
        // onCreate runs again.
        productRecyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns()));

        findViewById(R.id.backBut).setOnClickListener(view -> finish());

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // getDimensionPixelSize has already converted grid_spacing to whole pixels for this
        // display.
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingInPixels));

        ArrayList<Product> productList = getProductList();
        ProductAdapter adapter = new ProductAdapter(this, productList);
        productRecyclerView.setAdapter(adapter);
    }

    private ArrayList<Product> getProductList() {
        // The second argument of each Product equals a key in ProductDetailActivity's tables, such
        // as "legends", and every id listed here has a download entry there. The list is copied
        // into a new ArrayList because Arrays.asList alone returns a fixed-size list.
        return new ArrayList<>(Arrays.asList(
                new Product("Ancient Legends", "legends", 2.99, R.drawable.legends, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("TNT", "tnt", 2.99, R.drawable.tnt, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Epic Weapon", "epicweapon", 2.99, R.drawable.pcc, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Weapons Dragons", "weaponsdragons", 2.99, R.drawable.weaponsdragons, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Wardens Kingdom", "wardenskingdom", 2.99, R.drawable.wardenskingdom, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Boom", "boom", 2.99, R.drawable.bom, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Mutans", "mutans", 0.00, R.drawable.mutans, Arrays.asList(R.drawable.qw, R.drawable.train, R.drawable.new_content)),
                new Product("ZVEREVILLE", "animallville", 2.99, R.drawable.animallville, Arrays.asList(R.drawable.qw, R.drawable.train, R.drawable.new_content)),
                new Product("OneBlock", "OneBlock", 0.00, R.drawable.oneblock, Arrays.asList(R.drawable.qw, R.drawable.train, R.drawable.new_content)),
                new Product("Blocky Animals", "blockanimals", 0.00, R.drawable.blockanimals, Arrays.asList(R.drawable.premium_dialog_image, R.drawable.mods, R.drawable.premium)),
                new Product("Avatar", "Avatar", 0.00, R.drawable.world_icon1, Arrays.asList(R.drawable.stealer, R.drawable.pixel_art)),
                new Product("Choo-Choo Charles", "cho", 0.00, R.drawable.choo, Arrays.asList(R.drawable.stealer, R.drawable.pixel_art)),
                new Product("Themed Furniture", "themedfurniture", 0.00, R.drawable.themefurnuture, Arrays.asList(R.drawable.stealer, R.drawable.pixel_art)),
                new Product("Prison+City", "Prison", 0.00, R.drawable.prison, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Anime Weapons", "AnimeWeapons", 0.00, R.drawable.anime, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("WEAPONS UPDATE", "WEAPONSUPDATE", 0.00, R.drawable.weaponcupdate, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins)),
                new Product("Backpack Expansion", "Backpack", 0.00, R.drawable.backpacj, Arrays.asList(R.drawable.v3_50000coins, R.drawable.v3_6000coins, R.drawable.v3_500coins))
        ));
    }

    /**
     * Dividing both widths by density turns pixels into dp. For example, a 411 dp screen with a
     * 160 dp column_width gives 411 / 160 = 2.57, which truncates to 2, and a 600 dp screen gives
     * 3.
     */
    private int calculateNoOfColumns() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / density;
        float columnWidth = getResources().getDimension(R.dimen.column_width) / density;
        // Math.max keeps at least two columns even when the screen is narrower than two column
        // widths.
        return Math.max(2, (int) (dpWidth / columnWidth));
    }
}
