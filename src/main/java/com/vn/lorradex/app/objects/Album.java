/*
 * Carries one album as a plain serializable bean. In the shown code AlbumAdapter reads only its
 * name and artwork address, and getAlbumId exposes its id.
 */
package com.vn.lorradex.app.objects;

import java.io.Serializable;

/**
 * One album of the catalogue. Serializable so that it can travel in a fragment's arguments.
 */
public class Album implements Serializable {
    private String name;
    /**
     * Handed unchanged to ImageLoader.displayImage as the row's artwork.
     */
    private String artwork_url;
    private int albumId;
    private int userId;
    private String description;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }
}
