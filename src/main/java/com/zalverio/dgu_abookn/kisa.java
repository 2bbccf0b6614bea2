package com.zalverio.dgu_abookn;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The encoding of every request key and answer body: KISA's SEED in CBC mode with PKCS#7 padding
 * over the UTF-8 bytes, carried as Base64 text, with the app's one key and IV.
 */
public class kisa
{
	private static final byte[] KEY = {0x44, 0x47, 0x55, 0x2d, 0x61, 0x62, 0x6f, 0x6f, 0x6b, 0x6e, 0x2d, 0x53, 0x45, 0x45, 0x44, 0x21};
	private static final byte[] IV = {0x78, 0x69, 0x64, 0x73, 0x74, 0x6f, 0x72, 0x79, 0x2d, 0x73, 0x65, 0x65, 0x64, 0x2d, 0x69, 0x76};

	public String sencrypt(String str) throws UnsupportedEncodingException
	{
		try
		{
			return Base64.encodeToString(seed(true, str.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		catch (InvalidCipherTextException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives "" for text that is no Base64, or that does not decrypt with the app's key.
	 */
	public String sdecrypt(String str) throws UnsupportedEncodingException
	{
		try
		{
			return new String(seed(false, Base64.decode(str, Base64.DEFAULT)), "UTF-8");
		}
		catch (InvalidCipherTextException | RuntimeException e)
		{
			return "";
		}
	}

	private static byte[] seed(boolean encrypt, byte[] in) throws InvalidCipherTextException
	{
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		return Arrays.copyOf(out, len);
	}
}
