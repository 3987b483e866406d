import javax.microedition.lcdui.Canvas;

final class CricketCanvas extends Canvas implements Runnable {
    private static byte[] dataBuffer;
    private static int keyState;

    private static boolean active;

    private static long lastTickTime;

    private static String[] soundNames = new String[]{"swing", "wickets", "clap", "cheer", "quack", "owzat"};
    private static String[] musicNames = new String[]{"music"};
    // control points of the ball's cubic curve: x, y and height
    private static int[] heroX, accelerations, colOffsets, fieldPositionsX;
    /**
     * Per-tick x, y and z correction toward the field target.
     */
    private static int[] batterStats;
    private static boolean active2;
    private static int[][][][] animationFrames;
    private static int[][][] formationOffsets;
    private static int[] ballState;
    private static int screenState;
    public static int difficulty;

    private static int[] sinTable;
    /**
     * Eight entries, indexed by the direction sprite[19] / 32.
     */
    private static int[] bowlerDelays = {10, 0, 25, 20, 30, 35, 15, 5};
    private static int[] batsmanDelays = {82, 72, 97, 92, 102, 107, 87, 77};
    private static int[] fielderDelays = {10, 0, 25, 20, 30, 35, 15, 5};
    private static int[] runDelays = {48, 40, 60, 56, 64, 68, 52, 44};
    private static int[][] players;
    public static int[] activeDeck = {0, 1};
    public static int activePlayer;
    private static int animSlot;
    private static int selectedBatTiming;
    private static int fieldPosition;
    private static int attackType;
    private static int ballPosition2;
    private static boolean hasMoved;
    private static int aimX;
    static int[] animCounters = {0, 0};
    public static int ballDirection;
    private static int[][] batterTable;
    private static boolean isAnimating;
    public static int[][] ballPositions;
    public static int batsmanOut;
    private static boolean batHit;
    private static int[][] animFrames3 = new int[2][500];
    private static int[] animFrames3Offset = {0, 0};
    private static boolean finished;
    private static int animPlayer;
    /**
     * Indexed by attackType.
     */
    private static int[] jumpCosts = {5, 2, 2, 4, 3, 3, 3};
    private static int bowlingEnd;
    public static int ballDone;

    // Advances the animation frame of a sprite according to its current state
    private static void animateSprite(int[] sprite) {

        // Slot 24 selects the mode and slot 20 holds the frame. Slot 22 counts calls, so most
        // looping modes advance only every second call.
        switch (sprite[24]) {
            case 7: {
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    // Angles use 256 steps, so dividing by 32 picks one of eight directions for
                    // the frame tables.
                    int direction = sprite[19] / 32;

                    if (((sprite[20] > 2 + bowlerDelays[direction] - 1) && (sprite[20] < 5 + bowlerDelays[direction]))

                            ||

                            ((sprite[20] > 3 + bowlerDelays[direction] - 1) && (sprite[20] < 5 + bowlerDelays[direction]))) {
                        sprite[20] += 1;

                        if ((sprite[20] < 5 + bowlerDelays[direction]) && (sprite[20] < 5 + bowlerDelays[direction])) {
                            break;
                        }

                        sprite[20] = (4 + bowlerDelays[direction]);
                        break;
                    }
                    sprite[20] += 1;

                    if (sprite[20] <= 4 + batsmanDelays[direction]) {
                        break;
                    }
                    sprite[20] = (4 + batsmanDelays[direction]);
                }
                break;
            }

            case 6: {
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    sprite[20] += 1;

                    // The third control point's y, scaled back by four, chooses between the
                    // two-frame set from bowlerDelays and the three-frame set from batsmanDelays.
                    if (accelerations[2] << 2 > 256) {

                        if ((sprite[20] <= 2 + bowlerDelays[direction] - 1) && (sprite[20] >= bowlerDelays[direction])) {
                            break;
                        }
                        sprite[20] = bowlerDelays[direction];
                        break;
                    }

                    if ((sprite[20] <= 3 + batsmanDelays[direction] - 1) && (sprite[20] >= batsmanDelays[direction])) {
                        break;
                    }

                    sprite[20] = batsmanDelays[direction];
                }
                break;
            }

