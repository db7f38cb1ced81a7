/*
 * Groups the string keys for intent extras passed when starting the gallery viewer, nested in
 * IntentPassingParams so callers refer to them by a qualified name.
 */
package com.mivitra.securephoto.vault.TGallery;

public final class Constants{

    /*Started Activity Params*/
    public class IntentPassingParams {

        public static final String IMAGES = "images";
        public static final String SELECTED_IMG_POS = "selectedImgPos";
        public static final String TOOLBAR_COLOR_ID = "toolbarColorId";
        public static final String IMG_PLACEHOLDER = "placeholder";
        public static final String TITLE = "title";
        public static final String COUNT = "count";
        public static final String BG_COLOR = "bgColor";
        public static final String TOOLBAR_TITLE_COLOR = "toolbarTitleColor";
    }
}
