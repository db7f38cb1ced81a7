/*
 * Enumerates the two colour options: black and white.
 */
package com.mivitra.securephoto.vault.TGallery;

public enum ZColor {
    BLACK, WHITE
}
