/*
 * Names the editor tool kinds; the adapter's order string matches these names in lower case, such
 * as insta for INSTA.
 */
package com.caltefen.photoeditor.main.adapter;

/**
 * Different types of editing tools.
 */
public enum ToolType {
    NONE,
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    CROP,
    STICKER,
    ADJUST,
    OVERLAY,
    INSTA,
    SPLASH,
    BLUR,
    MOSAIC,
    BEAUTY,
    SELFIE,
    LAYOUT,
    BORDER, RATIO, BACKGROUND, ROTATE, H_FLIP, V_FLIP, REPLACE, PIECE, COLOR, MAGIC
}
