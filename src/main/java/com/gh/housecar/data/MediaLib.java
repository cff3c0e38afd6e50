/*
 * Holds one in-memory copy of the remote player's state: device info, volume and step count,
 * Bluetooth status, audio mode, audio and video playlists, current items, play states, play time,
 * update info and the auto-update flags. Callers store values with the update and set methods and
 * read them back through getters, and the object keeps the references it is given. The clear
 * methods reset independent groups of fields, and clear() runs all four groups. deviceInfo,
 * updateInfo and the two auto-update flags are not touched by any clear method.
 */
package com.gh.housecar.data;

import android.util.Log;

import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.rpc.player.PlayState;
import com.gh.housecar.bean.rpc.player.PlayTime;
import com.gh.housecar.bean.rpc.player.Player;
import com.gh.housecar.bean.rpc.playllists.PlaylistInfo;
import com.gh.housecar.bean.rpc.playllists.PlaylistItem;
import com.gh.housecar.bean.rpc.video.VideoItem;
import com.gh.housecar.bean.setting.AudioMode;
import com.gh.housecar.bean.setting.BtStatus;
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.bean.setting.UpdateInfo;
import com.gh.housecar.utils.GLog;

public class MediaLib {

    private static final String TAG = "MediaLib";

    private DeviceInfo deviceInfo;
    private Volume volume;
    /**
     * Reset to 0 by clearSystem, the same value a fresh instance starts with.
     */
    private int volumeSteps;
    private BtStatus btStatus;
    private AudioMode audioMode;
    /**
     * Also reset to 0 by clearSystem.
     */
    private int poweronContinue;

    private PlaylistInfo audioPlaylistInfo, videoPlaylistInfo;
    private PlaylistItem audioItem;
    private VideoItem videoItem;

    private Player player;
    private PlayState audioPlayState, videoPlayState;
    private PlayTime playTime;

    /**
     * These two flags survive clear(), so they keep their values across resets of the player
     * state.
     */
    private boolean autoUpdateMusicLib;
    private boolean autoUpdateVideoLib;

    private UpdateInfo updateInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isAutoUpdateMusicLib() { return autoUpdateMusicLib; }

    public boolean isAutoUpdateVideoLib() {return autoUpdateVideoLib;}

    public void setAutoUpdateMusicLib(boolean autoUpdate) {
        this.autoUpdateMusicLib = autoUpdate;
    }

    public void setAutoUpdateVideoLib(boolean autoUpdate) {
        this.autoUpdateVideoLib = autoUpdate;
    }

    /**
     * True if either flag is set; for example, music false and video true gives true.
     */
    public boolean isAutoUpdateMediaLib() {
        return autoUpdateMusicLib || autoUpdateVideoLib;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public int getVolumeSteps() {
        return volumeSteps;
    }

    public void setVolumeSteps(int volumeSteps) {
        this.volumeSteps = volumeSteps;
    }

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final MediaLib ourInstance = new MediaLib();

    public static MediaLib getInstance() {
        return ourInstance;
    }

    private MediaLib() {
    }

    /**
     * Drops only the audio playlist, item and play state, so the video fields and shared player
     * fields stay as they are.
     */
    public void clearAudioLib() {
        audioPlaylistInfo = null;
        audioItem = null;
        audioPlayState = null;
    }

    public void clearVideoLib() {
        videoPlaylistInfo = null;
        videoItem = null;
        videoPlayState = null;
    }

    /**
     * The player and play time are shared by audio and video, so they are cleared separately from
     * both media groups.
     */
    public void clearPlayer() {
        player = null;
        playTime = null;
    }

    /**
     * Resets volume, Bluetooth status and audio mode to null and both ints to 0; deviceInfo and
     * updateInfo are kept.
     */
    public void clearSystem() {
        volume = null;
        btStatus = null;
        audioMode = null;
        volumeSteps = 0;
        poweronContinue = 0;
    }

    /**
     * Each helper touches its own fields, so the order of the four calls does not change the
     * result.
     */
    public void clear() {
        clearAudioLib();
        clearVideoLib();
        clearPlayer();
        clearSystem();
    }

    public void updateVolume(Volume volume) {
        this.volume = volume;
    }

    public void updateAudioPlaylistInfo(PlaylistInfo playlistInfo) {
        this.audioPlaylistInfo = playlistInfo;
    }

    public void updateVideoPlaylistInfo(PlaylistInfo playlistInfo) {
        this.videoPlaylistInfo = playlistInfo;
    }

    public void updateAudioItem(PlaylistItem playlistItem) {
        this.audioItem = playlistItem;
    }

    public void updateVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    public void updatePlayer(Player player) {
        this.player = player;
    }

    public void updateAudioPlayState(PlayState playState) {
        GLog.i(TAG, "updateAudioPlayState: " + playState);
        this.audioPlayState = playState;
    }

    public void updateVideoPlayState(PlayState playState) {
        Log.d(TAG, "updateVideoPlayState: " + playState);
        this.videoPlayState = playState;
    }

    public void updatePlayTime(PlayTime playTime) {
        this.playTime = playTime;
    }

    public Volume getVolume() {
        return volume;
    }

    /**
     * Returns null not only when nothing is stored but also when the stored playlist has a null or
     * empty item list. A playlist with 0 items therefore reads as null while it stays stored until
     * it is replaced or cleared.
     */
    public PlaylistInfo getAudioPlaylistInfo() {
        if (this.audioPlaylistInfo == null || this.audioPlaylistInfo.getItems() == null || this.audioPlaylistInfo.getItems().size() <= 0)
            return null;
        return audioPlaylistInfo;
    }

    /**
     * Applies the same null-or-empty rule to the video playlist.
     */
    public PlaylistInfo getVideoPlaylistInfo() {
        if (this.videoPlaylistInfo == null || this.videoPlaylistInfo.getItems() == null || this.videoPlaylistInfo.getItems().size() <= 0)
            return null;
        return videoPlaylistInfo;
    }

    public Player getPlayer() {
        return player;
    }

    public PlaylistItem getAudioItem() {
        return audioItem;
    }

    public VideoItem getVideoItem() {
        return videoItem;
    }

    public PlayState getAudioPlayState() {
        return audioPlayState;
    }

    public PlayState getVideoPlayState() {
        return videoPlayState;
    }

    public PlayTime getPlayTime() {
        return playTime;
    }

    public void setBtStatus(BtStatus btStatus) {
        this.btStatus = btStatus;
    }

    public void setAudioMode(AudioMode audioMode) {
        this.audioMode = audioMode;
    }

    public BtStatus getBtStatus() {
        return btStatus;
    }

    public AudioMode getAudioMode() {
        return audioMode;
    }

    public int getPoweronContinue() {
        return poweronContinue;
    }

    public void setPoweronContinue(int poweronContinue) {
        this.poweronContinue = poweronContinue;
    }

}
