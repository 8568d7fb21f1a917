package com.elritia.phoenix;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, declared in the manifest.
 */
public class FileDownloaderService extends DownloaderService {
}
