/*
 * Gathers the app's fixed values in one place. These are dotted Object.Method strings used in the
 * WS_ requests and notifications, short phrases used as BOARDCAST message names and payload keys,
 * intent extra keys, connection settings, media ids and integer view type codes. Nothing here
 * holds state or does work, and every member is public static final. Any code that builds a
 * request or compares an incoming name must use exactly these strings, so changing a value changes
 * what is sent or matched wherever it is used. The members are constant expressions, so their
 * values are copied into each class that uses them, and a changed value only takes effect in
 * classes rebuilt against it.
 */
package com.gh.housecar.data;

/**
 * Has only static members; the implicit public constructor would give an instance with nothing of
 * its own, so members are read through the class name.
 */
public class Constants {

    // intent for boardcast result
    public static final int RESULT_OK = 1;
    /**
     * Failure is 0 while RESULT_OK is 1. Code testing a result must compare with these names
     * rather than treat zero as success. Exit, at 2, is a third outcome distinct from both.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_EXIT = 2;

    /**
     * Sender and receiver must use the same key for a value to be found; the three keys are
     * distinct lowercase words.
     */
    public static final String INTENT_DATA_KEY_TITLE = "title";
    public static final String INTENT_DATA_KEY_ARTIST = "artist";
    public static final String INTENT_DATA_KEY_ALBUM = "album";

    /**
     * Ports are held as strings rather than ints, so they can be joined into text directly, and
     * code needing a number must parse them first.
     */
    public static final String HTTP_PORT = "8080";

    public static final String WS_PORT = "9090";
    public static final String WS_USERNAME = "ghmc";
    public static final String WS_PASSWORD = "YOUR_WS_PASSWORD";
    /**
     * No unit is stated for these timeouts. The second is half the first, and its name repeats its
     * value, so changing the number would leave the name out of step.
     */
    public static final int WS_CONNECTION_TIMEOUT = 5000;
    public static final int WS_CONNECTION_TIMEOUT_2500 = 2500;

    /**
     * WS_METHOD values are call names in Object.Method form. The nearby WS_ID values use the same
     * dotted form, but several, such as Player.GetAudioPlayState, match no WS_METHOD value in this
     * class.
     */
    public static final String WS_METHOD_GET_PLAYER = "Player.GetActivePlayers";
    public static final String WS_METHOD_GET_PLAYER_PROPERTIES = "Player.GetProperties";
    /**
     * Adds a suffix to the Player.GetActivePlayers text, so it never equals WS_METHOD_GET_PLAYER
     * when compared.
     */
    public static final String WS_ID_PLAYER_AV_START_STOP = "Player.GetActivePlayersAVStartStop";

    // to check if there are being played file
    public static final String WS_ID_GET_AUDIO_PLAYER_STATE_BEAT = "Player.GetAudioPlayStateBeat";
    /**
     * The audio, video and StartStop variants are all different strings, so each can be told apart
     * when matched by exact text.
     */
    public static final String WS_ID_GET_AUDIO_PLAYER_STATE = "Player.GetAudioPlayState";
    public static final String WS_ID_GET_VIDEO_PLAYER_STATE = "Player.GetVideoPlayState";
    public static final String WS_ID_GET_AUDIO_PLAYER_STATE_AV_START_STOP = "Player.GetAudioPlayStateStartStop";
    public static final String WS_ID_GET_VIDEO_PLAYER_STATE_AV_START_STOP = "Player.GetVideoPlayStateStartStop";

    public static final String WS_METHOD_GET_ITEM = "Player.GetItem";
    /**
     * These four item IDs differ from Player.GetItem and from one another.
     */
    public static final String WS_ID_GET_AUDIO_ITEM_AV_START_STOP = "Player.GetAudioItemAVStartStop";
    public static final String WS_ID_GET_VIDEO_ITEM_AV_START_STOP = "Player.GetVideoItemAVStartStop";
    public static final String WS_ID_GET_AUDIO_ITEM = "Player.GetAudioItem";
    public static final String WS_ID_GET_VIDEO_ITEM = "Player.GetVideoItem";

