package com.teltevo.log;

/**
 * Reads position fixes from NMEA 0183 sentences: $--GGA with a fix quality above 0 and $--RMC
 * with status A. A sentence whose *hh checksum does not match, or any other sentence, gives a
 * Fix with fixed false.
 */
public class NmeaParser
{
	public static class Fix
	{
		public boolean fixed;
		public double lat;
		public double lon;
	}

	public Fix parse(String tLine)
	{
		Fix cFix = new Fix();
		try
		{
			String tSentence = tLine.trim();
			if (!tSentence.startsWith("$"))
				return cFix;
			int nStar = tSentence.indexOf('*');
			if (nStar >= 0)
			{
				int nSum = 0;
				for (int ii = 1; ii < nStar; ii++)
					nSum ^= tSentence.charAt(ii);
				if (nSum != Integer.parseInt(tSentence.substring(nStar + 1, nStar + 3), 16))
					return cFix;
				tSentence = tSentence.substring(0, nStar);
			}
			String[] atField = tSentence.split(",", -1);
			String tType = atField[0].length() >= 6 ? atField[0].substring(3, 6) : "";
			if (tType.equals("GGA") && atField.length > 6 && !atField[6].isEmpty() && Integer.parseInt(atField[6]) > 0)
			{
				setPosition(cFix, atField[2], atField[3], atField[4], atField[5]);
			}
			else if (tType.equals("RMC") && atField.length > 6 && atField[2].equals("A"))
			{
				setPosition(cFix, atField[3], atField[4], atField[5], atField[6]);
			}
		}
		catch (Throwable e)
		{
			cFix.fixed = false;
		}
		return cFix;
	}

	/** ddmm.mmmm / dddmm.mmmm with a hemisphere letter, to signed degrees. */
	private static void setPosition(Fix cFix, String tLat, String tNS, String tLon, String tEW)
	{
		cFix.lat = toDegrees(tLat) * (tNS.equals("S") ? -1 : 1);
		cFix.lon = toDegrees(tLon) * (tEW.equals("W") ? -1 : 1);
		cFix.fixed = true;
	}

	private static double toDegrees(String tValue)
	{
		double dRaw = Double.parseDouble(tValue);
		int nDegrees = (int) (dRaw / 100);
		return nDegrees + (dRaw - nDegrees * 100) / 60.0;
	}
}
