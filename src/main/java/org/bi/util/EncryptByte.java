/*
 * Turns an encrypted forward-link token back into text with the AES key loaded into FORWARD_KEY
 * when the class loads.
 */
package org.bi.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bi.webbace.util.InitParamUtil;

/**
 * 跳转链接密钥的解密（AES/ECB/PKCS5Padding，URL 安全的 Base64）；密钥为设置 EncryptByte.FORWARD_KEY，与生成跳转链接的一方相同
 */
public class EncryptByte {

    /** 跳转链接的 AES 密钥（16 字节） */
    public static String FORWARD_KEY;

    static {
        InitParamUtil.load(EncryptByte.class);
    }

    /** 解密：密钥无效时返回 null */
    public static String decrypt(String key) {
        try {
            // Maps standard Base64 to the URL-safe alphabet: '+' and a space (a '+' after form
            // decoding) become '-', '/' becomes '_', and padding is dropped, which the URL decoder
            // accepts.
            byte[] data = Base64.getUrlDecoder().decode(key.replace(' ', '-').replace('+', '-').replace('/', '_').replace("=", ""));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FORWARD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Null input, bad Base64, a key of invalid AES length or bad padding after decryption
            // all end here.
            return null;
        }
    }
}
