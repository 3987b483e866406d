import javax.microedition.lcdui.Canvas;

final class CricketCanvas extends Canvas implements Runnable {
    private static boolean started;

    private static Thread gameThread;
    private static byte[] resourceBytes;
    public static int currentOption = -1;
    public static int keyPressed;
    private static boolean isMoving;
    private static int lastKeyPressed = -1;
    private static long lastPressTime;
    private static long heldTime;
    private static int[] heroX;
    private static int[] accelerations;
    private static int[] colOffsets;
    private static int[] rowOffsets;
    private static boolean ballHit;
    private static int[] ball;
    private static int[] ballVelocity;
    private static int baseX;
    private static int targetY;
    private static int deliveryPhase;
    private static int[] eventQueue;
    private static int queueHead;
    private static int queueTail;
    private static int gameTicks;
    private static int eventDelay;
    private static int ballTimer;
    public static int gameMode;
    private static int[][] fielders;
    public static short[] animFrames;
    public static int deliveryType;
    private static int[] activeFielders;
    static int[] deckOrder = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    static int[] scoreBuffer = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private static int[][] batsmen;
    public static int[][] slotIndices = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 },
            { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 } };
    public static int[][] dismissals = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    private static boolean batSwung;
    public static int[] currentBatsmen = { 0, 1 };
    public static int striker;
    private static int facingBatsman;
    private static int outBatsman;
    private static int swingTime;
    private static int shotKey;
    private static int shotAim;
    private static int swingAngle;
    private static int[] runProgress;
    private static boolean ballBounced;
    private static boolean ballPitched;
    private static int batsmanSideOffset;
    private static int pitchTimer;
    static int[] ballsFaced = { 0, 0 };
    private static boolean runCalled;
    private static int[] bowler;
    public static int currentBowler;
    public static int[] oversByBowler = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static int[] bowlerStartX;
    public static int bowlerStartIndex;
    private static int[] pitchPoint;
    private static int pitchStep;
    public static int bowlerSkill;
    public static int bowlerStatIndex;
    private static int[] umpire;
    private static int[] firstBowlerSlots = { 6, 1, 6, 2, 6, 6, 7, 2, 6, 11 };
    private static int[][] stumps;
    private static boolean ballDead;
    private static boolean runningStarted;
    private static boolean ballCollected;
    public static int[][] playerStats;
    public static int[][] bowlerStats;
    public static int playerBatting;
    private static boolean throwStarted;
    public static int ballsLeftInOver;
    public static int currentOver;
    public static int totalOvers;
    public static int[] teamIds = { 0, 1 };
    public static int[] teamRuns = { 0, 0 };
    public static int battingTeam;
    static int inningsCount;
    public static boolean gameOn;
    public static int scenarioIndex;
    private static boolean extraBall;
    private static boolean overSummaryEnabled;
    private static boolean wicketFell;
    static int strikerEnd;
    static int[][] outfielderPositions = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    static int[][] teamExtras = { { 0, 0 }, { 0, 0 } };
    static int[] runsAfterThreeOvers = { 0, 0 };
    public static int[][] formatOvers = { { 1, 5 }, { 1, 10 }, { 1, 25 }, { 1, 50 }, { 46, 50 }, { 41, 50 } };
    private static int[][] scenarioOvers = { { 41, 50 }, { 43, 50 }, { 48, 50 }, { 46, 50 }, { 39, 50 }, { 45, 50 },
            { 48, 50 }, { 50, 50 }, { 50, 50 } };
    public static int matchFormat;
    public static int cupRound;
    public static boolean cupAlive;
    public static boolean cupAdvance;
    private static int queueSize;
    private static int[][] ballLog = new int[2][500];
    private static int[] ballLogCount = { 0, 0 };
    private static boolean resultPending;
    private static int logTeam;
    private static boolean overEndAnnounced;
    private static int runCount;
    private static int runUpSpeed;
    private static int[][] bails;
    private static int throwTarget;
    private static int throwSpeed;
    private static boolean ballThrown;
    public static int setupState;
    private static int emptyQueueTicks;
    private static byte[][] animData;
    private static int bowlerAnimOffset;

    public static void newGame() {
        ball[12] = 15;
        ball[11] = 15;

        baseX = 0;
        targetY = 0;

        gameTicks = 0;

        for (int i = 0; i < 7; i++) {
            eventQueue[i] = -1;
        }

        clearPos();

        gameOn = true;

        if (gameMode == 1) {
            cupAlive = true;
            cupAdvance = false;
        }

        if (gameMode != 0) {
            // Formats 4 and 5 start part-way through a 50-over match, for example at over 46.
            // Their tables are kept rather than cleared.
            if (matchFormat < 4) {
                clearTables();
            }

            inningsCount = 0;
        } else {
            inningsCount = 1;
        }

        clearCells(0);
        clearCells(1);

        rightHandedBatters(1);

        // Not reset when gameMode is 4 and playerBatting is 0.
        if ((gameMode != 4) || (playerBatting != 0)) {
            bowlerStatIndex = 0;
            bowlerSkill = bowlerStats[currentBowler][3 + bowlerStatIndex];
        }

        for (int i = 0; i < 4; ++i) {
            // (r & 255) % 128 gives 0 to 127. After the offsets, x falls in 192 to 319 and y in
            // 1804 to 1931.
            outfielderPositions[i][0] = (FixedMath.nextRandom() & 255) % 128 + 256 - 64;
            outfielderPositions[i][1] = (FixedMath.nextRandom() & 255) % 128 + 1868 - 64;
        }

        // Steps 0 and 2, which mirrors the first and third outfielders to negative x.
        for (int i = 0; i < 3; i += 2) {
            outfielderPositions[i][0] = -outfielderPositions[i][0];
        }

        teamExtras[0][0] = 0;
        teamExtras[0][1] = 0;
        teamExtras[1][0] = 0;
        teamExtras[1][1] = 0;

        runsAfterThreeOvers[0] = 0;
        runsAfterThreeOvers[1] = 0;
    }

    // mode 0 sets up the next ball, mode 1 starts a new innings.
    private static void rightHandedBatters(int mode) {
        setupState = 3;

        runCalled = false;
        ballCollected = false;

        pitchTimer = 0;
        deliveryPhase = 0;

        pitchPoint[0] = 0;
        pitchPoint[1] = 1200;

        pitchStep = 1;

        ballPitched = false;

        // At the end of an over the striker and the end swap. This is tested before
        // ballsLeftInOver is decremented below, so it fires on the setup that follows the over's
        // last ball.
        if ((ballsLeftInOver == 0) && (mode == 0) && (!extraBall)) {
            striker = 1 - striker;
            strikerEnd = 1 - strikerEnd;
        }

        drawFielders();

        for (int i = 0; i < 2; i++) {
            activeFielders[i] = -1;
        }

        batSwung = false;

        swingTime = 0;

        shotKey = -1;

        shotAim = -1;

        swingAngle = 54;

        facingBatsman = striker;

        runProgress[0] = 0;
        runProgress[1] = 0;

        runCount = 0;

        runningStarted = false;
        throwStarted = false;
        overEndAnnounced = false;

        // Starts negative, so the bowler animation begins offset by the frame value in
        // animData[1][4].
        bowlerAnimOffset = -animData[1][4];

        runUpSpeed = 10;

        ballDead = false;
        ballThrown = false;

        throwTarget = 0;
        throwSpeed = 2;

        // Two bails at x = -25 and 25, level with stumps[0] at y 2575 and at the stump height of
        // 332.
        bails[0][0] = -25;
        bails[1][0] = 25;

        for (int i = 0; i < 2; i++) {
            bails[i][1] = 2575;
            bails[i][2] = 332;
            bails[i][3] = 0;
            bails[i][4] = 0;
            bails[i][5] = 0;
        }

        ballHit = false;

        ballBounced = false;

        // The facing angle stored by enflated is computed from ball[0] and ball[1] as they are at
        // this point, before the ball is repositioned below.
        enflated(batsmen[striker], 100, 2263, 11, 20);
        enflated(batsmen[1 - striker], -100, -2263, 12, 20);

        batsmen[striker][19] = 128;
        batsmen[striker][18] = 128;

        batsmen[1 - striker][19] = 0;
        batsmen[1 - striker][18] = 0;

        if ((playerBatting == 1)) {
            if (gameMode == 4) {
                bowlerStartIndex = 0;
            } else {
                bowlerStartIndex = (FixedMath.nextRandom() & 255) % 4;
            }
        }

        enflated(bowler, bowlerStartX[bowlerStartIndex], -8960, 9, 5);
        enflated(umpire, -143, 4352, 10, 5);

        SDP(stumps[0], 0, 2575, 128, 0);
        SDP(stumps[1], 0, -2575, 0, 1);

        // The previous position is set equal to the current one, so the ball starts with no
        // displacement.
        ball[0] = bowler[0] - 117 - 15;
        ball[1] = bowler[1] - 15;
        ball[2] = bowler[2] + bowler[11] + 128;
        ball[3] = ball[0];
        ball[4] = ball[1];
        ball[5] = ball[2];

        ball[14] = 64;
        ball[13] = 0;

        ball[19] = 0;

        for (int i = 0; i < 15; i++) {
            ballVelocity[i] = 0;
        }

        clearPos();

        if ((wicketFell) && (gameMode != 4)) {
            putPos(27);
        }

        if ((gameMode == 4) && (ballsLeftInOver == 6)) {
            eventDelay = 30;

            if (playerBatting == 0) {
                CommentaryData.lines[2] = 48;
                CommentaryData.lines[3] = CommentaryData.lines[9];
            } else {
                CommentaryData.lines[2] = 49;
                CommentaryData.lines[3] = CommentaryData.lines[10];
            }

            putPos(17);
        }

        if (playerBatting == 0) {
            putPos(0);
            onStateChange(periodMessage());
        } else {
            putPos(11);
            onStateChange(periodMessage());
        }

        switch (mode) {
            case 0:
                try {
                    // Six deliveries count down from 5 to 0. Going below 0 starts a new over. An
                    // extra ball restores the count, so it does not use up a delivery.
                    ballsLeftInOver--;

                    if (extraBall) {
                        ballsLeftInOver++;
                        extraBall = false;
                    }

                    if (ballsLeftInOver < 0) {
                        // Captured as the over rolls from 3 to 4. It is used later as a tie-break
                        // in checkGameOver.
                        if (currentOver == 3) {
                            runsAfterThreeOvers[battingTeam] = teamRuns[battingTeam];
                        }

                        Scheduler.resetPastBlocks();

                        ballsLeftInOver = 5;
                        currentOver++;

                        if ((gameMode != 4) && (playerBatting != 0)) {
                            oversByBowler[currentBowler]++;

                            selectNextFielder();

                            if (hasWeakSkill(currentBowler)) {
                                // (r & 255) > 128 holds for 127 of 256 values, so the second
                                // option is slightly more likely.
                                if ((FixedMath.nextRandom() & 255) > 128) {
                                    deliveryType = 0;
                                } else {
                                    deliveryType = 1;
                                }
                            } else {
                                if ((FixedMath.nextRandom() & 255) > 128) {
                                    deliveryType = 4;
                                } else {
                                    deliveryType = 3;
                                }
                            }

                            drawFielders();
                        }
                    }

                    // The innings ends when the overs run out, ten slots are active, or the chase
                    // has passed the target.
                    if ((gameMode != 4) && (
                            (currentOver > totalOvers)
                                    || (countActiveSlots(battingTeam) == 10)
                                    || ((inningsCount == 1) && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))) {
                        // Innings over.
                        inningsCount++;

                        clearCells(0);
                        clearCells(1);

                        for (int i = 0; i < 14; i++) {
                            oversByBowler[i] = 0;
                        }

                        if (inningsCount == 2) {
                            checkGameOver();
                        } else {
                            // playerBatting must flip before dealCards, which derives battingTeam
                            // from it. The image loads below then read the new battingTeam.
                            if (playerBatting == 0) {
                                playerBatting = 1;
                            } else {
                                playerBatting = 0;
                            }

                            if (playerBatting == 1) {
                                loadStats(teamIds[0], teamIds[1]);

                                currentOption = 14;
                            } else {
                                loadStats(teamIds[1], teamIds[0]);

                                currentOption = 16;
                            }

                            for (int i = 0; i < 7; i++) {
                                eventQueue[i] = -1;
                            }

                            clearPos();

                            if (playerBatting == 0) {
                                putPos(16);
                                putPos(0);
                            } else {
                                putPos(11);
                            }

                            // Cleared before dealCards, which in gameMode 4 may set it to 4.
                            currentBowler = -1;

                            dealCards();

                            if (matchFormat >= 4) {
                                setupBatter(1 - playerBatting);
                            }

                            loadBatsmanImages(teamIds[battingTeam]);
                            loadBowlerImage(teamIds[1 - battingTeam]);
                            loadFielderImages(teamIds[1 - battingTeam]);
                            loadKeeperImage(teamIds[1 - battingTeam]);
                            loadBatsmanRunImages(teamIds[battingTeam]);
                        }

                        setStage(4);

                        isMoving = false;

                        lastKeyPressed = -1;
                    }

                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }

            case 1:
                dealCards();

                if ((playerBatting == 0) && (gameMode != 4)) {
                    onStateChange(16);
                    putPos(27);
                    putPos(0);
                } else {
                    if (gameMode != 4) {
                        putPos(27);
                    }
                }

                break;

            default:
                break;
        }

        // A value of 1 in a batsman's first stat column places him at +76; any other value places
        // him at -76.
        if (playerStats[currentBatsmen[striker]][0] == 1) {
            batsmanSideOffset = 76;
        } else {
            batsmanSideOffset = -76;
        }

        // Counted for every setup, including a new innings, and after any end-of-over striker
        // swap.
        ballsFaced[striker]++;

        ballTimer = 0;

        extraBall = false;

        CommentaryData.setLevel(gameMode);

        // setupState stays 3 while this setup runs and returns to 0 only after every branch has
        // finished.
        setupState = 0;

        System.gc();
    }

    /**
     * The x argument is not read; both stump positions are placed at x = 0.
     */
    private static void SDP(int[] stump, int x, int y, int state, int end) {
        for (int i = 0; i < 15; i++) {
            stump[i] = 0;
        }

        stump[0] = 0;
        stump[1] = y;
        stump[2] = 0;

        stump[3] = 0;
        stump[4] = y;
        stump[5] = 0;

        stump[11] = 332;
        stump[13] = 1;

        stump[15] = end;
        stump[16] = 117;
        stump[17] = 332;
        stump[18] = state;
    }

    /**
     * Only indices 0 to 14 are zeroed. Fields 15 and above keep their old values unless they are
     * set below.
     */
    private static void enflated(int[] sprite, int x, int y, int type, int frames) {
        for (int k = 0; k < 15; k++) {
            sprite[k] = 0;
        }

        sprite[12] = 117;
        sprite[11] = 460;

        sprite[0] = x;
        sprite[1] = y;
        sprite[2] = 0;

        sprite[3] = x;
        sprite[4] = y;
        sprite[5] = 0;

        sprite[10] = frames;

        sprite[13] = 0;

        int dx = ball[0] - x;
        int dy = ball[1] - y;

        sprite[15] = type;
        // Derived from the offset to the ball's current position, so the ball must already be
        // placed when this is called.
        sprite[19] = FixedMath.showPercent(dx, dy);
        sprite[18] = 0;

        sprite[26] = 135;
        sprite[24] = 0;
        sprite[20] = 0;
        sprite[22] = 0;
    }

    private static boolean checkGameOver() {
        boolean finished = false;

        // gameMode 4 never ends here. Otherwise the match ends once both innings are counted, on
        // the last legal ball of the final over, when countActiveSlots reaches 10, or when the
        // second-innings side passes the first side's total.
        if ((gameMode != 4) && ((inningsCount > 1)
                || ((currentOver >= totalOvers) && (ballsLeftInOver <= 0) && !extraBall)
                || (countActiveSlots(battingTeam) == 10)
                || ((inningsCount == 1) && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))
                && (inningsCount >= 1)) {
            inningsCount = 2;

            finished = true;

            gameOn = false;

            // Only before round 2 does a cup win advance. Every other cup result goes to the
            // branch below, which clears cupAlive.
            if ((gameMode == 1) && (teamRuns[0] > teamRuns[1]) && (cupRound < 2)) {
                cupAdvance = true;

                currentOption = 22;
            } else {
                if (gameMode == 0) {
                    if (teamRuns[0] > teamRuns[1]) {
                        currentOption = 18;
                    } else {
                        currentOption = 19;
                    }
                } else {
                    // Tie-break order: more runs wins; on equal runs, the team with the higher
                    // countActiveSlots loses; then the higher runsAfterThreeOvers wins; then a
                    // random bit decides. Example: 150 to 150, counts 6 and 6, 20 against 25 after
                    // three overs, gives winner 1.
                    int winner;

                    if (teamRuns[0] <= teamRuns[1]) {
                        if (teamRuns[0] < teamRuns[1]) {
                            winner = 1;
                        } else if ((teamRuns[0] == teamRuns[1])
                                && (countActiveSlots(0) >= countActiveSlots(1))) {
                            if (countActiveSlots(0) > countActiveSlots(1)) {
                                winner = 1;
                            } else if ((countActiveSlots(0) == countActiveSlots(1))
                                    && (runsAfterThreeOvers[0] <= runsAfterThreeOvers[1])) {
                                if (runsAfterThreeOvers[0] < runsAfterThreeOvers[1]) {
                                    winner = 1;
                                } else {
                                    winner = FixedMath.nextRandom() & 1;
                                }
                            } else {
                                winner = 0;
                            }
                        } else {
                            winner = 0;
                        }
                    } else {
                        winner = 0;
                    }

                    if (winner == 0) {
                        currentOption = 20;
                    } else {
                        currentOption = 21;
                    }

                    if (gameMode == 1) {
                        cupAlive = false;
                    }
                }
            }
        }

        return finished;
    }

    private static void dealCards() {
        Scheduler.resetPastBlocks();

        ballsLeftInOver = 5;

        setTargetCount();

        for (int i = 0; i < 14; i++) {
            oversByBowler[i] = 0;
        }

        // The player's side is team 0, so when the player fields, battingTeam is 1.
        if (playerBatting == 0) {
            battingTeam = 1;
        } else {
            battingTeam = 0;
            selectNextFielder();
        }

        // Formats 4 and above keep the stored dismissals, runs and openers.
        if ((gameMode != 0) && (matchFormat < 4)) {
            for (int i = 0; i < 11; i++) {
                dismissals[battingTeam][i] = 0;
            }

            teamRuns[battingTeam] = 0;
            currentBatsmen[0] = slotIndices[battingTeam][0];
            currentBatsmen[1] = slotIndices[battingTeam][1];
        }

        striker = 0;

        ballsFaced[0] = 0;
        ballsFaced[1] = 0;

        wicketFell = false;

        strikerEnd = 0;

        int other = 1 - battingTeam;

        if ((playerBatting != 0) || (gameMode == 4)) {
            for (int i = 0; i < 11; i++) {
                deckOrder[i] = i;
            }
        } else {
            for (int i = 0; i < 11; i++) {
                deckOrder[i] = slotIndices[other][i];
            }
        }

        // other is 0 or 1 here, so only firstBowlerSlots[0] or [1] is read.
        scoreBuffer[0] = firstBowlerSlots[other];

        // Shuffle the remaining entries without repeats.
        for (int i = 1; i < 11; i++) {
            int j = 0;
            int card = 0;

            while (card == 0) {
                j = deckOrder[(FixedMath.nextRandom() & 255) % 11];

                card = 1;

                for (int k = 0; k < i; k++) {
                    if (j == scoreBuffer[k]) {
                        card = 0;
                    }
                }
            }
            scoreBuffer[i] = j;
        }

        if (gameMode == 4) {
            currentBatsmen[0] = 2;

            if ((playerBatting == 1) && (CommentaryData.lines[10] == 6)) {
                currentBowler = 4;
            }
        }
    }

    public static void setTargetCount() {
        // This sets the starting over only. For example, matchFormat 4 begins at over 46 of 50.
        if ((gameMode == 2) || (gameMode == 4)) {
            currentOver = 1;
        } else if (gameMode == 0) {
            currentOver = scenarioOvers[scenarioIndex][0];
        } else {
            currentOver = formatOvers[matchFormat][0];
        }
    }

    /**
     * queueTail starts at -1 so that the first putPos writes to index 0.
     */
    private static void clearPos() {
        queueHead = 0;
        queueTail = -1;
        queueSize = 0;
    }

    /**
     * Appends to the circular event queue without a capacity check. Queuing more than
     * eventQueue.length codes before they are read overwrites the oldest ones.
     */
    private static void putPos(int code) {
        if (++queueTail == eventQueue.length) {
            queueTail = 0;
        }

        eventQueue[queueTail] = code;

        queueSize++;
    }

    /**
     * Pops the oldest queued code. The head advances even when the queue is empty; in that case 22
     * is returned and the current tick is stored in emptyQueueTicks.
     */
    private static int periodMessage() {
        int code = eventQueue[queueHead];

        if (++queueHead == eventQueue.length) {
            queueHead = 0;
        }

        if (--queueSize >= 0) {
            return code;
        } else {
            emptyQueueTicks = gameTicks;
            return 22;
        }
    }

    private static void resetFielderSprites() {
        for (int i = 0; i < 2; i++) {
            if (activeFielders[i] != -1) {
                setSpriteMode(fielders[activeFielders[i]], 0);
            }
        }
    }

    private static void resetBatsmanSprites() {
        for (int i = 0; i < 2; i++) {
            setSpriteMode(batsmen[i], 0);
        }
    }

    private static void checkFieldingPlan(boolean wicketTaken, boolean showSummary) {
        resultPending = false;

        // Each record is 5 ints, and the count only advances when the record's fifth field is
        // nonzero. The cap of 100 keeps the last record at 99 * 5 + 4 = 499, inside the 500-int
        // row.
        if ((ballLog[logTeam][ballLogCount[logTeam] * 5 + 4] != 0) && (ballLogCount[logTeam] < 100)) {
            ballLogCount[logTeam]++;
        }

        if ((gameMode == 4) && (ballsLeftInOver == 0)) {
            eventDelay = 30;

            CommentaryData.lines[2] = 21;
            CommentaryData.lines[3] = 0;

            putPos(17);
        } else {
            eventDelay = 30;

            // Code 26 is queued only if the dismissed batsman's entry is still 0.
            if ((wicketTaken)
                    && (dismissals[battingTeam][slotIndices[battingTeam][currentBatsmen[outBatsman]]]
                    == 0)) {
                putPos(26);
            }

            // Once the match-ending condition holds in modes 1 to 3, code 28 is queued. In the
            // first innings, code 18 is queued as well.
            if ((((currentOver >= totalOvers) && (ballsLeftInOver <= 0) && !extraBall)
                    || (countActiveSlots(battingTeam) == 10)
                    || ((inningsCount == 1)
                    && (teamRuns[battingTeam] > teamRuns[1 - battingTeam])))
                    && ((gameMode == 1)
                    || (gameMode == 2)
                    || (gameMode == 3))) {
                putPos(28);

                if ((inningsCount == 1)) {
                    putPos(18);
                }
            } else if (showSummary) {
                putPos(17);
            }

            // overEndAnnounced makes sure the over-end code 8 goes out only once per delivery
            // setup, even though three branches can queue it.
            if ((ballsLeftInOver <= 0) && (!Scheduler.pending)
                    && (!extraBall)
                    && (gameMode != 4)
                    && (!overEndAnnounced)) {
                Scheduler.reset();
                putPos(8);

                overEndAnnounced = true;
            }

            // A wicket returns early and never reaches putPos(12). Its result code is 29 if the
            // match has finished, otherwise 30.
            if (wicketTaken) {
                if ((Scheduler.pending) && (overSummaryEnabled)) {
                    putPos(8);

                    if ((ballsLeftInOver <= 0) && (!extraBall)
                            && (gameMode != 4)
                            && (!overEndAnnounced)) {
                        putPos(8);

                        overEndAnnounced = true;
                    }
                }

                if (ballLogCount[outBatsman] > 0) {
                    putPos(20);
                }

                if (checkGameOver()) {
                    putPos(29);
                } else {
                    putPos(30);
                }

                wicketFell = true;
                return;
            }

            if ((Scheduler.pending) && (overSummaryEnabled)) {
                putPos(8);

                if ((ballsLeftInOver <= 0) && (!extraBall)
                        && (gameMode != 4)
                        && (!overEndAnnounced)) {
                    putPos(8);

                    overEndAnnounced = true;
                }
            }

            if (checkGameOver()) {
                putPos(29);
                return;
            }

            // When the player is fielding and an over ends before the last over, code 21 is queued
            // instead of 12.
            if ((playerBatting == 0) && (ballsLeftInOver <= 0) && !extraBall
                    && (currentOver != totalOvers)
                    && (gameMode != 4)) {
                putPos(21);
                return;
            }
        }

        putPos(12);
    }
}
