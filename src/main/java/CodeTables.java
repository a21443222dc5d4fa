/**
 * Holds fixed lookup data as public static arrays that the JVM fills once, when the class is first
 * initialized, and exposes for reading by index; the class defines no methods. Field initializers
 * and static blocks run top to bottom in source order, so each block writes into an outer array
 * allocated by a declaration above it, and once initialization finishes no row of any
 * two-dimensional table is null. Several tables are parallel and must be edited together:
 * rangeStarts, rangeWidths and validFlags share row shapes, pairTable repeats the first start of
 * each rangeStarts row, and tableRows closely follows the first fifteen rows of codeTable. The
 * elements stay writable even behind final fields, so any write changes the data for every reader.
 */
public class CodeTables {
    /**
     * Eight tag values: 0x9000 through 0x9006 each appear once, in no sorted order, followed by
     * 0xA000. bitCounts and enabledFlags are also sized 8, matching this length, and tagCount is
     * taken from it.
     */
    public static final int[] tagIds = {
            0x9004, 0x9003, 0x9001,
            0x9006, 0x9005, 0x9000,
            0x9002, 0xA000
    };

    /**
     * Sized 8 to match tagIds; the next static block fills it one index at a time.
     */
    public static final int[] bitCounts = new int[8];

    static {
        // Only six of the eight positions are written, so indices 3 and 6 keep Java's default 0,
        // and a reader cannot tell those unset counts from a stored zero. Indices 4 and 7 hold 10
        // and the others 11.
        bitCounts[0] = 11;
        bitCounts[1] = 11;
        bitCounts[2] = 11;
        bitCounts[4] = 10;
        bitCounts[5] = 11;
        bitCounts[7] = 10;
    }

    /**
     * All eight flags start false, Java's default for a new boolean array.
     */
    public static final boolean[] enabledFlags = new boolean[8];

    static {
        // Index 7 is the only true flag. It is also the position of 0xA000 in tagIds, the one tag
        // outside the 0x9000 to 0x9006 run, and bitCounts[7] is 10.
        enabledFlags[7] = true;
    }

    /**
     * Evaluates to 8 during class initialization. Because it depends on an array length it is not
     * a compile-time constant, so code in other classes reads the field at run time rather than
     * inlining its value.
     */
    public static final int tagCount = tagIds.length;
    /**
     * Adding 0 leaves the value unchanged, so tagLimit is also 8. It must stay below tagCount,
     * because Java rejects an initializer that reads a static field by simple name before that
     * field's declaration.
     */
    public static final int tagLimit = 0 + tagCount;

    /**
     * Six rows of start values. Rows 0 to 3 hold one start each, and rows 4 and 5 hold two, both
     * ending in the shared start 0xCC00. The first starts run 0xA400, 0xA800, 0xAC00, 0xB000,
     * 0xB400, 0xB800, stepping by 0x400. That step is 1024, which is 2 raised to the width 10
     * stored for every entry in rangeWidths.
     */
    public static final int[][] rangeStarts = {
            {0xA400},
            {0xA800},
            {0xAC00},
            {0xB000},
            {0xB400, 0xCC00},
            {0xB800, 0xCC00}
    };

    /**
     * Has the same row shapes as rangeStarts (1, 1, 1, 1, 2, 2), so an index pair valid in one
     * table is valid in the other. If a start is added there without a width here, code that
     * indexes both tables alike gets ArrayIndexOutOfBoundsException on this one.
     */
    public static final int[][] rangeWidths = {
            {10},
            {10},
            {10},
            {10},
            {10, 10},
            {10, 10}
    };

    /**
     * A third table with the same row shapes. Every flag is true, so at present this table makes
     * no entry differ from another.
     */
    public static final boolean[][] validFlags = {
            {true},
            {true},
            {true},
            {true},
            {true, true},
            {true, true}
    };

    /**
     * Six entries, one per row of the six-row tables above, with -1 at positions 0, 2 and 4. The
     * other entries map 1 to 2, 3 to 5 and 5 to 3. Entries 3 and 5 point at each other, but entry
     * 2 holds -1 rather than pointing back to 1, so the mapping is not symmetric.
     */
    public static final int[] pairIndex = {-1, 2, -1, 5, -1, 3};

    /**
     * Six rows of three. The field is not final, so the whole table can be replaced at run time.
     * It reads BaseScreen.actionId2 through actionId13 in row-major order and pads the remaining
     * slots with -1, giving 2, 2, 2, 3, 2 and 1 real entries per row. If those BaseScreen fields
     * are not compile-time constants, building this table initializes BaseScreen first.
     */
    public static int[][] slotTable = {
            {BaseScreen.actionId2, BaseScreen.actionId3, -1},
            {BaseScreen.actionId4, BaseScreen.actionId5, -1},
            {BaseScreen.actionId6, BaseScreen.actionId7, -1},
            {BaseScreen.actionId8, BaseScreen.actionId9, BaseScreen.actionId10},
            {BaseScreen.actionId11, BaseScreen.actionId12, -1},
            {BaseScreen.actionId13, -1, -1}
    };

    /**
     * Flat list of six two-element pairs. In each pair the first element is -1 and the second
     * equals rangeStarts[i][0] for pair i; for example, pair 4 at indices 8 and 9 holds 0xB400,
     * like rangeStarts[4][0]. The values are copied literally rather than read from rangeStarts,
     * so changing a start in one table leaves the other unchanged.
     */
    public static int[] pairTable = {
            -1, 0xA400,
            -1, 0xA800,
            -1, 0xAC00,
            -1, 0xB000,
            -1, 0xB400,
            -1, 0xB800
    };

