import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and the 240 by 320 screen size is written into the drawing code, so every
 * instance shares one game.
 */
final class CricketCanvas extends Canvas implements Runnable {
    private static boolean active;
    private static long elapsedTime;

    private static int[] batterStats;
    private static int[] ballState;
    private static int screenState;
    public static int gameState;
    static int[] scoreBuffer = {0,0,0,0,0,0,0,0,0,0,0};
    private static int activeFielder;
    private static int[][] players;
    /**
     * Rows are indexed by side, 0 or 1, through currentBatter.
     */
    public static int[][] fieldMarks = {{1,1,1,1,1,1,1,1,1,1,1}, {1,1,1,1,1,1,1,1,1,1,1}};
    public static int[][] slotIndices = {{0,1,2,3,4,5,6,7,8,9,10,11,12,13}, {0,1,2,3,4,5,6,7,8,9,10,11,12,13}};
    public static int[][] fieldCounts = {{0,0,0,0,0,0,0,0,0,0,0}, {0,0,0,0,0,0,0,0,0,0,0}};
    public static int[] activeDeck = {0,1};
    public static int activePlayer;
    private static int currentSlot;
    static int[] ballSpin = {0,0};
    private static boolean ballInAir;
    public static int currentPlayer;
    public static int laneIndex;
    public static int ballDirection;
    private static int[] cardIndexMap = {6,1,6,2,6,6,7,2,6,11};

    public static int[][] ballPositions;

    public static int batsmanOut;
    public static int cooldown;
    public static int ballsPerOver;
    public static int[] battingOrder = {0,1};
    public static int[] batterScores2 = {0,0};
    public static int currentBatter;
    static int inningsNumber;
    private static int animIndex;
    private static byte[] barBytes;
    private static Image[] batsmanRunSprites;
    private static byte[] batsmanRunData;
    private static Image background;
    private static int[][] ballPhysics;
    private static boolean hasRevealed;
    public static int ballDone;
    private static Image cardImage;
    private static byte[] cardRects;
    private static Image arrowImage;
    private static byte[] arrowData;
    private static Image helpImage;
    private static byte[] helpData;
    private static Image buttonImage;
    private static byte[] buttonRects;
    private static Image buttonImage2;
    private static Image buttonPressedImage;
    private static byte[] buttonData;
    private static Image[] cloudImages;
    private static byte[][] animFrames2;
    private static int animStep;
    private static int animTick2;
    private static int centerX;
    private static int iconIndex;

    private static void drawTurnIndicators(Graphics graphics) {
        int[] scales = {0,0};
        int[] bases = {148,170};
        int playerIdx = 0;
        // Anchor 36 is BOTTOM|LEFT, so the background's bottom edge sits on row 320.
        graphics.drawImage(background, 0, 320, 36);

        for (int i = 0; i < 2; i++) {
            // Integer division gives 4526 / 148 = 30 and 4526 / 170 = 26, so the first player's
            // field 1 is divided by 30 and the second's by 26.
            scales[i] = 4526 / bases[i];
        }

        // side takes -1 and then 1, so the loop runs exactly twice. The last sprite argument is
        // 312 for the first player and 318 for the second.
        for (int side = -1; side < 2; side+=2) {
            int frame;
            // States 0 and 8 use a fixed frame chosen by the sign of field 1, while other states
            // take the frame from field 20. Adding 6 matches the gap between frames 5 and 11, so a
            // negative field 7 picks from the second set of six.
            if ((players[playerIdx][24] != 8) && (players[playerIdx][24] != 0)) {
                frame = players[playerIdx][20];
                if (players[playerIdx][7] < 0) {
                    frame += 6;
                }
            } else {
                if (players[playerIdx][1] < 0) {
                    frame = 11;
                } else {
                    frame = 5;
                }
            }
            // The row starts at 120 and moves one pixel per scale step. A field-1 value of 300 for
            // the first player gives 120 + 10 = 130, and negative values move it up.
            int y = 120 + players[playerIdx][1] / scales[playerIdx];
            FixedMath.drawSprite(graphics, batsmanRunSprites, batsmanRunData, frame, y, 315 + side*3);
            playerIdx++;
        }

    }

