/*
 * Reads and deletes QrCodeBean rows through LitePal: all rows ordered by position, the first row,
 * or whether any row has a given tokenId.
 */
package com.belbevik.phonetoken.bean;

import java.util.List;

import org.litepal.LitePal;

public class DataUtils {
    //根据position排序，查询所有数据
    public static List<QrCodeBean> getAllQrBean(){
        List<QrCodeBean> list = LitePal.order("position asc").find(QrCodeBean.class);
        return list;
    }

    public static QrCodeBean getFirstQrBean(){
        QrCodeBean qr = LitePal.findFirst(QrCodeBean.class);
        return qr;
    }
    //删除全部数据
    public static void deleteAllQrBean(){
        LitePal.deleteAll(QrCodeBean.class);
    }
    //查询某个tokenId的数据
    public static boolean findQrBean(String tokenId){
        List<QrCodeBean> tempList = LitePal.where("tokenId = ?", tokenId).find(QrCodeBean.class);
        // True when at least one row matches; several matching rows still give true.
        return tempList != null && tempList.size() > 0;
    }
}