    /**
     * These declarations allocate only the outer arrays, and every row stays null until a static
     * block below assigns it, so they must stay above those blocks. Each outer length (6, 10, 4,
     * 15, 4, 16 or 12) matches the number of rows its block fills. A block that filled more rows
     * would throw ArrayIndexOutOfBoundsException, and one that filled fewer would leave null rows.
     */
    public static int[][] widthMap = new int[6][];
    public static int[][] lengthMap = new int[6][];
    public static int[][] positionMap = new int[6][];
    public static int[][] pointSets = new int[6][];
    public static int[][] offsetMap = new int[6][];
    public static int[][] pathTables = new int[6][];
    public static int[][] curveTables = new int[10][];
    public static int[][] markerTables = new int[4][];
    public static int[][] tableRows = new int[15][];
    public static int[][] indexTables = new int[4][];
    public static int[][] pairSets = new int[4][];
    public static int[][] codeTable = new int[16][];
    public static int[][] patternTable = new int[12][];

    static {
        {
            // Rows 0 to 4 are given 12 slots but only indices 0 to 10 are written, so index 11 of
            // each stays 0. Within each of these rows, the values at even indices 2 through 10
            // never decrease; row 0, for example, runs 2156, 2178, 3606, 3612, 4032.
            widthMap[0] = new int[12];
            widthMap[0][0] = 120;
            widthMap[0][1] = 380;
            widthMap[0][2] = 2156;
            widthMap[0][3] = 432;
            widthMap[0][4] = 2178;
            widthMap[0][5] = 390;
            widthMap[0][6] = 3606;
            widthMap[0][7] = 432;
            widthMap[0][8] = 3612;
            widthMap[0][9] = 390;
            widthMap[0][10] = 4032;

            widthMap[1] = new int[12];
            widthMap[1][0] = 120;
            widthMap[1][1] = 322;
            widthMap[1][2] = 2882;
            widthMap[1][3] = 372;
            widthMap[1][4] = 2988;
            widthMap[1][5] = 138;
            widthMap[1][6] = 4428;
            widthMap[1][7] = 372;
            widthMap[1][8] = 4432;
            widthMap[1][9] = 138;
            widthMap[1][10] = 4896;

            widthMap[2] = new int[12];
            widthMap[2][0] = 120;
            widthMap[2][1] = 1260;
            widthMap[2][2] = 1420;
            widthMap[2][3] = 120;
            widthMap[2][4] = 1572;
            widthMap[2][5] = 102;
            widthMap[2][6] = 2880;
            widthMap[2][7] = 100;
            widthMap[2][8] = 2892;
            widthMap[2][9] = 84;
            widthMap[2][10] = 3456;

            widthMap[3] = new int[12];
            widthMap[3][0] = 30;
            widthMap[3][1] = 114;
            widthMap[3][2] = 2028;
            widthMap[3][3] = 1512;
            widthMap[3][4] = 2120;
            widthMap[3][5] = 124;
            widthMap[3][6] = 2636;
            widthMap[3][7] = 1512;
            widthMap[3][8] = 2652;
            widthMap[3][9] = 1440;
            widthMap[3][10] = 3178;

            widthMap[4] = new int[12];
            widthMap[4][0] = 50;
            widthMap[4][1] = 1284;
            widthMap[4][2] = 660;
            widthMap[4][3] = 850;
            widthMap[4][4] = 672;
            widthMap[4][5] = 828;
            widthMap[4][6] = 2292;
            widthMap[4][7] = 154;
            widthMap[4][8] = 2292;
            widthMap[4][9] = 132;
            widthMap[4][10] = 2736;

            // Row 5 is shorter, with 4 slots of which indices 0 to 2 are written. A loop bounded
            // by the other rows' 12 entries would run past the end of this row.
            widthMap[5] = new int[4];
            widthMap[5][0] = 20;
            widthMap[5][1] = 120;
            widthMap[5][2] = 576;
        }
    }

    static {
        {
            // Six slots per row. Index 2 is never written in any row and stays 0, and index 3 is 1
            // only in rows 0 and 1.
            lengthMap[0] = new int[6];
            lengthMap[0][0] = 3912;
            lengthMap[0][1] = 394;
            lengthMap[0][3] = 1;
            // In rows 0 to 4, index 4 is always greater than index 0 and index 5 smaller than
            // index 1; here 4008 > 3912 and 348 < 394.
            lengthMap[0][4] = 4008;
            lengthMap[0][5] = 348;

            lengthMap[1] = new int[6];
            lengthMap[1][0] = 4791;
            lengthMap[1][1] = 146;
            lengthMap[1][3] = 1;
            lengthMap[1][4] = 4882;
            lengthMap[1][5] = 112;

            lengthMap[2] = new int[6];
            lengthMap[2][0] = 3332;
            lengthMap[2][1] = 87;
            lengthMap[2][4] = 3432;
            lengthMap[2][5] = 58;

            lengthMap[3] = new int[6];
            lengthMap[3][0] = 3050;
            lengthMap[3][1] = 1482;
            lengthMap[3][4] = 3144;
            lengthMap[3][5] = 1447;

            lengthMap[4] = new int[6];
            lengthMap[4][0] = 2626;
            lengthMap[4][1] = 150;
            lengthMap[4][4] = 2712;
            lengthMap[4][5] = 120;

            // Only index 4 of row 5 is written, with 30; its other five entries are 0.
            lengthMap[5] = new int[6];
            lengthMap[5][4] = 30;
        }
    }

