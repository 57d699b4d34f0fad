/*
 * Holds one category: its id, display name, and full and thumbnail image URLs, all set once in the
 * constructor. Being Serializable, a category can be put into an Intent extra or a Bundle.
 */
package app.models;

import java.io.Serializable;

public class Category implements Serializable {
    private String id;
    private String name;
    private String image;
    private String imageThumb;

    public Category(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }
}
