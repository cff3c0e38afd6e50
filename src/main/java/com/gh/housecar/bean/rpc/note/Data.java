/*
 * Collects every field that can appear in a notification's data object, so one Gson-decoded type
 * serves all notification methods. A given message fills only some fields and leaves the rest at
 * null, zero or false. Most fields are public and read directly, while names is private and
 * reachable only through its getter.
 */
package com.gh.housecar.bean.rpc.note;

import com.gh.housecar.bean.rpc.player.Player;

import java.util.ArrayList;

/**
 * 通知中的data属性, 部分字段置为public, 其余的仍然保持private封装
 */
public class Data {

    public Player player;

    // {"jsonrpc":"2.0","method":"Player.OnPlay","params":{"data":{"item":{"id":31,"type":"song"}},"sender":"Kodi","playerid":0}}
    public BTItem item;

    public Property property;

    public int playlistid;

    /**
     * Declared as Object because its JSON type is not fixed. Gson decodes it into a generic value
     * such as a map, list, string, double or boolean, so readers must check its runtime type.
     */
    public Object value;

    public int position;

    public String state;

    /**
     * muted, id, volume, action and isscreenon have neither getter nor setter, so they are read
     * only as public fields.
     */
    public boolean muted;

    public String id;

    /**
     * A float field accepts both whole and fractional JSON numbers, for example 50 and 50.5.
     */
    public float volume;

    public String action;

    public boolean isscreenon;

    public String codec;

    public int mode;

    public String modes;

    /**
     * names has a getter but no setter, so only Gson's reflection fills it; it is null when the
     * notification carries no names.
     */
    private ArrayList<String> names;

    public int auxSurround;

    public int usbIn;

    public String file;



    /**
     * set methods ================================================
     */
    public void setPlayer(Player player) { this.player = player;}
    public void setProperty(Property property) { this.property = property;}
    public void setPlaylistid(int playlistid) { this.playlistid = playlistid;}
    public void setPosition(int position) { this.position = position;}
    public void setAuxSurround(int auxSurround) {this.auxSurround = auxSurround;}
    public void setCodec(String codec) {this.codec = codec;}
    public void setState(String state) {this.state = state;}
    public void setMode(int mode) {this.mode = mode;}
    public void setFile(String file) {this.file = file;}

    /**
     * get methods ================================================
     */
    public Player getPlayer() { return player;}
    public Property getProperty() { return property;}
    public int getPlaylistid() { return playlistid;}
    public String getState() {return state;}

    public int getAuxSurround() { return auxSurround;}
    public int getMode() {return mode;}
    public String getCodec() {return codec;}
    public int getPosition() {return position;}
    public int getUsbIn() {return usbIn;}
    public ArrayList<String> getNames() { return names;}
    public String getModes() {return modes;}
    public String getFile() {return file;}


    @Override
    public String toString() {
        // Includes all fields, so logging a Data object shows which ones a notification actually
        // filled.
        return "Data{" +
                "player=" + player +
                ", property=" + property +
                ", playlistid=" + playlistid +
                ", position=" + position +
                ", auxSurround=" + auxSurround +
                ", mode=" + mode +
                ", state='" + state + '\'' +
                ", codec='" + codec + '\'' +
                ", muted=" + muted +
                ", volume=" + volume +
                ", id='" + id + '\'' +
                ", value=" + value +
                ", action='" + action + '\'' +
                ", isscreenon=" + isscreenon +
                ", usbIn=" + usbIn +
                ", modes='" + modes + '\'' +
                ", names=" + names +
                ", file='" + file + '\'' +
                ", item=" + item +
                '}';
    }
}
