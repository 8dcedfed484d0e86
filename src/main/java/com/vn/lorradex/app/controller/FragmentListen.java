/*
 * Callback through which a tapped Album and its list position reach the host; HomeFragment calls
 * it when an album row is clicked.
 */
package com.vn.lorradex.app.controller;

import com.vn.lorradex.app.objects.Album;

public interface FragmentListen {
    void onClickAlbum(Album album, int position);

}