    static {
        {
            // Row lengths are 28, 28, 20, 28, 24 and 12, each a multiple of 4. Only nonzero
            // entries are written, so every gap, such as indices 0, 1 and 5 of this row, holds 0.
            positionMap[0] = new int[28];
            positionMap[0][2] = 1000;
            positionMap[0][3] = 500;
            positionMap[0][4] = 1024;
            positionMap[0][6] = 1470;
            positionMap[0][7] = 500;
            positionMap[0][8] = 1500;
            positionMap[0][10] = 2000;
            positionMap[0][11] = 500;
            positionMap[0][12] = 2040;
            positionMap[0][14] = 2300;
            positionMap[0][15] = 500;
            positionMap[0][16] = 2304;
            positionMap[0][18] = 2592;
            positionMap[0][19] = 500;
            positionMap[0][20] = 2796;
            positionMap[0][22] = 3480;
            positionMap[0][23] = 500;
            positionMap[0][24] = 3600;
            positionMap[0][26] = 4200;
            positionMap[0][27] = 500;

            positionMap[1] = new int[28];
            positionMap[1][2] = 900;
            positionMap[1][3] = 372;
            positionMap[1][4] = 1048;
            positionMap[1][6] = 2024;
            positionMap[1][7] = 372;
            positionMap[1][8] = 2154;
            positionMap[1][10] = 2680;
            positionMap[1][11] = 372;
            positionMap[1][12] = 2700;
            positionMap[1][14] = 2990;
            positionMap[1][15] = 372;
            positionMap[1][16] = 2994;
            positionMap[1][18] = 3470;
            positionMap[1][19] = 372;
            positionMap[1][20] = 3500;
            positionMap[1][22] = 4300;
            positionMap[1][23] = 372;
            positionMap[1][24] = 4432;
            positionMap[1][26] = 4892;
            positionMap[1][27] = 372;

            // Unlike rows 0 and 1, this row writes index 1 and leaves index 0 at zero, so the set
            // of filled positions differs from row to row.
            positionMap[2] = new int[20];
            positionMap[2][1] = 860;
            positionMap[2][2] = 432;
            positionMap[2][3] = 1320;
            positionMap[2][5] = 168;
            positionMap[2][6] = 432;
            positionMap[2][7] = 860;
            positionMap[2][8] = 480;
            positionMap[2][9] = 168;
            positionMap[2][10] = 1356;
            positionMap[2][11] = 900;
            positionMap[2][12] = 1296;
            positionMap[2][14] = 2734;
            positionMap[2][15] = 168;
            positionMap[2][16] = 2820;
            positionMap[2][18] = 3456;
            positionMap[2][19] = 168;

            // Row 3 writes every index from 2 to 27, leaving only indices 0 and 1 at zero.
            positionMap[3] = new int[28];
            positionMap[3][2] = 912;
            positionMap[3][3] = 168;
            positionMap[3][4] = 960;
            positionMap[3][6] = 1824;
            positionMap[3][7] = 168;
            positionMap[3][8] = 1848;
            positionMap[3][10] = 2592;
            positionMap[3][11] = 132;
            positionMap[3][12] = 2002;
            positionMap[3][13] = 132;
            positionMap[3][14] = 2592;
            positionMap[3][15] = 220;
            positionMap[3][16] = 2002;
            positionMap[3][17] = 220;
            positionMap[3][18] = 2592;
            positionMap[3][19] = 764;
            positionMap[3][20] = 2002;
            positionMap[3][21] = 768;
            positionMap[3][22] = 2592;
            positionMap[3][23] = 1332;
            positionMap[3][24] = 2002;
            positionMap[3][25] = 1332;
            positionMap[3][26] = 3168;
            positionMap[3][27] = 1512;

            positionMap[4] = new int[24];
            positionMap[4][1] = 1140;
            positionMap[4][2] = 1082;
            positionMap[4][3] = 1332;
            positionMap[4][5] = 742;
            positionMap[4][6] = 772;
            positionMap[4][7] = 1114;
            positionMap[4][8] = 696;
            positionMap[4][9] = 494;
            positionMap[4][10] = 1250;
            positionMap[4][11] = 856;
            positionMap[4][12] = 1272;
            positionMap[4][13] = 24;
            positionMap[4][14] = 1730;
            positionMap[4][15] = 516;
            positionMap[4][16] = 1732;
            positionMap[4][17] = 24;
            positionMap[4][18] = 2232;
            positionMap[4][19] = 400;
            positionMap[4][20] = 2286;
            positionMap[4][21] = 24;
            positionMap[4][22] = 2758;
            positionMap[4][23] = 170;

            // Row 5 repeats one pattern in each group of four: 1000 at the third position and 300
            // at the fourth, at indices 2–3, 6–7 and 10–11.
            positionMap[5] = new int[12];
            positionMap[5][2] = 1000;
            positionMap[5][3] = 300;
            positionMap[5][6] = 1000;
            positionMap[5][7] = 300;
            positionMap[5][10] = 1000;
            positionMap[5][11] = 300;
        }
    }

    static {
        {
            // Each row packs groups of four values. In every group the third value is the first
            // plus 24 and the fourth is greater than the second; for example, 696, 338, 720, 402
            // gives 720 = 696 + 24 and 402 > 338. Row lengths are 24, 4, 0, 4, 44 and 0, all
            // multiples of 4.
            pointSets[0] = new int[]{
                    696, 338, 720, 402, 1152, 340, 1176, 400, 1488, 350, 1512, 406, 3156, 272, 3180, 328,
                    3372, 182, 3396, 268, 3204, 130, 3228, 200
            };

            pointSets[1] = new int[]{
                    3888, 120, 3912, 162
            };

            // Empty rather than null, so a loop over this row runs zero times instead of throwing
            // NullPointerException. Row 5 is empty in the same way.
            pointSets[2] = new int[]{};

            pointSets[3] = new int[]{
                    1296, 78, 1320, 142
            };

            // Eleven groups of four. Here too the third value is always the first plus 24, as in
            // the pair 1104 and 1128.
            pointSets[4] = new int[]{
                    216, 1212, 240, 1298, 576, 1224, 600, 1298, 720, 1140, 744, 1220, 288, 984, 312, 1046,
                    432, 924, 456, 982, 552, 864, 576, 922, 432, 804, 456, 862, 816, 624, 840, 848,
                    1104, 516, 1128, 620, 1884, 244, 1908, 298, 2184, 144, 2208, 218
            };

            pointSets[5] = new int[]{};
        }
    }

