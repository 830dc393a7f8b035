/*
 * Produces a six-digit code that changes each minute, plus the clock helpers used around it.
 * getSecretNumber concatenates the asset values decrypted for the characters of BaseApp.name plus
 * BaseActivity.name, then appends the token secret and the minute count from getTimeStamp. It
 * takes the SM3 hex digest of that text and keeps its first six decimal digits. getTimeCount says
 * how long until the minute, and so the code, next changes. isQrUse checks that a timestamp in
 * seconds is within ten minutes of now.
 */
package com.belbevik.phonetoken.base;

import android.text.TextUtils;
import android.util.Log;

import com.belbevik.phonetoken.utils.AESEncryptUtils;
import com.belbevik.phonetoken.utils.MD5Utils;
import com.belbevik.phonetoken.utils.SM3Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Derives a six-digit code from the distinct-character asset values, the token secret and the
 * current minute.
 */
public class ConfigSecret {

    //按分钟计的时间戳
    private static String getTimeStamp() {
        // Dividing epoch milliseconds by 60000 gives whole minutes, so every call inside one
        // minute gets the same value.
        return String.valueOf(new Date().getTime() / (1000 * 60));
    }

    //判断时间戳（秒）与当前时间之差是否在有效范围内
    public static Boolean isQrUse(String time){
        // "now" is in seconds. "time" must parse as an int, or NumberFormatException propagates.
        // The check passes when the difference is at most 600 seconds (ten minutes).
        Integer now= Integer.valueOf(String.valueOf(new Date().getTime() / (1000)));
        Integer ck = Integer.valueOf(time);
        Integer a=Math.abs(now-ck);
        if(a<=600){
            return true;
        }else{
            return false;
        }
    }
    //机器码
    public static String getSecretNumber(String tokenSrecret) {
        StringBuffer number = new StringBuffer();
        try {
            String str = BaseApp.name + BaseActivity.name;
            String cunNumber = new String();
            for (int i = 0; i < str.length(); i++) {
                String nn = ""+str.charAt(i);
                // Only the first occurrence of a character is looked up: for example, "aba" uses
                // the assets "a" and "b" once each, in that order.
                if(!cunNumber.contains(nn)){
                    cunNumber+=nn;
                    String s = MD5Utils.getAss(nn);
                    String decrypt = AESEncryptUtils.decrypt(s, BaseApp.PRIVATE_KEY);
                    number.append(decrypt);
                }
            }
            String numberStr= number.toString();
            // The order is asset values, then token secret, then minute count. Changing the order
            // gives a different digest.
            String b = numberStr + tokenSrecret+getTimeStamp();
            String key = SM3Utils.encrypt(b.getBytes());
            String tempNumber = "";
            if (!TextUtils.isEmpty(key)) {
                // Hex letters are dropped and digits kept in order, so a digest starting
                // "a1b2c3d4e5f6" yields "123456".
                for (int i = 0; i < key.length(); i++) {
                    if (Character.isDigit(key.charAt(i))) {
                        tempNumber += key.charAt(i);
                    }
                }
            }
            //取前6位数字，不足6位时补0
            String tPassword = "";
            if (!TextUtils.isEmpty(tempNumber)) {
                // Fewer than six digits are padded on the right with zeros, so "4071" becomes
                // "407100". With no digits at all, the result is the empty string.
                if (tempNumber.length() >= 6) {
                    tPassword = tempNumber.substring(0, 6);
                } else {
                    int len = tempNumber.length();
                    int shao = 6 - len;
                    String mm = "";
                    for (int i = 0; i < shao; i++) {
                        mm += "0";
                    }
                    tPassword = tempNumber + mm;
                }
            }
            return tPassword;
        } catch (Exception e) {
            Log.i("1111", e.getMessage());
        }
        return "";
    }

    //返回每次刷新时间的跳动
    public static int getTimeCount() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        // The last two characters of the formatted time are the seconds. At 12:30:45 this returns
        // (60 - 45) * 1000 = 15000 ms, the wait until the next minute.
        String miao = time.substring(time.length() - 2);
        int shengyu = 60 - Integer.valueOf(miao);
        return shengyu * 1000;
    }
    //获取本地时间字符串
    public static String getTimeNow() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(date);
        return time;
    }

    //获取GMT+8时间字符串
    public static String getUtcTimeNow() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted in GMT+8 whatever the device's zone, whereas getTimeNow uses the default zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(cal.getTime());
    }
}
