/*
 * Page adapter for the product image slider: ProductDetailActivity hands it one product's image
 * addresses, and it creates one page per address. Each bind uses Glide to load that page's address
 * into the page's ImageView. The placeholder drawable is shown while the image loads, and
 * template_skins replaces it if the load fails.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Welrilio.Craftsman4.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ScreenshotSliderAdapter extends RecyclerView.Adapter<ScreenshotSliderAdapter.ViewHolder> {
    private final List<String> screenshotUrls;
    private final Context context;

    public ScreenshotSliderAdapter(Context context, List<String> screenshotUrls) {
        this.context = context;
        this.screenshotUrls = screenshotUrls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.screenshot_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position runs from 0 to size − 1, as reported by getItemCount, so a product with four
        // addresses gets four pages.
        String imageUrl = screenshotUrls.get(position);

        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.template_skins)
                .into(holder.screenshotImageView);
    }

    @Override
    public int getItemCount() {
        // Reads the list on every call, so the page count follows the list passed to the
        // constructor.
        return screenshotUrls.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView screenshotImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The id must exist in screenshot_item, otherwise onBindViewHolder hands Glide a null
            // target.
            screenshotImageView = itemView.findViewById(R.id.screenshotImage);
        }
    }
}
