// Game dock service: other apps read the game list and a game's save states as JSON.
package com.garberix.emu;

interface IGameDockService {
    String getGameList();
    String getKeepFiles(String gameId);
    void readKeepFile(String gameId, String path, int index);
    void setOnClickGameMenuItemListener(int index);
    void switchKeyMap(int key);
}
