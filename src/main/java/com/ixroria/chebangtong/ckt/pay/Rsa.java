/*
 * Signs and verifies payment strings with RSA over SHA-1, taking Base64 key text and UTF-8
 * content; sign and doCheck share the algorithm constant, so both sides always agree on it.
 */
package com.ixroria.chebangtong.ckt.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝订单的RSA签名(SHA1withRSA), 密钥为Base64编码
 */
public class Rsa
{
	private static final String ALGORITHM = "SHA1withRSA";

	/**
	 * 用PKCS8私钥签名, 返回Base64编码的签名
	 */
	public static String sign(String content, String privateKey) throws Exception
	{
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 signature on one line, with no line breaks inside it.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 用X509公钥验证签名, 任何错误都视为验证失败
	 */
	public static boolean doCheck(String content, String sign, String publicKey)
	{
		try
		{
			// The public key must be X.509 SubjectPublicKeyInfo bytes, while sign expects PKCS#8
			// private key bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
