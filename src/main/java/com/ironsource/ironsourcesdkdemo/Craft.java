/*
 * Builds a two-column grid of map cards from four fixed MapItem entries, with a fall-down layout
 * animation, spacing of 16 between cells and default item animations. MapAdapter draws the cards
 * and reports taps back here. Each tap opens DetailActivity with the item's name, downloads, size
 * and image URL as Intent extras.
 */
package com.ironsource.ironsourcesdkdemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GridSpacingItemDecoration;
import com.Welrilio.Craftsman4.R;

import java.util.ArrayList;
import java.util.List;

public class Craft extends AppCompatActivity {
    private RecyclerView recyclerView;
    private MapAdapter mapAdapter;
    private List<MapItem> mapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Инициализация RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2)); // Настройка на 2 колонки

        // Настройка анимации при появлении списка
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down));

        // Устанавливаем отступы между элементами
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(16));

        // Устанавливаем анимацию добавления, удаления, перемещения элементов
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // MapAdapter keeps a reference to this same list, so later changes to it appear only after
        // the adapter is notified.
        mapList = new ArrayList<>();

        // Пример данных
        mapList.add(new MapItem("Lucky Flat World", "16.4K", "123.8K", "0.9 Mb", "5000", "https://imgur.com/JstUMLK"));
        mapList.add(new MapItem("One Block", "26.8K", "67.9K", "2 Mb", "5000", "https://i.imgur.com/JstUMLK.jpeg"));
        mapList.add(new MapItem("Rainbow Lucky Block", "15K", "41.7K", "0.9 Mb", "4000", "https://i.imgur.com/JstUMLK.jpeg"));
        mapList.add(new MapItem("Counter-Strike Minecraft", "873", "18.2K", "0.3 Mb", "3200", "https://i.imgur.com/JstUMLK.jpeg"));

        mapAdapter = new MapAdapter(this, mapList);

        // Обработка клика по элементу
        mapAdapter.setOnItemClickListener(item -> {
            // При клике на элемент открываем активность с деталями
            Intent intent = new Intent(Craft.this, DetailActivity.class);

            // Передаем данные в DetailActivity через Intent
            intent.putExtra("name", item.getName());
            // These keys must match the getStringExtra calls in DetailActivity, where a missing
            // key yields null.
            intent.putExtra("downloads", item.getDownloads());
            intent.putExtra("size", item.getSize());
            intent.putExtra("imageUrl", item.getImageUrl());

            startActivity(intent);
        });

        recyclerView.setAdapter(mapAdapter);
    }
}
