/*
 * Plain holder for one row of the download list. It carries a name, the source url that
 * Downloader.finish matches on, a type ("1" from AppUtils for files on disk, "0" for rows in
 * progress) and a size text such as "1.00 M".
 */
package com.jalvato.domain;

/**
 * 下载列表中的一项: type "0" 正在下载, 其他为已下载
 */
public class DownloadLoadingChild {
	private String name;
	private String url;
	private String type;
	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
