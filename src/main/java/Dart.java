/*
 * Holds one dart, thrown or aimed at: its board coordinates, sector, multiplier code and the
 * points they score. A dart is built from a sector and multiplier code, or parsed from a token
 * such as "T20" with its coordinates and points looked up in DartBoardLookup, or restored from the
 * 13 bytes that toBytes writes; label and toString render it for screens and logs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Dart
{
	public int boardX = 0;
	public int boardY = 0;
	public short points = 0;
	/**
	 * Sector 0 labels as a miss, 21 is the bull and 22 the outer bull; any other value is the
	 * board number.
	 */
	public byte sector = 0;
	/**
	 * Multiplier codes: 0 or 32 single, 64 double, 128 treble.
	 */
	public short multiplier = 0;
	
	public Dart()
	{
		boardX = 0;
		boardY = 0;
		sector = 0;	
		points = 0;
		multiplier = 0;
	}
	
	public Dart(byte[] b)
	{
		fromBytes(b);
	}
	
	public Dart(int sectorCode, int multiplierCode)
	{
			
		sector = (byte)sectorCode;
		multiplier = (short)multiplierCode;
		// Sector 21 is the bull, 22 the outer bull
		if (sectorCode == 21)
		{
			points = 50;
			return;
		}
		if (sectorCode == 22)
		{
			points = 25;
			return;
		}
		// Points follow from the code, e.g. sector 19 with 128 scores 57; any other code leaves
		// points at 0, and this constructor leaves the board coordinates at 0 too.
		if (multiplier == 0 || multiplier == 32)
			points = (short)sector;
		else
			if (multiplier == 64)
				points = (short)(sector*2);
			else
				if (multiplier == 128)
					points = (short)(sector*3);
	}
	
	public final byte[] toBytes()
	{
		ByteArrayOutputStream bOut = null;
		DataOutputStream dOut = null;
		
		try
		{	
		 	bOut = new ByteArrayOutputStream();
		 	dOut = new DataOutputStream(bOut);
			// Layout is int, int, short, byte, short, 13 bytes in all; fromBytes reads the same
			// order, so the two must change together.
			dOut.writeInt(boardX);
			dOut.writeInt(boardY);

			dOut.writeShort(points);
			dOut.writeByte(sector);
			dOut.writeShort(multiplier);
			return bOut.toByteArray();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private void fromBytes(byte[] data)
	{
		ByteArrayInputStream bIn = null;
		DataInputStream dIn = null;
		
		try
		{	
			bIn = new ByteArrayInputStream(data);
		 	dIn = new DataInputStream(bIn);
			boardX = dIn.readInt();
			boardY = dIn.readInt();
			points = dIn.readShort();
			sector = dIn.readByte();
			multiplier = dIn.readShort();
		}
		catch (Exception e)
		{ 
		}
	}
	
	public final String label()
	{
		if (sector == 0)
			return "M";
		else
			if (sector == 21)
				return "DB";
			else
				if (sector == 22)
					return "25";
				else
					if (multiplier == 0 || multiplier == 32)
						return Integer.toString(sector);
					else
						if (multiplier == 64)
							return "D"+sector;
						else
							if (multiplier == 128)
								return "T"+sector;
							else
								return "";
	}
	
	public final boolean isDouble()
	{
		if (multiplier == 64)
			return true;
		return false;
	}
	
	public final boolean isTreble()
	{
		if (multiplier == 128)
			return true;
		return false;
	}
	
	
	public final String toString()
	{
		String mxStr = "1x";
		switch(multiplier)
		{
			case 32: mxStr = "1x(b)"; break;
			case 64: mxStr = "2x"; break;
			case 128: mxStr = "3x"; break;
		}
		
		return boardX+","+boardY+" (Sector:"+sector+" Multiplier:"+mxStr+" Points:"+points+")";
	}
	
	public final void parse(String s)
	{ 
		try
		{
			s = s.trim();
			// A first letter other than D, T or S leaves multiplier as it was. E.g. "T20" gives
			// multiplier 128 and sector 20, and the lookup below supplies its coordinates and
			// points.
			if (s.charAt(0) == 'D')
				multiplier = 64;
			else
				if (s.charAt(0) == 'T')
					multiplier = 128;
				else
					if (s.charAt(0) == 'S')
						multiplier = 0;
			
			// "B" is the bull, 25 the outer bull
			if (s.charAt(1) == 'B')
				sector = 21;
			else
				{ 
				int val = Integer.parseInt(s.substring(1));
				if (val == 25)
					sector = 22;
				else
					sector = (byte)val;
				}
			
			Dart d = DartBoardLookup.positionOf(sector, multiplier);
			boardX = d.boardX;
			boardY = d.boardY;
			points = d.points;
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("Error parsing "+s);
	}
	
	// Compares sector and multiplier
	public final boolean sameSectorAs(Dart d)
	{
		if (sector == d.sector)
		{
			if (multiplier == d.multiplier)
				return true;
		}
		return false;
	}
	
	public final Dart copy()
	{
		 Dart d = new Dart();
		 d.sector = sector;
		 d.multiplier = multiplier;
		 d.points = points;
		 d.boardX = boardX;
		 d.boardY = boardY;
		 return d;
	}
}
