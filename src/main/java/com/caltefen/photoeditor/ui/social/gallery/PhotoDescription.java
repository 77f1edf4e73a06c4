/*
 * Plain holder for a photo's name, height, width, URL and thumbnail URL.
 */
package com.caltefen.photoeditor.ui.social.gallery;

public class PhotoDescription {
    public String name;
    public int height;
    public int width;
    public String url;
    public String thumbUrl;
}
