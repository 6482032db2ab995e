/*
 * Holds one configured entry: either an appended image path, or a JSON field name with an optional
 * prefix id and its text style.
 */
package com.ixnetra;

class WhiteTextCfg {
    public WhiteTextCfg(int appendText,  String name,TextCfg cfg, String imgPath) {
        this.appendText = appendText;
        this.readName = name;
        this.textCfg = cfg;
        this.appendImgPath = imgPath;
    }
    int appendText;
    String readName;
    String appendImgPath;
    TextCfg textCfg;

}
