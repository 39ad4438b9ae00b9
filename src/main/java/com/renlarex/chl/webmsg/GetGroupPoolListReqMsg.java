/*
 * Session request for the pool list of one shop.
 */
package com.renlarex.chl.webmsg;

/*
    获取商家的鱼塘列表的请求消息
 */
public class GetGroupPoolListReqMsg extends BaseSessionReqMsg {
    private String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
