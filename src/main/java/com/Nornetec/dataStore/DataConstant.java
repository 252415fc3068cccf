/*
 * Holds the image-loading preference key and its in-memory flag, which defaults to true.
 */
package com.Nornetec.dataStore;

public class DataConstant {

    public static final String LOAD_IMAGE = "load_image";

    public static boolean loadImage = true;

}