    public static final String WS_METHOD_GET_DEVICE_INFO = "Settings.GetDeviceInfo";
    /**
     * Both IDs share the Settings prefix with Settings.GetDeviceInfo but are separate strings from
     * it.
     */
    public static final String WS_ID_GET_POWERON_CONTINUE = "Settings.GetPoweronContinue";
    public static final String WS_ID_GET_VOL_STEPS = "Settings.GetVolSteps";

    /**
     * These key names are passed with Input.SendKey, and each is a distinct lowercase word. Note
     * that WS_INPUT_KEY_OK sends select, not ok, and the volume keys send volumeup and volumedown
     * rather than add and sub.
     */
    public static final String WS_METHOD_INPUT_SEND_KEY = "Input.SendKey";
    public static final String WS_INPUT_KEY_SUB = "volumedown";
    public static final String WS_INPUT_KEY_ADD = "volumeup";
    public static final String WS_INPUT_KEY_PREV = "previous";
    public static final String WS_INPUT_KEY_NEXT = "next";
    public static final String WS_INPUT_KEY_PLAY_PAUSE = "playpause";
    public static final String WS_INPUT_KEY_MENU = "menu";
    public static final String WS_INPUT_KEY_BACK = "back";
    public static final String WS_INPUT_KEY_HOME = "home";
    public static final String WS_INPUT_KEY_OK = "select";
    public static final String WS_INPUT_KEY_PWR = "power";
    public static final String WS_INPUT_KEY_MUTE = "mute";
    public static final String WS_INPUT_KEY_DOWN = "down";
    public static final String WS_INPUT_KEY_UP = "up";
    public static final String WS_INPUT_KEY_LEFT = "left";
    public static final String WS_INPUT_KEY_RIGHT = "right";
    public static final String WS_INPUT_KEY_AUDIO_MODE = "audiomode";

    /**
     * WS_NOTIFY values name incoming notifications rather than calls. This one begins with Setting
     * while the getters and setters use Settings, so a prefix match on one will not catch the
     * other.
     */
    public static final String WS_NOTIFY_SETTING_VALUE_CHANGED = "Setting.OnSettingChanged";
    public static final String WS_METHOD_GET_APP_PROPERTIES = "Application.GetProperties";
    public static final String WS_ID_GET_APP_VOLUME = "Application.GetVolume";
    public static final String WS_METHOD_SET_APP_VOL = "Application.SetVolume";
    public static final String WS_METHOD_SET_APP_MUTE = "Application.SetMute";
    /**
     * The volume notification, getter ID and setters all share the Application prefix; mute and
     * volume are set by separate calls.
     */
    public static final String WS_NOTIFY_VOLUME_CHANGED = "Application.OnVolumeChanged";

    public static final String WS_METHOD_GET_SYSTEM_GETPROPERTIES = "System.GetProperties";
    /**
     * The three scan notifications share the AudioLibrary.OnScan prefix and differ only in their
     * last word.
     */
    public static final String WS_NOTIFY_AUDIOLIB_UPDATE_START = "AudioLibrary.OnScanStarted";
    public static final String WS_NOTIFY_AUDIOLIB_UPDATE_PROGRESS = "AudioLibrary.OnScanProgress";
    public static final String WS_NOTIFY_AUDIOLIB_UPDATE_FINISH = "AudioLibrary.OnScanFinished";

    // bt status
    public static final String WS_METHOD_GET_BT_STATUS = "Settings.GetBtStatus";
    /**
     * Bluetooth get and set use the Settings prefix, while both change notifications below use
     * System.
     */
    public static final String WS_METHOD_SET_BT_STATUS = "Settings.SetBtStatus";
    public static final String WS_NOTIFY_SYSTEM_ON_BT_STATUS_CHANGED = "System.OnBluetoothStateChanged";
    public static final String WS_NOTIFY_SYSTEM_ON_BT_CODER_CHANGED = "System.OnBluetoothCodecChanged";

