package com.mivitra.securephoto.vault.TGallery;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

public class ZGallery {
    private Activity mActivity;
    private ArrayList<File> imageFiles;
    private String title;
    private int toolbarColorIndex;
    private int selectedImgPosition;
    private ZColor titleColor;
    private ZColor backgroundColor;

    private ZGallery() {
    }

    /**
     * @param activity   the activity that starts the gallery
     * @param imageFiles the vault files (Base64 .bin images) to show
     */
    public static ZGallery with(Activity activity, ArrayList<File> imageFiles) {
        return new ZGallery(activity, imageFiles);
    }

    private ZGallery(Activity activity, ArrayList<File> imageFiles) {
        this.imageFiles = imageFiles;
        this.mActivity = activity;
    }

    /**
     * The callers pass 1 for the night toolbar colour and 0 for the day one.
     */
    public ZGallery setToolbarColorIndex(int toolbarColorIndex) {
        this.toolbarColorIndex = toolbarColorIndex;
        return this;
    }

    public ZGallery setTitle(String title) {
        this.title = title;
        return this;
    }

    public ZGallery setSelectedImgPosition(int selectedImgPosition) {
        this.selectedImgPosition = selectedImgPosition;
        return this;
    }

    public ZGallery setToolbarTitleColor(ZColor color) {
        this.titleColor = color;
        return this;
    }

    public ZGallery setGalleryBackgroundColor(ZColor color) {
        this.backgroundColor = color;
        return this;
    }

    public void show() {
        Intent intent = new Intent(mActivity, ZGalleryActivity.class);
        intent.putExtra(Constants.IntentPassingParams.IMAGES, imageFiles);
        intent.putExtra(Constants.IntentPassingParams.TITLE, title);
        intent.putExtra(Constants.IntentPassingParams.TOOLBAR_COLOR_ID, toolbarColorIndex);
        intent.putExtra(Constants.IntentPassingParams.TOOLBAR_TITLE_COLOR, titleColor);
        intent.putExtra(Constants.IntentPassingParams.SELECTED_IMG_POS, selectedImgPosition);
        intent.putExtra(Constants.IntentPassingParams.BG_COLOR, backgroundColor);
        mActivity.startActivity(intent);
    }
}
