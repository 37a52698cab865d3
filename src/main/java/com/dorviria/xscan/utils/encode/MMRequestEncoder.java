/*
 * Compresses a JSON string with gzip, encrypts it with AES under a 128-bit key generated once per
 * encoder, and returns Base64 text without line breaks. getAesKeyEncoded returns that same key as
 * Base64, so every body from one instance is encrypted with the same key.
 */
package com.dorviria.xscan.utils.encode;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Encodes a request body for the face service: gzip, then AES with a random key of this encoder,
 * then Base64. The key travels beside the body, from getAesKeyEncoded.
 */
public class MMRequestEncoder {

    private final SecretKey mKey;

    public MMRequestEncoder() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            mKey = generator.generateKey();
        } catch (GeneralSecurityException e) {
            // Java platforms must support AES, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getZippedJson(String json) {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            // close finishes the gzip stream and writes its trailer; reading the bytes before it
            // would give an incomplete stream.
            gzip.close();
            // PKCS5 padding rounds the length up to a multiple of 16, so 20 gzip bytes become 32
            // bytes of ciphertext.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            return Base64.encodeToString(cipher.doFinal(zipped.toByteArray()), Base64.NO_WRAP);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAesKeyEncoded() {
        return Base64.encodeToString(mKey.getEncoded(), Base64.NO_WRAP);
    }
}