            case 10: {
                sprite[20] += 1;

                int lastFrame = fieldingRows[0].length - 1;
                if (sprite[20] > lastFrame) {
                    sprite[20] = lastFrame;
                }
                break;
            }

            case 9: {
                int[] baseFrames = {122, 112, 137, 132, 142, 147, 127, 117};
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    sprite[20] += 1;

                    if (sprite[20] > 4 + baseFrames[direction]) {

                        sprite[20] = (4 + baseFrames[direction]);

                        // Reaching the last frame ends the mode: the sprite returns to mode 0 and
                        // ballDone is set.
                        setSpriteMode(sprite, 0);

                        ballDone = 1;
                        return;
                    }
                }
                break;
            }

            case 0: {

                if (sprite[15] < 9) {
                    int direction = sprite[19] / 32;

                    sprite[20] = fielderDelays[direction];
                    return;
                }
                if (((sprite[15] == 11) || (sprite[15] == 11)) && (screenState == 4)) {

                    // While keyState has bit 0x1 or 0x2 set and aimX is within bounds,
                    // ballPosition2 cycles through 55..58 and wraps. Side 1 reverses the
                    // direction. With neither bit set it rests at 54.
                    if ((batsmanOut == 1) && ((keyState & 0x1) != 0) && (aimX > -169)) {

                        if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                            ballPosition2 += 1;

                            if (ballPosition2 > 58) {
                                ballPosition2 = 55;
                                return;
                            }
                            break;
                        }
                        ballPosition2 -= 1;

                        if (ballPosition2 < 55) {
                            ballPosition2 = 58;
                            return;
                        }
                        break;
                    }

                    if ((batsmanOut == 1) && ((keyState & 0x2) != 0) && (aimX < 168)) {

                        if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                            ballPosition2 -= 1;

                            if (ballPosition2 < 55) {
                                ballPosition2 = 58;
                                return;
                            }
                            break;
                        }
                        ballPosition2 += 1;

                        if (ballPosition2 > 58) {
                            ballPosition2 = 55;
                            return;
                        }
                        break;
                    }

                    ballPosition2 = 54;
                    return;
                }
                break;
            }

            case 11: {
                int length = runTable[0].length;
                sprite[20] += 1;

                // Holds on the last frame instead of wrapping.
                if (sprite[20] == length) {
                    sprite[20] = (length - 1);
                }

                ballPosition2 = runTable[7][sprite[20]];
                return;
            }

            case 8: {
                int length = runTable[0].length;
                sprite[20] += 1;

                if (sprite[20] == length) {
                    sprite[20] = (length - 1);
                }

                ballPosition2 = runTable[attackType][sprite[20]];

                return;
            }

            case 5: {
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;

                    int direction = sprite[19] / 32;

                    sprite[20] += 1;

                    if ((sprite[20] <= 4 + runDelays[direction] - 1) && (sprite[20] >= runDelays[direction])) {
                        break;
                    }
                    sprite[20] = runDelays[direction];
                    return;
                }
                break;
            }

            case 4: {
                sprite[22] += 1;
                if (sprite[22] == 2) {
                    sprite[22] = 0;
                    sprite[20] += 1;
                    if (sprite[20] > 3) {
                        sprite[20] = 0;
                    }
                    // With slot 7 at 0 the loop is replaced by a still frame: 5 when slot 1 is
                    // negative, 4 otherwise.
                    if (sprite[7] == 0) {
                        if (sprite[1] < 0) {
                            sprite[20] = 5;
                            return;
                        }
                        sprite[20] = 4;
                        return;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    // Checks whether the path moved by one object crosses the line of the other one
    private static boolean checkBatContact(int[] first, int[] second) {
        int[] mover;
        int[] segment;
        boolean hit = false;
        // Proceeds only when exactly one object has 0 in slot 13. That one is the mover, going
        // from slots 3,4 to slots 0,1.
        if (((first[13] != 0) || (second[13] != 0)) && ((first[13] == 0) || (second[13] == 0))) {

            if (first[13] == 0) {
                mover = first;
                segment = second;
            } else {
                mover = second;
                segment = first;
            }

            int prevX = mover[3];
            int prevY = mover[4];
            int moveX = mover[0] - mover[3];
            int moveY = mover[1] - mover[4];

            // The segment is centred on slots 0,1, with its length in slot 16 and its angle in
            // slot 18. Adding 64 to a 256-step angle is a quarter turn, so the second lookup is
            // the cosine.
            int halfX = sinTable[0xFF & segment[18] + 64] * (segment[16] >> 1) >> 16;
            int halfY = sinTable[0xFF & segment[18] + 128] * (segment[16] >> 1) >> 16;
            int segmentStartX = segment[0] - halfX;
            int segmentStartY = segment[1] - halfY;

            int segmentDx = halfX << 1;
            int segmentDy = halfY << 1;

            // A zero cross product means the paths are parallel. Leaving here also keeps the
            // divisions below from dividing by zero.
            if ((moveX * segmentDy - segmentDx * moveY == 0) || (segmentDx * moveY - moveX * segmentDy == 0)) {
                return hit;
            }

            // Both ratios are 8-bit fractions where 256 is the far end, so a hit needs each in
            // 0..256 along both the move and the segment.
            int alongSegment = (prevY * moveX + moveY * segmentStartX - prevX * moveY - moveX * segmentStartY << 8) / (moveX * segmentDy - segmentDx * moveY);
            int alongMove = (segmentStartY * segmentDx + segmentDy * prevX - segmentStartX * segmentDy - segmentDx * prevY << 8) / (segmentDx * moveY - moveX * segmentDy);
            if (((alongSegment >= 0) && (alongSegment <= 256) && (alongMove >= 0) && (alongMove <= 256))) {
                if ((ballState[5] <= 332) || (ballState[2] <= 332)) {
                    hit = true;
                    queueEvent(6);

                    onStateChange(pollEvent());

                    batHit = true;

                    if (ballState[1] > 0) {
                        isAnimating = true;
                        bowlingEnd = 0;
                        randomizeLayout();
                    }
                }
            }
        }
        return hit;

    }

    private static int convertSpeed(int speed) {
        int converted;
        // Converts miles per hour to metres per second (1609 m per mile, 3600 s per hour). Speeds
        // of 2 or less round to 0 and return early, which avoids a division by zero.
        if ((converted = speed * 1609 / 60 / 60) == 0) {
            return 0;
        }
        // This is the time to cover 20 metres in 16.16 fixed point. A speed of 90 gives 40 m/s,
        // and 1310720 / 40 = 32768.
        return (20 << 16) / converted;
    }

    private static void launchBall(int x, int y, int z, int deliveryType, int speed) {
        ballState[6] = 0;
        ballState[7] = 0;
        ballState[8] = 0;

        ballState[0] = x;
        ballState[1] = y;
        ballState[2] = z;
        int targetX;
        int targetY;
        int height;
        int lift;

        // Delivery types 7 and above use a fixed target on x = 0, at positive y for 7 and negative
        // y otherwise.
        if (deliveryType < 7) {
            animPlayer = animSlot;
            // Each record takes five ints, so each 500-int row holds 100 records.
            animFrames3[animPlayer][animFrames3Offset[animPlayer] * 5] = ballState[0];
            animFrames3[animPlayer][animFrames3Offset[animPlayer] * 5 + 1] = ballState[1];
            animFrames3[animPlayer][(animFrames3Offset[animPlayer] * 5 + 2)] = ballState[0];
            animFrames3[animPlayer][(animFrames3Offset[animPlayer] * 5 + 3)] = ballState[1];
            animFrames3[animPlayer][(animFrames3Offset[animPlayer] * 5 + 4)] = 0;
            finished = true;

            // Interpolates between the two table rows, using slot 3 as a percentage. Dividing by
            // 100 first drops the remainder. The jitter term adds -1536, -512, 512 or 1536.
            targetX = animationFrames[deliveryType][0][selectedBatTiming][0] + (animationFrames[deliveryType][1][selectedBatTiming][0] - animationFrames[deliveryType][0][selectedBatTiming][0]) / 100 * ballPositions[activeDeck[activePlayer]][3] - 1536 + (FixedMath.random() & 0xC00);

            if (ballPositions[activeDeck[activePlayer]][0] == 0) {
                targetX = -targetX;
            }
            targetY = animationFrames[deliveryType][0][selectedBatTiming][1] + (animationFrames[deliveryType][1][selectedBatTiming][1] - animationFrames[deliveryType][0][selectedBatTiming][1]) / 100 * ballPositions[activeDeck[activePlayer]][3] - 1536 + (FixedMath.random() & 0xC00);

            height = animationFrames[deliveryType][0][selectedBatTiming][2] + (animationFrames[deliveryType][1][selectedBatTiming][2] - animationFrames[deliveryType][0][selectedBatTiming][2]) / 100 * ballPositions[activeDeck[activePlayer]][3];

            lift = animationFrames[deliveryType][0][selectedBatTiming][3] + (animationFrames[deliveryType][1][selectedBatTiming][3] - animationFrames[deliveryType][0][selectedBatTiming][3]) / 100 * ballPositions[activeDeck[activePlayer]][3];

            // tryShot picks timing 0 when the ball arrives exactly two ticks into its window.
            if (selectedBatTiming == 0) {
                lift *= 3;
            }
        } else {
            targetX = 0;
            targetY = deliveryType == 7 ? 2575 : -2575;
            height = 25600;
            lift = 200;
        }

        int dx = targetX - ballState[0];
        int dy = targetY - ballState[1];
        int scaledHeight = height / 170 << 1;

        int factor = 15;
        int peak = scaledHeight * factor >> 8;
        int halfPeak = peak >> 1;
        int rise = halfPeak * height >> 10;

        int controlHeight = rise * lift >> 8;

        int distance = FixedMath.sqrt(((dx * dx + dy * dy) >> 16));
        int angle = FixedMath.atan2(dx, dy);
        int sin = sinTable[angle];
        int cos = sinTable[(angle + 64 & 0xFF)];
        // Clamped so that distance / 4 is at least 1.
        if (distance < 4) {
            distance = 4;
        }

        heroX[0] = (ballState[0] >> 2);
        accelerations[0] = (ballState[1] >> 2);
        colOffsets[0] = (ballState[2] >> 2);

        heroX[1] = ((ballState[0] >> 2) + (sin * (distance / 4) >> 10));

        accelerations[1] = ((ballState[1] >> 2) + (cos * (distance / 4) >> 10));

        colOffsets[1] = controlHeight;

        heroX[2] = ((ballState[0] >> 2) + (sin * (3 * distance / 4) >> 10));

        accelerations[2] = ((ballState[1] >> 2) + (cos * (3 * distance / 4) >> 10));

        colOffsets[2] = controlHeight;

        heroX[3] = (targetX >> 2);
        accelerations[3] = (targetY >> 2);
        colOffsets[3] = 0;

        int stepRate;
        int step;
        // With 32768 the rate is 1920 and the step is 34, about eight ticks across the 0..256
        // curve. A rate that rounds to zero falls back to a step of 4.
        if ((stepRate = convertSpeed(speed) * 15 >> 8) != 0) {
            step = 65536 / stepRate;
        } else {
            step = 4;
        }
        ballState[7] = step;

        ballState[14] = 8192;

        if (ballState[14] != 256) {
            setupFielders();
        }
        active2 = false;
    }

    private static void setBallMotion(int x, int y, int z, int velocityX, int velocityY, int velocityZ) {
        int arcHeight = 0;
        int steps = 0;

        // bounce off the ground
        if (ballState[2] <= 15) {
            // Ground level is 15. With slot 19 above 1 the bounce keeps half the vertical speed;
            // otherwise it keeps 230/256 and adds a sideways push. A velocityZ of -1000 becomes
            // 500 or 898.
            ballState[2] = 15;

            if (ballState[19] > 1) {
                velocityZ = -(velocityZ << 7) >> 8;
            } else {
                velocityZ = -(velocityZ * 230) >> 8;
                velocityX += batterTable[ballDirection][2] << 8;
            }
        }

        int endX;
        int endY;
        int endZ;
        if (ballState[14] == 4096) {
            int distance;
            // A velocityY below 256 would make the divisor zero, so the raw distance is used
            // instead.
            if (velocityY >> 8 == 0) {
                distance = formationOffsets[fieldPosition][0][1] - ballState[1] << 16;
            } else {
                distance = (formationOffsets[fieldPosition][0][1] - ballState[1] << 16) / (velocityY >> 8);
            }

            if (distance < 0) {
                distance = -distance;
            }
            int scaledDistance;
            arcHeight = ((scaledDistance = distance >> 8) >> 1) * velocityZ >> 18;

            // At least one step, so 256 / steps is defined.
            if ((steps = scaledDistance >> 8) == 0) {
                steps = 1;
            }
            endX = (formationOffsets[fieldPosition][0][0] >> 2) + (aimX - 76 >> 2);

            if (ballPositions[activeDeck[activePlayer]][0] == 0) {
                endX = -(formationOffsets[fieldPosition][0][0] >> 2) + (aimX + 76 >> 2);
            }

            endY = formationOffsets[fieldPosition][0][1] >> 2;
            endZ = formationOffsets[fieldPosition][0][2] >> 2;
            ballState[6] = 0;
            ballState[7] = 256 / steps;
            // Steps of 1, 2, 4 or 8 divide 256 into a multiple of 32, and those results are
            // lowered by one (32 becomes 31). Progress then passes 256 rather than landing exactly
            // on it.
            if ((ballState[7] & 0x1F) == 0) {
                ballState[7] -= 1;
            }
        } else {
            int lift = (velocityZ / 170 << 1) * 15;
            arcHeight = (lift >> 1) * velocityZ >> 18;
            steps = lift >> 8;
            int reach = FixedMath.sqrt(((velocityX >> 8) * (velocityX >> 8) + (velocityY >> 8) * (velocityY >> 8) >> 16)) * steps;

            int angle = FixedMath.atan2(velocityX, velocityY);
            int sin = sinTable[angle];
            int cos = sinTable[(angle + 64 & 0xFF)];

            endX = (ballState[0] >> 2) + (sin * reach >> 10);
            endY = (ballState[1] >> 2) + (cos * reach >> 10);
            endZ = 0;
        }

        heroX[0] = (ballState[0] >> 2);
        accelerations[0] = (ballState[1] >> 2);
        colOffsets[0] = (ballState[2] >> 2);

        // The inner control points sit a quarter and three quarters of the way along the straight
        // line to the end, both at arcHeight.
        heroX[1] = (endX + 3 * (ballState[0] >> 2) >> 2);

        accelerations[1] = (endY + 3 * (ballState[1] >> 2) >> 2);

        colOffsets[1] = arcHeight;

        heroX[2] = (3 * endX + (ballState[0] >> 2) >> 2);

        accelerations[2] = (3 * endY + (ballState[1] >> 2) >> 2);

        colOffsets[2] = arcHeight;

        heroX[3] = endX;
        accelerations[3] = endY;
        colOffsets[3] = endZ;

        ballState[6] = 0;

        if ((difficulty != 4) || (batsmanOut != 0)) {
            if ((ballState[19] == 1) && (ballState[14] == 128)) {
                // When chooseShot returns true, the step and state code below is skipped.
                if (chooseShot()) {
                    return;
                }
            }
        }

        if (ballState[14] != 4096) {

            // A long arc gets a progress step of 256 / (steps + 3); for example, 5 steps gives 32.
            if (steps > 2) {
                int stepSize;
                if (steps != 0) {
                    stepSize = 256 / (steps + 3);
                } else {
                    stepSize = 4;
                }
                ballState[7] = stepSize;
                ballState[14] = 512;
                return;
            }

            int angle = FixedMath.atan2(velocityX, velocityY);

            int speed = FixedMath.sqrt((velocityX >> 4) * (velocityX >> 4) + (velocityY >> 4) * (velocityY >> 4)) >> 4;

            // In state 1024, slots 6 and 7 hold ground velocity, not curve progress and step.
            ballState[6] = (speed * sinTable[angle] >> 16);

            ballState[7] = (speed * sinTable[(angle + 64 & 0xFF)] >> 16);

            ballState[14] = 1024;
        }
    }

    private static boolean setFieldTarget(int targetX, int targetY, int targetZ) {
        int dx = (heroX[3] << 2) - targetX;
        int dy = (accelerations[3] << 2) - targetY;
        int dz = (colOffsets[3] << 2) - targetZ;

        // Unless slot 19 is 0, the target must lie within 256 units of the curve's end point
        // (65536 is 256 squared). The stored points are scaled back by four for this check.
        if ((dx * dx + dy * dy + dz * dz >= 65536) &&

                (ballState[19] != 0)) {
            return false;
        }

        fieldPositionsX[0] = targetX;
        fieldPositionsX[1] = targetY;
        fieldPositionsX[2] = targetZ;

        if ((ballState[7] != 0) && (ballState[20] != 0)) {
            int stepsLeft;
            // The correction is spread over the ticks left. A remaining 128 at step 32 gives 4
            // ticks, so a 400-unit gap moves 100 per tick. With less than one tick left the
            // correction is zero.
            if ((stepsLeft = ballState[20] / ballState[7]) == 0) {
                batterStats[2] = (batterStats[1] = batterStats[0] = 0);
            } else {
                batterStats[0] = ((targetX - (heroX[3] << 2)) / stepsLeft);

                batterStats[1] = ((targetY - (accelerations[3] << 2)) / stepsLeft);

                batterStats[2] = ((targetZ - (colOffsets[3] << 2)) / stepsLeft);
            }
            active2 = true;
            hasMoved = true;
            return true;
        }

        return false;
    }

    private static boolean tryShot() {
        boolean ready = false;

        int timing = 0;

        int framesToBall = 0;

        // Only the curve states 128, 256, 512, 4096 and 8192 can lead to a shot.
        if ((ballState[14] != 256) && (ballState[14] != 128) && (ballState[14] !=

                512) && (ballState[14] != 4096) && (ballState[14] != 8192)) {
            return ready;
        }

        ballState[20] = (256 - ballState[6]);
        if ((ballState[7] != 0) && (ballState[20] != 0)) {
            // Ticks left until the curve ends, doubled.
            framesToBall = ballState[20] / ballState[7] << 1;

            // A player value below the cost for this attack type never readies a shot, so timing
            // is never negative.
            if (players[activePlayer][20] >= jumpCosts[attackType]) {
                ready = true;

                timing = players[activePlayer][20] - jumpCosts[attackType];
            }
        }

        // The shot fires in a five-tick window from timing to timing + 4. For example, a value of
        // 10 with cost 4 gives timing 6 and a window of 6..10. Exactly 8 picks timing 0, and other
        // ticks pick 0 or 1 at random.
        if ((ready) && (framesToBall >= timing) && (framesToBall < timing + 5)) {
            if (framesToBall - timing == 2) {
                selectedBatTiming = 0;
            } else {
                selectedBatTiming = ((1 + FixedMath.random()) & 0x1);
            }

            // Side 0 mirrors the target's x about aimX + 76 instead of aimX - 76.
            if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                setFieldTarget(formationOffsets[attackType][selectedBatTiming][0] + (aimX - 76), formationOffsets[attackType][selectedBatTiming][1], formationOffsets[attackType][selectedBatTiming][2]);
            } else {
                setFieldTarget(-formationOffsets[attackType][selectedBatTiming][0] + (aimX + 76), formationOffsets[attackType][selectedBatTiming][1], formationOffsets[attackType][selectedBatTiming][2]);
            }
        }

        return ready;
    }

    // Evaluates the cubic Bezier curve at the progress stored in point[6]
    private static void bezierPoint(int[] point, int[] xs, int[] ys, int[] zs) {

        int progress = point[6];

        int inverse = 256 - progress;
        // Progress runs 0..256, so each weight tops out at 4096 and the four sum to about 4096. At
        // progress 128 they are 512, 1536, 1536 and 512.
        int weight0 = inverse * inverse * inverse >> 12;
        int weight1 = 3 * inverse * inverse * progress >> 12;
        int weight2 = 3 * inverse * (progress * progress) >> 12;
        int weight3 = progress * progress * progress >> 12;

        // Shifting by 10 rather than 12 gives four times the weighted point, which undoes the >> 2
        // used when the control points were stored. At progress 0 the result is xs[0] * 4.
        point[0] = ((xs[0] * weight0 + xs[1] * weight1 + xs[2] * weight2 + xs[3] * weight3 >> 10));

        point[1] = ((ys[0] * weight0 + ys[1] * weight1 + ys[2] * weight2 + ys[3] * weight3 >> 10));

        point[2] = ((zs[0] * weight0 + zs[1] * weight1 + zs[2] * weight2 + zs[3] * weight3 >> 10));
    }

}
