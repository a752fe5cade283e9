/**
 * Holds the saved player profile as static fields: totals, name, four option bytes and
 * per-category scores.
 */
public final class Profile {
    public static int totalScore;
    public static int gamesPlayed;
    public static int bestScore;
    public static String playerName = "";
    public static byte[] options = new byte[4];
    public static int[][] categoryScores = new int[7][3];
    public static int[] categoryTotals = new int[7];
}
