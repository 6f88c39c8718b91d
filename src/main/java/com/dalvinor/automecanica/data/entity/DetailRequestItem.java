package com.dalvinor.automecanica.data.entity;

/**
 * One contact row (phone, web, e-mail...) of a tow company or insurer detail, with its icon.
 */
public class DetailRequestItem {

    private String title;
    private String description;
    private int image;

    public DetailRequestItem(String title, String description, int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}
