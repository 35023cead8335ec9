/**
 * Static text tables. alphabet and opponents are not final and can be reassigned; opponents
 * keeps three strings per entry (29 entries in 87 elements), with its numbers stored as text.
 */
public final class GameData {

	/**
	 * 36 characters: the 26 lowercase letters, then the digits 1 to 9 and 0.
	 */
	public static String alphabet = "abcdefghijklmnopqrstuvwxyz1234567890";
	
	public static final String[] menuItems = {
		"Play",
		"High Scores",
		"Game Controls",
		"Sounds",
		"Credits",
		"Quit"
	};
	
	/**
	 * One string per line; "---" ends each section after the title and its empty line.
	 */
	public static final String[] creditsLines = {
		"Boxing Champion 2006", "",
		"Publisher", "Sample Publishing", "---", 
		"Game Engine", "GJME", "© 2006", "---",
		"Developer", "Example Studio", "---",
		"Arts & Programming", "John Doe", "---",
		"Music", "Jane Roe", "---"
	};
	
	// Pairs of key label and action description
	public static final String[] controlsHelp = {
		"1", "Straight left",
		"2", "Hook left",
		"3", "Uppercut left",
		"4", "Straight right",
		"5", "Hook right",
		"6", "Uppercut right",
		"7", "Avoid left",
		"8", "Block",
		"9", "Avoid right",
		"*", "Menu/Pause"
	};
	
	// Triples: a name followed by two numeric values
	public static String[] opponents = {
		"George Ngwanku", "1", "1",
		"Jean Perez",     "7", "2",
		"Bean Douglas",   "2", "1",
		"Saun Fapara",    "3", "2",
		"Igor Tanakov",   "4", "3",
		"Mike Samosa",    "4", "1",
		"Michael Ramirez", "6","2",
		"Marco Robinho",  "2", "2",
		"Somsak Ciparai", "3", "2",
		"Stephan van Roth","2","3",
		"Jimmy Smith",    "3", "3",
		"Lucas Boyd",     "7", "1",
		"Amir Hasan",     "4", "2",
		"Tanaka Abe",     "6", "3",
		"Hector Nazares", "7", "2",
		"Boris Ivanov",   "1", "3",
		"James Dixon",    "6", "1",
		"Tony Chamaco",   "5", "2",
		"Chu Yan Fat",    "5", "3",
		"Frank Zalazar",  "1", "2",
		"Raymond Gakgaol","2", "3",
		"Adam Taylor",    "5", "1",
		"Tommy Marciano", "3", "2",
		"Jason  Alesandro","4","2",
		"Peter Bryant",   "1", "1",
		"Billy Kenada",   "5", "2",
		"Sun Wun Park",   "7", "3",
		"Amrozi Bomirez", "6", "2",
		"Shaendal Zepit", "3", "1",
	};
	
}
