/*
 * Plain data holder pairing an image URL with a title, set through public fields.
 */
package com.lanvinex.miracle.view.verticalGallery;

public class GalleryEntity {
    public String imgUrl;
    public String title;
}