    static {
        {
            // Row lengths are 16, 24, 24, 56, 32 and 8, each a multiple of 8. Every row sets index
            // 1 to -120, and index 6 holds 100, 120 or 96 depending on the row. Unwritten indices
            // hold 0.
            offsetMap[0] = new int[16];
            offsetMap[0][1] = -120;
            offsetMap[0][3] = 3792;
            offsetMap[0][4] = 264;
            offsetMap[0][5] = 264;
            offsetMap[0][6] = 100;
            offsetMap[0][9] = 2664;
            offsetMap[0][10] = 2088;
            offsetMap[0][11] = 3792;
            offsetMap[0][13] = 264;
            offsetMap[0][14] = 100;

            offsetMap[1] = new int[24];
            offsetMap[1][1] = -120;
            offsetMap[1][3] = 4656;
            offsetMap[1][4] = 12;
            offsetMap[1][5] = 204;
            offsetMap[1][6] = 120;
            offsetMap[1][9] = 2496;
            offsetMap[1][10] = 1920;
            offsetMap[1][11] = 4656;
            offsetMap[1][12] = 12;
            offsetMap[1][13] = 12;
            offsetMap[1][14] = 120;
            offsetMap[1][17] = 4304;
            offsetMap[1][18] = 4304;
            offsetMap[1][19] = 4656;
            offsetMap[1][20] = 12;
            offsetMap[1][21] = 12;
            offsetMap[1][22] = 120;

            offsetMap[2] = new int[24];
            offsetMap[2][1] = -120;
            offsetMap[2][3] = 48;
            offsetMap[2][5] = 1152;
            offsetMap[2][6] = 120;
            // The small hexadecimal values 0x1 in this row, 0x2 in row 3 and 0x4 in row 4 sit only
            // at indices that are multiples of 8, namely 8, 16, 24, 32, 40 and 48.
            offsetMap[2][8] = 0x1;
            offsetMap[2][9] = 768;
            offsetMap[2][11] = 3216;
            offsetMap[2][13] = 1152;
            offsetMap[2][14] = 120;
            offsetMap[2][16] = 0x1;
            offsetMap[2][19] = 3216;
            offsetMap[2][22] = 120;

            // Row 3 is the longest, at 56 slots, or seven blocks of 8.
            offsetMap[3] = new int[56];
            offsetMap[3][1] = -120;
            offsetMap[3][3] = 2148;
            offsetMap[3][6] = 96;
            offsetMap[3][9] = 1896;
            offsetMap[3][10] = 1896;
            offsetMap[3][11] = 2148;
            offsetMap[3][13] = 60;
            offsetMap[3][14] = 96;
            offsetMap[3][17] = 1992;
            offsetMap[3][18] = 1992;
            offsetMap[3][19] = 2148;
            offsetMap[3][21] = 1344;
            offsetMap[3][22] = 96;
            offsetMap[3][24] = 0x2;
            offsetMap[3][25] = 60;
            offsetMap[3][26] = 2016;
            offsetMap[3][27] = 2148;
            offsetMap[3][28] = 60;
            offsetMap[3][29] = 1344;
            offsetMap[3][30] = 96;
            offsetMap[3][32] = 0x2;
            offsetMap[3][33] = 156;
            offsetMap[3][34] = 2016;
            offsetMap[3][35] = 2352;
            offsetMap[3][36] = 60;
            offsetMap[3][37] = 1344;
            offsetMap[3][38] = 96;
            offsetMap[3][40] = 0x2;
            offsetMap[3][41] = 1060;
            offsetMap[3][42] = 2016;
            offsetMap[3][43] = 2940;
            offsetMap[3][44] = 1060;
            offsetMap[3][45] = 1344;
            offsetMap[3][46] = 96;
            offsetMap[3][48] = 0x2;
            offsetMap[3][49] = 1332;
            offsetMap[3][50] = 2016;
            offsetMap[3][51] = 2940;
            offsetMap[3][52] = 1332;
            offsetMap[3][53] = 1344;
            offsetMap[3][54] = 96;

            offsetMap[4] = new int[32];
            offsetMap[4][1] = -120;
            offsetMap[4][3] = 2520;
            offsetMap[4][5] = 1164;
            offsetMap[4][6] = 120;
            offsetMap[4][8] = 0x4;
            offsetMap[4][9] = 38470496;
            offsetMap[4][10] = 516;
            offsetMap[4][11] = 2520;
            offsetMap[4][13] = 864;
            offsetMap[4][14] = 120;
            offsetMap[4][17] = 2136;
            offsetMap[4][18] = 1800;
            offsetMap[4][19] = 2520;
            offsetMap[4][21] = 864;
            offsetMap[4][22] = 120;
            offsetMap[4][25] = 2168;
            offsetMap[4][26] = 2160;
            offsetMap[4][27] = 2520;
            offsetMap[4][29] = 864;
            offsetMap[4][30] = 120;

            // Row 5 is a single block of 8 with only indices 1, 3 and 6 written.
            offsetMap[5] = new int[8];
            offsetMap[5][1] = -120;
            offsetMap[5][3] = 1000;
            offsetMap[5][6] = 120;
        }
    }

