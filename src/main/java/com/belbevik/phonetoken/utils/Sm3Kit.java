package com.belbevik.phonetoken.utils;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3 digest driven by SM3Utils: update, then doFinal into a 32-byte buffer.
 */
public class Sm3Kit extends SM3Digest {
}
