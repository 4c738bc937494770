/*
 * RecyclerView adapter that shows one screenshot per row from a list of image addresses. It
 * inflates item_screenshot for each holder and uses Glide to load the address at the bound
 * position into that holder's ImageView. Glide cancels the earlier request on a recycled
 * ImageView, so fast scrolling does not leave the wrong image in a row.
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

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {
    /**
     * Held by reference; changes to this list appear only after the caller notifies the adapter.
     */
    private final List<String> screenshotUrls;
    private final Context context;

    public ScreenshotAdapter(List<String> screenshotUrls, Context context) {
        this.screenshotUrls = screenshotUrls;
        this.context = context;
    }

    @NonNull
    @Override
    public ScreenshotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_screenshot, parent, false);
        return new ScreenshotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenshotViewHolder holder, int position) {
        String screenshotUrl = screenshotUrls.get(position);
        Glide.with(context)
                .load(screenshotUrl)
                .into(holder.screenshotImageView);
    }

    @Override
    public int getItemCount() {
        return screenshotUrls.size();
    }

    public static class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding does not repeat findViewById.
         */
        ImageView screenshotImageView;

        public ScreenshotViewHolder(View itemView) {
            super(itemView);
            screenshotImageView = itemView.findViewById(R.id.screenshotImageView);
        }
    }
}
