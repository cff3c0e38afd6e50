/*
 * Holds the parsed update description together with the locally installed version, and decides
 * through haveNewer whether the server offers a newer build. curVer must be set through setCurVer
 * before haveNewer is called; otherwise any server version with a nonzero segment counts as newer.
 */
package com.gh.housecar.bean.setting;

/**
 * 升级信息, 对应 update.txt
 * {"ver":"1.2.0","name":"app-1.2.0.apk","md5":"<小写hex>","desText":"..."}
 */
public class UpdateInfo {

    // 服务器上的版本
    private String ver;

    // 升级包文件名
    private String name;

    private String md5;

    // 升级说明
    private String desText;

    // 当前安装的版本, 本地设置
    private String curVer;

    public void setCurVer(String curVer) {
        this.curVer = curVer;
    }

    public String getVer() {
        return ver;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getDesText() {
        // Returns an empty string instead of null, so the text can be shown directly.
        return desText == null ? "" : desText;
    }

    public String getCurVer() {
        return curVer;
    }

    /**
     * ver 比 curVer 新则返回 true, 按 "." 分段逐段比较数字, 缺少的段当作 0。
     * 例如 1.2.10 比 1.2.9 新, 1.2 和 1.2.0 相同。
     */
    public boolean haveNewer() {
        if (ver == null || ver.trim().isEmpty()) {
            return false;
        }

        String[] news = ver.trim().split("\\.");
        // A null curVer becomes an empty array, so each server segment is compared with 0; for
        // example, ver 1.0 is then newer, while 0.0 is not.
        String[] curs = curVer == null ? new String[0] : curVer.trim().split("\\.");

        for (int i = 0; i < Math.max(news.length, curs.length); i++) {
            long n = i < news.length ? toNum(news[i]) : 0;
            long c = i < curs.length ? toNum(curs[i]) : 0;
            if (n != c) {
                // The first segment that differs decides the result; for example, 2.0 against
                // 1.9.9 stops at the first segment because 2 > 1.
                return n > c;
            }
        }

        // Every segment was equal, counting missing ones as 0, so the server version is not newer.
        return false;
    }

    // 只取数字部分, 例如 "v1" 为 1, 没有数字为 0
    private static long toNum(String s) {
        // Removes every non-digit, so "1b2" reads as 12, not 1.
        String digits = s.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        return Long.parseLong(digits);
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "ver='" + ver + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", desText='" + desText + '\'' +
                ", curVer='" + curVer + '\'' +
                '}';
    }
}