    // audio mode
    public static final String WS_METHOD_GET_AUDIO_MODE = "Settings.GetAudioMode";
    /**
     * Audio mode is read and set through Settings calls. Its two change notifications arrive under
     * System and are distinct strings.
     */
    public static final String WS_NOTIFY_SYSTEM_ON_AUDIO_MODE_CHANGED = "System.OnDspAudioModeChanged";
    public static final String WS_NOTIFY_SYSTEM_ON_DSP_STATE_CHANGED = "System.OnDspStateChanged";
    public static final String WS_METHOD_SET_AUDIO_MODE = "Settings.SetAudioMode";

    // get settings value(auto update music lib | power on continue play)
    public static final String WS_ID_GET_VIDEO_LIB_AUTO_UPDATE = "Settings.GetVideoLibAutoUpdate";
    /**
     * Both auto update IDs have their own strings, apart from the generic get and set setting
     * methods below.
     */
    public static final String WS_ID_GET_MUSIC_LIB_AUTO_UPDATE = "Settings.GetMusicLibAutoUpdate";
    public static final String WS_METHOD_SET_SETTINGS = "Settings.SetSettingValue";
    public static final String WS_METHOD_GET_SETTINGS = "Settings.GetSettingValue";

    // notification
    public static final String NOTIFY_APP_ENTER_FOREGROUND = "App enter foreground";
    /**
     * These two notification names are plain phrases with spaces, unlike the dotted WS_ strings.
     */
    public static final String NOTIFY_APP_ENTER_BACKGROUND = "App enter background";

    // play pause
    public static final String WS_METHOD_PLAYPAUSE = "Player.PlayPause";
    /**
     * Holds the same string as WS_METHOD_PLAYER_STOP below, so either name sends and matches the
     * same call.
     */
    public static final String WS_METHOD_STOP = "Player.Stop";
    public static final String WS_METHOD_PLAYER_STOP = "Player.Stop";
    /**
     * Repeat and shuffle are set by separate calls with the Player prefix.
     */
    public static final String WS_METHOD_PLAYER_SET_REPEAT = "Player.SetRepeat";
    public static final String WS_METHOD_PLAYER_SET_SHUFFLE = "Player.SetShuffle";


    // boardcast message
    public static final String BOARDCAST_PLAYER_CHANGED = "player changed";
    /**
     * BOARDCAST_KEY values name the data carried with a message, while the other BOARDCAST values
     * name the message itself. Both kinds are plain lowercase phrases, and no key here shares its
     * text with a message name.
     */
    public static final String BOARDCAST_KEY_PLAYERID = "playerid";
    public static final String BOARDCAST_KEY_PLAYLISTID = "playlistid";
    /**
     * Audio and video each get their own state and item messages, four distinct strings in all.
     */
    public static final String BOARDCAST_AUDIO_PLAY_STATE_CHANGED = "audio play state changed";
    public static final String BOARDCAST_VIDEO_PLAY_STATE_CHANGED = "video play state changed";
    public static final String BOARDCAST_AUDIO_PLAY_ITEM_CHANGED = "audio play item changed";
    public static final String BOARDCAST_VIDEO_PLAY_ITEM_CHANGED = "video play item changed";
    public static final String BOARDCAST_PLAY_PAUSE = "play pause";
    /**
     * The message is matched by exact text, so the value must stay as written.
     */
    public static final String BOARDCAST_PLAY_STOPED = "play stoped";
    public static final String BOARDCAST_PREV = "play prev";
    public static final String BOARDCAST_NEXT = "play next";
    public static final String BOARDCAST_APP_INIT_GOT = "app init got";
    public static final String BOARDCAST_AUDIO_MODE_CHANGED = "audio mode changed";

