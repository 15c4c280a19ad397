/*
 * Static helpers used across the package: an order-keeping de-duplication, big-endian int and
 * short conversions, a wrapper that asks the browser for privileges and then runs a task, a
 * recursive search over a sorted Integer array, and string and long conversions done through the
 * Ndr streams.
 */
package com.pelrara.sametime.core.util;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class UtilLibrary
{
	public UtilLibrary()
	{
	}

	/**
	 * The first pass collects the distinct values. The second pass removes each value the first
	 * time it is seen, so later duplicates find nothing to remove and the first occurrences keep
	 * their input order. For example, {"a","b","a"} becomes {"a","b"}. A null element makes
	 * Hashtable.put throw NullPointerException.
	 */
	public static String[] uniqify(String strings[])
	{
		Hashtable distinct = new Hashtable();
		for(int i = 0; i < strings.length; i++)
			distinct.put(strings[i], strings[i]);

		String unique[] = new String[distinct.size()];
		int j = 0;
		for(int k = 0; k < strings.length; k++)
			if(distinct.remove(strings[k]) != null)
				unique[j++] = strings[k];

		return unique;
	}

	/**
	 * Reads exactly bytes[0..3] as big-endian; any bytes after these are ignored. The mask stops a
	 * negative byte from sign-extending over the bits already shifted in. For example,
	 * {0,0,1,0xFF} gives 511.
	 */
	public static int intFromByteArray(byte bytes[])
	{
		int value = 0;
		int j = 0;
		do
			value = (value << 8) | (0xff & bytes[j]);
		while(++j < 4);
		return value;
	}

	/**
	 * Writes the high byte first, so 0x1234 becomes {0x12, 0x34}.
	 */
	public static byte[] byteArrayFromShort(short value)
	{
		byte bytes[] = new byte[2];
		bytes[0] = (byte)(value >> 8 & 0xff);
		bytes[1] = (byte)(value & 0xff);
		return bytes;
	}

    public static void runWithPermissions(String permission, Runnable runnable)
    {
        runWithPermissions(new String[] {
            permission
        }, runnable);
    }

    /**
     * The privilege request is made only for the second vendor, and a failure is only logged. The
     * runnable then runs on the calling thread, and anything it throws is logged rather than
     * passed on.
     */
    public static void runWithPermissions(String permissions[], Runnable runnable)
    {
        if(StaticProps.m_bNSVendor)
            try
            {
                Class managerClass = Class.forName("netscape.security.PrivilegeManager");
                Class paramTypes[] = new Class[1];
                paramTypes[0] = Class.forName("java.lang.String");
                Method method = managerClass.getMethod("enablePrivilege", paramTypes);
                for(int i = 0; i < permissions.length; i++)
                    method.invoke(managerClass, permissions[i]);

            }
            catch(Exception exception)
            {
                Debug.printException(3, "Couldn't get netscape priviledge", exception);
            }
        try
        {
            runnable.run();
        }
        catch(Throwable throwable)
        {
            Debug.printException(3, "runWithPermissions: exception in runnable", throwable);
        }
    }

	/**
	 * Searches values[i..j], with both ends included, and expects them sorted ascending by
	 * intValue. Returns the matching index or -1. When k equals i, the range has at most two
	 * entries and both are checked directly. Recursing there would repeat the same bounds, because
	 * the recursive calls keep k in the range. For example, key 7 in {3,5,7} with i=0 and j=2
	 * gives k=1, which misses and recurses on (1,2). There k equals i, so values[2] is checked and
	 * 2 is returned.
	 */
	public static int bsearch(Integer key, Integer values[], int i, int j)
	{
		if(i >= j)
			return !key.equals(values[i]) ? -1 : i;
		int k = (i + j) / 2;
		if(k == i)
			if(key.equals(values[i]))
				return i;
			else
				return !key.equals(values[j]) ? -1 : j;
		if(key.equals(values[k]))
			return k;
		if(key.intValue() < values[k].intValue())
			return bsearch(key, values, i, k);
		else
			return bsearch(key, values, k, j);
	}

	public static byte[] byteArrayFromString(String text)
	{
		byte encoded[] = null;
		try
		{
			NdrOutputStream out = new NdrOutputStream();
			out.writeUTF(text);
			encoded = out.toByteArray();
		}
		catch(IOException e)
		{
			Debug.stAssert(false);
		}
		// drop the two-byte length prefix written by writeUTF
		byte bytes[] = new byte[encoded.length - 2];
		System.arraycopy(encoded, 2, bytes, 0, bytes.length);
		return bytes;
	}

	/**
	 * Reads one long from the start of the array. If the read throws IOException and stAssert
	 * returns, the result is 0.
	 */
	public static long longFromByteArray(byte bytes[])
	{
		long value = 0L;
		try
		{
			NdrInputStream in = new NdrInputStream(bytes);
			value = in.readLong();
		}
		catch(IOException e)
		{
			Debug.stAssert(false);
		}
		return value;
	}

}
