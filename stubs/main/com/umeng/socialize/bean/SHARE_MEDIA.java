// Stand-in for Umeng share's SHARE_MEDIA: the share targets that the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, DINGTALK, EMAIL, MORE
}
