/*
 * Hashes text and files with MD5 into lowercase hex, and gathers key material from app assets and
 * resources. The hex helpers differ in text encoding and failure handling: MD5 and the
 * one-argument md5 use UTF-8, while md5_str and the keyed md5 use the platform default charset.
 * The one-argument md5 throws when MD5 is unavailable, while MD5, md5_str, md5_file and the keyed
 * md5 return an empty string. getAss reads a root asset by exact name. getBigKey concatenates the
 * AES-decrypted asset values for the characters of BaseApp.name plus BaseActivity.name.
 */
package com.belbevik.phonetoken.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.belbevik.phonetoken.R;
import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * md5加密
     *
     * @param string
     * @return
     */
    public static String MD5(String string) {
        // 创建指纹对象
        MessageDigest md5;
        try {
            // If the algorithm is missing, this variant returns an empty string.
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // 中文字符串按UTF-8转化为byte数组, as md5(String) does
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        // 通过指纹对象对字符串进行md5加密获取字节数组
        byte[] result = md5.digest(bytes);

        // 遍历数组,对字节进行处理
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255. Values below 16 get a leading
            // zero so each byte is two hex digits, for example 10 becomes "0a", giving 32
            // characters in total.
            int number = result[i] & 0xff;// 0xff (11111111)

            if (number < 16) { // 小于16的都是一位
                sb.append("0");
            }
            // 将十进制转为十六进制
            String str = Integer.toHexString(number);
            sb.append(str);

        }
        // 生成的长度是32
        return sb.toString();
    }

    public static String md5(String data) {
        byte[] result;
        try {
            // Failures here become a RuntimeException rather than an empty result, so callers get
            // either a 32-character hex string or an exception.
            result = MessageDigest.getInstance("MD5")
                    .digest(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder sb = new StringBuilder(result.length * 2);
        for (byte b : result) {
            int v = b & 0xFF;
            if (v < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * 利用java原生的类实现MD5加密
     *
     * @param s 加密数据
     * @return MD5加密后的数据
     */
    public static String md5_str(String s) {
        // Null and empty input give an empty string without hashing. Other input is converted to
        // bytes in the platform default charset, so non-ASCII text may hash differently than with
        // MD5 and md5.
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        try {
            //获取摘要器MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            byte[] digest = messageDigest.digest(s.getBytes());

            StringBuilder stringBuilder = new StringBuilder();

            for (byte byte0 : digest) {
                //利用位运算进行转换
                int num = byte0 & 0xff;//与运算
                String str = Integer.toHexString(num);
                if (str.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(str);
            }

            //标准的md5加密后的结果
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 计算出文件的md5
     *
     * @param file 文件
     * @return md5值
     */
    public static String md5_file(File file) {
        FileInputStream in = null;
        // A null file, a directory or a missing file gives an empty string, the same value
        // returned when reading fails.
        if (file == null) {
            return "";
        } else if (!file.isFile()) {
            return "";
        } else if (!file.exists()) {
            return "";
        }

        String result = "";
        //创建一个8k大小的字节数组用来存储文件字节流
        byte[] bytes = new byte[1024 * 8];
        int length = 0;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 8 KB chunks keeps memory fixed for any file size, and only the filled
            // part of the buffer goes to the digest.
            while ((length = in.read(bytes)) != -1) {
                //从文件字节流中读出字节内容，并更新到摘要器中
                messageDigest.update(bytes, 0, length);
            }
            // The hex is built only after the digest completes, so if reading throws, the result
            // stays empty.
            byte[] raw = messageDigest.digest();
            for (byte b : raw) {
                String s = Integer.toHexString(0xFF & b);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                result += s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭流，释放资源
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    //多次MD5加密
    public static String md5(String string, int number) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // Hashing happens once here, number - 1 times in the loop, and once at the return. So
        // number = 3 gives four rounds, and any number of 1 or less gives two.
        string = md5(string);
        for (int i = 0; i < number - 1; i++) {
            string = md5(string);
        }
        return md5(string);
    }

    public static String md5(String string, String key) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // The key is appended to the input before hashing, so md5("ab", "c") equals the plain
            // hash of "abc" in the default charset.
            byte[] result = md5.digest((string + key).getBytes());

            StringBuilder sb = new StringBuilder();
            for (byte b : result) {

                int i = b & 0xff;
                String s = Integer.toHexString(i);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBigKey(){
        getSecret();
        String str = BaseApp.name + BaseActivity.name;
        StringBuffer number = new StringBuffer();
        // Each character of the string names an asset whose content is AES-decrypted with
        // BaseApp.PRIVATE_KEY and appended in order.
        for (int i = 0; i < str.length(); i++) {
            String cunNumber = new String();
            String nn = ""+str.charAt(i);
            if(!cunNumber.contains(nn)){
                String s = MD5Utils.getAss(nn);
                String decrypt = AESEncryptUtils.decrypt(s, BaseApp.PRIVATE_KEY);
                number.append(decrypt);
            }
        }
        return number+"";
    }

    public static String getAss(String one){
        String s="";
        AssetManager assetManager = BaseApp.getAppContext().getAssets();
        try {
            // Only root-level asset names are searched, and the match must be exact. With no
            // match, or on IOException, the result is an empty string.
            String[] fileNames = assetManager.list("");
            for (int j = 0; j < fileNames.length; j++) {
                if (fileNames[j].equals(one)) {
                    // 将AssetManager获取对应的InputStream
                    InputStream io = assetManager.open(one);
                    // 创建一个大小正好的字节数组
                    byte[] buff = new byte[io.available()];
                    // 将输入流的数据写入到字节数组中
                    io.read(buff);
                    // 将字节数组转换为字符串
                    s= new String(buff, "UTF-8");
                    io.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    //获取前缀数字
    public static String getSecret(){
        String sr = getSR();
        String app = "APP";
        // The result is the secret_key string resource followed by "APP".
        return sr + app;
    }

    public static String getSR(){
        //得到资源文件字符串
        String sr = BaseApp.getInstance().getResources().getString(R.string.secret_key);
        return sr;
    }
}
