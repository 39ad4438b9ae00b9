/*
 * Session request that carries a new nickname.
 */
package com.renlarex.chl.webmsg;

/*
    更新用户信息的请求消息
 */
public class UpdateUserInfoReqMsg extends BaseSessionReqMsg {
    /**
     * Null until set; the setter assigns any value without checks.
     */
    private String NickName;

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