    /**
     * These three message names are distinct phrases and share no text with the WS_ strings.
     */
    public static final String BOARDCAST_BT_STATUS_CHANGED = "bluetooth changed";
    public static final String BOARDCAST_GOTO_PLAY = "goto play";
    public static final String BOARDCAST_GOT_DEVICE_INFO = "got device info";

    // bt streaming
    public static final String BOARDCAST_BT_STREAMING_ID3_CHANGED = "bt streaming id3 changed";

    /**
     * The key vol is shorter than the volume changed message it sits beside; the two must not be
     * confused when reading a payload.
     */
    public static final String BOARDCAST_KEY_VOL = "vol";
    public static final String BOARDCAST_VOLUME_CHANGED = "volume changed";
    public static final String BOARDCAST_SET_MUTE_OR_NOT = "set mute or not";
    /**
     * One Files.GetSources method sits with two distinct music and video source IDs; directory
     * listings use Files.GetDirectory.
     */
    public static final String WS_METHOD_GET_SOURCES = "Files.GetSources";
    public static final String WS_ID_GET_MUSIC_SOURCES = "Files.GetMusicSources";
    public static final String WS_ID_GET_VIDEO_SOURCES = "Files.GetVideoSources";
    public static final String WS_METHOD_GET_FILES = "Files.GetDirectory";
    public static final String WS_METHOD_GET_ALBUMS = "AudioLibrary.GetAlbums";
    public static final String WS_METHOD_GET_ARTISTS = "AudioLibrary.GetArtists";
    public static final String WS_ID_ARTISTS_GET_SONGS = "AudioLibrary.ArtistsGetSongs";
    public static final String WS_ID_ARTISTS_GET_ALBUMS = "AudioLibrary.ArtistsGetAlbums";

    /**
     * The keys file and files differ only by a trailing s, so a typo between them looks up the
     * wrong entry.
     */
    public static final String BOARDCAST_KEY_FILE = "file";
    public static final String BOARDCAST_KEY_FILES = "files";
    public static final String BOARDCAST_KEY_ORIENTATION = "orientation";
    /**
     * The orientation changed and screen orientation changed messages are different strings, so a
     * receiver for one does not get the other.
     */
    public static final String BOARDCAST_ORIENTATION_CHANGED = "orientation changed";
    public static final String BOARDCAST_APP_SCREEN_CHANGED = "screen orientation changed";
    public static final String BOARDCAST_KEY_DIR = "directory";

    /**
     * Player notifications share the Player.On prefix. OnAVStart and OnAVChange are separate from
     * OnPlay and OnResume.
     */
    public static final String WS_NOTIFY_ONPLAY = "Player.OnPlay";
    public static final String WS_NOTIFY_ONPAUSE = "Player.OnPause";
    public static final String WS_NOTIFY_ONSTOP = "Player.OnStop";
    public static final String WS_NOTIFY_ONRESUME = "Player.OnResume";
    public static final String WS_NOTIFY_ONAVSTART = "Player.OnAVStart";
    public static final String WS_NOTIFY_ONAVCHANGE = "Player.OnAVChange";
    public static final String WS_NOTIFY_PLAYER_PROPERTIES_CHANGED = "Player.OnPropertyChanged";

    // player open
    public static final String WS_METHOD_PLAYER_OPEN = "Player.Open";

    // playlist and player ids
    public static final int PLAYLIST_AUDIO_ID = 0x000;
    /**
     * Audio uses 0 and video uses 1 for both playlist and player ids, so the audio playlist id
     * equals the audio player id. The hex form, in either letter case, still gives these plain
     * small ints.
     */
    public static final int PLAYLIST_VIDEO_ID = 0X001;
    public static final int PLAYER_AUDIO_ID = 0X000;
    public static final int PLAYER_VIDEO_ID = 0X001;

    /**
     * The drive change notification sits with the words added and removed, kept as exact lowercase
     * text.
     */
    public static final String WS_NOTIFY_SYSTEM_ON_UDISK_CHANGED = "System.OnDriveChanged";
    public static final String USB_ADDED = "added";
    public static final String USB_RMED = "removed";

