import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CricketCanvas extends Canvas implements Runnable {

    private static byte[] byteData = null;
    public static int errorCode = 0;

    private static int stage;
    private static boolean active, active2;
    private static int[] ballState;
    private static int screenState;
    private static int batFrame;
    public static int difficulty;
    private static int[][] enemies;
    public static short[] shortTable;
    private static int[] activeSlots;
    private static int[][] players;
    private static boolean awaitingInput;
    public static int[] activeDeck = {0, 1};
    public static int activePlayer;
    private static int currentSlot;
    private static int batsmanFrame;
    private static int aimX;
    private static int[] aimPos;
    public static int laneIndex;

    private static int[] ballPosition;
    private static int[] batterOuts;
    private static int bowlerStyle;
    private static boolean isAnimating;
    private static boolean caught;
    private static boolean bat;
    public static int[][] ballPositions;
    public static int batsmanOut;
    private static boolean batHit;
    static int pitchEnd;
    static int[][] batterScores = {{0, 0}, {0, 0}, {0, 0}, {0, 0}};
    static int[][] bowlerScores = {{0, 0}, {0, 0}};
    private static int[][] animFrames = new int[2][500];
    private static int[] animCounters = {0, 0};

    private static Image backgroundImage;
    private static Image[] backgroundImages;

    private static byte[] flagBytes;
    private static Image[] bowlerSprites;
    private static byte[] bowlerSpriteData;
    private static Image ballImage;

    private static byte[] ballBytes;

    private static Image backdropImage;
    private static Image bowlerImage;
    private static Image barImage;
    private static byte[] barBytes;
    private static Image background;

    private static Image[] bowlerFrameImages;
    private static byte[] bowlerData;
    private static Image isoTileImage;
    private static Image[] bannerImages;
    private static Image footmarksImage;
    private static byte[] footmarksData;

    private static int ballBaseY;
    private static int[] bowlerPos;
    private static int animTick;
    private static int barFrame;
    private static int bowlingEnd;
    private static int spriteHeight;

    private static int[][] bailState;
    private static int cardCursor;
    private static int cardCursorMax;
    private static boolean bailsMoving;

    public static int ballDone;

    private static int cursorX;
    private static int cursorY;
    private static int cameraX;
    private static int cameraY;
    private static int cursorTimer;

    private static void paintScreen(Graphics graphics) {
        // ballDone 3 suppresses all painting, menus included.
        if (ballDone == 3) return;

        if (screenState == 8) {
            // Main menu
            int[] itemColors = { 0xFF3311, 0x097DFF, 0xFF21E8, 0xFEA72A, 0x8D0750, 0x57FBE2 };
            int[] topLine = { -59, 282, 0, 58, 282, 0 };
            int[] bottomLine = { -59, 321, 0, 58, 321, 0 };
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(backdropImage, 0, 0, 20);
            Menu.drawShape(graphics, Menu.titleShape, 0, 0);
            Menu.drawShape(graphics, Menu.dotShape, -6, 321);
            Menu.drawShape(graphics, Menu.dotShape, 0, 321);
            Menu.drawShape(graphics, Menu.dotShape, 6, 321);
            Menu.drawLines(graphics, topLine, 1, 0xFFFFFF, 0);
            Menu.drawLines(graphics, bottomLine, 1, 0xFFFFFF, 0);
            if (Menu.selectionMade) {
                // Every item is drawn in two passes, with all final-argument 1 strokes before any
                // 0 strokes, so pass 0 lies on top.
                Menu.drawLines(graphics, Menu.itemShapes[Menu.selectedItem], Menu.itemOffsets[Menu.selectedItem] - 2, itemColors[Menu.selectedItem], 1);
                Menu.drawLines(graphics, Menu.itemShapes[Menu.selectedItem], Menu.itemOffsets[Menu.selectedItem] - 2, itemColors[Menu.selectedItem], 0);
            } else {
                for (int item = 0; item <= Menu.lastItem; item++)
                    Menu.drawLines(graphics, Menu.itemShapes[item], Menu.itemOffsets[item] - 2, itemColors[item], 1);
                for (int item = 0; item <= Menu.lastItem; item++)
                    Menu.drawLines(graphics, Menu.itemShapes[item], Menu.itemOffsets[item] - 2, itemColors[item], 0);
            }
        } else if (screenState == 20) {
            int[] lineColors = { 0x000000, 0xFFFFFF, 0xFF00FF, 0xFFFF00, 0x0000FF, 0x00FFFF, 0xFF0000 };

            // This must be set before the worldToScreen calls below, because that method picks its
            // top-down projection from ballDone == 1. It stays set after this screen.
            ballDone = 1;
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(backdropImage, 0, 0, 20);
            graphics.drawImage(bowlerImage, 120, 110, 3);
            // Each line takes 5 ints in animFrames: x1, y1, x2, y2, and a colour index into
            // lineColors (0-6). A slot holds at most 100 lines.
            for (int line = 0; line < animCounters[currentSlot]; line++) {
                graphics.setColor(lineColors[animFrames[currentSlot][(line * 5) + 4]]);
                int[] start = worldToScreen(animFrames[currentSlot][line * 5], animFrames[currentSlot][(line * 5) + 1], 0);
                int[] end = worldToScreen(animFrames[currentSlot][(line * 5) + 2], animFrames[currentSlot][(line * 5) + 3], 0);
                graphics.drawLine(start[0], start[1], end[0], end[1]);
            }
            int maxWidth = 0;
            for (int entry = 0; entry < 6; entry++) {
                int length = TextRenderer.findText(TextRenderer.strings, 0, 51, entry);
                int width;
                if ((width = TextRenderer.textWidth(1, TextRenderer.buffer, 0, length)) > maxWidth)
                    maxWidth = width;
            }
            int legendWidth = maxWidth + (TextRenderer.lineHeight() + 4);
            int rowY = 320 - background.getHeight();
            // Legend: two colour boxes with labels per row
            for (int entry = 0; entry < 6; entry += 2) {
                if (entry != 4) {
                    // The left column's text ends 6 px left of centre; the right column starts at
                    // 125.
                    int boxX = 120 - legendWidth - 6;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xffffff);
                    graphics.fillRect(boxX - 1, rowY - 1, TextRenderer.lineHeight() + 2, TextRenderer.lineHeight() + 2);
                    graphics.setColor(lineColors[entry + 1]);
                    graphics.fillRect(boxX, rowY, TextRenderer.lineHeight(), TextRenderer.lineHeight());
                    int textX = boxX + (TextRenderer.lineHeight() + 4);
                    int length = TextRenderer.findText(TextRenderer.strings, 0, 51, entry);
                    TextRenderer.drawText(textX, rowY, 1, TextRenderer.strings, 0, length, 0, 20);
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(125, rowY - 1, TextRenderer.lineHeight() + 2, TextRenderer.lineHeight() + 2);
                graphics.setColor(lineColors[entry + 1 + 1]);
                graphics.fillRect(126, rowY, TextRenderer.lineHeight(), TextRenderer.lineHeight());
                int textX = 126 + (TextRenderer.lineHeight() + 4);
                int length = TextRenderer.findText(TextRenderer.strings, 0, 51, entry + 1);
                TextRenderer.drawText(textX, rowY, 1, TextRenderer.strings, 0, length, 0, 20);
                rowY += TextRenderer.lineHeight() + 4;
            }
        } else if (screenState == 22) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(200, 0, 0);
            graphics.fillRect(0, 0, 240, 320);
            int length = TextRenderer.findText(TextRenderer.strings, 0, 22, 0);
            int textX = 120 - (TextRenderer.textWidth(1, TextRenderer.strings, 0, length) >> 1);
            TextRenderer.drawText(textX, 160, 1, TextRenderer.strings, 0, length, 0, 20);
            int textY = 160 + (TextRenderer.lineHeight() << 1);
            length = TextRenderer.findText(TextRenderer.strings, 0, 23, 0);
            TextRenderer.drawText(120 - (TextRenderer.textWidth(1, TextRenderer.strings, 0, length) >> 1), textY, 1, TextRenderer.strings, 0, length, 0, 20);
            textY += TextRenderer.lineHeight() << 1;
            int digits;
            if (cursorTimer < 10) {
                digits = 1;
            } else {
                digits = 2;
            }
            TextRenderer.formatNumber(cursorTimer, digits, 0);
            TextRenderer.drawText(120, textY, 1, TextRenderer.buffer, 0, digits, 0, 24);
        } else {
            if (ballDone == 0) {
                boolean markersDrawn = false;
                graphics.setClip(0, 0, 240, 320);
                // Anchor 6 (VCENTER|LEFT) centres the background on y 160.
                graphics.drawImage(backgroundImage, 0, 160, 6);
                for (int mark = 0; mark < 2; mark++) {
                    if (bowlerScores[pitchEnd][mark] > 5) {
                        int frame;
                        // The footmark sprite depends on the count: 6-11 uses record 12, 12-17
                        // uses record 6, and 18 or over uses record 0. A count of 5 or fewer draws
                        // nothing.
                        if (bowlerScores[pitchEnd][mark] < 12) {
                            frame = 12;
                        } else if (bowlerScores[pitchEnd][mark] < 18) {
                            frame = 6;
                        } else {
                            frame = 0;
                        }
                        int[] screen;
                        // Rows are (pitchEnd << 1) + mark, so end 0 uses batterScores rows 0-1 and
                        // end 1 uses rows 2-3.
                        int markX = (screen = project(batterScores[(pitchEnd << 1) + mark][0], batterScores[(pitchEnd << 1) + mark][1], 0))[0] - (footmarksData[frame] >> 1);
                        int markY = screen[1] - (footmarksData[frame + 1] >> 1);
                        graphics.setClip(markX, markY, footmarksData[frame], footmarksData[frame + 1]);
                        graphics.drawImage(footmarksImage, markX - footmarksData[frame + 2], markY - footmarksData[frame + 3], 20);
                    }
                }

                if (difficulty == 4) {
                    graphics.drawImage(bannerImages[0], 0, 0, 20);
                }
                // The ball is depth-sorted against the sprites by its y. Beyond 4352 it is painted
                // before the bowler, beyond 2575 before the stumps, and beyond 2263 before the
                // batsman; otherwise it is painted last. markersDrawn keeps it to one paint per
                // frame, so every later call must check it.
                if (ballState[1] > 4352) {
                    drawMarkers(graphics);
                    markersDrawn = true;
                }
                if (difficulty != 4) {
                    int bowlerFrame;
                    if (batterOuts[24] == 10) {
                        bowlerFrame = fieldingRows[bowlerStyle][batterOuts[20]];
                    } else {
                        bowlerFrame = 40;
                    }
                    SpriteSheet.drawFrame(graphics, bowlerSprites, bowlerSpriteData, bowlerFrame, bowlerPos[0], bowlerPos[1]);
                }
                if (ballState[1] > 2575 && !markersDrawn) {
                    drawMarkers(graphics);
                    markersDrawn = true;
                }

                if (isAnimating) {
                    // While the bails move, cardCursor flips every third frame, so they alternate
                    // between flat 4x1 and upright 1x4 strokes. Once they settle, both are drawn
                    // flat.
                    if (++cardCursorMax > 2) {
                        cardCursorMax = 0;
                        if (bailsMoving) {
                            cardCursor = 1 - cardCursor;
                        } else {
                            cardCursor = 0;
                        }
                    }
                    // Bails fly off with gravity and bounce until they settle
                    for (int bail = 0; bail < 2; bail++) {
                        bailState[bail][0] += bailState[bail][3];
                        bailState[bail][1] += bailState[bail][4];
                        bailState[bail][2] += bailState[bail][5];
                        // Gravity takes 17 per tick off the vertical speed [5]. Fields [0..2] are
                        // position and [3..5] are velocity.
                        bailState[bail][5] -= 17;
                        if (bailState[bail][2] < 0) {
                            // On ground contact the vertical speed reverses at 3/8 and the
                            // horizontal speeds drop to 3/4. For example, vz -80 becomes 30 and vx
                            // 40 becomes 30.
                            bailState[bail][5] = -(bailState[bail][5] * 3 >> 3);
                            bailState[bail][3] = 3 * bailState[bail][3] >> 2;
                            bailState[bail][4] = 3 * bailState[bail][4] >> 2;
                            bailState[bail][2] = 0;
                        }
                        // A bail at rest stays at rest. Each tick, gravity takes vz to -17, which
                        // is inside this ±20 band at height 0, so it is zeroed again. Either bail
                        // settling clears bailsMoving for both.
                        if (bailState[bail][5] >= -20
                          && bailState[bail][5] <= 20) {
                            if (bailState[bail][2] <= 25) {
                                bailState[bail][5] = 0;
                                bailState[bail][3] = 0;
                                bailState[bail][4] = 0;
                                bailState[bail][2] = 0;
                                bailsMoving = false;
                            }
                        }
                    }
                    // The pose advances every third frame and holds on the last row, 5.
                    if (++spriteHeight > 2) {
                        spriteHeight = 0;
                        if (++bowlingEnd > 5) {
                            bowlingEnd = 5;
                        }
                    }
                } else {
                    bowlingEnd = 10;
                }
                Graphics sceneGraphics = graphics;
                int[] poseFrames = { 0, 1, 2, 0, 3, 4, 0, 5, 4, 0, 6, 4, 0, 7, 4, 0, 8, 4 };

                if (isAnimating) {
                    sceneGraphics.setClip(0, 0, 240, 320);
                    for (int bail = 0; bail < 2; bail++) {
                        if (bailsMoving) {
                            sceneGraphics.setGrayScale(0);
                            int[] shadow = project(bailState[bail][0] - 2, bailState[bail][1], 0);
                            if (cardCursor == bail) {
                                sceneGraphics.fillRect((shadow[0]), (shadow[1]), 4, 1);
                            } else {
                                sceneGraphics.fillRect((shadow[0] + 2), (shadow[1]), 1, 1);
                            }
                        }
                        sceneGraphics.setColor(212, 205, 97);
                        int[] bailScreen = project(bailState[bail][0] - 2, bailState[bail][1], bailState[bail][2]);
                        if (cardCursor == bail || !bailsMoving) {
                            sceneGraphics.fillRect((bailScreen[0]), (bailScreen[1]), 4, 1);
                        } else {
                            sceneGraphics.fillRect((bailScreen[0] + 2), (bailScreen[1] - 2), 1, 4);
                        }
                    }
                }
                for (int part = 0; part < 3; part++) {
                    int frame;
                    if (!isAnimating) {
                        frame = 10 * 6;
                    } else {
                        // bowlingEnd must be 0..5 while isAnimating, since it picks one of the six
                        // 3-part rows in poseFrames. The value 10 set when idle is never used as
                        // an index, because the idle path uses record 10 directly.
                        frame = poseFrames[bowlingEnd * 3 + part] * 6;
                    }
                    int partX = (120 - ballBytes[frame + 4]);
                    int partY = (ballBaseY - ballBytes[frame + 5]);
                    // Clip to the frame's rectangle, then draw the whole sheet shifted by the
                    // frame's source offset so only that frame shows. Records are 6 bytes: width,
                    // height, source x, source y, anchor x, anchor y.
                    sceneGraphics.setClip(partX, partY, ballBytes[frame], ballBytes[frame + 1]);
                    sceneGraphics.drawImage(ballImage, partX - ballBytes[frame + 2], partY - ballBytes[frame + 3], 20);
                }

                if (ballState[1] > 2263 && !markersDrawn) {
                    drawMarkers(graphics);
                    markersDrawn = true;
                }

                if (difficulty != 4 || batsmanOut != 0) {
                    int frame;
                    // Any value other than 1 selects the second frame set, which starts 74 records
                    // further on.
                    if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                        frame = batsmanFrame;
                    } else {
                        frame = batsmanFrame + 74;
                    }
                    int[] batsmanScreen = project(aimX, 2263, 0);
                    SpriteSheet.drawFrame(graphics, backgroundImages, flagBytes, frame, batsmanScreen[0], batsmanScreen[1]);
                }

                graphics.setClip(0, 0, 240, 320);
                // The shadow stays drawn until the ball passes a y limit. That limit moves back 40
                // units per step of ballPositions[...][2]; with 0 it is -2887.
                int shadowLimit = -2887 - ballPositions[activeDeck[activePlayer]][2] * 40;
                if ((ballState[1] > shadowLimit || batsmanOut == 0) && (screenState == 2 || screenState == 3 || screenState == 4)) {
                    Graphics shadowGraphics = graphics;
                    // This is a 16.16 scale falling linearly to zero at y 3000. y 0 gives 0x10000,
                    // a 16x8 ellipse; y 1500 gives 0x8000, an 8x4 ellipse. The shift overflows
                    // once |ballPosition[1]| reaches 32768.
                    int scale = 0x10000 - ((ballPosition[1] << 16) / 3000);
                    int[] shadowScreen = project(ballPosition[0], ballPosition[1], 0);
                    shadowGraphics.setClip(0, 0, 240, 320);
                    shadowGraphics.setGrayScale(0);
                    shadowGraphics.fillArc((shadowScreen[0]) - ((scale << 3) >> 16) -1, (shadowScreen[1]) - ((scale << 2) >> 16) -1,
                            ((scale << 4) >> 16) +2, ((scale << 3) >> 16) +2, 0, 360);
                    shadowGraphics.setColor(255, 0, 0);
                    shadowGraphics.fillArc((shadowScreen[0]) - ((scale << 3) >> 16), (shadowScreen[1]) - ((scale << 2) >> 16),
                            (scale << 4) >> 16, (scale << 3) >> 16, 0, 360);
                }
                if (!markersDrawn)
                    drawMarkers(graphics);

                if ((screenState == 2 || screenState == 3 || screenState == 4 || screenState == 5) && barFrame < 15) {
                    Graphics barGraphics = graphics;
                    if (stage != 9 && ++animTick > 2) {
                        animTick = 0;
                        barFrame++;
                        // Once aimPos[1] passes -4935, the bar animation loops frames 4 to 7
                        // instead of running on to 15, where it stops being drawn.
                        if (aimPos[1] < -4935 && barFrame > 7) {
                            barFrame = 4;
                        }
                    }
                    int panelX;
                    // Lanes 2 and 3 put the panel against the right edge; all other lanes put it
                    // on the left.
                    if (laneIndex != 2 && laneIndex != 3) {
                        panelX = 0;
                    } else {
                        panelX = 240 - (22 + barBytes[0]);
                    }
                    barGraphics.setClip(0, 0, 240, 320);
                    barGraphics.setGrayScale(0);
                    barGraphics.fillRect(panelX, 254, 22 + barBytes[0], 66);
                    barGraphics.setColor(78, 141, 18);
                    barGraphics.fillRect(panelX + 1, 255, 9 + barBytes[0], 64);
                    int frame = barFrame * 6;
                    // Bar records are read with & 0xff, so their sizes and offsets span 0..255.
                    barGraphics.setClip((panelX + 12 - (barBytes[frame + 4] & 0xff)), ((320 - (barBytes[frame + 5] & 0xff)) - 7), (barBytes[frame] & 0xff), (barBytes[frame + 1] & 0xff));
                    barGraphics.drawImage(barImage, (panelX + 12 - (barBytes[frame + 2] & 0xff) - (barBytes[frame + 4] & 0xff)), (313 - (barBytes[frame + 3] & 0xff) - (barBytes[frame + 5] & 0xff)), 20);
                    // The fill grows 1 px per 97 units past -2887. aimPos[1] -4439 gives 16 px,
                    // and -9095 gives the full 64 px.
                    int fillHeight = ((aimPos[1] + 2887) / -97);
                    int[][] gradient = { {0x00, 0x80, 0x00}, {0x1E, 0x87, 0x00}, {0x3D, 0x8E, 0x00}, {0x5B, 0x95, 0x00},
                      {0x7A, 0x9C, 0x00}, {0x99, 0xA3, 0x00}, {0xB7, 0xAA, 0x00}, {0xD6, 0xB1, 0x00},
                      {0xF5, 0xB9, 0x00}, {0xF3, 0x9F, 0x00}, {0xF1, 0x85, 0x00}, {0xEF, 0x6A, 0x00},
                      {0xED, 0x50, 0x00}, {0xEB, 0x35, 0x00}, {0xE9, 0x1B, 0x00}, {0xDC, 0x00, 0x00}};
                    // The clip reveals the fixed sixteen 4-px bands from the bottom upward, so
                    // each colour belongs to a height, not to the fill amount.
                    barGraphics.setClip(0, 319 - fillHeight, 240, fillHeight);
                    for (int band = 0; band < 16; band++) {
                        barGraphics.setColor(gradient[band][0], gradient[band][1], gradient[band][2]);
                        barGraphics.fillRect(panelX + barBytes[0] + 10 + 1, 255 + (band << 2), 10, 4);
                    }
                }

                int[] ballScreen = project(ballState[0], ballState[1], ballState[2]);
                // A ball projected outside 240x320, including the {-10, -10} behind-camera result,
                // ends this view. In the difficulty-4 and state-23 cases the turn is scored once
                // batFrame reaches 10; otherwise the top-down view takes over.
                if (awaitingInput && screenState != 15 && (ballScreen[0] < 0 || ballScreen[0] > 240 || ballScreen[1] < 0 || ballScreen[1] > 320)) {
                    if ((difficulty == 4 && batsmanOut == 1) || screenState == 23) {
                        if (batFrame == 10) {
                            scoreTurn(false, false);
                            onStateChange(pollEvent());
                        }
                    } else {
                        ballDone = 1;
                    }
                }
            } else if (ballDone == 1) {
                // Top-down field view
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(backdropImage, 0, 0, 20);
                graphics.drawImage(bowlerImage, 120, 110, 3);
                if (!batHit) {
                    int[] ballShadow = worldToScreen(ballState[0], ballState[1], 0);
                    graphics.setGrayScale(0);
                    graphics.fillRect(ballShadow[0] - 1, ballShadow[1] - 1, 2, 2);
                }
                graphics.setColor(0, 0, 200);
                int[] point = worldToScreen(aimPos[0], aimPos[1], 0);
                graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                point = worldToScreen(batterOuts[0], batterOuts[1], 0);
                graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                for (int fielder = 0; fielder < 9; fielder++) {
                    point = worldToScreen(enemies[fielder][0], enemies[fielder][1], 0);
                    graphics.fillRect(point[0] - 1, point[1] - 1, 2, 2);
                }
                graphics.setColor(255, 255, 0);
                for (int player = 0; player < 2; player++) {
                    int[] playerScreen = worldToScreen(players[player][0], players[player][1], 0);
                    graphics.fillRect(playerScreen[0] - 1, playerScreen[1] - 1, 2, 2);
                }
                if (!batHit) {
                    int[] ballScreen = worldToScreen(ballState[0], ballState[1], ballState[2]);
                    graphics.setGrayScale(255);
                    graphics.fillRect(ballScreen[0] - 1, ballScreen[1] - 1, 2, 2);
                }
                drawTurnIndicators(graphics);

            } else {
                Graphics fieldGraphics = graphics, tileGraphics = graphics;

                graphics.setClip(0, 0, 240, 320);
                int tileX = cursorX;
                int tileY = cursorY;
                int column = 0;
                // Staggered isometric ground tiles
                while (tileX < 240) {
                    for (; tileY < 220; tileY += 138)
                        tileGraphics.drawImage(isoTileImage, tileX, tileY, 20);
                    tileX += 97;
                    if (column % 2 == 0) {
                        tileY = cursorY - 69;
                    } else {
                        tileY = cursorY;
                    }
                    column++;
                }
                for (int fielder = 0; fielder < 9; fielder++) {
                    int[] fielderScreen = worldToScreen(enemies[fielder][0], enemies[fielder][1], 0);
                    // Sprites are offset 50 px up and left, then culled with a 40-px margin around
                    // the 240x320 screen.
                    fielderScreen[0] -= 50;
                    fielderScreen[1] -= 50;
                    if (fielderScreen[0] > -40 && fielderScreen[0] < 280 && fielderScreen[1] > -40 && fielderScreen[1] < 360) {
                        SpriteSheet.drawFrame(fieldGraphics, bowlerFrameImages, bowlerData, enemies[fielder][20], fielderScreen[0], fielderScreen[1]);
                    }
                }
                fieldGraphics.setClip(0, 0, 240, 320);
                // -1 marks no active slot. The ball is also hidden while that fielder's [24] is 7.
                if (activeSlots[0] != -1 && enemies[activeSlots[0]][24] != 7) {
                    int[] ballShadow = worldToScreen(ballState[0], ballState[1], 0);
                    fieldGraphics.setGrayScale(0);
                    fieldGraphics.fillRect(ballShadow[0] - 1, ballShadow[1] - 1, 2, 2);
                    int[] ballScreen = worldToScreen(ballState[0], ballState[1], ballState[2]);
                    fieldGraphics.setGrayScale(0xff);
                    fieldGraphics.fillRect(ballScreen[0] - 1, ballScreen[1] - 1, 2, 2);
                }
                drawTurnIndicators(fieldGraphics);
            }
        }

    }

    // Perspective projection from the batting-end camera; {-10, -10} when behind it
    private static int[] project(int ballX, int ballY, int ballZ)
    {
        // {-10, -10} is returned for points nearer than the camera's y, and callers test for
        // negative coordinates.
        int[] r = { -10, -10 };
        int[] cameraPos = { 0, 765, 847 };
        int f = 56981;
        int lookYaw = 32375;
        ballX -= cameraPos[0];
        ballY -= cameraPos[1];
        ballZ -= cameraPos[2];
        if(ballY < 0) return r;
        // f and lookYaw form a 16.16 rotation pair tilting the view about the x axis. ballY * f
        // overflows an int past about 37000, so world y and z must stay within that.
        int rotX = (ballY * f - ballZ * lookYaw) >> 16;
        int rotY = (-(ballY * lookYaw + ballZ * f)) >> 16;
        int depth = rotX;
        // This uses a 240-px focal length about the screen centre (120, 160). For example, x 100
        // at depth 1000 lands at 144.
        int sx = (ballX * 240 / depth) + 120;
        int sy = (rotY * 240 / depth) + 160;
        r[0] = sx;
        r[1] = sy;
        return r;
    }

    private static void drawMarkers(Graphics graphics) {
        if (!bat && screenState >= 5 && !caught) {
            graphics.setClip(0, 0, 240, 320);
            int s;
            // The size shrinks with distance: 12 px at y 0, 6 px at y 1500, and never under 3 px
            // (reached from y 2250).
            if((s = 12 * (0x10000 - (ballState[1] << 16) / 3000) >> 16) < 3)
                s = 3;
            graphics.setGrayScale(0);
            int[] ballS = project(ballState[0], ballState[1], 0);
            // The ball is skipped only when both coordinates are negative, which covers the {-10,
            // -10} behind-camera result.
            if(ballS[0] >= 0 || ballS[1] >= 0)
                graphics.fillArc(ballS[0] - s / 2, ballS[1] - s / 2, s, s, 0, 360);
            graphics.setGrayScale(255);
            ballS = project(ballState[0], ballState[1], ballState[2]);
            if(ballS[0] >= 0 || ballS[1] >= 0)
                graphics.fillArc(ballS[0] - s / 2, ballS[1] - s / 2, s, s, 0, 360);
        }
    }

    // Projection for the top-down (ballDone 1) and isometric (ballDone 2) views
    public static int[] worldToScreen(int wx, int wy, int wz) {
        // ballDone 1 gives the fixed top-down map. Any other value takes the camera-relative view
        // at eight times the scale (0x3A0 against 0x74).
        int[] r = new int[2];
        int s = 0x74;
        if (ballDone == 2) s = 0x3A0;
        int tilt = -42996;
        int rotA = -44695;
        int rotB = -47930;
        int screenX, screenY;
        if (ballDone == 1) {
            screenX = (wx * rotB - -wy * rotA) >> 16;
            screenY = (wx * rotA + -wy * rotB) >> 16;
            screenY = (screenY * tilt) >> 16;
            if (stage == 8 || stage == 9)
                screenY = (screenY * s / 0x4200) + 160 - (wz >> 7) - 50;
            else
                screenY = (screenY * s / 0x4200) + 160 - (wz >> 7);
        } else {
            screenX = ((wx - cameraX) * rotB - -(wy - cameraY) * rotA) >> 16;
            screenY = ((wx - cameraX) * rotA + -(wy - cameraY) * rotB) >> 16;
            screenY = (screenY * tilt) >> 16;
            screenY = (screenY * s / 0x4200) + 160 - (wz >> 2);
        }
        // x is mirrored. The scale is s/0x4200, so 16896 units span 116 px top-down and 928 px in
        // the camera view.
        screenX = (-screenX * s / 0x4200) + 120;
        r[0] = screenX;
        r[1] = screenY;
        return r;
    }

}
