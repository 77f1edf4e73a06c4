/*
 * Shared count of downloaded items, which is the upper bound for index lookups.
 */
package com.caltefen.photoeditor_core.downloader;

public interface IDownloadedResources
{
    int     getResourcesCount();
}