    /**
     * Audio and video playlist IDs differ from each other and from Playlist.GetItems below.
     */
    public static final String WS_ID_GET_AUDIO_PLAYLIST = "Playlist.GetAudioItems";
    public static final String WS_ID_GET_VIDEO_PLAYLIST = "Playlist.GetVideoItems";

    public static final String WS_METHOD_GET_PLAYLIST = "Playlist.GetItems";

    // duration || current time
    public static final String WS_ID_GET_PLAY_TIME = "Player.GetPlayTime";
    /**
     * Play time has an ID for its request and a separate phrase for the in-app message.
     */
    public static final String BOARDCAST_PLAY_TIME_CHANGED = "play time changed";
    // slide seek time
    public static final String WS_METHOD_PLAYER_SEEK = "Player.Seek";

    /**
     * The udisk messages are in-app phrases and are not the same text as USB_ADDED and USB_RMED
     * above.
     */
    public static final String BOARDCAST_UDISK_ADDED = "udisk added";
    public static final String BOARDCAST_UDISK_RMED = "udisk removed";
    public static final String BOARDCAST_VIDEO_PLAY_MODE_CHANGED = "video play mode changed";
    public static final String BOARDCAST_AUDIO_PLAY_MODE_CHANGED = "audio play mode changed";


    /**
     * One clear method stands beside distinct add, add-play and clear IDs for audio and video.
     */
    public static final String WS_METHOD_PLAYLIST_CLEAR = "Playlist.Clear";
    public static final String WS_ID_AUDIO_PLAYLIST_FILES_ADD_PLAY = "Playlist.AudioFilesAddPlay";
    public static final String WS_ID_AUDIO_PLAYLIST_DIR_ADD_PLAY = "Playlist.AudioDirAddPlay";
    public static final String WS_ID_VIDEO_PLAYLIST_FILES_ADD_PLAY = "Playlist.VideoFilesAddPlay";
    public static final String WS_ID_VIDEO_PLAYLIST_CLEAR = "Playlist.VideoClear";
    public static final String WS_ID_PLAYLIST_FILES_ADD = "Playlist.FilesAdd";

    public static final String BOARDCAST_AUDIO_PLAYLIST_CHANGED = "audio playlist changed";
    public static final String BOARDCAST_VIDEO_PLAYLIST_CHANGED = "video playlist changed";

    public static final String WS_NOTIFY_PLAYLIST_ONADD = "Playlist.OnAdd";
    public static final String WS_NOTIFY_PLAYLIST_ONCLEAR = "Playlist.OnClear";

    public static final String WS_ID_GET_AUDIO_PLAYLIST_CHANGED = "Playlist.GetAudioItemsChanged";
    public static final String WS_METHOD_PLAYLIST_ADD = "Playlist.Add";
    /**
     * A fixed count of 50 declared among the playlist entries; the name is used as it stands.
     */
    public static final int ONCE_PULL = 50;
    /**
     * Load more is one phrase per media kind; load up more, further down, is a different phrase
     * for each.
     */
    public static final String BOARDCAST_LOAD_MORE_AUDIOPLAYLIST = "load more audio playlist";
    public static final String WS_ID_GET_VIDEO_PLAYLIST_CHANGED = "Playlist.GetVideoItemsChanged";
    public static final String BOARDCAST_LOAD_MORE_VIDEOPLAYLIST = "load more video playlist";
    public static final String BOARDCAST_KEY_POSITION = "position";

    /**
     * Player.GoTo sits with the distinct remove method and notify strings, plus one remove ID per
     * media kind.
     */
    public static final String WS_METHOD_PLAYER_GOTO = "Player.GoTo";