    private static void randomizeLayout() {
        for (int i = 0; i < 2; i++) {
            // Masking with 31 keeps the value in 0..31 whatever the sign of the random number.
            // Subtracting 16 centres field 3 on -16..15.
            ballPhysics[i][3] = (FixedMath.nextRandom() & 31) - 16;
            ballPhysics[i][4] = (FixedMath.nextRandom() & 31);
            ballPhysics[i][5] = (FixedMath.nextRandom() & 31);
        }
        hasRevealed = true;
    }

    private static void drawScreen(Graphics g) {
        int[] offsets = {30,60,150,180};
        int[] iconMap = {0,1,2,4,9,6,11,10,5,7};
        int idx;
        int x;
        int y;
        // A ballDone of 3 is used up here: it is cleared and the whole frame, HUD included, is
        // skipped once.
        if (ballDone == 3) {
            ballDone = 0;
            return;
        }
        // State 8 shows only the centred text and returns before the HUD is drawn.
        if (screenState == 8) {
            g.setClip(0, 0, 240,320);
            idx = CommentaryData.lookup(CommentaryData.font,0,18,0);
            x = 120;
            y = 4;
            CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 17);
            return;
        }
        switch (screenState) {
            case 0:
                // Lanes 0 and 1 read the arrow record at byte 6, and lanes 2 and 3 the one at byte
                // 0. laneIndex must stay in 0..3 to index offsets.
                idx = (1-(laneIndex/2))*6;
                // Each arrow record holds the frame's width, height and x and y offsets in the
                // sheet. The clip cuts that frame out with its bottom at row 315.
                y = 315 - arrowData[idx+1];
                g.setClip(offsets[laneIndex], y, arrowData[idx], arrowData[idx+1]);
                g.drawImage(arrowImage, offsets[laneIndex] - arrowData[idx+2], y - arrowData[idx+3], 20);
                break;
            case 1:
                // ballDirection must be 0..9 to index iconMap, and cardRects is read in 6-byte
                // records.
                idx = iconMap[ballDirection]*6;
                int r1 = 0;
                int r2 = 35;
                g.setClip(r1, r2, cardRects[idx], cardRects[idx+1]);
                g.drawImage(cardImage, r1-cardRects[idx+2], r2-cardRects[idx+3], 20);
                int label;
                if (ballPositions[activeDeck[activePlayer]][0] == 0 && ballDirection > 0 && ballDirection < 7) {
                    // swap the labels of directions 1-2, 3-4 and 5-6
                    x = (ballDirection-1)/2;
                    y = (ballDirection-1)&1;
                    y^=1;
                    // Direction 3 gives pair 1 and in-pair position 0, which flips to 1, so the
                    // label is 2 + 1 + 1 = 4. Direction 4 gives 3.
                    label = (x<<1)+y+1;
                } else {
                    label = ballDirection;
                }
                x = 3;
                y = r2+cardRects[idx+1];
                idx = CommentaryData.lookup(CommentaryData.font, 0, 50, label);
                CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 20);
                break;
            case 4:
            case 5:
                if ((batsmanOut != 0) && ballDone == 0) {
                    // The card appears only once ballState[1] passes 300 minus 30 per unit of
                    // field 2. A value of 4 reveals it after 180.
                    idx = 300 - ballPositions[activeDeck[activePlayer]][2]*30;
                    if (ballState[1] > idx) {
                        idx = iconMap[ballDirection]*6;
                        r1 = 0;
                        r2 = 35;
                        g.setClip(r1, r2, cardRects[idx], cardRects[idx+1]);
                        g.drawImage(cardImage, r1-cardRects[idx+2], r2-cardRects[idx+3], 20);
                        if (ballPositions[activeDeck[activePlayer]][0] == 0 && ballDirection > 0 && ballDirection < 7) {
                            x = (ballDirection-1)/2;
                            y = (ballDirection-1)&1;
                            y^=1;
                            label = (x<<1)+y+1;
                        } else {
                            label = ballDirection;
                        }
                        x = 3;
                        y = r2+cardRects[idx+1];
                        idx = CommentaryData.lookup(CommentaryData.font, 0, 50, label);
                        CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 20);
                    }
                }
                break;
            case 6:
            case 10:
            case 15:
                if (ballInAir) {
                    drawPopup(g, 3, 1);
                }
                break;
            case 7:
                drawPopup(g, iconIndex, 1);
                break;
            case 17:
            case 18:
                idx = animIndex << 2;
                y = 320 - helpData[idx+1];
                g.setClip(0, y, helpData[idx], helpData[idx+1]);
                // The x offset is masked with 255 so values above 127 read unsigned. The other
                // byte fields here are signed and read negative above 127.
                g.drawImage(helpImage, 0-(helpData[idx+2]&255), y-helpData[idx+3], 20);
                x = 0;
                idx = CommentaryData.lookup(CommentaryData.font,0,CommentaryData.layoutOffsets[0+2],CommentaryData.layoutOffsets[0+3]);
                CommentaryData.drawFrameLine(1, CommentaryData.font, 0, idx, 236, 80);
                g.setClip(0, 0, 240,320);
                g.setColor(0);
                // A black band, lineSpacing text heights tall, is cleared directly above the help
                // image before the text is drawn into it.
                g.fillRect(0, y-CommentaryData.lineSpacing*CommentaryData.textHeight(),240,CommentaryData.lineSpacing*CommentaryData.textHeight());
                CommentaryData.drawFrameFull(0, 120, y-CommentaryData.lineSpacing*CommentaryData.textHeight(), 1, CommentaryData.font, 0, 0, 255, 17);
                break;
            case 19:
                // The panel stays hidden until ballState[1] exceeds 2263.
                if (ballState[1] > 2263) {
                    idx = CommentaryData.lookup(CommentaryData.font,0,17,0);
                    r1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                    r2 = CommentaryData.textHeight();
                    x = 120 - (CommentaryData.widthOf(1, CommentaryData.font, 0, idx)>>1);
                    y = 240 - (CommentaryData.textHeight()>>1);
                    // The panel reaches 10 pixels past the text on each side and 3 above and
                    // below.
                    drawPanel(g, x-10, y-3, r1+20, r2+6);
                    CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 20);
                }
                break;
            case 24:
                drawPopup(g, iconIndex, 1);
                break;
            case 25:
                idx = CommentaryData.lookup(CommentaryData.font,0,24,0);
                r1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                r2 = CommentaryData.textHeight();
                x = 120 - (CommentaryData.widthOf(1, CommentaryData.font, 0, idx)>>1);
                y = 240 - (CommentaryData.textHeight()>>1);
                drawPanel(g, x-10, y-3, r1+20, r2+6);
                CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 20);
                break;
            case 26:
                idx = ballSpin[activePlayer]==1 ? CommentaryData.lookup(CommentaryData.font, 0, 26, 0) : CommentaryData.lookup(CommentaryData.font,0,25,0);

                r2 = CommentaryData.textHeight();
                r1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                x = 0;
                y = 0;
                g.setClip(x, y, 240,320);
                g.setColor(24, 65, 49);
                // This dark rectangle is one pixel larger on every side than the blue one drawn
                // next, leaving a border around the label.
                g.fillRect(centerX-animFrames2[1][4]-r1-5, 239, r1+4, r2+2);
                g.setColor(82, 105, 198);
                g.fillRect(centerX-animFrames2[1][4]-r1-4, 240, r1+2, r2);
                CommentaryData.drawFrame(centerX-animFrames2[1][4]-3, 241, 1, CommentaryData.font, 0, idx, 0, 24);
                // Animation advances inside drawing, so its speed follows the repaint rate.
                // animStep moves every second draw and loops 0..3, completing a cycle every 8
                // draws.
                int frameTicks = 2;
                animTick2+=1;
                if (animTick2 > (frameTicks-1)) {
                    animTick2 = 0;
                    animStep += 1;
                    if (animStep == 4) {
                        animStep = 0;
                    }
                }
                // animFrames2 rows hold 6 bytes per step: clip size, sheet offset, and the
                // position left of centerX and above row 240.
                y = animStep*6;
                for (int i = 0; i < 3; i++) {
                    g.setClip(centerX-animFrames2[i][y+4], 240-animFrames2[i][y+5], animFrames2[i][y], animFrames2[i][y+1]);
                    g.drawImage(cloudImages[i], centerX - animFrames2[i][y+4]-animFrames2[i][y+2], 240-animFrames2[i][y+5]-animFrames2[i][y+3], 20);
                }

                break;
            case 27:
                g.setGrayScale(0);
                g.fillRect(10, 123, 226,57);
                g.setClip(7, 120, 226, 57);
                g.drawImage(buttonImage2, 2, 96, 20);
                g.setClip(0, 0, 240, 320);
                for (int i = 0; i < 3; i++) {
                    int value = ballPositions[slotIndices[currentBatter][activeDeck[currentSlot]]][1+i];
                    // At most two digits are reserved, so these values are expected below 100.
                    idx = (value < 10 ? 1 : 2);
                    CommentaryData.fillDigits(value, idx, 0);
                    x = 54+i*72;
                    y = 149;
                    CommentaryData.drawFrame(x, y, 1, CommentaryData.digitFont, 0, idx, 0, 20);
                }
                break;
            case 28:
                idx = CommentaryData.lookup(CommentaryData.font,0,27,0);
                r1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                r2 = CommentaryData.textHeight();
                x = 120 - (r1>>1);
                y = 0;
                drawPanel(g, x-10, 157, r1+20, r2+6);
                CommentaryData.drawFrame(x, 160, 1, CommentaryData.font, 0, idx, 0, 20);
                break;
            default:
                break;
        }
        g.setClip(0,0, 240,320);
        x = 0;
        y = 0;
        // 6 - cooldown - 1 is drawn as one digit, so cooldown must stay in 0..5. A cooldown of 2
        // shows 3.
        idx = 6-cooldown-1;
        CommentaryData.fillDigits(idx, 1, 0);
        // The top line is laid out right to left from x 238, with each part placed left of the
        // previous part's width.
        CommentaryData.drawFrame(238, 2, 1, CommentaryData.digitFont, 0, 1, 0, 24);
        x = 238-CommentaryData.widthOf(1, CommentaryData.digitFont, 0, 1);
        CommentaryData.lookup(CommentaryData.font,0,9,0);
        CommentaryData.drawFrame(x, 2, 1, CommentaryData.font, 0, 1, 0, 24);
        idx = ballsPerOver-1;
        idx = (idx < 10 ? 1 : 2);
        x = x - CommentaryData.widthOf(0, CommentaryData.font, 0, 1);
        CommentaryData.fillDigits(ballsPerOver-1, idx, 0);
        CommentaryData.drawFrame(x, 2, 1, CommentaryData.digitFont, 0, idx, 0, 24);
        x = x-(CommentaryData.widthOf(1, CommentaryData.digitFont, 0, idx)+5);
        idx = CommentaryData.lookup(CommentaryData.font,0,15,0);
        CommentaryData.drawFrame(x, 2, 1, CommentaryData.font, 0, idx, 0, 24);

        int y1;
        if (gameState != 4) {
            // The other side's score shows only in the second innings, and only once it has runs
            // or an active slot. currentBatter must be 0 or 1 for ^1 to pick the other side.
            if ((inningsNumber == 1) && ((batterScores2[currentBatter^1] != 0) || (countActiveSlots(currentBatter^1) != 0))) {
                idx = currentBatter^1;
                idx = (batterScores2[idx] < 10 ? 1 : (batterScores2[idx] < 100 ? 2 : 3));
                CommentaryData.fillDigits(batterScores2[currentBatter^1], idx, 0);
                x = 238-CommentaryData.widthOf(1, CommentaryData.digitFont, 0, idx);
                y = 0+2+CommentaryData.textHeight();
                idx = CommentaryData.lookup(CommentaryData.font,0,19,0);
                CommentaryData.drawFrame(x-2, y, 1, CommentaryData.font, 0, idx, 0, 24);
                drawCounter(x, y, 1, (currentBatter^1), false, true);
            }
            drawCounter(2, 2, 1, currentBatter, true, false);
            y = 2+CommentaryData.textHeight();
            // Names are keyed 14 per side, matching the 14 entries per row of slotIndices. Side 1,
            // player 3 gives key 17.
            idx = CommentaryData.lookup(CommentaryData.font, 0, 28, 14*battingOrder[currentBatter]+activeDeck[0]);
            CommentaryData.drawFrame(2, y, 1, CommentaryData.font, 0, idx, 0, 20);
            if (activePlayer == 0) {
                y1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                idx = CommentaryData.lookup(CommentaryData.font,0,10,0);
                CommentaryData.drawFrame(2+y1, y, 1, CommentaryData.font, 0, idx, 0, 20);
            }
            y += CommentaryData.textHeight();
            idx = CommentaryData.lookup(CommentaryData.font, 0, 28, 14*battingOrder[currentBatter]+activeDeck[1]);
            CommentaryData.drawFrame(2, y, 1, CommentaryData.font, 0, idx, 0, 20);
            if (activePlayer == 1) {
                y1 = CommentaryData.widthOf(1, CommentaryData.font, 0, idx);
                idx = CommentaryData.lookup(CommentaryData.font,0,10,0);
                CommentaryData.drawFrame(2+y1, y, 1, CommentaryData.font, 0, idx, 0, 20);
            }
        }
        if ((screenState == 2) || (screenState == 3) || (screenState == 4)) {
            if (gameState == 4) {
                if ((batsmanOut == 0)) {
                    idx = iconMap[ballDirection]*6;
                    int r1 = 0;
                    int r2 = 35;
                    g.setClip(r1, r2, cardRects[idx], cardRects[idx+1]);
                    g.drawImage(cardImage, r1-cardRects[idx+2], r2-cardRects[idx+3], 20);
                    x = 3;
                    y = r2+cardRects[idx+1];
                    idx = CommentaryData.lookup(CommentaryData.font, 0, 50, ballDirection);
                    CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, idx, 0, 20);
                }
            } else {
                y = 320-(CommentaryData.textHeight()<<1);
                idx = CommentaryData.lookup(CommentaryData.font, 0, 28, 14*battingOrder[currentBatter^1]+currentPlayer);
                if ((laneIndex == 2) || (laneIndex == 3)) {
                    CommentaryData.drawFrame(240-(barBytes[0]+22+2), y, 1, CommentaryData.font, 0, idx, 0, 24);
                } else {
                    CommentaryData.drawFrame((barBytes[0]+22+2), y, 1, CommentaryData.font, 0, idx, 0, 20);
                }
            }
        }

    }

    /**
     * Draws a side's score, and with strike also the count of active slots. The num1 argument is
     * overwritten, so the value always comes from batterScores2. With bold, the shown value is one
     * more than the stored one.
     */
    private static void drawCounter(int x, int y, int num1, int batterIndex, boolean strike, boolean bold) {
        int num2;
        num1 = batterScores2[batterIndex];
        if (bold) {
            num1++;
        }
        // At most three digits are reserved, so scores are expected below 1000.
        num2 = (num1 < 10 ? 1 : (num1 < 100 ? 2 : 3));
        CommentaryData.fillDigits(num1, num2, 0);
        CommentaryData.drawFrame(x, y, 1, CommentaryData.digitFont, 0, num2, 0, 20);
        if (strike) {
            x = x+CommentaryData.widthOf(1, CommentaryData.digitFont, 0, num2);
            num1 = CommentaryData.lookup(CommentaryData.font, 0, 11, 0);
            CommentaryData.drawFrame(x, y, 1, CommentaryData.font, 0, num1, 0, 20);
            int slots = countActiveSlots(batterIndex);
            num2 = (slots < 10 ? 1 : 2);
            x = x+CommentaryData.widthOf(1, CommentaryData.font, 0, 1)+2;
            CommentaryData.fillDigits(slots, num2, 0);
            CommentaryData.drawFrame(x, y, 1, CommentaryData.digitFont, 0, num2, 0, 20);
        }
    }

    /**
     * Draws a frame from 4-byte buttonRects records, right-aligned and placed two padded text rows
     * down. Index 3 also adds a name panel unless gameState is 4.
     */
    private static void drawPopup(Graphics graphics, int index, int variant) {
        int idx = index << 2;
        int height = CommentaryData.textHeight()+4;
        int y = height << 1;
        int x = 240 - buttonRects[idx] - 9;

        graphics.setClip(0, 0, 240, 320);
        graphics.setGrayScale(0);
        // The black fill is 7 pixels wider than the frame and one padded text row taller, leaving
        // room for the label below. Its right edge lands at x 238.
        graphics.fillRect(x, y, buttonRects[idx] + 7, buttonRects[idx + 1] + height);

        graphics.setClip(x + 1, y + 1, buttonRects[idx], buttonRects[idx + 1]);
        graphics.drawImage(buttonImage, x + 1 - (buttonRects[idx + 2] & 0xFF), y + 1 - buttonRects[idx + 3], 20);

        switch (index) {
            case 0:
            case 1:
                // Index 0 shows 4 and index 1 shows 6.
                int num = 4 + (index << 1);
                CommentaryData.fillDigits(num, 1, 0);
                CommentaryData.drawFrame(x + (buttonRects[idx] >> 1) + 1, y + buttonRects[idx + 1] + 2, 1, CommentaryData.digitFont, 0, 1, 0, 17);
                break;
            case 2:
                graphics.setClip(0, 0, 240, 320);
                CommentaryData.drawFrame(x + (buttonRects[idx] >> 1) + 3, y + buttonRects[idx + 1] + 2, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 13, 0), 0, 17);
                break;
            case 3:
                graphics.setClip(0, 0, 240, 320);
                CommentaryData.drawFrame(x + (buttonRects[idx] >> 1) + 3, y + buttonRects[idx + 1] + 2, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 12, 0), 0, 17);

                if (gameState != 4) {
                    int textHeight = CommentaryData.textHeight();
                    drawPanel(graphics, 30, 160, 180, 10 + (textHeight << 1));

                    int textY = 165;
                    CommentaryData.drawFrame(32, textY, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 28, 14 * battingOrder[currentBatter] + activeDeck[currentSlot]), 0, 20);

                    int fieldValue = fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]];
                    int digitCount = (fieldValue >= 100) ? 3 : (fieldValue >= 10) ? 2 : 1;
                    CommentaryData.fillDigits(fieldValue, digitCount, 0);
                    CommentaryData.drawFrame(208, textY, 1, CommentaryData.digitFont, 0, digitCount, 0, 24);
                    textY += textHeight;
                    CommentaryData.drawFrame(208, textY, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 56, fieldMarks[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]]), 0, 24);
                    if (ballDone == 0 && (screenState == 6 || screenState == 23 || screenState == 24)) {
                        CommentaryData.drawFrame(32, textY, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 28, 14 * battingOrder[currentBatter ^ 1] + currentPlayer), 0, 20);
                    } else if (ballDone == 0 && screenState == 15) {
                        CommentaryData.drawFrame(32, textY, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 28, 14 * battingOrder[currentBatter ^ 1] + cardIndexMap[battingOrder[1 - currentBatter]]), 0, 20);
                    } else {
                        // % 11 keeps the index within scoreBuffer's 11 entries only while
                        // activeFielder is non-negative.
                        CommentaryData.drawFrame(32, textY, 1, CommentaryData.font, 0, CommentaryData.lookup(CommentaryData.font, 0, 28, 14 * battingOrder[currentBatter ^ 1] + scoreBuffer[activeFielder % 11]), 0, 20);
                    }
                }
                break;
        }
    }

    /**
     * Draws a bordered panel: base fill, two highlight rows at the top, a dark bottom row and a
     * light column just left of x. Four corner pieces are drawn last so they cover the edge lines.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int[] colors = new int[]{92,128,148,64,100,128};

        graphics.setClip(0, 0, 240, 320);  // Set the clipping area to the full canvas

        graphics.setColor(48, 84, 120);
        graphics.fillRect(x, y, width, height);  // Fill the rectangle

        for (int i = 0; i < 2; i++) {
            graphics.setColor(colors[i*3], colors[i*3+1], colors[i*3+2]);
            graphics.fillRect(x, y+i, width, 1);
        }

        graphics.setColor(0x081018);
        graphics.fillRect(x, y+height-1, width, 1);

        graphics.setColor(0xF0EC7C);
        graphics.fillRect(x-1, y, 1, height);

        // Corner pieces come from 6-byte records at 0, 6, 12 and 18. The top-left piece is drawn
        // without sheet offsets, so it must sit at the image's top-left corner.
        graphics.setClip(x, y, buttonData[0], buttonData[1]);
        graphics.drawImage(buttonPressedImage, x, y, 20);
        graphics.setClip(x + width - buttonData[6], y, buttonData[6], buttonData[7]);
        graphics.drawImage(buttonPressedImage, (x + width - buttonData[6]) - buttonData[8], y - buttonData[9], 20);
        graphics.setClip(x, (y + height) - buttonData[13], buttonData[12], buttonData[13]);
        graphics.drawImage(buttonPressedImage, x - buttonData[14], ((y + height) - buttonData[13]) - buttonData[15], 20);
        graphics.setClip(x + width - buttonData[18], (y + height) - buttonData[19], buttonData[18], buttonData[19]);
        graphics.drawImage(buttonPressedImage, (x + width - buttonData[18]) - buttonData[20], ((y + height) - buttonData[19]) - buttonData[21], 20);
    }

}