    static {
        {
            // Rows pack five-value records of four values followed by a fifth. In every record the
            // third value is at least the first and the fourth at least the second, as in 15, 320,
            // 50, 370. The fifth value of the first record is never written and stays 0. Later
            // fifth values never decrease, though some repeat, such as 6 at indices 34 and 39
            // here.
            pathTables[0] = new int[50];
            pathTables[0][0] = 15;
            pathTables[0][1] = 320;
            pathTables[0][2] = 50;
            pathTables[0][3] = 370;
            pathTables[0][5] = 635;
            pathTables[0][6] = 365;
            pathTables[0][7] = 675;
            pathTables[0][8] = 400;
            pathTables[0][9] = 1;
            pathTables[0][10] = 1040;
            pathTables[0][11] = 350;
            pathTables[0][12] = 1065;
            pathTables[0][13] = 380;
            pathTables[0][14] = 2;
            pathTables[0][15] = 1630;
            pathTables[0][16] = 290;
            pathTables[0][17] = 1650;
            pathTables[0][18] = 310;
            pathTables[0][19] = 3;
            pathTables[0][20] = 2450;
            pathTables[0][21] = 340;
            pathTables[0][22] = 2480;
            pathTables[0][23] = 370;
            pathTables[0][24] = 4;
            pathTables[0][25] = 2750;
            pathTables[0][26] = 375;
            pathTables[0][27] = 2775;
            pathTables[0][28] = 385;
            pathTables[0][29] = 5;
            pathTables[0][30] = 2805;
            pathTables[0][31] = 245;
            pathTables[0][32] = 2845;
            pathTables[0][33] = 265;
            pathTables[0][34] = 6;
            pathTables[0][35] = 2805;
            pathTables[0][36] = 220;
            pathTables[0][37] = 2845;
            pathTables[0][38] = 244;
            pathTables[0][39] = 6;
            pathTables[0][40] = 3245;
            pathTables[0][41] = 305;
            pathTables[0][42] = 3265;
            pathTables[0][43] = 325;
            pathTables[0][44] = 7;
            pathTables[0][45] = 3140;
            pathTables[0][46] = 110;
            pathTables[0][47] = 3165;
            pathTables[0][48] = 120;
            pathTables[0][49] = 8;

            // Seven records, whose fifth values run from 0 to 6 without repeats.
            pathTables[1] = new int[35];
            pathTables[1][0] = 480;
            pathTables[1][1] = 200;
            pathTables[1][2] = 500;
            pathTables[1][3] = 250;
            pathTables[1][5] = 795;
            pathTables[1][6] = 230;
            pathTables[1][7] = 830;
            pathTables[1][8] = 260;
            pathTables[1][9] = 1;
            pathTables[1][10] = 1995;
            pathTables[1][11] = 115;
            pathTables[1][12] = 2030;
            pathTables[1][13] = 130;
            pathTables[1][14] = 2;
            pathTables[1][15] = 3296;
            pathTables[1][16] = 126;
            pathTables[1][17] = 3316;
            pathTables[1][18] = 142;
            pathTables[1][19] = 3;
            pathTables[1][20] = 3562;
            pathTables[1][21] = 32;
            pathTables[1][22] = 3598;
            pathTables[1][23] = 60;
            pathTables[1][24] = 4;
            pathTables[1][25] = 3862;
            pathTables[1][26] = 90;
            pathTables[1][27] = 3888;
            pathTables[1][28] = 112;
            pathTables[1][29] = 5;
            pathTables[1][30] = 4272;
            pathTables[1][31] = 80;
            pathTables[1][32] = 4346;
            pathTables[1][33] = 110;
            pathTables[1][34] = 6;

            pathTables[2] = new int[45];
            pathTables[2][0] = 204;
            pathTables[2][1] = 1068;
            pathTables[2][2] = 228;
            pathTables[2][3] = 1092;
            pathTables[2][5] = 120;
            pathTables[2][6] = 876;
            pathTables[2][7] = 144;
            pathTables[2][8] = 900;
            pathTables[2][9] = 1;
            pathTables[2][10] = 288;
            pathTables[2][11] = 816;
            pathTables[2][12] = 312;
            pathTables[2][13] = 840;
            pathTables[2][14] = 2;
            pathTables[2][15] = 156;
            pathTables[2][16] = 648;
            pathTables[2][17] = 180;
            pathTables[2][18] = 672;
            pathTables[2][19] = 3;
            pathTables[2][20] = 432;
            pathTables[2][21] = 432;
            pathTables[2][22] = 456;
            pathTables[2][23] = 456;
            pathTables[2][24] = 4;
            pathTables[2][25] = 1548;
            pathTables[2][26] = 72;
            pathTables[2][27] = 1572;
            pathTables[2][28] = 96;
            pathTables[2][29] = 5;
            pathTables[2][30] = 1932;
            pathTables[2][31] = 108;
            pathTables[2][32] = 1956;
            pathTables[2][33] = 120;
            pathTables[2][34] = 6;
            pathTables[2][35] = 2088;
            pathTables[2][36] = 108;
            pathTables[2][37] = 2112;
            pathTables[2][38] = 132;
            pathTables[2][39] = 7;
            pathTables[2][40] = 2544;
            pathTables[2][41] = 108;
            pathTables[2][42] = 2568;
            pathTables[2][43] = 132;
            pathTables[2][44] = 8;

            // Twelve records. The fifth value 8 repeats at indices 44 and 49, so the last fifth
            // value is 10 rather than 11.
            pathTables[3] = new int[60];
            pathTables[3][0] = 156;
            pathTables[3][1] = 96;
            pathTables[3][2] = 180;
            pathTables[3][3] = 120;
            pathTables[3][5] = 576;
            pathTables[3][6] = 48;
            pathTables[3][7] = 600;
            pathTables[3][8] = 72;
            pathTables[3][9] = 1;
            pathTables[3][10] = 816;
            pathTables[3][11] = 84;
            pathTables[3][12] = 840;
            pathTables[3][13] = 108;
            pathTables[3][14] = 2;
            pathTables[3][15] = 1116;
            pathTables[3][16] = 36;
            pathTables[3][17] = 1140;
            pathTables[3][18] = 60;
            pathTables[3][19] = 3;
            pathTables[3][20] = 1428;
            pathTables[3][21] = 84;
            pathTables[3][22] = 1452;
            pathTables[3][23] = 108;
            pathTables[3][24] = 4;
            pathTables[3][25] = 2100;
            pathTables[3][26] = 132;
            pathTables[3][27] = 2118;
            pathTables[3][28] = 156;
            pathTables[3][29] = 5;
            pathTables[3][30] = 2220;
            pathTables[3][31] = 156;
            pathTables[3][32] = 2244;
            pathTables[3][33] = 180;
            pathTables[3][34] = 6;
            pathTables[3][35] = 2280;
            pathTables[3][36] = 228;
            pathTables[3][37] = 2304;
            pathTables[3][38] = 264;
            pathTables[3][39] = 7;
            pathTables[3][40] = 2232;
            pathTables[3][41] = 444;
            pathTables[3][42] = 2256;
            pathTables[3][43] = 468;
            pathTables[3][44] = 8;
            pathTables[3][45] = 2280;
            pathTables[3][46] = 492;
            pathTables[3][47] = 2304;
            pathTables[3][48] = 516;
            pathTables[3][49] = 8;
            pathTables[3][50] = 2316;
            pathTables[3][51] = 660;
            pathTables[3][52] = 2340;
            pathTables[3][53] = 684;
            pathTables[3][54] = 9;
            pathTables[3][55] = 2256;
            pathTables[3][56] = 804;
            pathTables[3][57] = 2280;
            pathTables[3][58] = 828;
            pathTables[3][59] = 10;

            pathTables[4] = new int[50];
            pathTables[4][0] = 96;
            pathTables[4][1] = 1272;
            pathTables[4][2] = 120;
            pathTables[4][3] = 1296;
            pathTables[4][5] = 672;
            pathTables[4][6] = 1164;
            pathTables[4][7] = 696;
            pathTables[4][8] = 1188;
            pathTables[4][9] = 1;
            pathTables[4][10] = 420;
            pathTables[4][11] = 1080;
            pathTables[4][12] = 444;
            pathTables[4][13] = 1104;
            pathTables[4][14] = 2;
            pathTables[4][15] = 468;
            pathTables[4][16] = 960;
            pathTables[4][17] = 492;
            pathTables[4][18] = 984;
            pathTables[4][19] = 3;
            pathTables[4][20] = 768;
            pathTables[4][21] = 792;
            pathTables[4][22] = 792;
            pathTables[4][23] = 816;
            pathTables[4][24] = 4;
            pathTables[4][25] = 996;
            pathTables[4][26] = 600;
            pathTables[4][27] = 1020;
            pathTables[4][28] = 624;
            pathTables[4][29] = 5;
            pathTables[4][30] = 1464;
            pathTables[4][31] = 420;
            pathTables[4][32] = 1488;
            pathTables[4][33] = 444;
            pathTables[4][34] = 6;
            pathTables[4][35] = 1812;
            pathTables[4][36] = 348;
            pathTables[4][37] = 1836;
            pathTables[4][38] = 360;
            pathTables[4][39] = 7;
            pathTables[4][40] = 1992;
            pathTables[4][41] = 204;
            pathTables[4][42] = 2016;
            pathTables[4][43] = 228;
            pathTables[4][44] = 8;
            pathTables[4][45] = 2160;
            pathTables[4][46] = 114;
            pathTables[4][47] = 2184;
            pathTables[4][48] = 138;
            pathTables[4][49] = 9;

            // Zero-length rather than null, so row 5 has no records and a loop over it does
            // nothing.
            pathTables[5] = new int[0];
        }
    }

