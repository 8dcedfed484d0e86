/*
 * Builds a new list of three albums with fixed names and no other fields set, in the order they
 * are added. Each call returns a fresh list, so callers can change it freely.
 */
package com.vn.lorradex.app.model;

import com.vn.lorradex.app.objects.Album;

import java.util.ArrayList;

public class Dao {
    public static ArrayList<Album> getListAlbum() {
        ArrayList<Album> listAlbum = new ArrayList<Album>();
        Album albumTopHit = new Album();
        albumTopHit.setName("Nhac Hot");

        listAlbum.add(albumTopHit);

        Album albumNhacDj = new Album();
        albumNhacDj.setName("Nhac DJ");

        listAlbum.add(albumNhacDj);

        Album albumNhacPhongThuy = new Album();
        albumNhacPhongThuy.setName("Nhac Chon loc");

        listAlbum.add(albumNhacPhongThuy);
        return listAlbum;
    }
}
