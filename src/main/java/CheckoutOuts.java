import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Picks computer dart targets, either toward a known checkout or toward given points, and scatters
 * them by difficulty.
 */
public final class CheckoutOuts 
{
	/* Checkout table loaded from /outs.txt: each row holds a score followed by the darts
	 * that finish it. A further row for the same score is kept as an alternative.
	 * */

	private static int[] spreadByDifficulty = {6,8,10};	// Maximum aim offset, by difficulty
	private static int[] hitChanceByDifficulty = {30,40,35};	// Percentage used for target choice and for doubling the spread, by difficulty
	
	private static Hashtable outsByScore;
	private  static Hashtable altOutsByScore;
	
	private static Dart lastShot = null;
	
	private static Random random = new Random();
			
	public static void load()
	{ 
		loadOuts();
	}
	
	private static void loadOuts()
	{
		// Load outs from internal LUT
		try
		{	
			System.out.println("Loading outs lut ...");
			outsByScore = new Hashtable();
			altOutsByScore = new Hashtable();
			// Load standard outs
			String[] rawRows = Game.readLines("/outs.txt");
			
			String[] fields;
			Vector outs = null;
			for (int row=0; row<rawRows.length; row++)
			{
				rawRows[row] = rawRows[row].trim();
				// Blank lines and lines starting with # are skipped.
				if (rawRows[row].length() == 0 || rawRows[row].startsWith("#"))
				{
					continue;
				}
				fields = BitmapFont.split(",", rawRows[row]);
				outs = new Vector();
				// A non-numeric field throws here, which stops loading. Rows loaded before it are
				// kept.
				int score = Integer.parseInt(fields[0]); 
				for (int field=1; field<fields.length; field++)
				{
				
					Dart d = new Dart();
					d.parse(fields[field]);
					outs.addElement(d);
				}
				// A repeated score goes to the alternative table
				if (outsByScore.containsKey(new Integer(score)))
				{
					// A third row for the same score replaces the earlier alternative.
					altOutsByScore.put(new Integer(score), outs);
				}
				else
				{
					outsByScore.put(new Integer(score), outs);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/* Aims at the given points (single, or in game type 667 possibly a treble or double)
	 * and adds a random offset; a repeat of the last target narrows the offset.
	 * */
	
	public static Dart randomShot(int darts, int points)
	{
		// Three darts left starts a visit, so the first dart never gets the reduced spread.
		if (darts == 3)
			lastShot = null;
		
		int spreadReduction = 0;
		Dart d = DartBoardLookup.positionOf(points, (short) 0);
		
		
		if (Game.gameMode == 667)
		{
			// randomInt(100) gives 0..99. With hit chance 30, a roll of 31..99 (69 in 100) aims at
			// the treble. Otherwise a roll of 0..14 (15 in 100) aims at the double, and the rest
			// stay single.
			if (randomInt(100) > hitChanceByDifficulty[Game.difficulty])
				d = DartBoardLookup.positionOf(points, (short) 128);
			else
				if (randomInt(100) < (hitChanceByDifficulty[Game.difficulty]/2))
				d = DartBoardLookup.positionOf(points, (short) 64);
		}
		
		// Aiming at the same sector and multiplier as the previous dart halves the spread.
		if (lastShot != null && lastShot.sameSectorAs(d))
			spreadReduction = spreadByDifficulty[Game.difficulty] / 2;
		
		lastShot = d.copy();

		
		// Spread 6 with no reduction gives 6 - randomInt(12), which is -5..6. With reduction 3 it
		// gives 3 - randomInt(6), which is -2..3.
		int randomX = spreadByDifficulty[Game.difficulty] - spreadReduction - randomInt( (spreadByDifficulty[Game.difficulty] * 2) - (spreadReduction * 2) );	// Random offset within the spread
		int randomY = spreadByDifficulty[Game.difficulty] - spreadReduction - randomInt( (spreadByDifficulty[Game.difficulty] * 2) - (spreadReduction * 2) );
		// Because of <=, hit chance 30 doubles the offset in 31 of 100 throws. Spread 6 then
		// reaches -10..12.
		if (randomInt(100) <= hitChanceByDifficulty[Game.difficulty] )
		{
			randomX *= 2;
			randomY *= 2;
		}
		return DartBoardLookup.cellAt(d.boardX+randomX,d.boardY+randomY);
	}
	
	/* Aims at the first dart of a known checkout for the points left, falling back to a
	 * three-dart out and then to treble 20, and adds a random offset.
	 * */
	public static Dart checkoutShot(int darts, int points)
	{
		System.out.println("Difficulty:"+Game.difficulty);
		// Forget the last shot when three darts remain
		if (darts == 3)
			lastShot = null;
	
		Vector outs = null; 
		int spreadReduction = 0;
		Dart d = null;	
		
		// The first choice is an out that fits in the darts left.
		if ((outs = findOuts(points, darts)) != null)
		{
			d = (Dart)outs.firstElement();
			System.out.println("Got Out Shot "+d.toString());
		}
		else
		{
			// See if standard out
			outs = findOuts(points, 3);
			if (outs != null)
			{
				d = (Dart)outs.firstElement();
				System.out.println("Got Out Shot "+d.toString());
			}
			else
			{
				// No out, pick treble 20
					d = DartBoardLookup.positionOf(20, (short) 128);
			}
			
		}
		
		if (lastShot != null && lastShot.sameSectorAs(d))
			spreadReduction = spreadByDifficulty[Game.difficulty] / 2;
		
		
		lastShot = d.copy();
		
		
		int randomX = spreadByDifficulty[Game.difficulty] - spreadReduction - randomInt( (spreadByDifficulty[Game.difficulty] * 2) - (spreadReduction * 2) );	// Random offset within the spread
		int randomY = spreadByDifficulty[Game.difficulty] - spreadReduction - randomInt( (spreadByDifficulty[Game.difficulty] * 2) - (spreadReduction * 2) );

		if (randomInt(100) <= hitChanceByDifficulty[Game.difficulty] )
		{
			randomX *= 2;
			randomY *= 2;
		}
		return DartBoardLookup.cellAt(d.boardX+randomX, d.boardY+randomY);
	}
	
	private static int randomInt(int max)
	{
		
		// Guards against a modulo by zero.
		if (max == 0)
		{
			System.out.println("Sanity check "+max);
			return 0;
		}
		else
			return Math.abs(random.nextInt() % max);
	}
	
	// Returns the outs for a score if they fit in the darts left, else null
	
	public static Vector findOuts(int scoreLeft, int shotsLeft)
	{
		// The first row for a score is preferred. The alternative is used only when the first
		// needs more darts than remain.
		Vector outs = (Vector)outsByScore.get(new Integer(scoreLeft));
		Vector altOuts = (Vector)altOutsByScore.get(new Integer(scoreLeft));
		
		if (outs != null && (outs.size() <= shotsLeft))
			return outs;
		else
			if (altOuts != null && (altOuts.size() <= shotsLeft))
				return altOuts;
		return null;
	}
}