    static {
        {
            // Each row is a flat list of value pairs with even length. Rows 0 to 3 start and end
            // on the same pair; row 0, for instance, has 2719, 1435 at both ends. The four rows
            // use four different pairs for this.
            curveTables[0] = new int[]{2719, 1435, 2707, 1434, 2696, 1425, 2683, 1413,
                    2671, 1383, 2670, 1362, 2682, 1351, 2696, 1349,
                    2708, 1354, 2731, 1370, 2738, 1385, 2740, 1404,
                    2736, 1419, 2730, 1427, 2719, 1435};

            curveTables[1] = new int[]{2790, 1421, 2790, 1410, 2775, 1403, 2766, 1390,
                    2755, 1371, 2759, 1351, 2774, 1337, 2789, 1342,
                    2804, 1348, 2816, 1364, 2824, 1378, 2824, 1390,
                    2817, 1409, 2804, 1415, 2790, 1421};

            curveTables[2] = new int[]{2886, 1421, 2871, 1415, 2857, 1408, 2846, 1388,
                    2846, 1366, 2855, 1351, 2867, 1340, 2881, 1349,
                    2894, 1344, 2908, 1338, 2919, 1347, 2922, 1374,
                    2919, 1389, 2908, 1402, 2896, 1412, 2886, 1421};

            curveTables[3] = new int[]{2961, 1433, 2953, 1422, 2947, 1407, 2959, 1392,
                    2943, 1374, 2943, 1355, 2961, 1345, 2983, 1345,
                    3000, 1355, 3014, 1369, 3018, 1384, 3006, 1395,
                    3019, 1413, 3007, 1432, 2989, 1435, 2975, 1433,
                    2961, 1433};

            // Rows 4 to 9 each start on the start-and-end pair of one of rows 0 to 3 and finish on
            // that of another. Row 4 links rows 0 and 1, row 5 links 0 and 2, row 6 links 0 and 3,
            // row 7 links 1 and 2, row 8 links 1 and 3, and row 9 links 2 and 3, so each pairing
            // appears exactly once. Changing one of those four pairs means changing it in every
            // row that repeats it.
            curveTables[4] = new int[]{2719, 1435, 2707, 1425, 2712, 1409, 2724, 1395,
                    2710, 1374, 2720, 1349, 2724, 1336, 2764, 1332,
                    2786, 1336, 2802, 1355, 2802, 1377, 2813, 1399,
                    2804, 1416, 2790, 1421};

            curveTables[5] = new int[]{2719, 1435, 2697, 1412, 2685, 1386, 2698, 1360,
                    2726, 1344, 2756, 1340, 2790, 1349, 2821, 1337,
                    2844, 1345, 2867, 1366, 2860, 1391, 2869, 1412,
                    2886, 1421};

            curveTables[6] = new int[]{2719, 1435, 2695, 1419, 2683, 1385, 2701, 1354,
                    2725, 1345, 2750, 1353, 2775, 1345, 2800, 1354,
                    2826, 1339, 2882, 1339, 2907, 1351, 2936, 1345,
                    2965, 1356, 2997, 1377, 3008, 1410, 2998, 1433,
                    2961, 1433};

            curveTables[7] = new int[]{2790, 1421, 2770, 1417, 2757, 1397, 2760, 1370,
                    2775, 1346, 2804, 1335, 2832, 1345, 2858, 1343,
                    2887, 1342, 2910, 1355, 2919, 1384, 2917, 1409,
                    2900, 1416, 2886, 1421};

            curveTables[8] = new int[]{2790, 1421, 2794, 1402, 2778, 1385, 2787, 1368,
                    2776, 1350, 2791, 1336, 2815, 1336, 2851, 1342,
                    2905, 1346, 2936, 1342, 2953, 1352, 2989, 1352,
                    3012, 1367, 3021, 1392, 3015, 1421, 2993, 1432,
                    2961, 1433};

            curveTables[9] = new int[]{2886, 1421, 2903, 1414, 2917, 1396, 2911, 1378,
                    2924, 1354, 2948, 1341, 2977, 1349, 2990, 1366,
                    2981, 1384, 2988, 1405, 2971, 1412, 2961, 1433};
        }
    }

