// 替身：厂商开放接口库中的 com.asiainfo.openapi.encrypt.DesUtils（库未公开）。约定：DES/ECB/PKCS5Padding，密钥取 key 的 UTF-8 前 8 字节（不足补 0），密文 Base64。
package com.asiainfo.openapi.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

	/**
	 * DES 解密
	 * @param data Base64 编码的密文
	 * @param key 密钥（开放接口的 accessKey）
	 * @return 明文；密文或密钥不对时抛 IllegalArgumentException
	 */
	public static String decrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("DES解密失败", e);
		}
	}
}
