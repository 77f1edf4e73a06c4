/*
 * Adds no members to ITouchManagedEnhance and serves as a separate type for multi-sticker tools.
 */
package com.caltefen.photoeditor_core.multistickers;

import com.caltefen.photoeditor_core.filters.touchmanaged.ITouchManagedEnhance;

public interface IMultiStikers extends ITouchManagedEnhance

{
}