    static {
        {
            // Flat lists of value pairs with lengths 20, 6, 16 and 4.
            markerTables[0] = new int[]{35, 1212, 83, 1212, 132, 1212, 143, 1187,
                    143, 1163, 204, 1138, 240, 1138, 275, 1138,
                    310, 1138, 275, 1283};

            // Every pair in this row has 792 as its first value, just as every pair in row 2 has
            // 263.
            markerTables[1] = new int[]{792, 1127, 792, 1091, 792, 1068};

            markerTables[2] = new int[]{263, 971, 263, 947, 263, 923, 263, 899,
                    263, 852, 263, 827, 263, 804, 263, 780};

            // Holds the same pair twice, so the row has two entries but only one distinct pair.
            markerTables[3] = new int[]{731, 781, 731, 781};
        }
    }

    static {
        {
            // Fifteen rows of six values. Element 0 is always -23, and element 1 is -2 for rows 0
            // to 2 and 2 after that. Element 2 equals the row's own index, element 4 never
            // decreases from row to row, and element 5 is 0 for rows 0 to 3, 1 for rows 4 to 11
            // and 2 for rows 12 to 14. Rows 0 to 14 of codeTable repeat these values with elements
            // 0 and 3 lowered by 20, so -23, -2, 0, -75 here becomes -43, -2, 0, -95 there.
            tableRows[0] = new int[]{-23, -2, 0, -75, -38, 0};

            tableRows[1] = new int[]{-23, -2, 1, -60, -32, 0};

            tableRows[2] = new int[]{-23, -2, 2, -60, -26, 0};

            tableRows[3] = new int[]{-23, 2, 3, -52, -26, 0};

            tableRows[4] = new int[]{-23, 2, 4, -42, -22, 1};

            tableRows[5] = new int[]{-23, 2, 5, -40, -18, 1};

            tableRows[6] = new int[]{-23, 2, 6, -38, -12, 1};

            tableRows[7] = new int[]{-23, 2, 7, -38, -8, 1};

            tableRows[8] = new int[]{-23, 2, 8, -44, 0, 1};

            tableRows[9] = new int[]{-23, 2, 9, -42, 2, 1};

            tableRows[10] = new int[]{-23, 2, 10, -40, 10, 1};

            tableRows[11] = new int[]{-23, 2, 11, -40, 12, 1};

            tableRows[12] = new int[]{-23, 2, 12, -38, 24, 2};

            tableRows[13] = new int[]{-23, 2, 13, -34, 28, 2};

            tableRows[14] = new int[]{-23, 2, 14, -32, 30, 2};
        }
    }

    static {
        {
            // Rows have 160, 209, 84 and 144 slots, and every slot that is not written holds 0. No
            // nonzero value appears in two rows: row 0 uses 1–21 and 25, row 1 uses 22–24 and
            // 26–36, row 2 uses 37–47 and row 3 uses 48–62. Together they cover 1 through 62 with
            // no gaps, while some values repeat within a row, like 6, 7 and 8 here.
            indexTables[0] = new int[160];
            indexTables[0][0] = 1;
            indexTables[0][1] = 2;
            indexTables[0][2] = 3;
            indexTables[0][21] = 4;
            indexTables[0][22] = 5;
            indexTables[0][23] = 6;
            indexTables[0][24] = 7;
            indexTables[0][25] = 8;
            indexTables[0][43] = 9;
            indexTables[0][44] = 10;
            indexTables[0][45] = 11;
            indexTables[0][46] = 12;
            indexTables[0][47] = 6;
            indexTables[0][48] = 7;
            indexTables[0][49] = 8;
            indexTables[0][67] = 9;
            indexTables[0][68] = 10;
            indexTables[0][69] = 11;
            indexTables[0][70] = 12;
            indexTables[0][71] = 6;
            indexTables[0][72] = 7;
            indexTables[0][73] = 8;
            indexTables[0][91] = 9;
            indexTables[0][92] = 10;
            indexTables[0][93] = 11;
            indexTables[0][94] = 12;
            indexTables[0][95] = 13;
            indexTables[0][96] = 14;
            indexTables[0][115] = 15;
            indexTables[0][116] = 16;
            indexTables[0][117] = 17;
            indexTables[0][118] = 18;
            indexTables[0][137] = 19;
            indexTables[0][138] = 20;
            indexTables[0][139] = 21;
            // Index 159, the last slot, is the only entry written after index 139 in this row.
            indexTables[0][159] = 25;

            // Row 1 leaves indices 0 through 16 at zero; its first value is at index 17.
            indexTables[1] = new int[209];
            indexTables[1][17] = 33;
            indexTables[1][18] = 36;
            indexTables[1][34] = 33;
            indexTables[1][35] = 35;
            indexTables[1][36] = 34;
            indexTables[1][51] = 33;
            indexTables[1][52] = 35;
            indexTables[1][53] = 34;
            indexTables[1][68] = 33;
            indexTables[1][69] = 35;
            indexTables[1][70] = 34;
            indexTables[1][85] = 33;
            indexTables[1][86] = 35;
            indexTables[1][87] = 34;
            indexTables[1][102] = 33;
            indexTables[1][103] = 35;
            indexTables[1][104] = 34;
            indexTables[1][119] = 33;
            indexTables[1][120] = 35;
            indexTables[1][121] = 34;
            indexTables[1][136] = 31;
            indexTables[1][137] = 32;
            indexTables[1][138] = 34;
            indexTables[1][153] = 27;
            indexTables[1][154] = 28;
            indexTables[1][155] = 29;
            indexTables[1][156] = 30;
            indexTables[1][171] = 22;
            indexTables[1][172] = 23;
            indexTables[1][173] = 24;
            indexTables[1][190] = 26;

            // Row 2 writes its first and last slots, 0 and 83, unlike rows 1 and 3, whose first
            // entries begin further in.
            indexTables[2] = new int[84];
            indexTables[2][0] = 37;
            indexTables[2][1] = 39;
            indexTables[2][12] = 38;
            indexTables[2][13] = 40;
            indexTables[2][14] = 41;
            indexTables[2][15] = 39;
            indexTables[2][26] = 42;
            indexTables[2][27] = 40;
            indexTables[2][28] = 41;
            indexTables[2][29] = 39;
            indexTables[2][40] = 42;
            indexTables[2][41] = 40;
            indexTables[2][42] = 41;
            indexTables[2][43] = 39;
            indexTables[2][54] = 42;
            indexTables[2][55] = 40;
            indexTables[2][56] = 41;
            indexTables[2][57] = 43;
            indexTables[2][68] = 42;
            indexTables[2][69] = 44;
            indexTables[2][70] = 45;
            indexTables[2][82] = 46;
            indexTables[2][83] = 47;

            indexTables[3] = new int[144];
            indexTables[3][14] = 59;
            indexTables[3][15] = 61;
            indexTables[3][28] = 59;
            indexTables[3][29] = 57;
            indexTables[3][30] = 60;
            indexTables[3][31] = 62;
            indexTables[3][42] = 59;
            indexTables[3][43] = 57;
            indexTables[3][44] = 60;
            indexTables[3][45] = 58;
            indexTables[3][56] = 59;
            indexTables[3][57] = 57;
            indexTables[3][58] = 60;
            indexTables[3][59] = 58;
            indexTables[3][70] = 59;
            indexTables[3][71] = 57;
            indexTables[3][72] = 60;
            indexTables[3][73] = 58;
            indexTables[3][84] = 56;
            indexTables[3][85] = 57;
            indexTables[3][86] = 60;
            indexTables[3][87] = 58;
            indexTables[3][98] = 53;
            indexTables[3][99] = 54;
            indexTables[3][100] = 55;
            indexTables[3][101] = 58;
            indexTables[3][113] = 50;
            indexTables[3][114] = 51;
            indexTables[3][115] = 52;
            indexTables[3][128] = 48;
            indexTables[3][129] = 49;
        }
    }

