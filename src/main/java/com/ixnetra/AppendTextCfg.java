package com.ixnetra;

/**
 * A prefix text, drawn before the value of every entry whose appendText is its id.
 */
class AppendTextCfg {
    public AppendTextCfg(int id, String text, TextCfg cfg) {
        this.id = id;
        this.text = text;
        this.textCfg = cfg;
    }
    int id;
    String text;
    TextCfg textCfg;

}
