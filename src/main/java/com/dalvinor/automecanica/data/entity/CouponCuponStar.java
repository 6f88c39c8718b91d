/*
 * Gson-mapped coupon model filled from Spanish-keyed JSON, with nested private classes for the
 * company, photos and categories. Most getters return fields as parsed, but some reach into the
 * nested objects or reshape text for display: the short description loses its paragraph tags, and
 * the category names are joined into one comma-separated string.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CouponCuponStar {

    @SerializedName("id")
    private String id;

    @SerializedName("nombre")
    private String name;

    @SerializedName("empresa")
    private Company company;

    @SerializedName("foto_apaisada")
    private LandscapePhoto landscapePhoto;

    @SerializedName("descuento")
    private String discount;

    @SerializedName("codigo_sms")
    private String codeSms;

    /**
     * Holds the coupon's "fecha_vencimiento" value from the JSON.
     */
    @SerializedName("fecha_vencimiento")
    private String expirationDate;

    @SerializedName("descripcion_micrositio")
    private String descriptionMicrosite;

    @SerializedName("descripcion_mobile")
    private String descriptionMobile;

    @SerializedName("descripcion_breve")
    private String descriptionShort;

    @SerializedName("legales")
    private String legales;

    /**
     * Starts as an empty list, so a coupon built without a categories key still gives
     * getCategoryName a list to check with isEmpty.
     */
    @SerializedName("categorias")
    private ArrayList<Category> categories = new ArrayList<>();

    @SerializedName("foto_principal")
    private MainPhoto mainPhoto;


    public CouponCuponStar() {
    }

    public String getDiscount() {
        return discount;
    }

    public String getName() {
        return name;
    }

    /**
     * Strips only literal <p> and </p> tags, so "<p>Promo</p>" becomes "Promo" while other markup
     * stays; descriptionShort must be non-null.
     */
    public String getDescriptionShort() {
        return descriptionShort.replace("<p>","").replace("</p>","");
    }

    /**
     * Returns the 280x190 image string of the main photo, so mainPhoto must be non-null.
     */
    public String getMainPhoto() {
        return mainPhoto.getMainImage();
    }

    public String getId() {
        return id;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public Company getCompany() {
        return company;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Reads the name off the nested company, which must be non-null.
     */
    public String getCompanyName() {
        return company.getName();
    }

    public String getCategoryName() {

        String categoryName = "";

        if (categories.isEmpty()) {
            return categoryName;
        }

        // i is declared outside the loop so it still indexes the last category once the loop has
        // appended every earlier name with a trailing ", ". For categories A, B, C the loop adds
        // "A, " and "B, " and stops at i = 2, giving "A, B, C"; a single category skips the loop
        // and yields just its name.
        int i;

        for (i = 0; i< categories.size() -1; i++){

            categoryName = categoryName + categories.get(i).getName() + ", ";

        }

        categoryName = categoryName + categories.get(i).getName();


        return categoryName;
    }

    private class Category {

        @SerializedName("id")
        private Integer id;

        @SerializedName("nombre")
        private String name;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private class MainPhoto {

        @SerializedName("280x190")
        private String mainImage;

        String getMainImage() {
            return mainImage;
        }
    }

    private class Company {

        @SerializedName("id")
        private String id;

        @SerializedName("nombre")
        private String name;

        @SerializedName("logo_thumbnail")
        private LogoThumbnail logoThumbnail;

        public String getName() {
            return name;
        }
    }

    private class LogoThumbnail {

        @SerializedName("90x90")
        private String _90x90;

    }

    private class LandscapePhoto {

        @SerializedName("240x80")
        private String landscapeImage;

        public String getLandscapeImage() {
            return landscapeImage;
        }
    }
}
