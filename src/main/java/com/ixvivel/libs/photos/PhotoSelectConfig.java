package com.ixvivel.libs.photos;

/**
 * Settings for PhotoPicker.goAlbum.
 */
public class PhotoSelectConfig {
    /** Pick one picture. */
    public static final int FUNCTION_SELECT_SINGLEPIC = 1;
}
