/*
 * Binds a list of MapItem entries to item_map cards in a RecyclerView, filling name, downloads and
 * size text and loading the image URL through Glide with placeholder and error drawables. Taps are
 * passed to an optional OnItemClickListener along with the tapped item. The adapter reads the
 * caller's list directly, so that list's size and order decide the rows.
 */
package com.ironsource.ironsourcesdkdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Welrilio.Craftsman4.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class MapAdapter extends RecyclerView.Adapter<MapAdapter.MapViewHolder> {

    private Context context;
    private List<MapItem> mapList;
    private OnItemClickListener onItemClickListener;  // Поле для слушателя кликов

    public MapAdapter(Context context, List<MapItem> mapList) {
        this.context = context;
        this.mapList = mapList;
    }

    // Интерфейс для обработки кликов
    public interface OnItemClickListener {
        void onItemClick(MapItem item);
    }

    // Метод для установки слушателя кликов
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Can be set at any time, because the listener is read when a row is tapped rather than
        // when it is bound; with a null listener taps do nothing.
        this.onItemClickListener = listener;
    }

    @Override
    public MapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_map, parent, false);
        return new MapViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MapViewHolder holder, int position) {
        // Holders are recycled, so the click listener is replaced on every bind to point at the
        // item now at this position.
        final MapItem mapItem = mapList.get(position);

        holder.name.setText(mapItem.getName());
        holder.downloads.setText(mapItem.getDownloads());
        holder.size.setText(mapItem.getSize());

        // Загрузка изображения
        Glide.with(context)
                .load(mapItem.getImageUrl())
                .placeholder(R.drawable.placeholder)  // Изображение-заглушка
                .error(R.drawable.achievements_icon)  // Изображение ошибки
                .into(holder.imageView);

        // Обработка кликов по элементам списка
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(mapItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mapList.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class MapViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView downloads;
        TextView size;
        ImageView imageView;

        public MapViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            downloads = itemView.findViewById(R.id.downloads);
            size = itemView.findViewById(R.id.size);
            // The image view is found under the id imageUrl in item_map.
            imageView = itemView.findViewById(R.id.imageUrl);
        }
    }
}
