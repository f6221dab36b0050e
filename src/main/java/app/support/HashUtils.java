/*
 * Turns bytes into lowercase hex and computes SHA-256 HMAC and SHA-256 digest values over UTF-8
 * text, returning them in that hex form. A 32-byte SHA-256 result becomes 64 characters.
 */
package app.support;

import com.google.common.base.Charsets;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Computes hex-encoded HMAC and digest values
 */
public final class HashUtils
{
	protected final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public static String toHex( byte[] bytes )
	{
		final char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking undoes sign extension, so byte -1 becomes 255 and is written as ff, from a
			// high nibble of 15 and a low nibble of 15.
			final int v = bytes[i] & 0xFF;
			chars[i * 2] = HEX_DIGITS[v >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
		}
		return new String( chars );
	}

	/**
	 * A null key or value returns null. So does any failure inside, which is reported to
	 * Crashlytics instead of thrown.
	 */
	public static String hmacHex( String key, String value )
	{
		if (key == null || value == null)
		{
			return null;
		}

		try
		{
			final Digest digest = new SHA256Digest();
			final HMac hmac = new HMac( digest );

			hmac.init( new KeyParameter( key.getBytes( Charsets.UTF_8 ) ) );
			final byte[] data = value.getBytes( Charsets.UTF_8 );
			hmac.update( data, 0, data.length );

			// The MAC has the size of the underlying digest
			final byte[] result = new byte[digest.getDigestSize()];
			hmac.doFinal( result, 0 );

			return toHex( result );
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException( e );
			return null;
		}
	}

	/**
	 * Same SHA-256 over the UTF-8 bytes, but with no key.
	 */
	public static String digestHex( String data )
	{
		final Digest digest = new SHA256Digest();
		final byte[] buffer = data.getBytes( Charsets.UTF_8 );
		digest.update( buffer, 0, buffer.length );

		final byte[] result = new byte[digest.getDigestSize()];
		digest.doFinal( result, 0 );

		return toHex( result );
	}
}
