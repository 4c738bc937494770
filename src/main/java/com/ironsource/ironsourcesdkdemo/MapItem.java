/*
 * Holds one map listing as six text fields that the constructor sets once; the getters return the
 * name, download count, size and image URL exactly as they were given, already as display strings.
 */
package com.ironsource.ironsourcesdkdemo;

public class MapItem {
    private final String name;
    private final String likes;
    private final String downloads;
    private final String size;
    private final String price;
    private final String imageUrl;

    public MapItem(String name, String likes, String downloads, String size, String price, String imageUrl) {
        this.name = name;
        this.likes = likes;
        this.downloads = downloads;
        this.size = size;
        this.price = price;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getSize() {
        return size;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
