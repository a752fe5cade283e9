/**
 * Keeps the saved high-score tables as static arrays: seven rows of three entries for names,
 * scores, rounds and times, and seven unlock flags.
 */
public final class HighScores {
    public static boolean profileFlag;
    public static String[][] names = new String[7][3];
    public static int[][] scores = new int[7][3];
    public static int[][] rounds = new int[7][3];
    public static int[][] times = new int[7][3];
    public static boolean[] unlocked = new boolean[7];
    static {
        // Names start as empty strings instead of null.
        int i = 0;
        while (i < 7) {
            int j = 0;
            while (j < 3) {
                names[i][j] = "";
                j++;
            }
            i++;
        }
    }
}
