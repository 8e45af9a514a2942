package com.jalbeza.crosspromo.dto;

/**
 * Stand-in for the cross-promotion library's ad: a title, the link it opens and its image.
 */
public class LinkedAd {
    private final String title;
    private final String link;
    private final String imgResource;

    public LinkedAd(String title, String link, String imgResource) {
        this.title = title;
        this.link = link;
        this.imgResource = imgResource;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgResource() {
        return imgResource;
    }
}
