/*
 * Static state shared across screens: the list rows for downloads in progress, and the running
 * Downloader for each URL. Downloader.finish removes a download's entries from both when it
 * completes.
 */
package com.jalvato.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jalvato.domain.DownloadLoadingChild;

/**
 * 正在下载的列表项, 及每个URL对应的Downloader
 */
public class DownloadingItems {
	public static List<DownloadLoadingChild> childLoading = new ArrayList<DownloadLoadingChild>();
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
}
