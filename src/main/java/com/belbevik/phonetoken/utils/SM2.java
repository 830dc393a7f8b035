/*
 * SM2 encryption and decryption on the sm2p256v1 curve through Bouncy Castle, with ciphertext in
 * C1C3C2 order. The simple methods wrap the byte methods, using UTF-8 for text and hex for keys
 * and ciphertext. Each byte method builds a fresh engine per call, so calls share only the static
 * curve domain.
 */
package com.belbevik.phonetoken.utils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * SM2 public-key encryption on sm2p256v1, ciphertext laid out as C1C3C2. Keys are hex: the public
 * key an encoded curve point, the private key the scalar.
 */
public class SM2 extends AbstractCoder {
    /**
     * Looked up once; every call reuses these curve parameters, while engines are never shared
     * between calls.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    @Override
    public String simpleEnCode(String src, String password) {
        // Each call draws new randomness, so encrypting the same text twice gives different hex,
        // and C1 comes first as an uncompressed point beginning with 04.
        return Hex.toHexString(enCode(src.getBytes(StandardCharsets.UTF_8), Hex.decode(password)));
    }

    @Override
    public String simpleDeCode(String dest, String password) {
        return new String(deCode(Hex.decode(dest), Hex.decode(password)), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] enCode(byte[] src, byte[] password) {
        // decodePoint accepts a compressed point (02 or 03 then 32 bytes) or an uncompressed one
        // (04 then 64 bytes), and throws if the bytes are not a point on the curve.
        ECPublicKeyParameters key = new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(password), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        return process(engine, src);
    }

    @Override
    public byte[] deCode(byte[] src, byte[] password) {
        // The sign argument 1 reads the key bytes as unsigned, so a leading byte of 0x80 or above
        // does not make the scalar negative.
        ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, password), DOMAIN);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, key);
        return process(engine, src);
    }

    private static byte[] process(SM2Engine engine, byte[] data) {
        try {
            // A malformed ciphertext or a failed C3 check surfaces as IllegalArgumentException, so
            // callers need not catch the checked exception.
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM2: " + e.getMessage(), e);
        }
    }
}
