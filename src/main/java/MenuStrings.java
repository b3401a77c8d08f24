/**
 * Holds the text for soft keys, menus, help topics and settings, and the numbers each setting
 * choice stands for.
 */
public final class MenuStrings
{
	// Global menus
	public static String selectLabel = "Select";
	public static String menuLabel = "Menu";
	public static String backLabel = "Back";
	public static String okLabel = "OK";
		
	public static String yesLabel = "Yes";
	public static String noLabel = "No";
	
	public static String exitLabel = "Exit";
	public static String saveLabel = "Save";
	public static String cancelLabel = "Cancel";
	public static String undoLabel = "Undo";
	public static String nextLegLabel = "Next Leg"; 
	public static String resetLabel = "Reset"; 
	
	public final static String[] mainMenuItems = {"New Game","Resume Game", "Darts Scorer", "Settings", "Help", "GMG", "About", "Exit"};
	/**
	 * Rows follow settingNames order, with one empty placeholder for each name setting, and pair
	 * by position with the rows of gameOptionNumbers below, so both must keep the same length and
	 * order; e.g. "Clock+" stands for 667, the mode CheckoutOuts tests, and difficulty runs
	 * backwards from Amateur 2 to Pro 0.
	 */
	public final static String[][] gameOptionValues = 
	{
			{""},
			{""},
			{"301", "501", "701", "1001", "Clock", "Clock+"},
			{"5", "7", "9", "1", "3"},
			{"1 Player", "2 Player"},
			{"Amateur", "Semi-Pro", "Pro"},
			{"On (med)", "On (loud)", "Off", "On (quiet)"}
	};

	// In same order as option values, by the time of game start. Used as direct values in game
	public final static int[][] gameOptionNumbers = 
	{
			{0},
			{0},
			{301, 501, 701, 1001, 666, 667},
			{5, 7, 9, 1, 3},
			{0, 1},
			{2, 1, 0},
			{50, 75, 0, 25}
	};
	
	public final static String[] settingNames = {"P1 Name", "P2 Name", "Game Type", "Legs per Game", "Players", "Difficulty", "Sound"};
		
	public final static String[] helpTopics = {"Standard Rules", "Clock Rules", "Controls", "Settings"};
	
	public final static String[] scorerMenuItems = {"New Game", "Resume Game", "Game Stats", "Total Stats", "Scorer Settings", "Scorer Help"};
	
	/**
	 * Nine names, so only indexes 0 to 8 exist.
	 */
	public final static String[] ordinalNames = {"First","Second","Third","Fourth","Fifth","Sixth","Seventh","Eighth","Ninth"};
	
	public final static String[] scorerHelpTopics = {"Overview", "Controls", "Settings", "Statistics"};
	
	public final static String[] matchSettingNames = {"P1 Name", "P2 Name", "Starting Score", "Num. Legs", "1st Player"};
	
	public final static String[][] matchOptionValues = 
	{
			{""},
			{""},
			{"101", "301", "501", "701", "1001"},
			{"1", "3", "5", "7", "9", "11", "13"},
			{"Player 1", "Player 2"}
	};
	
	/**
	 * Pairs by position with matchOptionValues, as the game options do; the last row picks which
	 * player starts, 0 or 1.
	 */
	public final static int[][] matchOptionNumbers = 
	{
			{0},
			{0},
			{101, 301, 501, 701, 1001},
			{1, 3, 5 ,7, 9, 11, 13},
			{0, 1}
	};
}
