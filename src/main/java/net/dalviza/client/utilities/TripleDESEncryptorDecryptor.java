package net.dalviza.client.utilities;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The protocol's encryption of test content and responses: DESede/ECB/PKCS5Padding under the
 * profile's 24-byte key. A new Cipher is made per call, since callers run on several threads.
 */
public final class TripleDESEncryptorDecryptor
{
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private TripleDESEncryptorDecryptor()
	{
	}

	/**
	 * Builds the key from the profile's key bytes and stores it in the profile.
	 */
	public static void initialize(byte[] keyBytes, ProfileProperties profile) throws GeneralSecurityException
	{
		profile.setCipher(createKey(keyBytes));
	}

	/**
	 * The DESede key for the given key bytes.
	 */
	public static SecretKey createKey(byte[] keyBytes) throws GeneralSecurityException
	{
		return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
	}

	private static Cipher cipher(int mode, SecretKey key) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key);
		return cipher;
	}

	/**
	 * Encrypts bytes.
	 */
	public static byte[] encrypt(byte[] plain, SecretKey key) throws GeneralSecurityException
	{
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain);
	}

	/**
	 * Writes the encrypted UTF-8 text, in its Base64 form, to the file, replacing it.
	 */
	public static void encrypt(String filePath, String plainText, SecretKey key) throws IOException
	{
		char[] text;
		try
		{
			text = GetEncodedChars(encrypt(plainText.getBytes(StandardCharsets.UTF_8), key));
		}
		catch (GeneralSecurityException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), StandardCharsets.UTF_8);
		try
		{
			writer.write(text);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Decrypts bytes; a wrong key or broken data is reported as an IOException.
	 */
	public static byte[] decrypt(byte[] cipherBytes, SecretKey key) throws IOException
	{
		try
		{
			return cipher(Cipher.DECRYPT_MODE, key).doFinal(cipherBytes);
		}
		catch (GeneralSecurityException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	/**
	 * Reads the stream to its end and decrypts it; the stream is left open.
	 */
	public static byte[] decrypt(InputStream in, SecretKey key) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		return decrypt(out.toByteArray(), key);
	}

	/**
	 * A stream that decrypts as it is read.
	 */
	public static InputStream getDecryptionStream(InputStream in, SecretKey key)
	{
		try
		{
			return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, key));
		}
		catch (GeneralSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The Base64 text form of encrypted bytes, without line breaks.
	 */
	public static char[] GetEncodedChars(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data).toCharArray();
	}
}
