package com.ixnetra;

/**
 * One item of the draw list: a text, or an image when appendImgPath is set.
 */
class WhiteTextData {
    public WhiteTextData(String text, TextCfg cfg, String imgPath) {
        this.text = text;
        this.textCfg = cfg;
        this.appendImgPath = imgPath;
    }
    String text;
    TextCfg textCfg;
    String appendImgPath;

}
