/*
 * Accumulates a creative's URLs in seven categories, each with a single-URL and a list adder, plus
 * its creative type. toJSONObject renders what was collected.
 */
package com.dralatec.traceback;

import java.util.List;

import org.json.JSONObject;

/** Collects the URLs and type of an ad creative. */
public interface ICreativeInfo {
    void addSourceUrl(String url);

    void addSourceUrlList(List<String> urlList);

    void addDestUrl(String url);

    void addDestUrlList(List<String> urlList);

    void addFinalUrl(String url);

    void addFinalUrlList(List<String> urlList);

    void addImageUrl(String url);

    void addImageUrlList(List<String> urlList);

    void addEndCardImageUrl(String url);

    void addEndCardImageUrlList(List<String> urlList);

    void addIconUrl(String url);

    void addIconUrlList(List<String> urlList);

    void addVideoUrl(String url);

    void addVideoUrlList(List<String> urlList);

    /**
     * Advertising.CreativeType declares no constants, so null is the only value that can be passed
     * here.
     */
    void setCreativeType(Advertising.CreativeType creativeType);

    JSONObject toJSONObject();
}
