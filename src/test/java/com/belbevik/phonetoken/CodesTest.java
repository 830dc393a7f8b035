/*
 * Robolectric tests of ConfigSecret's six-digit codes and countdown, and of the helpers around
 * them. They cover the key assets read through MD5Utils.getAss and opened with AESEncryptUtils,
 * SM3 and SM2, the MD5 variants, and the DataUtils token queries.
 */
package com.belbevik.phonetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbevik.phonetoken.base.BaseActivity;
import com.belbevik.phonetoken.base.BaseApp;
import com.belbevik.phonetoken.base.ConfigSecret;
import com.belbevik.phonetoken.bean.DataUtils;
import com.belbevik.phonetoken.utils.AESEncryptUtils;
import com.belbevik.phonetoken.utils.MD5Utils;
import com.belbevik.phonetoken.utils.SM2;
import com.belbevik.phonetoken.utils.SM3Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

/**
 * The six-digit codes and the helpers they rest on: key assets, SM3, SM2, AES, MD5 and the token
 * store helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {

    /**
     * The code must match six digits, repeat for the same secret, and differ for another secret.
     */
    @Test
    public void codeIsSixDigitsFixedWithinTheMinuteAndDiffersBySecret() throws Exception {
        // The three code lookups below must fall in the same minute for the equality check to
        // hold.
        Tokens.awayFromMinuteEnd();
        String code = ConfigSecret.getSecretNumber("s3cr3t");
        assertTrue(code, code.matches("[0-9]{6}"));
        assertEquals(code, ConfigSecret.getSecretNumber("s3cr3t"));
        assertNotEquals(code, ConfigSecret.getSecretNumber("other"));
        // The countdown is in milliseconds, counts whole seconds, and lies between 1 and 60
        // seconds.
        int left = ConfigSecret.getTimeCount();
        assertTrue(left > 0 && left <= 60000 && left % 1000 == 0);
    }

    @Test
    public void everyNameCharacterHasAnAssetValueAndTheKeyPartsDecrypt() {
        // Each character of the joined names, and each index string from 0 up to the length minus
        // one, must name an asset that decrypts with PRIVATE_KEY.
        String name = BaseApp.name + BaseActivity.name;
        for (int i = 0; i < name.length(); i++) {
            String value = MD5Utils.getAss(String.valueOf(name.charAt(i)));
            assertNotNull(AESEncryptUtils.decrypt(value, BaseApp.PRIVATE_KEY));
            assertNotNull(AESEncryptUtils.decrypt(MD5Utils.getAss(String.valueOf(i)), BaseApp.PRIVATE_KEY));
        }
        // An asset name that does not exist reads as an empty string instead of throwing.
        assertEquals("", MD5Utils.getAss("missing"));
        assertTrue(MD5Utils.getBigKey().matches("[0-9]+"));
        assertEquals("PTAPP", MD5Utils.getSecret());
    }

    @Test
    public void sm3AndSm2AndAes() {
        // Known SM3 digest of "abc" in lowercase hex; the overload with true gives the same digest
        // in uppercase.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                SM3Utils.encrypt("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals("66C7F0F4", SM3Utils.encrypt("abc".getBytes(StandardCharsets.UTF_8), true).substring(0, 8));

        SM2 sm2 = new SM2();
        String cipher = sm2.simpleEnCode("u1,T1,k,s,1,2", Tokens.PUBLIC_KEY);
        // Encryption is randomized, so the same plaintext never gives the same ciphertext twice.
        assertNotEquals(cipher, sm2.simpleEnCode("u1,T1,k,s,1,2", Tokens.PUBLIC_KEY));
        assertTrue(cipher.startsWith("04"));

        String sealed = AESEncryptUtils.encrypt("123456", "key");
        assertEquals("123456", AESEncryptUtils.decrypt(sealed, "key"));
        // Decrypting with the wrong key yields null rather than an exception.
        assertNull(AESEncryptUtils.decrypt(sealed, "another"));
    }

    @Test
    public void md5Helpers() throws Exception {
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, MD5Utils.MD5("abc"));
        assertEquals(abc, MD5Utils.md5("abc"));
        assertEquals(abc, MD5Utils.md5_str("abc"));
        // md5_str of an empty string is an empty string, not the digest of empty input.
        assertEquals("", MD5Utils.md5_str(""));
        // md5(s, 2) equals three nested rounds, so the count is the number of rounds after the
        // first.
        assertEquals(MD5Utils.md5(MD5Utils.md5(MD5Utils.md5("abc"))), MD5Utils.md5("abc", 2));
        // The keyed form hashes the text with the key appended.
        assertEquals(MD5Utils.md5("abckey"), MD5Utils.md5("abc", "key"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abc.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("abc");
        }
        assertEquals(abc, MD5Utils.md5_file(file));
        // A file that does not exist hashes to an empty string.
        assertEquals("", MD5Utils.md5_file(new File(file.getParent(), "none")));
    }

    @Test
    public void firstStoredTokenAndDeleteAll() {
        assertNull(DataUtils.getFirstQrBean());
        Tokens.store("T1", "A1", "s1", 1);
        Tokens.store("T2", "A2", "s2", 0);
        // T1 sits at position 1 and T2 at 0, yet T1 comes first, so getFirstQrBean does not pick
        // the lowest position.
        assertEquals("T1", DataUtils.getFirstQrBean().getTokenId());
        assertTrue(DataUtils.findQrBean("T2"));
        DataUtils.deleteAllQrBean();
        assertTrue(DataUtils.getAllQrBean().isEmpty());
    }
}