    public static final String WS_ID_PLAYLIST_SONGS_ADD = "Playlist.SongsAdd";
    public static final String WS_ID_PLAYLIST_SONGS_ADD_PLAY = "Playlist.SongsAddPlay";
    public static final String WS_METHOD_PLAYLIST_REMOVE = "Playlist.Remove";
    public static final String WS_NOTIFY_PLAYLIST_ONREMOVE = "Playlist.OnRemove";
    public static final String WS_ID_GET_AUDIO_PLAYLIST_REMOVE_CHANGED = "Playlist.GetAudioItemsRemoveChanged";
    public static final String WS_ID_GET_VIDEO_PLAYLIST_REMOVE_CHANGED = "Playlist.GetVideoItemsRemoveChanged";
    public static final String BOARDCAST_RM_PLAYLIST_ITEM = "rm playlist item";

    /**
     * The two request codes are the distinct ints 1001 and 1000.
     */
    public final static int REQUEST_CODE_PHONE_HOT = 1001;
    public final static int REQUEST_CODE_DEV_HOT = 1000;
    public static final String BOARDCAST_SHOW_QUEUE = "show queue";

    public static final String BOARDCAST_CLEAR_PLAYLIST = "clear playlist";
    /**
     * These add messages split by songs versus files versus dir, and by add versus add-and-play,
     * giving five distinct phrases.
     */
    public static final String WS_ID_ALBUMS_GET_SONGS = "AudioLibrary.AlbumsGetSongs";
    public static final String BOARDCAST_ADD_SONGS_TO_PLAYLIST = "add songs to playlist";
    public static final String BOARDCAST_ADD_SONGS_TO_PLAYLIST_PLAY = "add songs to playlist play";
    public static final String BOARDCAST_ADD_AUDIO_FILES_TO_PLAYLIST = "add audio files to playlist";
    public static final String BOARDCAST_ADD_AUDIO_FILES_TO_PLAYLIST_PLAY = "add audio files to playlist play";
    public static final String BOARDCAST_ADD_AUDIO_DIR_TO_PLAYLIST_PLAY = "add audio dir to playlist play";

    public static final String BOARDCAST_KEY_SONGS = "songs";

    public static final String WS_METHOD_GET_TOP100_SONGS = "AudioLibrary.GetTop100Songs";

    public static final String BOARDCAST_CHANGE_PLAY_MODE = "change play mode";

    /**
     * Most lookups here come in pairs, a base ID and a More variant, with different strings, so
     * the two can be told apart.
     */
    public static final String WS_METHOD_GET_RECENTLY_SONGS = "AudioLibrary.GetRecentlyPlayedSongs";
    public static final String WS_METHOD_GET_GENRES = "AudioLibrary.GetGenres";
    public static final String WS_ID_GENRES_GET_ALBUMS = "AudioLibrary.GenresGetAlbums";
    public static final String WS_ID_GENRES_GET_SONGS = "AudioLibrary.GenresGetSongs";
    public static final String WS_ID_ALBUMS_GET_MORE_ALBUMS = "AudioLibrary.AlbumsGetMoreAlbums";
    public static final String WS_ID_ALBUMS_GET_MORE_SONGS = "AudioLibrary.AlbumsGetMoreSongs";
    public static final String WS_ID_GENRES_GET_MORE_SONGS = "AudioLibrary.GenresGetMoreSongs";
    public static final String WS_ID_GENRES_GET_MORE_ALBUMS = "AudioLibrary.GenresGetMoreAlbums";
    public static final String WS_ID_ARTISTS_GET_MORE_SONGS = "AudioLibrary.ArtistsGetMoreSongs";
    public static final String WS_ID_ARTISTS_GET_MORE_ALBUMS = "AudioLibrary.ArtistsGetMoreAlbums";
    public static final String WS_ID_ARTISTS_GET_MORE_ARTISTS = "AudioLibrary.ArtistsGetMoreArtists";
    /**
     * The CAN message and system change notifications both use the System.On prefix.
     */
    public static final String WS_NOTIFY_SYSTEM_ON_CAN_MESSAGE = "System.OnCANMessage";
    public static final String WS_NOTIFY_SYSTEM_ON_CHANGED = "System.OnSystemChanged";

