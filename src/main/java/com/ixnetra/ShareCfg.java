package com.ixnetra;

import java.util.ArrayList;

/**
 * One share template: the image under imgPath, the items drawn on it and the prefix texts they use.
 */
class ShareCfg {
    public ShareCfg(String shareName, String imgPath) {
        this.shareName = shareName;
        this.imgPath = imgPath;
    }
    String shareName;
    String imgPath;
    ArrayList<WhiteTextCfg> whiteTexts = new ArrayList<WhiteTextCfg>();
    ArrayList<AppendTextCfg> appendTexts = new ArrayList<AppendTextCfg>();

}
