package com.ironsource.ironsourcesdkdemo;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Welrilio.Craftsman4.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one map from the extras that Craft puts in the Intent.
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Находим текстовые поля и изображение в layout
        TextView name = findViewById(R.id.nameTextView);
        TextView downloads = findViewById(R.id.downloadsTextView);
        TextView size = findViewById(R.id.sizeTextView);
        ImageView imageView = findViewById(R.id.imageView);

        // Получаем данные, переданные через Intent
        String mapName = getIntent().getStringExtra("name");
        // The keys must match those in Craft. A missing extra is null, so the labels would read
        // "Downloads: null" and "Size: null".
        String mapDownloads = getIntent().getStringExtra("downloads");
        String mapSize = getIntent().getStringExtra("size");
        String mapImageUrl = getIntent().getStringExtra("imageUrl");

        // Отображаем данные в соответствующих TextView и ImageView
        name.setText(mapName);
        downloads.setText("Downloads: " + mapDownloads);
        size.setText("Size: " + mapSize);

        // Загружаем изображение в ImageView с использованием Picasso
        Picasso.get()
                .load(mapImageUrl) // URL изображения
                .into(imageView); // Место, где будет отображено изображение
    }
}
