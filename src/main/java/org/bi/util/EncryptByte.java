package org.bi.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 跳转链接密钥的解密（AES/ECB/PKCS5Padding，固定密钥，URL 安全的 Base64）
 */
public class EncryptByte {

    private static final byte[] KEY = "BiForwardKey2024".getBytes(StandardCharsets.UTF_8);

    /** 解密：密钥无效时返回 null */
    public static String decrypt(String key) {
        try {
            byte[] data = Base64.getUrlDecoder().decode(key.replace(' ', '-').replace('+', '-').replace('/', '_').replace("=", ""));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