    /**
     * Every VIEW_TYPE code in this class is a distinct int. Gaps such as 0x83b are unused here. A
     * new code must avoid every listed value, including 0x7d0 to 0x7d2 and the groups from 0x898
     * onward.
     */
    public static final int VIEW_TYPE_SOURCE = 0x835;
    public static final int VIEW_TYPE_DIR = 0x836;
    public static final int VIEW_TYPE_FILE = 0x837;
    public static final int VIEW_TYPE_ARTIST = 0x838;
    public static final int VIEW_TYPE_ALBUM = 0x839;
    public static final int VIEW_TYPE_SONG = 0x83a;
    public static final int VIEW_TYPE_FEATURED_GROUP_FEATURED = 0x7d1;
    public static final int VIEW_TYPE_FEATURED_GROUP_HEADER = 0x7d0;
    public static final int VIEW_TYPE_MOVIE = 0x83d;
    public static final int VIEW_TYPE_MOVIE_GRID = 0x83e;
    /**
     * The movie list and video scan methods use the VideoLibrary prefix.
     */
    public static final String WS_METHOD_GET_MOVIES = "VideoLibrary.GetMovies";
    public static final String WS_METHOD_SCAN_VIDEO_LIB = "VideoLibrary.Scan";
    /**
     * UpMore IDs differ from the More IDs at the end of the class, so the two directions are
     * matched apart.
     */
    public static final String WS_ID_GET_AUDIO_PLAYLIST_UPMORE_CHANGED = "Playlist.GetAudioItemsUpMoreChanged";
    public static final String WS_ID_GET_VIDEO_PLAYLIST_UPMORE_CHANGED = "Playlist.GetVideoItemsUpMoreChanged";
    public static final int VIEW_TYPE_PLAYLISTITEM = 0x83c;
    public static final String BOARDCAST_LOADUP_MORE_AUDIOPLAYLIST = "load up more audio playlist";
    public static final String BOARDCAST_LOADUP_MORE_VIDEOPLAYLIST = "load up more video playlist";
    /**
     * These two settings messages are distinct phrases from the WS_ID strings used to read the
     * settings.
     */
    public static final String BOARDCAST_POWERON_CONTINUE_CHANGED = "poweron continue changed";
    public static final String BOARDCAST_AUTO_UPDATE_MEDIALIB_CHANGED = "auto update media lib changed";
    public static final int VIEW_TYPE_FEATURED_LAND = 0x7d2;
    /**
     * Search IDs for songs, albums, artists and their nested lookups are five distinct strings.
     */
    public static final String WS_ID_SEARCH_SONGS = "AudioLibrary.SearchSongs";
    public static final String WS_ID_SEARCH_ALBUMS = "AudioLibrary.SearchAlbums";
    public static final String WS_ID_SEARCH_ARTISTS = "AudioLibrary.SearchArtists";
    public static final String WS_ID_SEARCH_GET_SONGS_OF_ALBUM = "AudioLibrary.GetSearchSongsOfAlbums";
    public static final String WS_ID_SEARCH_GET_ALBUMS_OF_ARTIST = "AudioLibrary.GetSearchAlbumsOfArtist";
    /**
     * Setting, text, about, search and server row codes are spread across separate ranges, none
     * repeating another.
     */
    public static final int VIEW_TYPE_SETTING_GROUP_HEADER = 0x898;
    public static final int VIEW_TYPE_SETTING_GROUP_ITEM_MORE = 0x899;
    public static final int VIEW_TYPE_TEXT_ACCESSORY = 0x8fc;
    public static final int VIEW_TYPE_TEXT_CHECK = 0x8fd;
    public static final int VIEW_TYPE_TEXT_ACCESSORY_END = 0x95f;
    public static final int VIEW_TYPE_TEXT_BUTTON = 0xa28;
    public static final int VIEW_TYPE_TEXT_DEL = 0xa29;
    public static final int VIEW_TYPE_TEXT_BUTTON_END = 0xa8b;
    public static final int VIEW_TYPE_SEARCH_GROUP_HEADER = 0xa8c;
    public static final int VIEW_TYPE_ABOUT_GROUP_HEADER = 0x960;
    public static final int VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL = 0x961;
    public static final int VIEW_TYPE_SERVER = 0XAF0;
    public static final int VIEW_TYPE_SETTING_GROUP_ITEM_ICON = 0X89b;
    public static final int VIEW_TYPE_SETTING_GROUP_ICON_ITEM_ICON = 0x89c;
    /**
     * Music and video file listings each have a base ID and a More ID, four distinct strings.
     */
    public static final String WS_ID_GET_MORE_RECENTLY_SONGS = "AudioLibrary.GetMoreRecentlyPlayedSongs";
    public static final String WS_ID_GET_MORE_SONGS = "AudioLibrary.GetMoreSongs";
    public static final String WS_ID_GET_MORE_MUSIC_FILES = "Files.GetMoreMusicDirectory";
    public static final String WS_ID_GET_MUSIC_FILES = "Files.GetMusicDirectory";
    public static final String WS_ID_GET_MORE_VIDEO_FILES = "Files.GetMoreVideoDirectory";
    public static final String WS_ID_GET_VIDEO_FILES = "Files.GetVideoDirectory";
    /**
     * Its code lies apart from all other VIEW_TYPE values in this class.
     */
    public static final int VIEW_TYPE_UNKNOW = 0XB54;
    public static final String BOARDCAST_SEEK_TIME = "seek time";
    public static final String WS_METHOD_SCAN_MUSIC_LIB = "AudioLibrary.Scan";
    /**
     * Play all and play all shuffled are separate IDs, and the audio clear ID differs from
     * Playlist.Clear.
     */
    public static final String WS_ID_AUDIO_PLAY_ALL = "Player.PlayAll";
    public static final String WS_ID_AUDIO_PLAY_ALL_SHUFFLED = "Player.PlayAllShuffled";
    public static final String WS_ID_AUDIO_PLAYLIST_CLEAR = "Playlist.AudioClear";
    public static final String BOARDCAST_OPEN_AUDIO_MODE_SEL = "open audio mode sel";

