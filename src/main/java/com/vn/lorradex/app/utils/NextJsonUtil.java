/*
 * Converts server JSON into the app's response, album and track holders, and builds request JSON
 * by hand for device, app info, error and location payloads. Each parse overload fills the object
 * passed in through setters rather than returning a new one. It catches failures, so the caller
 * gets a partly filled or unchanged object instead of an exception. The toJsonString overloads
 * nest: AppInfo and ErrorHandler embed DeviceProperties, which embeds Dimension, so changing one
 * key layout changes every payload that embeds it.
 */
package com.vn.lorradex.app.utils;

import com.vn.lorradex.app.objects.Album;
import com.vn.lorradex.app.objects.AlbumData;
import com.vn.lorradex.app.objects.AppInfo;
import com.vn.lorradex.app.objects.DeviceProperties;
import com.vn.lorradex.app.objects.Dimension;
import com.vn.lorradex.app.objects.ErrorHandler;
import com.vn.lorradex.app.objects.ResponseData;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.objects.TrackData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NextJsonUtil {

  /**
   * Three independent try blocks mean a missing "data", "response" or "system_time" key skips only
   * that field, and the other fields are still set.
   */
  public static void parse(JSONObject json, ResponseData response) {
    // LinkedHashMap keeps the keys in the order that objData.keys() yields them.
    Map<String, Object> data = new LinkedHashMap<String, Object>();
    try {
      JSONObject objData = json.getJSONObject("data");
      Iterator<String> keys = objData.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        // Values are stored as org.json returns them, so nested objects and arrays remain
        // JSONObject or JSONArray.
        Object value = objData.get(key);
        data.put(key, value);
      }
      response.setData(data);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    try {
      int intResponse = json.getInt("response");
      response.setResponse(intResponse);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    try {
      int systemTime = json.getInt("system_time");
      response.setSystemTime(systemTime);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A missing key or wrong type in any album aborts the whole loop. album.setAlbums is then never
   * called, so albums parsed earlier in the loop are dropped.
   */
  public static void parse(JSONObject json, AlbumData album) {
    try {
      List<Album> albums = new ArrayList<Album>();
      JSONArray objJsonAlbum = json.getJSONArray("albums");
      for (int i = 0; i < objJsonAlbum.length(); i++) {
        Album it = new Album();
        // Each element is read as a string and parsed again, so every element must be a JSON
        // object.
        JSONObject jObject = new JSONObject(objJsonAlbum.getString(i));
        it.setName(jObject.getString("name"));
        it.setArtwork_url(jObject.getString("artwork_url"));
        it.setAlbumId(jObject.getInt("album_id"));
        it.setUserId(jObject.getInt("user_id"));
        it.setDescription(jObject.getString("description"));
        it.setType(jObject.getString("type"));
        albums.add(it);
      }
      album.setAlbums(albums);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Follows the same all-or-nothing rule as the album parser, but catches every Exception rather
   * than only JSONException.
   */
  public static void parse(JSONObject json, TrackData track) {
    try {
      List<Track> tracks = new ArrayList<Track>();
      JSONArray objJsonTrack = json.getJSONArray("tracks");
      for (int i = 0; i < objJsonTrack.length(); i++) {
        Track it = new Track();
        JSONObject jObject = new JSONObject(objJsonTrack.getString(i));
        it.setTitle(jObject.getString("title"));
        it.setId(jObject.getInt("id"));
        it.setArtwork_url(jObject.getString("artwork_url"));
        it.setStream_url(jObject.getString("stream_url"));
        it.setDuration(jObject.getInt("duration"));
        it.setDescription(jObject.getString("description"));
        it.setPlayback_count(jObject.getInt("playback_count"));
        tracks.add(it);
      }
      track.setTracks(tracks);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * Builds width before height, for example width 720 and height 1280 gives
   * {"width":720,"height":1280}.
   */
  public static String toJsonString(Dimension dimension) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("width").append("\":").append(dimension.getWidth())
        .append(",").append("\"").append("height").append("\":").append(dimension.getHeight())
        .append("}");
    return sb.toString();
  }

  /**
   * String fields are wrapped in quotes as they are, so a null getter writes "null" in quotes. The
   * dimension must be non-null, because toJsonString(Dimension) calls its getters.
   */
  public static String toJsonString(DeviceProperties deviceProperties) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("os").append("\":\"").append(deviceProperties.getOs())
        .append("\",").append("\"").append("device_id").append("\":\"")
        .append(deviceProperties.getDeviceId()).append("\",").append("\"").append("os_version")
        .append("\":\"").append(deviceProperties.getOsVersion()).append("\",").append("\"")
        .append("manufacturer").append("\":\"").append(deviceProperties.getManufacturer())
        .append("\",").append("\"").append("brand").append("\":\"")
        .append(deviceProperties.getBrand()).append("\",").append("\"").append("model")
        .append("\":\"").append(deviceProperties.getModel()).append("\",").append("\"")
        .append("dimension").append("\":").append(toJsonString(deviceProperties.getDimension()))
        .append("}");
    return sb.toString();
  }

  /**
   * app_id and partner are written as bare numbers, and error is a quoted, escaped string.
   */
  public static String toJsonString(ErrorHandler errorHandler) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("device_properties").append("\":")
        .append(toJsonString(errorHandler.getDeviceProperties())).append(",").append("\"")
        .append("app_id").append("\":").append(errorHandler.getAppId()).append(",").append("\"")
        .append("partner").append("\":").append(errorHandler.getPartner()).append(",")
        .append("\"").append("error").append("\":")
        .append(JSONObject.quote(String.valueOf(errorHandler.getError()))).append("}");
    return sb.toString();
  }

  /**
   * Needs at least one element: the loop writes all but the last with a trailing comma, and the
   * last is written afterwards. An empty list therefore throws IndexOutOfBoundsException, while
   * [a, b] gives {"location":["a","b"]}.
   */
  public static String toJsonString(List<String> location) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("location").append("\":").append("[");
    for (int i = 0; i < location.size() - 1; i++) {
      sb.append("\"").append(location.get(i)).append("\"").append(",");
    }
    sb.append("\"").append(location.get(location.size() - 1)).append("\"").append("]").append("}");
    return sb.toString();
  }

  /**
   * Array form of the list version, with the same non-empty requirement; an empty array throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String toJsonString(String[] location) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("location").append("\":").append("[");
    for (int i = 0; i < location.length - 1; i++) {
      sb.append("\"").append(location[i]).append("\"").append(",");
    }
    sb.append("\"").append(location[location.length - 1]).append("\"").append("]").append("}");
    return sb.toString();
  }

  /**
   * app_id and version_code are written as bare numbers, the three other strings are quoted, and
   * device_properties is nested as an object.
   */
  public static String toJsonString(AppInfo appInfo) {
    StringBuilder sb = new StringBuilder();
    sb.append("{").append("\"").append("app_id").append("\":").append(appInfo.getAppId())
        .append(",").append("\"").append("app_type").append("\":\"").append(appInfo.getAppType())
        .append("\",").append("\"").append("package_name").append("\":\"")
        .append(appInfo.getPackageName()).append("\",").append("\"").append("refer").append("\":\"")
        .append(appInfo.getRefer()).append("\",").append("\"").append("version_code").append("\":")
        .append(appInfo.getVersionCode()).append(",").append("\"").append("device_properties")
        .append("\":").append(toJsonString(appInfo.getDeviceProperties()))
        .append("}");
    return sb.toString();
  }

}
