/*
 * Callback the thumbnail adapter invokes with the tapped item's position.
 */
package com.mivitra.securephoto.vault.TGallery;

public interface OnImgClick {
    public void onClick(int pos);
}
