import javax.microedition.lcdui.Canvas;

/**
 * Sprites are int arrays: 0 and 1 hold position, 3 and 4 the previous position, 6 and 7 velocity,
 * 9 speed, 10 acceleration, 15 an id, 16 and 17 a target, 18 the wanted heading, 19 the current
 * heading, 24 the mode and 27 a countdown. Headings take 256 steps per turn.
 */
final class CricketCanvas extends Canvas implements Runnable {

    private static Thread tickThread;
    private static byte[] spriteData;
    private static int tick;
    public static int currentOption = -1;
    public static int errorCode;
    private static boolean active;
    private static int lastSoundId = -1;
    private static long lastTickTime;
    private static String[] soundNames = {"swing", "wickets", "clap", "cheer", "quack", "owzat"};
    private static String[] musicNames = {"music"};
    private static int[] heroX;
    private static int[] accelerations;
    private static int[] colOffsets;
    private static int flashRed;
    private static int flashGreen;
    private static int[] batterStats;
    private static boolean active2;
    private static int[] ballState;
    private static int screenState;
    private static int cooldownTimer;
    private static int batFrame;
    public static int difficulty;
    private static int[] sinTable;
    private static int[][] enemies;
    public static short[] animFrames;
    public static int deliveryIndex;
    private static int[] activeSlots;
    private static int[] bowlerDelays = {10, 0, 25, 20, 30, 35, 15, 5};
    private static int[] batsmanDelays = {82, 72, 97, 92, 102, 107, 87, 77};
    private static int activeFielder;
    private static int[][] players;
    public static int[][] fieldMarks = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
    public static int[][] slotIndices = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13},
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
    public static int[][] fieldCounts = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    private static boolean awaitingInput;
    public static int[] activeDeck = {0, 1};
    public static int activePlayer;
    private static int batterSlot;
    private static int currentSlot;
    private static int[] attackPower;
    private static int ballZ;
    static int[] ballSpin = {0, 0};
    private static boolean ballInAir;
    private static int[] aimPos;
    public static int currentPlayer;
    public static int[] handCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] ballPosition;
    public static int ballDirection;
    private static int[][] directionTable;
    private static boolean isAnimating;
    private static boolean caught;
    private static boolean bowled;
    public static int[][] ballPositions;
    public static int batsmanOut;
    public static int cooldown;
    public static int ballsPerOver;
    public static int ballsRemaining;
    public static int[] batterScores2 = {0, 0};
    public static int currentBatter;
    private static boolean isOut;
    private static boolean canRun;
    private static boolean canBat;
    private static boolean firstFrame;
    static int runsScored;
    static int[][] bowlerScores = {{0, 0}, {0, 0}};
    private static int animIndex;
    /**
     * Each side holds 100 records of five ints. Field 4 of the current record is bumped per run in
     * updateSprite mode 4 and zeroed when a run-out is scored.
     */
    private static int[][] animFrames3 = new int[2][500];
    private static int[] animCounters = {0, 0};
    private static boolean finished;
    private static int animPlayer;
    private static int bowlingEnd;
    public static int ballDone;
    private static int cursorX;
    private static int cursorY;
    private static int cameraX;
    private static int cameraY;
    private static int iconIndex;

    private static void onStateChange(int state) {
        screenState = state;

        // Only states 6, 10, 15 and 23 break out to the scoring block below. Every other handled
        // state returns early, so only those four can mark a field entry and pass true to
        // scoreTurn.
        switch (state) {
            case 6:
            case 10:
            case 23:
                break;

            case 7:
            case 13:
                updateSlots();
                updateBoardSlots();
                scoreTurn(false, false);
                return;

            case 8:
                return;

            case 12:
                ballDone = 3;
                return;

            case 15:
                bowled = true;
                break;

            case 16:
                setStage(10);
                return;

            case 17:
                CommentaryData.play(2);
                return;

            case 18:
                CommentaryData.play(2);
                cooldownTimer = 30;

                // A lead of 10 or more picks a different clip. Equal scores go to the last branch,
                // so a tie plays clip 33 with animIndex 1.
                if (batterScores2[0] > batterScores2[1]) {
                    if (batterScores2[0] - batterScores2[1] >= 10) {
                        CommentaryData.clips[2] = 36;
                        animIndex = 2;
                    } else {
                        CommentaryData.clips[2] = 34;
                        animIndex = 3;
                    }
                } else if (batterScores2[1] - batterScores2[0] >= 10) {
                    CommentaryData.clips[2] = 35;
                    animIndex = 0;
                } else {
                    CommentaryData.clips[2] = 33;
                    animIndex = 1;
                }

                // Masking first keeps the value non-negative, so the clip variant is always 0, 1
                // or 2.
                CommentaryData.clips[3] = (FixedMath.random() & 0xFF) % 3;
                return;

            case 19:
                {
                    isOut = true;
                    // With cooldown 0 this is deck 5, and each rise in cooldown moves one deck
                    // lower. Cooldown must stay within 0..5 for a valid index.
                    int deck = 6 - cooldown - 1;
                    Scheduler.pileSizes[deck] = 0;
                    fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[activePlayer]]]++;
                    batterScores2[currentBatter]++;
                    ballsRemaining++;
                    return;
                }

            case 21:
                handCounts[currentPlayer]++;
                currentOption = 16;
                setStage(4);
                queueEvent(16);
                queueEvent(12);
                return;

            case 24:
                cooldownTimer = 30;
                return;

            case 25:
                if ((FixedMath.random() & 0xF) <= 10) {
                    currentSlot = batterSlot;
                    canRun = true;
                    iconIndex = 3;
                    cooldownTimer = 30;
                    return;
                }
                canRun = false;
                iconIndex = 2;
                cooldownTimer = 30;
                return;

            case 27:
                canBat = false;
                cooldownTimer = 30;
                return;

            case 28:
                firstFrame = true;
                cooldownTimer = 30;
                return;

            case 29:
                checkGameOver();
                setStage(4);
                active = false;
                lastSoundId = -1;
                return;

            case 30:
                // bring in the next batter who has not batted yet
                for (int i = 0; i < 11; i++) {
                    if (fieldMarks[currentBatter][i] == 0 && slotIndices[currentBatter][i] != activeDeck[0] && slotIndices[currentBatter][i] != activeDeck[1]) {
                        activeDeck[currentSlot] = slotIndices[currentBatter][i];
                        ballSpin[currentSlot] = 0;
                        break;
                    }
                }

                if ((batsmanOut == 0) && cooldown <= 0 && !isOut
                        && ballsPerOver != ballsRemaining && difficulty != 4) {
                    queueEvent(21);
                } else {
                    queueEvent(14);
                }
                // Dispatches the queued state at once, within this same call.
                onStateChange(pollEvent());
                return;

            default:
                return;
        }

        boolean scored = false;

        // On difficulty 4 nothing is marked, so scoreTurn always receives false.
        if (difficulty != 4) {
            switch (screenState) {
                case 6:
                    // Mode 4 with non-zero vertical speed on players[0] means the batsmen are
                    // mid-run. That lets a run-out be scored even after the ball is done.
                    if (ballDone == 0 || (players[0][24] == 4 && players[0][7] != 0)) {
                        if (ballDone == 0) {
                            currentSlot = batterSlot;
                        } else {
                            // Which end is out is taken from the half of the field the ball is in.
                            if (ballState[1] > 0) {
                                currentSlot = activePlayer;
                            } else {
                                currentSlot = 1 - activePlayer;
                            }
                        }

                        scored = true;
                        ballInAir = true;

                        if (fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[batterSlot]]] == 0) {
                            AudioPlayer.play(4);
                        } else {
                            AudioPlayer.play(1);
                        }

                        if (ballDone == 0) {
                            fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] = 1;
                        } else {
                            fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] = 3;
                            // Runs completed on this ball (ballZ) are taken back, clamped at zero,
                            // both from the batter's tally and from the side total.
                            fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[batterSlot]]] -= ballZ;

                            if (fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[batterSlot]]] < 0) {
                                fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[batterSlot]]] = 0;
                            }

                            animFrames3[animPlayer][animCounters[animPlayer] * 5 + 4] = 0;
                            batterScores2[currentBatter] -= ballZ;

                            if (batterScores2[currentBatter] < 0) {
                                batterScores2[currentBatter] = 0;
                            }
                        }

                        // When batsmanOut is 0 but ballDone is not, the last branch applies (clip
                        // 46).
                        if (batsmanOut == 0 && ballDone == 0) {
                            CommentaryData.clips[2] = 39;
                            animIndex = 2;
                        } else if (batsmanOut == 1) {
                            setCommentary();
                        } else {
                            CommentaryData.clips[2] = 46;
                            animIndex = 2;
                        }

                        CommentaryData.clips[3] = (FixedMath.random() & 0xFF) % 3;

                        if (ballState[1] > 0) {
                            isAnimating = true;
                            bowlingEnd = 0;
                            randomizeLayout();
                        }
                    }
                    break;

                case 10:
                    currentSlot = batterSlot;
                    fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] = 2;
                    scored = true;
                    ballInAir = true;

                    if (batsmanOut == 0) {
                        CommentaryData.clips[2] = 30;
                        animIndex = 2;
                    } else {
                        setCommentary();
                    }

                    CommentaryData.clips[3] = (FixedMath.random() & 0xFF) % 3;
                    break;

                case 15:
                    // A catch counts only when ballState[19] is 2 and input was awaited. Otherwise
                    // state 15 scores nothing.
                    if (ballState[19] == 2 && awaitingInput) {
                        caught = true;
                        currentSlot = batterSlot;
                        fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] = 2;
                        activeFielder = 0;
                        scored = true;
                        ballInAir = true;

                        if (batsmanOut == 0) {
                            CommentaryData.clips[2] = 40;
                            animIndex = 2;
                        } else {
                            setCommentary();
                        }

                        CommentaryData.clips[3] = (FixedMath.random() & 0xFF) % 3;
                    }
                    break;

                case 23:
                    if (canRun) {
                        currentSlot = batterSlot;
                        scored = true;
                        ballInAir = true;
                        fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] = 4;

                        if (batsmanOut == 0) {
                            CommentaryData.clips[2] = 41;
                            animIndex = 2;
                        } else {
                            setCommentary();
                        }

                        CommentaryData.clips[3] = (FixedMath.random() & 0xFF) % 3;
                    }

                    // The scheduler runs whether or not canRun was set.
                    Scheduler.pending = true;
                    Scheduler.mode = 1;
                    Scheduler.process();
                    break;

                default:
                    break;
            }
        }

        updateSlots();
        updateBoardSlots();
        scoreTurn(scored, scored);
    }

    private static void drawFielders() {
        for (int i = 0; i < 9; i++) {
            if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                // Nine fielders take an (x, y) pair each, 18 shorts per delivery, so delivery 2
                // starts at index 36. Values scale by 256/100, so 100 becomes 256. X is mirrored
                // unless the first ballPositions flag is 1.
                setEntity(enemies[i], (animFrames[(deliveryIndex * 9 << 1) + (i << 1)] << 8) / 100,
                        (animFrames[(deliveryIndex * 9 << 1) + (i << 1) + 1] << 8) / 100, i, 5);
            } else {
                setEntity(enemies[i], -(animFrames[(deliveryIndex * 9 << 1) + (i << 1)] << 8) / 100,
                        (animFrames[(deliveryIndex * 9 << 1) + (i << 1) + 1] << 8) / 100, i, 5);
            }
        }
    }

    private static void placeSprite(int[] sprite) {
        int x, y;

        if (ballState[14] == 512 || ballState[14] == 8192) {
            int i;
            for (i = 0; i < 2; i++) {
                if (enemies[activeSlots[i]][15] == sprite[15]) {
                    break;
                }
            }

            // With flashRed 4 the first active slot is offset 32 and the second 64. A sprite in
            // neither slot leaves the loop with i = 2 and gets three times the step.
            x = ballState[0] + ((flashRed << 3) * (i + 1));
            y = ballState[1] + ((flashGreen << 3) * (i + 1));
        } else {
            x = ballState[0];
            y = ballState[1];
        }

        setSpritePos(sprite, x, y);

        // setSpritePos has just changed the heading. moveSprite only recomputes velocity while
        // speed is below its cap of 186, so dropping the speed by one forces that recompute on the
        // next move.
        if (sprite[9] == 186) {
            sprite[9] = 186 - 1;
        }
    }

    private static void setSpritePos(int[] sprite, int x, int y) {

        sprite[16] = x;
        sprite[17] = y;

        // The heading points from the current position to the new target.
        sprite[18] = FixedMath.angleOf(
            sprite[16] - sprite[0],
            sprite[17] - sprite[1]
        );
    }

    private static void setSpeedFromAngle(int[] sprite, int angle, int direction) {
        // Products are shifted down 16 bits, so table entries act as fractions of 65536. The entry
        // 64 steps on is a quarter turn later and gives the y component.
        sprite[6] = (sinTable[direction] * (angle)) >> 16;
        sprite[7] = (sinTable[(direction + 64) & 0xFF] * (angle)) >> 16;
    }

    private static boolean moveSprite(int[] sprite, int initialVelocityY) {
        // Speed grows by half the acceleration per call until it reaches the cap. Velocity is only
        // rebuilt while below the cap.
        if (sprite[9] != initialVelocityY) {
            sprite[9] += sprite[10] >> 1;

            if (sprite[9] > initialVelocityY) {
                sprite[9] = initialVelocityY;
            }

            setSpeedFromAngle(sprite, sprite[9], sprite[18]);
        }

        sprite[3] = sprite[0];
        sprite[4] = sprite[1];

        sprite[0] += sprite[6];
        sprite[1] += sprite[7];

        int goalX = sprite[16];
        int goalY = sprite[17];

        int currentX = sprite[0];
        int currentY = sprite[1];

        boolean goalReached = false;

        // Within a squared distance of 8192 (about 90 units) the sprite snaps onto the target.
        // True is returned only on that tick.
        if (((currentX - goalX) * (currentX - goalX)) + ((currentY - goalY) * (currentY - goalY)) < 8192) {
            sprite[0] = sprite[16];
            sprite[1] = sprite[17];

            goalReached = true;
        }

        return goalReached;
    }

    private static void aimSprite(int[] sprite, int x, int y) {
        sprite[18] = FixedMath.angleOf(x - sprite[0], y - sprite[1]);
    }

    /**
     * Turns the current heading (19) toward the wanted one (18) by 40 steps per call, going the
     * shorter way round and never overshooting. For example, from 0 toward 100 it reads 40, then
     * 80, then clamps to 100.
     */
    private static void turnSprite(int[] sprite) {
        int next = sprite[19] & 0xFF;
        int last = sprite[18] & 0xFF;

        if (next != last) {
            int turnRate = 40;
            int diff = last - next;
            int aix = (diff > 0) ? 1 : -1;
            // A gap of more than half a turn is shorter the other way, so the direction flips.
            if (diff < -128 || diff > 128) {
                aix = -aix;
            }

            sprite[19] += aix * turnRate;

            if (sprite[19] < 0) {
                sprite[19] += 256;
            } else if (sprite[19] > 255) {
                sprite[19] -= 256;
            }

            if ((aix == 1 && sprite[19] > last) || (aix == -1 && sprite[19] < last)) {
                sprite[19] = last;
            }
        }
    }

    private static boolean tryCatchBall(int[] sprite) {
        boolean caught = false;

        int spriteX = sprite[0];
        int spriteY = sprite[1];
        int playerX = ballState[0];
        int playerY = ballState[1];

        // The ball must lie within a squared distance of 174240 (about 417 units) and at height
        // 805 or less. On success the ball moves onto the fielder, and activeFielder is its id
        // plus one, so 0 means no fielder.
        if (((spriteX - playerX) * (spriteX - playerX)) + ((spriteY - playerY) * (spriteY - playerY)) <= 174240 && ballState[2] <= 805) {
            ballState[14] = 2048;
            ballState[0] = sprite[0];
            ballState[1] = sprite[1];
            activeFielder = sprite[15] + 1;
            if (ballState[19] == 2) {
                queueEvent(10);
                onStateChange(pollEvent());
            } else {
                setSpriteMode(sprite, 7);
            }

            caught = true;
        }

        return caught;
    }

    private static void setSpriteMode(int[] sprite, int action) {
        // A null sprite is ignored.
        if (sprite == null) {
            return;
        }

        sprite[24] = action;

        switch (action) {
            case 0:
                sprite[9] = 0;
                setSpeedFromAngle(sprite, 0, sprite[19]);
                break;
            case 4:
                // A runner already heading toward the middle is sent back to the end on its own
                // side. A stationary runner is sent to the opposite end. Any other keeps its
                // current target.
                if (sprite[1] < 0 && sprite[7] > 0 || sprite[1] > 0 && sprite[7] < 0) {
                    if (sprite[1] < 0) {
                        setSpritePos(sprite, sprite[0], -2263);
                    } else {
                        setSpritePos(sprite, sprite[0], 2263);
                    }
                    sprite[9] = 0;
                    break;
                }

                if (sprite[7] == 0) {
                    sprite[9] = 0;
                    if (sprite[1] > 0) {
                        setSpritePos(sprite, sprite[0], -2263);
                    } else {
                        setSpritePos(sprite, sprite[0], 2263);
                    }
                    sprite[9] = 0;
                    sprite[20] = 0;
                }
                break;
            case 5:
                placeSprite(sprite);
                break;
            case 6:
                aimSprite(sprite, ballState[0], ballState[1]);
                break;
            case 7:
                // Every other fielder goes idle, compared by id so the holder itself is kept.
                for (int i = 0; i < 9; i++) {

                    if (enemies[i][15] == sprite[15]) {
                        continue;
                    }

                    enemies[i][24] = 0;
                }
                sprite[27] = 15;

                // A heading of 0..255 gives an octant of 0..7. Octant 2 waits 25 ticks, or 97 when
                // ballState[2] is 15, less one.
                int index = sprite[19] / 32;

                if (ballState[2] != 15) {
                    sprite[20] = bowlerDelays[index] - 1;
                } else {
                    sprite[20] = batsmanDelays[index] - 1;
                }

                cursorX = -(FixedMath.random() & 31);
                cursorY = -(FixedMath.random() & 31);

                cameraX = sprite[0];
                cameraY = sprite[1];

                activeFielder = sprite[15] + 1;

                break;
            case 9:
                // Per-octant values for field 20 when the fielder winds up to throw. The throw
                // itself follows after 5 ticks (mode 9 update).
                int[] arr = {122, 112, 137
                        , 132, 142, 147,
                        127, 117};

                sprite[27] = 5;

                if (ballState[1] > 0) {
                    aimSprite(sprite, 0, 2575);
                } else {
                    aimSprite(sprite, 0, -2575);
                }

                // The fielder faces the target end at once rather than turning toward it.
                sprite[19] = sprite[18] & 0xFF;
                sprite[20] = arr[sprite[19] / 32];
                break;
            default:
                break;
        }
    }

    private static void updateSprite(int[] sprite) {
        int speedY;

        switch (sprite[24]) {
            case 0:
                // Idle sprites other than the two players and aimPos keep facing the ball.
                if (sprite != players[0] && sprite != players[1] && sprite != aimPos) {
                    aimSprite(sprite, ballState[0], ballState[1]);
                }

                turnSprite(sprite);
                break;
            case 1:
                sprite[7] += sprite[10];

                if (sprite[7] > sprite[26]) {
                    sprite[7] = sprite[26];
                }

                sprite[1] += sprite[7];
                ballState[1] = sprite[1];

                // Crossing y = -2887 ends the run-up: the bowler starts slowing down, and the
                // ball's flight is built.
                if (sprite[1] >= -2887) {
                    setSpriteMode(sprite, 2);

                    int i;
                    int[] point = new int[15];

                    Scheduler.currentDeck = i = 6 - cooldown - 1;
                    Scheduler.activeIndex = i;
                    Scheduler.pending = false;

                    // Deck 0 (cooldown 5) clears all six counters and its own pile first. Other
                    // decks are appended to as they stand.
                    if (i == 0) {
                        for (i = 0; i < 6; i++) {
                            Scheduler.counters[i] = 0;
                            Scheduler.pileSizes[Scheduler.currentDeck] = 0;
                        }
                    }

                    int originX = ballPosition[0];
                    int originY = ballPosition[1];
                    int typeValue = directionTable[ballDirection][0];

                    // control points of the ball's flight curve
                    heroX[0] = ballState[0] >> 2;
                    accelerations[0] = ballState[1] >> 2;
                    colOffsets[0] = ballState[2] >> 2;
                    heroX[1] = ((((originX + (3 * ballState[0])) >> 2) >> 2) + typeValue);
                    accelerations[1] = (((originY + (3 * ballState[1])) >> 2) >> 2);
                    colOffsets[1] = ballState[2] >> 2;
                    heroX[2] = (((((3 * originX) + ballState[0]) >> 2) >> 2) + typeValue);
                    accelerations[2] = (((((3 * originY) + ballState[1]) >> 2) >> 2));
                    colOffsets[2] = ballState[2] >> 2;
                    heroX[3] = originX >> 2;
                    accelerations[3] = originY >> 2;
                    colOffsets[3] = 0;

                    // The step is 65536 divided by speedY, so speedY 1024 gives a step of 64 and
                    // four samples. A zero speed falls back to a step of 4. The step must be
                    // positive for the loop below to end.
                    if ((speedY = (convertSpeed(directionTable[ballDirection][1]) * 15) >> 8) != 0) {
                        i = 65536 / speedY;
                    } else {
                        i = 4;
                    }

                    ballState[7] = i;

                    // sample the curve into the current deck's point list
                    for (int step = 0; step < 256; step += ballState[7]) {
                        bezierPoint(point, heroX, accelerations, colOffsets);

                        int x = point[0];
                        int y = point[1];
                        int z = point[2];

                        // At most 151 points of three ints each are kept, and points past y = 3271
                        // are dropped.
                        if ((i = Scheduler.pileSizes[Scheduler.currentDeck] * 3) < (151 * 3) && y <= 3271) {
                            Scheduler.cards[Scheduler.currentDeck][i] = x;
                            Scheduler.cards[Scheduler.currentDeck][i + 1] = y;
                            Scheduler.cards[Scheduler.currentDeck][i + 2] = z;

                            Scheduler.pileSizes[Scheduler.currentDeck]++;
                        }

                        point[6] += ballState[7];
                    }

                    int len = directionTable[ballDirection][2];
                    Scheduler.indices[Scheduler.currentDeck] = len;

                    ballState[3] = ballState[0];
                    ballState[4] = ballState[1];
                    ballState[5] = ballState[2];

                    if (aimPos[0] < 0) {
                        // runsScored must be 0 or 1 here. The sign of aimPos x picks which of the
                        // bowler's two counters rises.
                        bowlerScores[1 - runsScored][1]++;
                    } else {
                        bowlerScores[1 - runsScored][0]++;
                    }

                    queueEvent(5);
                    onStateChange(pollEvent());

                    tick = 0;
                    ballState[6] = 144;
                    ballState[14] = 128;
                }

                break;
            case 2:
                speedY = sprite[7];

                sprite[7] -= sprite[10];

                if (sprite[7] > sprite[26]) {
                    sprite[7] = sprite[26];
                }

                // Once the forward speed reaches zero, the bowler walks back to a mark set by
                // field 12, then idles.
                if (speedY > 0 && sprite[7] <= 0) {
                    setSpritePos(sprite, 0, -2575 - ((sprite[12] << 1)));

                    sprite[9] = 1;
                    setSpeedFromAngle(sprite, 0, sprite[18]);
                    setSpriteMode(sprite, 3);
                }

                sprite[0] += sprite[6];
                sprite[1] += sprite[7];

                break;
            case 3:
                turnSprite(sprite);

                if (sprite[1] > -2575 - (sprite[12] << 1)) {
                    moveSprite(sprite, 135);
                }

                // At the mark the sprite faces heading 0 and goes idle only once the turn is
                // complete.
                if (sprite[1] <= -2575 - (sprite[12] << 1)) {
                    sprite[18] = 0;

                    if (sprite[19] == 0) {
                        setSpriteMode(sprite, 0);
                    }
                }
                break;
            case 4:
                turnSprite(sprite);

                if (sprite[0] != sprite[16] || sprite[1] != sprite[17]) {
                    moveSprite(sprite, 135);

                    // A run counts only for the runner facing heading 0 as it crosses y = 0 from
                    // below. Both runners cross, but each pair of crossings scores once.
                    if (sprite[19] == 0 && sprite[4] < 0 && sprite[1] >= 0) {
                        attackPower[batterSlot]++;
                        activePlayer = 1 - activePlayer;

                        fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[batterSlot]]]++;
                        animFrames3[animPlayer][animCounters[animPlayer] * 5 + 4]++;

                        ballZ++;
                        batterScores2[currentBatter]++;
                    }
                } else {
                    sprite[7] = 0;

                    if (sprite[1] > 0) {
                        sprite[18] = 128;
                        sprite[19] = 128;
                    } else {
                        sprite[18] = 0;
                        sprite[19] = 0;
                    }

                    // Once both runners have stopped and finished turning, they set off again if
                    // no one is out and the ball is out of range.
                    if (players[0][7] == 0 && players[1][7] == 0 && sprite[18] == sprite[19]) {
                        if (batsmanOut == 0 && isBallOutOfRange()) {
                            setSpriteMode(players[0], 4);
                            moveSprite(players[0], 135);
                            setSpriteMode(players[1], 4);
                            moveSprite(players[1], 135);
                        } else {
                            setSpriteMode(sprite, 0);
                        }
                    }
                }
                break;
            case 5:
                placeSprite(sprite);

                turnSprite(sprite);

                // Chasers retarget onto the ball every tick. On arrival they try a catch only when
                // ballState[2] is 15, and otherwise wait in mode 6.
                if (moveSprite(sprite, 186)) {
                    if (ballState[2] == 15 && tryCatchBall(sprite)) {
                        setSpriteMode(sprite, 7);
                    } else {
                        setSpriteMode(sprite, 6);
                    }
                }
                break;
            case 6:
                turnSprite(sprite);

                // Fielders in mode 6 do not try to catch while ballState[14] is 256, which is set
                // as a throw leaves the hand (mode 9 below).
                if (ballState[14] != 256) {
                    if (tryCatchBall(sprite)) {
                        if (ballState[14] == 8192) {
                            queueEvent(10);
                            onStateChange(pollEvent());
                        }
                        setSpriteMode(sprite, 7);
                    }
                }
                break;
            case 7:
                if (ballState[14] != 10) {
                    int spx = sprite[0];
                    int spy = sprite[1];

                    // A fielder holding the ball beyond 5120 units from the centre marks the ball
                    // as done (2).
                    if (spx * spx + spy * spy > (5120) * (5120)) {
                        ballDone = 2;
                    }

                    sprite[27]--;

                    if (sprite[27] == 0) {
                        setSpriteMode(sprite, 9);
                    }

                    if (ballState[1] > 0) {
                        aimSprite(sprite, 0, 2575);
                    } else {
                        aimSprite(sprite, 0, -2575);
                    }

                    turnSprite(sprite);
                }
                break;

            case 8:
                // Both runners set off only after batFrame reaches 10, with no one out and the
                // ball out of range.
                if (batsmanOut != 0 || batFrame < 10) {
                    break;
                }
                if (!isBallOutOfRange()) {
                    break;
                }
                setSpriteMode(players[activePlayer], 4);
                setSpriteMode(players[1 - activePlayer], 4);
                break;
            case 9:
                sprite[27]--;

                if (sprite[27] == 0) {
                    if (ballState[1] > 0) {
                        launchBall(ballState[0], ballState[1],
                                ballState[2], 7, 20);
                    } else {
                        launchBall(ballState[0], ballState[1],
                                ballState[2], 8, 20);
                    }
                    finished = false;
                    ballState[14] = 256;
                }
                break;
            default:
                break;
        }
    }
}
