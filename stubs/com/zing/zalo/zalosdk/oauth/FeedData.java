// Stand-in for the Zalo SDK's FeedData (com.zing.zalo.zalosdk.oauth): the message and link of a share.
package com.zing.zalo.zalosdk.oauth;

public class FeedData {
    String msg;
    String link;
    String linkTitle;
    String linkSource;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkSource(String linkSource) {
        this.linkSource = linkSource;
    }
}
