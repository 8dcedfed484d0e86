package com.vn.lorradex.app.objects;

import java.util.List;

/**
 * Albums parsed from the catalogue. They stay null until a whole list has been parsed.
 */
public class AlbumData {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
