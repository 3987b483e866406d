import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose painting depends on gameState and stage. All state is static, so every instance
 * shares it.
 */
final class CricketCanvas extends Canvas implements Runnable {

    private static boolean started;

    private static Thread gameThread;

    private static byte[] dataBuffer;

    private static int waitCounter;

    private static int animValue;
    private static int animMax;
    private static int nextState;
    private static int phase;

    public static int currentOption = -1;
    public static int errorCode;

    private static int gameState;
    private static int stage;

    private static boolean active;

    /**
     * -1 means no option is remembered for replay in stage 8.
     */
    private static int lastSoundId = -1;
    private static int[] heroX;
    private static int[] accelerations;
    private static int[] colOffsets;
    private static int[] fieldPositionsX;
    private static int[] batterStats;
    private static boolean active2;
    private static int[][][][] animationFrames;
    private static int[][][] formationOffsets;
    private static int[] ballState;
    private static int[] ballYs;
    private static int[] ballZs;
    private static int[] eventQueue;
    private static int[] sinTable;
    private static int[][] enemies;
    public static short[] animFrames;
    private static int[] activeSlots;
    private static int[][] players;
    /**
     * Both sides start as all ones until clearTables sets them to zero.
     */
    public static int[][] fieldMarks = {
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    public static int[][] fieldCounts = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    private static int[] attackPower;
    private static int[] aimPos;
    public static int[] ballTrack;
    public static int laneIndex;
    private static int[] ballPosition;
    private static int[][] batterTable;
    private static int[] batterOuts;
    private static int[][] cardPositions;
    public static int batsmanOut;
    public static int[] battingOrder = {0, 1};
    public static int[] batterScores2 = {0, 0};
    public static boolean gameActive;
    public static boolean musicOn;

    /**
     * Two sides of 100 cells, five ints per cell.
     */
    private static int[][] animFrames3 = new int[2][500];
    private static int[] animCounters = {0, 0};
    private static Image backdropImage2;
    private static int backdropIndex;

    public final void paint(Graphics screen) {
        // The Graphics is handed over before the started check, so CommentaryData holds the
        // current one even while nothing is painted.
        CommentaryData.screenGraphics = screen;
        if (!started) {
            return;
        }
        switch (gameState) {
            case 2: {
                switch (stage) {
                    case 10:
                    case 3:
                    case 5:
                        CommentaryData.drawCommentary(screen);
                        break;
                    case 1: {
                        Graphics g = screen;
                        screen.setGrayScale(255);
                        g.fillRect(0, 0, 240, 320);
                        if (backdropImage2 != null) {
                            // 120, 160 is the centre of the 240 x 320 area.
                            g.drawImage(backdropImage2, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    }
                    case 2:
                    case 4:
                    case 6: {
                        Graphics g = screen;
                        screen.setColor(5401030);
                        g.setClip(0, 0, 240, 320);
                        g.fillRect(0, 0, 240, 320);
                        if (stage == 6) {
                            if (phase == 3) {
                                // Shifting by 2 delays the commentary: -2 >> 2 is -1 and 3 >> 2 is
                                // 0, so drawing starts only once animValue reaches 4.
                                int alpha = animValue >> 2;
                                if (alpha > 0) {
                                    CommentaryData.drawState = 1;
                                    CommentaryData.drawCommentary(g);
                                }
                            }
                        }
                        // progress bar
                        int animNow = animValue;
                        int animTotal = animMax;
                        int filled = animNow;
                        Graphics barGraphics = g;
                        // The bar rises by the image offset, e.g. offsetY 0 gives barY 272 with
                        // the outline at y 274 and the fill at y 276.
                        int barY = 280 - (CommentaryData.offsetY + 8);
                        barGraphics.setClip(0, 0, 240, 320);
                        barGraphics.setGrayScale(255);
                        if (CommentaryData.offsetY > 0) {
                            barGraphics.drawImage(CommentaryData.progressImage, 0, barY, Graphics.TOP | Graphics.LEFT);
                        }
                        barGraphics.drawRect(58, barY + 2 + CommentaryData.offsetY, 123, 5);
                        // setStage starts animValue at -2, so no fill is drawn until it turns
                        // positive.
                        if (filled > 0) {
                            // Clamping keeps the fill inside the outline: at most 120 pixels from
                            // x 60 ends at 180, within the rectangle drawn from 58 with width 123.
                            if (filled > animTotal) {
                                filled = animTotal;
                            }
                            // Width scales the clamped value onto 120 pixels, e.g. animMax 160 and
                            // animValue 80 give 120 * 80 / 160 = 60. The divisor is never zero
                            // here because setStage gives animMax 4 or 160 for stages 2, 4 and 6,
                            // the only stages that reach this branch.
                            int barWidth = 120 * filled / animTotal;
                            barGraphics.fillRect(60, barY + 4 + CommentaryData.offsetY, barWidth, 2);
                            break;
                        }
                        break;
                    }
                    case 11:
                    case 9: {
                        paintScreen(screen);
                        drawScreen(screen);
                        CommentaryData.drawCommentary(screen);
                        break;
                    }
                    case 8: {
                        paintScreen(screen);
                        drawScreen(screen);
                        CommentaryData.drawOverlay(1, 0, 255, 36);
                        break;
                    }
                }
                break;
            }
            // Every gameState other than 2 clears the whole 240 x 320 screen to black.
            default: {
                screen.setColor(0);
                screen.setClip(0, 0, 240, 320);
                screen.fillRect(0, 0, 240, 320);
                break;
            }
        }
    }

    public static void setMode(int mode) {
        // waitCounter restarts on every mode change, including unknown modes.
        waitCounter = 0;
        gameState = mode;
        switch (mode) {
            case 3: {
                // Same rule as stage 9, but active is left as it is, so no replay is armed here.
                if (CommentaryData.commentaryState != 3 || CommentaryData.optionIndex == -1) {
                    lastSoundId = -1;
                } else if (CommentaryData.optionIndex != 0) {
                    lastSoundId = CommentaryData.optionIndex;
                }
                break;
            }
            case 0: {
                break;
            }
            case 1: {
                // Mode 1 is the only place that sets started; paint draws nothing before it.
                started = true;
                break;
            }
            case 2: {
                break;
            }
        }
    }

    public static void setStage(int stageValue) {
        waitCounter = 0;
        // Entering a stage always restarts waitCounter, even for values with no case below.
        stage = stageValue;
        switch (stageValue) {
            case 7: {
                newGame();
                break;
            }
            case 1: {
                // The backdrop is dropped on entry, so stage 1 paints plain white until an image
                // is set again.
                backdropIndex = -1;
                backdropImage2 = null;
                break;
            }
            case 2: {
                animValue = -2;
                phase = 2;
                animMax = 4;
                nextState = 3;
                break;
            }
            case 4: {
                animValue = -2;
                phase = 1;
                animMax = 4;
                nextState = 5;
                break;
            }
            case 6: {
                animValue = -2;
                phase = 3;
                animMax = 160;
                // Stage 6 finishes into stage 8 while a game or music is on, otherwise into stage
                // 7, which starts a new game.
                if (gameActive || musicOn) {
                    nextState = 8;
                } else {
                    nextState = 7;
                }
                break;
            }
            case 10: {
                CommentaryData.setPhase(1);
                break;
            }
            case 11: {
                CommentaryData.setPhase(3);
                break;
            }
            case 9: {
                // Only a confirmed choice (commentaryState 3 with an option) is remembered, and
                // option 0 leaves the previous lastSoundId untouched. Any other case forgets it.
                if (CommentaryData.commentaryState == 3 && CommentaryData.optionIndex != -1) {
                    if (CommentaryData.optionIndex != 0) {
                        active = true;
                        lastSoundId = CommentaryData.optionIndex;
                    }
                } else {
                    lastSoundId = -1;
                }
                CommentaryData.setPhase(0);
                break;
            }
            case 8: {
                CommentaryData.setOverlay(4, 1);
                // The remembered option is replayed only after a stage 9 selection set active, and
                // active is cleared every time, so the replay happens at most once per selection.
                // Failures from setPhase are ignored so the stage change still completes.
                if (active && lastSoundId != -1) {
                    try {
                        CommentaryData.setPhase(lastSoundId);
                    } catch (Exception ex) {
                    }
                }
                active = false;
                break;
            }
        }
    }

    private static void loadTables(int step) {
        // One step runs per call, 0 to 3 in order, since steps 1 to 3 write into arrays that step
        // 0 allocates. Any failure is swallowed and reported only through errorCode 5, 6 or 7.
        try {

            switch (step) {
                case 0: {
                    // While a game is active the tables are neither reallocated nor refilled, so a
                    // resumed game keeps its state. FixedMath.reset still runs on every step 0.
                    if (!gameActive) {
                        enemies = new int[11][29];
                        animationFrames = new int[7][2][3][4];
                        formationOffsets = new int[7][5][15];
                        batterTable = new int[10][3];
                        players = new int[2][29];
                        aimPos = new int[29];
                        batterOuts = new int[29];
                        cardPositions = new int[2][19];
                        ballZs = new int[64];
                        ballState = new int[21];
                        ballYs = new int[15];
                        animFrames = FixedMath.loadBytes("/formations.bin", 0x000000d8);
                        heroX = new int[4];
                        accelerations = new int[4];
                        colOffsets = new int[4];
                        fieldPositionsX = new int[3];
                        batterStats = new int[3];
                        ballTrack = new int[4];
                        // The four entries are symmetric about zero, with the outer values twice
                        // the inner ones: -468, -234, 234, 468.
                        ballTrack[0] = -468;
                        ballTrack[1] = -234;
                        ballTrack[2] = 234;
                        ballTrack[3] = 468;
                        laneIndex = 0;
                        ballPosition = new int[2];
                        activeSlots = new int[2];
                        attackPower = new int[2];
                        sinTable = FixedMath.createTable();
                    }
                    if (!gameActive) {
                        // Every slot starts at -1 before clearEventQueue runs.
                        eventQueue = new int[7];
                        int slot = 0;
                        for (; slot < 7; slot++) {
                            eventQueue[slot] = -1;
                        }
                        clearEventQueue();
                    }
                    FixedMath.reset();
                    return;
                }
                case 1: {
                    // Each entry holds four values. The first three are multiples of 256 (e.g.
                    // 12800 is 50 * 256 and 38400 is 150 * 256). The fourth is 0, 50, 100 or 200.
                    // The third value is the same within each first index, except [1][1][0].
                    if (!gameActive) {
                        animationFrames[0][0][0][0] = 0;
                        animationFrames[0][0][0][1] = 1024;
                        animationFrames[0][0][0][2] = 12800;
                        animationFrames[0][0][0][3] = 0;

                        animationFrames[0][0][1][0] = -768;
                        animationFrames[0][0][1][1] = 3840;
                        animationFrames[0][0][1][2] = 12800;
                        animationFrames[0][0][1][3] = 100;

                        animationFrames[0][0][2][0] = -2816;
                        animationFrames[0][0][2][1] = 1280;
                        animationFrames[0][0][2][2] = 12800;
                        animationFrames[0][0][2][3] = 100;

                        animationFrames[0][1][0][0] = 0;
                        animationFrames[0][1][0][1] = -1792;
                        animationFrames[0][1][0][2] = 12800;
                        animationFrames[0][1][0][3] = 0;

                        animationFrames[0][1][1][0] = -1024;
                        animationFrames[0][1][1][1] = -6912;
                        animationFrames[0][1][1][2] = 12800;
                        animationFrames[0][1][1][3] = 100;

                        animationFrames[0][1][2][0] = -6400;
                        animationFrames[0][1][2][1] = 1280;
                        animationFrames[0][1][2][2] = 12800;
                        animationFrames[0][1][2][3] = 100;

                        animationFrames[1][0][0][0] = -5120;
                        animationFrames[1][0][0][1] = 256;
                        animationFrames[1][0][0][2] = 38400;
                        animationFrames[1][0][0][3] = 50;

                        animationFrames[1][0][1][0] = -768;
                        animationFrames[1][0][1][1] = 4352;
                        animationFrames[1][0][1][2] = 38400;
                        animationFrames[1][0][1][3] = 100;

                        animationFrames[1][0][2][0] = -2048;
                        animationFrames[1][0][2][1] = 4096;
                        animationFrames[1][0][2][2] = 38400;
                        animationFrames[1][0][2][3] = 100;

                        animationFrames[1][1][0][0] = -12288;
                        animationFrames[1][1][0][1] = -2816;
                        animationFrames[1][1][0][2] = 12800;
                        animationFrames[1][1][0][3] = 50;

                        animationFrames[1][1][1][0] = -1280;
                        animationFrames[1][1][1][1] = 6912;
                        animationFrames[1][1][1][2] = 38400;
                        animationFrames[1][1][1][3] = 100;

                        animationFrames[1][1][2][0] = -1280;
                        animationFrames[1][1][2][1] = 6912;
                        animationFrames[1][1][2][2] = 38400;
                        animationFrames[1][1][2][3] = 100;

                        animationFrames[2][0][0][0] = 1024;
                        animationFrames[2][0][0][1] = 6144;
                        animationFrames[2][0][0][2] = 38400;
                        animationFrames[2][0][0][3] = 50;

                        animationFrames[2][0][1][0] = -512;
                        animationFrames[2][0][1][1] = 4096;
                        animationFrames[2][0][1][2] = 38400;
                        animationFrames[2][0][1][3] = 100;

                        animationFrames[2][0][2][0] = -2816;
                        animationFrames[2][0][2][1] = 4864;
                        animationFrames[2][0][2][2] = 38400;
                        animationFrames[2][0][2][3] = 100;

                        animationFrames[2][1][0][0] = 1024;
                        animationFrames[2][1][0][1] = -12544;
                        animationFrames[2][1][0][2] = 38400;
                        animationFrames[2][1][0][3] = 50;

                        animationFrames[2][1][1][0] = -768;
                        animationFrames[2][1][1][1] = 6144;
                        animationFrames[2][1][1][2] = 38400;
                        animationFrames[2][1][1][3] = 100;

                        animationFrames[2][1][2][0] = -4608;
                        animationFrames[2][1][2][1] = 7424;
                        animationFrames[2][1][2][2] = 38400;
                        animationFrames[2][1][2][3] = 100;

                        animationFrames[3][0][0][0] = -5888;
                        animationFrames[3][0][0][1] = 1792;
                        animationFrames[3][0][0][2] = 25600;
                        animationFrames[3][0][0][3] = 100;

                        animationFrames[3][0][1][0] = -1280;
                        animationFrames[3][0][1][1] = 3840;
                        animationFrames[3][0][1][2] = 25600;
                        animationFrames[3][0][1][3] = 100;

                        animationFrames[3][0][2][0] = -1792;
                        animationFrames[3][0][2][1] = 4096;
                        animationFrames[3][0][2][2] = 25600;
                        animationFrames[3][0][2][3] = 200;

                        animationFrames[3][1][0][0] = -12544;
                        animationFrames[3][1][0][1] = 1792;
                        animationFrames[3][1][0][2] = 25600;
                        animationFrames[3][1][0][3] = 100;

                        animationFrames[3][1][1][0] = -1536;
                        animationFrames[3][1][1][1] = 5888;
                        animationFrames[3][1][1][2] = 25600;
                        animationFrames[3][1][1][3] = 100;

                        animationFrames[3][1][2][0] = -3840;
                        animationFrames[3][1][2][1] = 8448;
                        animationFrames[3][1][2][2] = 25600;
                        animationFrames[3][1][2][3] = 200;

                        animationFrames[4][0][0][0] = 7936;
                        animationFrames[4][0][0][1] = 1536;
                        animationFrames[4][0][0][2] = 25600;
                        animationFrames[4][0][0][3] = 200;

                        animationFrames[4][0][1][0] = 1536;
                        animationFrames[4][0][1][1] = 4608;
                        animationFrames[4][0][1][2] = 25600;
                        animationFrames[4][0][1][3] = 200;

                        animationFrames[4][0][2][0] = 4608;
                        animationFrames[4][0][2][1] = 1024;
                        animationFrames[4][0][2][2] = 25600;
                        animationFrames[4][0][2][3] = 200;

                        animationFrames[4][1][0][0] = 17408;
                        animationFrames[4][1][0][1] = 1536;
                        animationFrames[4][1][0][2] = 25600;
                        animationFrames[4][1][0][3] = 200;

                        animationFrames[4][1][1][0] = 2048;
                        animationFrames[4][1][1][1] = 8192;
                        animationFrames[4][1][1][2] = 25600;
                        animationFrames[4][1][1][3] = 200;

                        animationFrames[4][1][2][0] = 9728;
                        animationFrames[4][1][2][1] = -768;
                        animationFrames[4][1][2][2] = 25600;
                        animationFrames[4][1][2][3] = 200;

                        animationFrames[5][0][0][0] = 2048;
                        animationFrames[5][0][0][1] = 3840;
                        animationFrames[5][0][0][2] = 25600;
                        animationFrames[5][0][0][3] = 100;

                        animationFrames[5][0][1][0] = 1024;
                        animationFrames[5][0][1][1] = 4096;
                        animationFrames[5][0][1][2] = 25600;
                        animationFrames[5][0][1][3] = 100;

                        animationFrames[5][0][2][0] = -2816;
                        animationFrames[5][0][2][1] = 2304;
                        animationFrames[5][0][2][2] = 25600;
                        animationFrames[5][0][2][3] = 100;

                        animationFrames[5][1][0][0] = 4608;
                        animationFrames[5][1][0][1] = 6912;
                        animationFrames[5][1][0][2] = 25600;
                        animationFrames[5][1][0][3] = 100;

                        animationFrames[5][1][1][0] = 1280;
                        animationFrames[5][1][1][1] = 5888;
                        animationFrames[5][1][1][2] = 25600;
                        animationFrames[5][1][1][3] = 100;

                        animationFrames[5][1][2][0] = -5888;
                        animationFrames[5][1][2][1] = 3072;
                        animationFrames[5][1][2][2] = 25600;
                        animationFrames[5][1][2][3] = 100;

                        animationFrames[6][0][0][0] = -5120;
                        animationFrames[6][0][0][1] = 2560;
                        animationFrames[6][0][0][2] = 19200;
                        animationFrames[6][0][0][3] = 100;

                        animationFrames[6][0][1][0] = 4096;
                        animationFrames[6][0][1][1] = 768;
                        animationFrames[6][0][1][2] = 19200;
                        animationFrames[6][0][1][3] = 200;

                        animationFrames[6][0][2][0] = -512;
                        animationFrames[6][0][2][1] = 2560;
                        animationFrames[6][0][2][2] = 19200;
                        animationFrames[6][0][2][3] = 100;

                        animationFrames[6][1][0][0] = 10752;
                        animationFrames[6][1][0][1] = 7680;
                        animationFrames[6][1][0][2] = 19200;
                        animationFrames[6][1][0][3] = 100;

                        animationFrames[6][1][1][0] = 7168;
                        animationFrames[6][1][1][1] = 2048;
                        animationFrames[6][1][1][2] = 19200;
                        animationFrames[6][1][1][3] = 200;

                        animationFrames[6][1][2][0] = -512;
                        animationFrames[6][1][2][1] = 4608;
                        animationFrames[6][1][2][2] = 19200;
                        animationFrames[6][1][2][3] = 100;
                        return;
                    } else {
                        return;
                    }
                }
                case 2: {
                    if (gameActive) {
                        return;
                    }
                    // Only indices 0 to 2 of the second and third dimensions are filled; the rest
                    // of the [7][5][15] allocation stays zero.
                    formationOffsets[0][0][0] = 74;
                    formationOffsets[0][0][1] = 2118;
                    formationOffsets[0][0][2] = 148;
                    formationOffsets[0][1][0] = 59;
                    formationOffsets[0][1][1] = 2018;
                    formationOffsets[0][1][2] = 135;
                    formationOffsets[0][2][0] = 64;
                    formationOffsets[0][2][1] = 1969;
                    formationOffsets[0][2][2] = 122;
                    formationOffsets[1][0][0] = -23;
                    formationOffsets[1][0][1] = 2215;
                    formationOffsets[1][0][2] = 168;
                    formationOffsets[1][1][0] = -151;
                    formationOffsets[1][1][1] = 2020;
                    formationOffsets[1][1][2] = 145;
                    formationOffsets[1][2][0] = -208;
                    formationOffsets[1][2][1] = 1867;
                    formationOffsets[1][2][2] = 286;
                    formationOffsets[2][0][0] = 59;
                    formationOffsets[2][0][1] = 2161;
                    formationOffsets[2][0][2] = 174;
                    formationOffsets[2][1][0] = 116;
                    formationOffsets[2][1][1] = 1908;
                    formationOffsets[2][1][2] = 202;
                    formationOffsets[2][2][0] = 168;
                    formationOffsets[2][2][1] = 1844;
                    formationOffsets[2][2][2] = 437;
                    formationOffsets[3][0][0] = -8;
                    formationOffsets[3][0][1] = 2426;
                    formationOffsets[3][0][2] = 273;
                    formationOffsets[3][1][0] = -77;
                    formationOffsets[3][1][1] = 2283;
                    formationOffsets[3][1][2] = 279;
                    formationOffsets[3][2][0] = 127;
                    formationOffsets[3][2][1] = 2212;
                    formationOffsets[3][2][2] = 386;
                    formationOffsets[4][0][0] = -41;
                    formationOffsets[4][0][1] = 2370;
                    formationOffsets[4][0][2] = 312;
                    formationOffsets[4][1][0] = 224;
                    formationOffsets[4][1][1] = 2141;
                    formationOffsets[4][1][2] = 417;
                    formationOffsets[4][2][0] = 211;
                    formationOffsets[4][2][1] = 2373;
                    formationOffsets[4][2][2] = 435;
                    formationOffsets[5][0][0] = -5;
                    formationOffsets[5][0][1] = 2316;
                    formationOffsets[5][0][2] = 263;
                    formationOffsets[5][1][0] = 76;
                    formationOffsets[5][1][1] = 2263;
                    formationOffsets[5][1][2] = 279;
                    formationOffsets[5][2][0] = 104;
                    formationOffsets[5][2][1] = 2084;
                    formationOffsets[5][2][2] = 343;
                    formationOffsets[6][0][0] = 20;
                    formationOffsets[6][0][1] = 1892;
                    formationOffsets[6][0][2] = 153;
                    formationOffsets[6][1][0] = 227;
                    formationOffsets[6][1][1] = 1928;
                    formationOffsets[6][1][2] = 174;
                    formationOffsets[6][2][0] = 275;
                    formationOffsets[6][2][1] = 2089;
                    formationOffsets[6][2][2] = 140;
                    // Rows 1 and 2 mirror each other in the first and third values. Rows 3 and 7,
                    // and rows 4 and 8, are identical.
                    batterTable[0][0] = 0;
                    batterTable[0][1] = 32;
                    batterTable[0][2] = 0;
                    batterTable[1][0] = -20;
                    batterTable[1][1] = 30;
                    batterTable[1][2] = -32;
                    batterTable[2][0] = 20;
                    batterTable[2][1] = 30;
                    batterTable[2][2] = 32;
                    batterTable[3][0] = 0;
                    batterTable[3][1] = 27;
                    batterTable[3][2] = 20;
                    batterTable[4][0] = 0;
                    batterTable[4][1] = 27;
                    batterTable[4][2] = -20;
                    batterTable[5][0] = 0;
                    batterTable[5][1] = 20;
                    batterTable[5][2] = 20;
                    batterTable[6][0] = 0;
                    batterTable[6][1] = 20;
                    batterTable[6][2] = -20;
                    batterTable[7][0] = 0;
                    batterTable[7][1] = 27;
                    batterTable[7][2] = 20;
                    batterTable[8][0] = 0;
                    batterTable[8][1] = 27;
                    batterTable[8][2] = -20;
                    batterTable[9][0] = 0;
                    batterTable[9][1] = 27;
                    batterTable[9][2] = 0;
                    return;
                }
                case 3:
                    if (!gameActive) {
                        // When batsmanOut is 1, battingOrder is passed in stored order, otherwise
                        // swapped. With a game active this step instead handles one polled event.
                        if (batsmanOut == 1) {
                            loadStats(battingOrder[0], battingOrder[1]);
                            return;
                        } else {
                            loadStats(battingOrder[1], battingOrder[0]);
                            return;
                        }
                    } else {
                        onStateChange(pollEvent());
                        return;
                    }
            }
        } catch (Exception ie) {
            errorCode = 5;
            return;
        } catch (OutOfMemoryError oom) {
            errorCode = 6;
            return;
        } catch (Error err) {
            errorCode = 7;
            return;
        }
    }


    public static void clearTables() {
        // Covers all 11 entries of both sides. fieldMarks goes to zero here, not back to its
        // initial ones.
        for (int index = 0; index < 11; index++) {
            fieldMarks[0][index] = 0;
            fieldMarks[1][index] = 0;
            fieldCounts[0][index] = 0;
            fieldCounts[1][index] = 0;
        }

        batterScores2[0] = 0;
        batterScores2[1] = 0;
    }

    /**
     * side must be 0 or 1, or the array access throws.
     */
    public static void clearCells(int side) {
        animCounters[side] = 0;

        // 100 cells of 5 ints clear exactly the 500 entries of the side's row.
        for (int cell = 0; cell < 100; cell++) {
            animFrames3[side][cell * 5] = 0;
            animFrames3[side][cell * 5 + 1] = 0;
            animFrames3[side][cell * 5 + 2] = 0;
            animFrames3[side][cell * 5 + 3] = 0;
            animFrames3[side][cell * 5 + 4] = 0;
        }

    }
}