    static {
        {
            // Four rows, each holding exactly two values.
            pairSets[0] = new int[]{0x14, 0x08};

            pairSets[1] = new int[]{0x13, 0x0B};

            pairSets[2] = new int[]{0x0C, 0x07};

            pairSets[3] = new int[]{0x10, 0x09};
        }
    }

    static {
        {
            // Sixteen rows of nine values. As in tableRows, element 2 equals the row index.
            // Elements 6 to 8 are 0 in rows 0 to 14.
            codeTable[0] = new int[]{-43, -2, 0, -95, -38, 0, 0, 0, 0};

            codeTable[1] = new int[]{-43, -2, 1, -80, -32, 0, 0, 0, 0};

            codeTable[2] = new int[]{-43, -2, 2, -80, -26, 0, 0, 0, 0};

            codeTable[3] = new int[]{-43, 2, 3, -72, -26, 0, 0, 0, 0};

            codeTable[4] = new int[]{-43, 2, 4, -62, -22, 1, 0, 0, 0};

            codeTable[5] = new int[]{-43, 2, 5, -60, -18, 1, 0, 0, 0};

            codeTable[6] = new int[]{-43, 2, 6, -58, -12, 1, 0, 0, 0};

            codeTable[7] = new int[]{-43, 2, 7, -58, -8, 1, 0, 0, 0};

            codeTable[8] = new int[]{-43, 2, 8, -64, 0, 1, 0, 0, 0};

            codeTable[9] = new int[]{-43, 2, 9, -62, 2, 1, 0, 0, 0};

            codeTable[10] = new int[]{-43, 2, 10, -60, 10, 1, 0, 0, 0};

            codeTable[11] = new int[]{-43, 2, 11, -60, 12, 1, 0, 0, 0};

            codeTable[12] = new int[]{-43, 2, 12, -58, 24, 2, 0, 0, 0};

            codeTable[13] = new int[]{-43, 2, 13, -54, 28, 2, 0, 0, 0};

            codeTable[14] = new int[]{-43, 2, 14, -52, 30, 2, 0, 0, 0};

            // Row 15 has no counterpart in tableRows, which stops at row 14. It is the only row
            // with nonzero values in elements 6 to 8 (-10, -1, 1), and its first two elements, -54
            // and 6, also break the -43 and ±2 pattern of the rows above.
            codeTable[15] = new int[]{-54, 6, 15, -56, 40, 2, -10, -1, 1};
        }
    }

    static {
        {
            // Twelve rows of three values. Row 2 repeats row 0, and rows 8 to 11 repeat rows 4 to
            // 7 one for one. These are separate arrays, so editing one copy leaves the other
            // unchanged.
            patternTable[0] = new int[]{5, -22, -10};

            patternTable[1] = new int[]{-22, -3, 4};

            patternTable[2] = new int[]{5, -22, -10};

            patternTable[3] = new int[]{-22, -1, 4};

            // In rows 4 to 11 the third element is always 0, unlike rows 0 to 3, where it is -10
            // or 4.
            patternTable[4] = new int[]{8, 0, 0};

            patternTable[5] = new int[]{-7, -26, 0};

            patternTable[6] = new int[]{8, 5, 0};

            patternTable[7] = new int[]{0, 22, 0};

            patternTable[8] = new int[]{8, 0, 0};

            patternTable[9] = new int[]{-7, -26, 0};

            patternTable[10] = new int[]{8, 5, 0};

            patternTable[11] = new int[]{0, 22, 0};
        }
    }

}
