/*
 * Stand-in for the APK-expansion downloader library (com.google.android.vending.expansion.downloader)
 * and Google Play's download and licence service behind it: only what ObbDownloadManager calls.
 */
package com.google.android.vending.expansion.downloader;

/** Progress of a download; this stand-in never downloads, so it reports none. */
public class DownloadProgressInfo {
}
