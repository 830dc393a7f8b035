/*
 * One stored token as a LitePal record: string fields for the imported values, plus position, the
 * slot the token takes in on-screen lists. The bean is also Parcelable, so it can be carried in
 * Intents and Bundles. The Parcel constructor and writeToParcel must handle the same eight fields
 * in the same order, or every field after a mismatch is read into the wrong slot.
 */
package com.belbevik.phonetoken.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.LitePalSupport;

/**
 * One stored token, as imported from a QR code. position orders the tokens on screen.
 */
public class QrCodeBean extends LitePalSupport implements Parcelable {
    private String userid;
    private String tokenId;
    private String tokenKey;
    private String tokenSrecret;
    private String timestamp;
    private String type;
    private String comment;
    private int position;

    /**
     * No-argument constructor for building a bean field by field through the setters, as the tests
     * do.
     */
    public QrCodeBean() {
    }

    /**
     * Reads back in exactly the order writeToParcel writes: seven strings, then position as an
     * int.
     */
    protected QrCodeBean(Parcel in) {
        userid = in.readString();
        tokenId = in.readString();
        tokenKey = in.readString();
        tokenSrecret = in.readString();
        timestamp = in.readString();
        type = in.readString();
        comment = in.readString();
        position = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild single beans and arrays of
     * beans from a Parcel.
     */
    public static final Creator<QrCodeBean> CREATOR = new Creator<QrCodeBean>() {
        @Override
        public QrCodeBean createFromParcel(Parcel in) {
            return new QrCodeBean(in);
        }

        @Override
        public QrCodeBean[] newArray(int size) {
            return new QrCodeBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(tokenId);
        dest.writeString(tokenKey);
        dest.writeString(tokenSrecret);
        dest.writeString(timestamp);
        dest.writeString(type);
        dest.writeString(comment);
        dest.writeInt(position);
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenSrecret() {
        return tokenSrecret;
    }

    public void setTokenSrecret(String tokenSrecret) {
        this.tokenSrecret = tokenSrecret;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
