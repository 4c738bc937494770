/*
 * Holds one store entry in final fields: a display name, an id that ProductAdapter passes to the
 * detail screen as productId, a price and a drawable resource id, which the adapter reads through
 * the getters to fill each grid cell.
 */
package com;

import java.util.List;

public class Product {
    private final String name;
    private final String id;
    private final double price;
    private final int imageResId;
    private final List<Integer> screenshotResIds;

    public Product(String name, String id, double price, int imageResId, List<Integer> screenshotResIds) {
        this.name = name;
        this.id = id;
        this.price = price;
        this.imageResId = imageResId;
        this.screenshotResIds = screenshotResIds;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public int getImageResId() {
        return imageResId;
    }
}