    public static final String BOARDCAST_VIDEO_PLAY = "video play";

    public static final String BOARDCAST_APK_UPDATE_STATUS_CHANGED = "update status changed";
    /**
     * The movie history, recently added and search IDs pair base and More forms under
     * VideoLibrary.
     */
    public static final String WS_ID_GET_PLAY_HISTORY_MOVIES = "VideoLibrary.GetPlayHistoryMovies";
    public static final String WS_ID_GET_MORE_PLAY_HISTORY_MOVIES = "VideoLibrary.GetMorePlayHistoryMovies";
    public static final String WS_ID_GET_RECENTLY_ADDED_MOVIES = "VideoLibrary.GetRecentlyAddedMovies";
    public static final String WS_ID_GET_MORE_RECENTLY_ADDED_MOVIES = "VideoLibrary.GetMoreRecentlyAddedMovies";
    public static final String WS_ID_SEARCH_MOVIES = "VideoLibrary.SearchMovies";
    public static final String BOARDCAST_APP_LIB_UPDATED = "app lib update";

    /**
     * Songs are fetched by their own method, separate from the Top100 and recently played methods.
     */
    public static final String WS_METHOD_GET_SONGS = "AudioLibrary.GetSongs";

    /**
     * The More changed IDs differ from the UpMore changed IDs and from the plain changed IDs for
     * each media kind.
     */
    public static final String WS_ID_GET_AUDIO_PLAYLIST_MORE_CHANGED = "Playlist.GetAudioItemsMoreChanged";
    public static final String WS_ID_GET_VIDEO_PLAYLIST_MORE_CHANGED = "Playlist.GetVideoItemsMoreChanged";
}
