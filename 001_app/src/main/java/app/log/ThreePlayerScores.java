/*
 * Parses three players' points and '|'-separated score strings into integers, derives for each
 * player a pair of sums from its own and its neighbours' entries, and sorts the player indexes in
 * order. Everything happens in the constructor, so the public arrays are complete when it returns.
 * order ends ascending by points; ties fall to the difference of the sums, then to a direct
 * comparison of two entries, and a tie none of these breaks sets a flag in same.
 */
package app.log;

import app.util2.Values;

public class ThreePlayerScores {
    public int[] points = new int[3];
    public int[][] scores = new int[3][3];
    public int[][] supa = new int[3][2];
    public int totalScore = 0;
    public int[] order = {0,1,2};
    public boolean[] same = {false, false, false};

    public ThreePlayerScores(final int[] bodovi, final String[] bodoviPartije) {
        for(int i=0; i<3; i++) {
            points[i] = bodovi[i];
            // "5|-3|7" gives {5,-3,7}; unreadable parts become 0, missing parts stay 0, and more
            // than three parts throw ArrayIndexOutOfBoundsException.
            String[] bd = bodoviPartije[i].split("\\|");
            for(int j=0; j<bd.length; j++) {
                scores[i][j] = Values.parseIntOrDefault(bd[j], 0);
            }
            totalScore += scores[i][1];
        }
        for(int i=0; i<3; i++) {
            supa[i][0] = scores[i][0] + scores[i][2];
            // The second sum takes the next player's first entry and the following player's third,
            // so for i=0 it adds player 1's [0] and player 2's [2].
            supa[i][1] = scores[(i+1)%3][0] + scores[(i+2)%3][2];
        }
        // Compares each earlier slot with every later one and swaps when needed, re-reading
        // order[i] on each pass because an earlier swap may have replaced it.
        for(int i=0; i<2; i++) {
            for(int j=i+1; j<3; j++) {
                int o1 = order[i];
                int o2 = order[j];
                int cmpres = 0;	//0 = ostaje kako je, +1 = zameni mesta
                if( bodovi[o2] < bodovi[o1] ) cmpres = +1;
                else if( bodovi[o2] <= bodovi[o1] ) {
                    // The player with the larger net sum goes first: o1 sums {10,4} and o2 sums
                    // {8,1} give (8-1)-(10-4) = 1, so they swap.
                    int supadiff = supa[o2][0] - supa[o2][1] - (supa[o1][0] - supa[o1][1]);
                    if( supadiff > 0 ) cmpres = +1;
                    else if( supadiff >= 0 ) {
                        // When o2 follows o1 cyclically (o1=0, o2=1), d is 2 and o2's [0] is
                        // compared with o1's [2]; otherwise o2's [2] is compared with o1's [0].
                        int d = o2 == (o1+1)%3 ? 2 : 0;
                        int remdiff = scores[o2][2-d] - scores[o1][d];
                        if( remdiff > 0 ) cmpres = +1;
                        else if( remdiff >= 0 ) {
                            cmpres = 0;
                            // 3-o1-o2 is the index that is neither o1 nor o2: o1=0 and o2=2 flag
                            // index 1.
                            same[3-o1-o2] = true;
                        }
                    }
                }
                if( cmpres == +1 ) {
                    order[i] = o2;
                    order[j] = o1;
                }
            }
        }

    }
}
