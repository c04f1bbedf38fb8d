package com.beltador.gamelib.utils.download;

/**
 * Implemented by the game (a C# proxy) and registered through
 * DownloadService.registerDownloadCallback: the game's own download progress, 0 to 100.
 */
public interface IDownload {
    int getProgress();
}
