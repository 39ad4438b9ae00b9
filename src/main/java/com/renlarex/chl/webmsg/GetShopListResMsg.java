/*
 * Reply that adds a list of ShopFormat entries to the inherited result code.
 */
package com.renlarex.chl.webmsg;

import com.renlarex.chl.beans.ShopFormat;

import java.util.List;

/*
    获取当前用户的商家列表的回复消息
 */
public class GetShopListResMsg extends BaseResMsg {
    /**
     * Null until set; the setter stores the given list reference, so the getter returns that same
     * list.
     */
    private List<ShopFormat> shopFormats;

    public List<ShopFormat> getShopFormats() {
        return shopFormats;
    }

    public void setShopFormats(List<ShopFormat> shopFormats) {
        this.shopFormats = shopFormats;
    }
}
