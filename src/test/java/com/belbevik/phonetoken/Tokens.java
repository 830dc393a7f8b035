package com.belbevik.phonetoken;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.QrCodeBean;
import com.belbevik.phonetoken.utils.SM2;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: QR texts as the issuing server makes them, stored tokens, shown texts. */
final class Tokens {
    /** The issuing server's SM2 public key, matching the private key parts in the assets. */
    static final String PUBLIC_KEY = "04e159e86301a18cac91a2fec1f93fbac993637d1d0dba82ac7630d8af4e0028eb"
            + "0cdfd0ee5b0e6698a974f48ff41aa17c538d8194a82cb90746ceb4e6a430a292";

    /** Waits past a minute's end that is near, so that codes read now and a moment later agree. */
    static void awayFromMinuteEnd() throws InterruptedException {
        if (ConfigSecret.getTimeCount() < 3000) {
            Thread.sleep(ConfigSecret.getTimeCount() + 100);
        }
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String qr(String plain) {
        return new SM2().simpleEnCode(plain, PUBLIC_KEY);
    }

    static String qr(String tokenId, String tokenKey, String secret) {
        return qr("u1," + tokenId + "," + tokenKey + "," + secret + "," + now() + ",2");
    }

    static QrCodeBean store(String tokenId, String tokenKey, String secret, int position) {
        QrCodeBean bean = new QrCodeBean();
        bean.setTokenId(tokenId);
        bean.setTokenKey(tokenKey);
        bean.setTokenSrecret(secret);
        bean.setType("2");
        bean.setPosition(position);
        bean.save();
        return bean;
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                list.addAll(texts(group.getChildAt(i)));
            }
        }
        return list;
    }

    private Tokens() {
    }
}
