/*
 * Holds one quote: ids, category name, two image URLs and the text. It also keeps counters as
 * strings, liked and favourite flags, and styling for the background, font and font colour.
 * Everything except status is fixed by the constructor; status starts true and is the only field
 * with a setter.
 */
package app.models;

import java.io.Serializable;

public class Quote implements Serializable {
    private String id;
    private String catId;
    private String categoryName;
    private String imageBig;
    private String imageSmall;
    private String quote;
    /**
     * Counts such as this one are kept as String, so parse them before any arithmetic; no number
     * check happens here.
     */
    private String likes;
    /**
     * Boxed Boolean, so liked and favourite are null when the constructor receives null, and
     * unboxing such a value into a boolean throws NullPointerException.
     */
    private Boolean liked;
    private Boolean favourite;
    private String views;
    private String downloads;
    private String quoteBg;
    private String quoteFont;
    private String quoteFontColor;
    /**
     * Every new quote starts with status true; only setStatus changes it.
     */
    private boolean status = true;

    public Quote(String id, String catId, String categoryName, String imageBig, String imageSmall,
                 String quote, String likes, Boolean liked, Boolean favourite, String views,
                 String downloads, String quoteBg, String quoteFont, String quoteFontColor) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.quote = quote;
        this.likes = likes;
        this.liked = liked;
        this.favourite = favourite;
        this.views = views;
        this.downloads = downloads;
        this.quoteBg = quoteBg;
        this.quoteFont = quoteFont;
        this.quoteFontColor = quoteFontColor;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getQuote() {
        return quote;
    }

    public String getLikes() {
        return likes;
    }

    public Boolean getLiked() {
        return liked;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getQuoteBg() {
        return quoteBg;
    }

    public String getQuoteFont() {
        return quoteFont;
    }

    public String getQuoteFontColor() {
        return quoteFontColor;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
