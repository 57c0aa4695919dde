/*
 * Told by SettingsDialog after the music checkbox changes SoundManager.musicEnabled.
 */
package net.sy599.sokoban.ui.view;

public interface MusicListener {
    
    void onMusicToggled();
}
