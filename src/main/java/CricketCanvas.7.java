import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Fielding, batting and scoring state is held in static fields, so every method here acts on one
 * shared match.
 */
final class CricketCanvas extends Canvas implements Runnable {
   private static byte[] dataBuffer;
   private static boolean active;
   private static long lastTickTime;
   private static long elapsedTime;
   private static int[] heroX;
   private static int[] accelerations;
   private static int[] colOffsets;
   private static int flashRed;
   private static int flashGreen;
   private static int flashBlue;
   private static int[] fieldPositionsX;
   private static boolean active2;
   private static int[][][][] animationFrames;
   private static int[][][] formationOffsets;
   private static int[] ballState;
   private static int[] ballYs;
   private static int cooldownTimer;
   public static int difficulty;
   private static int[][] enemies;
   public static short[] animFrames;
   private static int[] activeSlots;
   private static int[] animFrameCounts = new int[]{7, 4, 5, 3, 5, 5, 5};
   static int[] scoreBuffer = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[][] players;
   public static int[][] fieldMarks = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
   public static int[][] slotIndices = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
   public static int[][] fieldCounts = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
   public static int[] activeDeck = new int[]{0, 1};
   public static int activePlayer;
   private static int currentSlot;
   private static int fieldPosition;
   private static int attackType;
   private static boolean hasMoved;
   private static boolean extraBall;
   private static int attackFrames;
   private static int aimX;
   static int[] ballSpin = new int[]{0, 0};
   public static int currentPlayer;
   public static int[] handCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] ballPosition;
   public static int ballDirection;
   public static int[][] ballPositions;
   public static int[][] fieldPositions;
   public static int batsmanOut;
   public static int ballsRemaining;
   public static int[] battingOrder = new int[]{0, 1};
   public static int[] batterScores2 = new int[]{0, 0};
   public static int currentBatter;
   static int inningsNumber;
   public static int[][] difficultyLevels = new int[][]{{1, 5}, {1, 10}, {1, 25}, {1, 50}, {46, 50}, {41, 50}};
   public static int difficulty2;
   private static int animIndex;
   private static Image[] backgroundImages;
   private static Image[] fielderImages;
   private static Image barImage;
   private static Image[] batsmanRunSprites;
   private static Image[] bowlerFrameImages;

   private static void setupFielders() {
      for (int i = 0; i < 2; i++) {
         activeSlots[i] = -1;
      }

      // pick the two fielders nearest to the ball
      for (int i = 0; i < 2; i++) {
         int bestSlot = 0;
         // Only a squared distance below this starting bound can be picked; if nothing qualifies,
         // slot 0 is kept.
         int bestDist = 134217728;

         for (int j = 0; j < 9; j++) {
            int dx = enemies[j][0] - ballState[0];
            int dz = enemies[j][1] - ballState[1];
            if (dx * dx + dz * dz < bestDist) {
               boolean alreadyAssigned = false;

               // Skips a fielder already chosen in an earlier pass, so the two picks differ
               // whenever another candidate is in range.
               for (int k = 0; k < 2; k++) {
                  if (activeSlots[k] == j) {
                     alreadyAssigned = true;
                     break;
                  }
               }

               if (!alreadyAssigned) {
                  bestSlot = j;
                  bestDist = dx * dx + dz * dz;
               }
            }
         }

         activeSlots[i] = bestSlot;
      }

      for (int i = 0; i < 9; i++) {
         boolean isCurrent = false;

         for (int k = 0; k < 2; k++) {
            if (i == activeSlots[k]) {
               isCurrent = true;
            }
         }

         // Fielders in sprite modes 6, 7 or 9 are left as they are; the chosen pair gets mode 5
         // unless either of them is in mode 9, and all others return to mode 0.
         if (enemies[i][24] != 6 && enemies[i][24] != 7 && enemies[i][24] != 9) {
            if (isCurrent) {
               if (enemies[activeSlots[0]][24] != 9 && enemies[activeSlots[1]][24] != 9) {
                  setSpriteMode(enemies[i], 5);
               }
            } else {
               setSpriteMode(enemies[i], 0);
            }
         }
      }

      cooldownTimer = 1;
   }

   private static boolean isBallOutOfRange() {
      if (ballState[14] == 256) {
         return false;
      } else {
         int x = enemies[activeSlots[0]][0];
         int z = enemies[activeSlots[0]][1];
         // Compares the first chosen fielder's squared distance from the origin with 5775 squared
         // (33350625), which avoids a square root.
         return (0 - x) * (0 - x) + (0 - z) * (0 - z) > 33350625;
      }
   }

   private static boolean chooseShot() {
      int bestFielder = -1;
      int[][] fieldingPos = new int[7][3];
      // A ball more than 156 units to one side, moving in a direction on that side, raises event
      // 19 and ends the shot with no fielder.
      if (ballPosition[0] > 156
              && (ballDirection == 2 || ballDirection == 3 || ballDirection == 5 || ballDirection == 7)
         || ballPosition[0] < -156
              && (ballDirection == 1 || ballDirection == 4 || ballDirection == 6 || ballDirection == 8)) {
         queueEvent(19);
         onStateChange(pollEvent());
         hasMoved = false;
         return false;
      } else {
         if (difficulty == 4 && batsmanOut == 1) {
            // At difficulty 4 with batsmanOut set, the fielder comes from the commentary data and
            // the path search is skipped, so every fieldingPos entry stays 0.
            bestFielder = CommentaryData.messages[10];
         } else {
            if (batsmanOut == 0) {
               // Draws 0..99 and compares it with the mean of the batter's two stats; a higher
               // draw means no shot.
               int t = (FixedMath.nextRandomByte() & 255) % 100;
               if (t > (ballPositions[activeDeck[activePlayer]][2] + ballPositions[activeDeck[activePlayer]][1]) >> 1) {
                  hasMoved = false;
                  int f = 0;
                  return false;
               }

               hasMoved = true;
            }

            ballYs[0] = ballState[0];
            ballYs[1] = ballState[1];
            ballYs[2] = ballState[2];
            ballYs[6] = ballState[6];
            ballYs[7] = 1;

            // step the ball along its path and record where it crosses each fielding line
            while (ballYs[1] < players[activePlayer][1] + 256) {
               int last = ballYs[1];
               ballYs[6] += ballYs[7];
               bezierPoint(ballYs, heroX, accelerations, colOffsets);

               for (int i = 0; i < 7; i++) {
                  // Records the ball's x, z and parameter at the step where it first crosses each
                  // formation line's depth.
                  if (last < formationOffsets[i][1][1] && ballYs[1] >= formationOffsets[i][1][1]) {
                     fieldingPos[i][0] = ballYs[0];
                     fieldingPos[i][1] = ballYs[2];
                     fieldingPos[i][2] = ballYs[6];
                  }
               }
            }

            int bestDistSqr = 1000000000;
            bestFielder = -1;

            for (int i = 0; i < 7; i++) {
               int x;
               if (ballPositions[activeDeck[activePlayer]][0] == 1) {
                  // The formation is mirrored by the handedness flag and shifted 76 units from
                  // aimX.
                  x = formationOffsets[i][1][0] + (aimX - 76);
               } else {
                  x = -formationOffsets[i][1][0] + (aimX + 76);
               }

               int z = formationOffsets[i][1][2];
               int distSqr;
               // A fielder is eligible only within 128 units of the crossing point (128 squared is
               // 16384); the nearest eligible one wins.
               if ((distSqr = (x - fieldingPos[i][0]) * (x - fieldingPos[i][0])
                  + (z - fieldingPos[i][1]) * (z - fieldingPos[i][1])) <= 16384
                  && distSqr < bestDistSqr) {
                  fieldingPos[i][0] = -1;
                  bestDistSqr = distSqr;
                  bestFielder = i;
               }
            }

            // Positions 0 and 6 are dropped when the ball is more than 50 units past aimX on the
            // batter's side.
            if ((bestFielder == 6 || bestFielder == 0)
                    && (
                    ballPositions[activeDeck[activePlayer]][0] == 1 && ballPosition[0] > aimX + 50
                       || ballPositions[activeDeck[activePlayer]][0] == 0 && ballPosition[0] < aimX - 50
                 )
            ) {
               bestFielder = -1;
            }
         }

         if (bestFielder != -1) {
            if (batsmanOut == 0) {
               attackType = bestFielder;
            }

            fieldPosition = bestFielder;
            // Stores how much of the 0..256 path remains after the chosen crossing.
            ballState[20] = 256 - fieldingPos[bestFielder][2];
            ballState[14] = 4096;
            if (ballState[19] > 0 && (batsmanOut == 1 || batsmanOut == 0 && hasMoved)) {
               setBallMotion(268435455, 268435455, 268435455, flashRed << 8, flashGreen << 8, flashBlue << 8);
            }
         }

         if (bestFielder != -1) {
            if (batsmanOut == 0) {
               extraBall = false;
               // ballState[7] is the step per frame and must not be 0. For example, at parameter
               // 100 with step 8 there are 19 frames; with an animation of 5 frames, 14 frames
               // remain and extraBall is set.
               if ((attackFrames = (256 - ballState[6]) / ballState[7]) > animFrameCounts[attackType]) {
                  attackFrames -= animFrameCounts[attackType];
                  extraBall = true;
               } else {
                  players[activePlayer][20] = animFrameCounts[attackType] - attackFrames;
                  players[activePlayer][24] = 8;
               }
            } else {
               attackFrames = (256 - ballState[6]) / ballState[7];
            }

            return true;
         } else {
            if (batsmanOut == 0 && difficulty != 4) {
               hasMoved = false;
            }

            return false;
         }
      }
   }

   // each team record holds 14 players of 9 bytes
   public static void loadStats(int batsman, int fielder) {
      byte[] fileData = FixedMath.loadBytes("/stats.bin", 1260);

      int i;
      int j;
      for (i = 0; i < 14; i++) {
         for (j = 0; j < 5; j++) {
            ballPositions[i][j] = -1;
         }
      }

      for (i = 0; i < 14; i++) {
         for (j = 0; j < 7; j++) {
            fieldPositions[i][j] = -1;
         }
      }

      for (i = 0; i < 14; i++) {
         // The sign bit of byte 0 is the handedness flag (set gives 0), and its low 7 bits are the
         // first stat.
         if (fileData[batsman * 14 * 9 + i * 9] < 0) {
            ballPositions[i][0] = 0;
         } else {
            ballPositions[i][0] = 1;
         }

         ballPositions[i][1] = fileData[batsman * 14 * 9 + i * 9] & 127;

         for (j = 2; j < 5; j++) {
            ballPositions[i][j] = fileData[batsman * 14 * 9 + i * 9 + j - 1] & 255;
         }
      }

      for (i = 0; i < 14; i++) {
         for (j = 0; j < 3; j++) {
            fieldPositions[i][j] = fileData[fielder * 14 * 9 + i * 9 + 4 + j] & 255;
         }

         for (j = 0; j < 2; j++) {
            // Bytes 7 and 8 each pack two 4-bit skills, low nibble first, filling entries 3..6.
            fieldPositions[i][3 + (j << 1)] = fileData[fielder * 14 * 9 + i * 9 + 7 + j] & 15;
            fieldPositions[i][4 + (j << 1)] = fileData[fielder * 14 * 9 + i * 9 + 7 + j] >> 4 & 15;
         }
      }
   }

   private static int countActiveSlots(int player) {
      int count = 0;

      for (int i = 0; i < 11; i++) {
         if (fieldMarks[player][i] != 0) {
            count++;
         }
      }

      return count;
   }

   private static void setCommentary() {
      if (fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] <= 10) {
         CommentaryData.messages[2] = 42;
         animIndex = 1;
      } else if (fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] <= 30) {
         CommentaryData.messages[2] = 43;
         animIndex = 3;
      } else if (fieldCounts[currentBatter][slotIndices[currentBatter][activeDeck[currentSlot]]] <= 49) {
         CommentaryData.messages[2] = 44;
         animIndex = 3;
      } else {
         CommentaryData.messages[2] = 45;
         animIndex = 2;
      }
   }

   public static int findFreeSlot(int n, int player) {
      for (int i = 0; i < 11; i++) {
         // Returns the index of the (n+1)-th unmarked slot: n = 0 gives the first one. It returns
         // -1 if there are fewer.
         if (fieldMarks[player][i] == 0 && --n < 0) {
            return i;
         }
      }

      return -1;
   }

   private static void selectNextFielder() {
      int[][] specialFielders = new int[][]{
              {10, 8, 5, 9, 7, 13, 11, -1},
              {10, 8, 11, 9, 7, 12, 4, 5},
              {8, 10, 9, 7, 13, 12, 11, -1},
              {6, 8, 13, 11, 9, 7, 1, 10},
              {7, 9, 10, 8, 11, 13, 5, -1},
              {7, 10, 9, 3, 8, 12, 13, -1},
              {9, 10, 6, 8, 11, 12, 5, 13},
              {8, 9, 5, 10, 7, 6, 13, 1},
              {2, 3, 4, 5, 6, 7, 8, 9},
              {0, 2, 3, 5, 6, 7, 8, 10}
           };
      // Difficulty 4 always uses player 3.
      if (difficulty == 4) {
         currentPlayer = 3;
      } else {
         int i = 0;

         int handCountLimit;
         while (true) {
            handCountLimit = specialFielders[battingOrder[1]][i];
            // A candidate must have at least one skill nibble other than 15, must differ from
            // currentPlayer, and must be under its usage limit. The loop ends only when one
            // qualifies.
            if (!((fieldPositions[handCountLimit][3] != 15
                       || fieldPositions[handCountLimit][4] != 15
                       || fieldPositions[handCountLimit][5] != 15
                       || fieldPositions[handCountLimit][6] != 15)
                    && handCountLimit != currentPlayer
                    && isFielderAvailable(handCountLimit))) {
               i++;
               // The -1 entry ends a shorter preference row.
               if (i <= specialFielders[battingOrder[1]].length - 1 && specialFielders[battingOrder[1]][i] != -1) {
                  continue;
               }

               // end of the list: reset usage counts and start over
               for (int j = 0; j < 14; j++) {
                  handCounts[j] = 0;
               }

               i = 0;
               continue;
            }

            currentPlayer = handCountLimit;
            break;
         }
      }
   }

   public static boolean isFielderAvailable(int i) {
      int[] handCountLimits = new int[]{1, 1, 2, 4, 4, 4};
      int[] ballLimits = new int[]{1, 5, 10, 20, 25, 50};
      int handCountLimit = handCountLimits.length;
      int ballLimit = 0;

      // ballsRemaining must be one of 1, 5, 10, 20, 25 or 50; for example, 10 gives a limit of 2
      // uses per player.
      while (ballLimit < handCountLimit && ballLimits[ballLimit] != ballsRemaining) {
         ballLimit++;
      }

      return handCounts[i] < handCountLimits[ballLimit] ? true : false;
   }

   public static void setupBatter(int batterIndex) {
      for (int i = 0; i < 11; i++) {
         fieldMarks[batterIndex][i] = 0;
      }

      if (inningsNumber == 0) {
         if (difficultyLevels[difficulty2][0] == 46) {
            // The first-innings total is 200..320 at the hardest level (first entry 46) and
            // 150..270 otherwise. The second innings sets a total 10..15 or 20..25 below the other
            // side's.
            batterScores2[batterIndex] = 200 + (FixedMath.nextRandomByte() & 255) % 121;
         } else {
            batterScores2[batterIndex] = 150 + (FixedMath.nextRandomByte() & 255) % 121;
         }
      } else if (difficultyLevels[difficulty2][0] == 46) {
         batterScores2[batterIndex] = batterScores2[1 - batterIndex] - 10 - (FixedMath.nextRandomByte() & 255) % 6;
      } else {
         batterScores2[batterIndex] = batterScores2[1 - batterIndex] - 20 - (FixedMath.nextRandomByte() & 255) % 6;
      }

      // j is 4..7, so j + 2 scores are generated and k ends at j + 1, at most 8, within the 11
      // slots.
      int j = (FixedMath.nextRandomByte() & 3) + 4;
      int totalRuns = batterScores2[batterIndex];

      int k;
      for (k = 0; k <= j; k++) {
         // Each share is the remaining total divided by the number of shares left, plus or minus
         // 10. For 200 runs and j = 4, the first share is 33 - 10 + 0..20.
         int run = totalRuns / (j - k + 2) - 10 + (FixedMath.nextRandomByte() & 255) % 21;
         totalRuns -= run;
         fieldCounts[batterIndex][k] = run;
         fieldMarks[batterIndex][k] = 1 + (FixedMath.nextRandomByte() & 255) % 4;
      }

      // The last two scores belong to the unbeaten pair. The first has its dismissal mark cleared,
      // the second takes whatever runs remain, and both become the active batters.
      fieldMarks[batterIndex][k - 1] = 0;
      fieldCounts[batterIndex][k] = totalRuns;
      activeDeck[0] = k - 1;
      activeDeck[1] = k;
   }

   private static boolean hasWeakSkill(int i) {
      boolean found = false;

      for (int j = 0; j < 4; j++) {
         // Only skill values 0, 1 and 2 count as weak.
         if (fieldPositions[i][3 + j] == 0 || fieldPositions[i][3 + j] == 1 || fieldPositions[i][3 + j] == 2) {
            found = true;
            break;
         }
      }

      return found;
   }

   private static void loadBatsmanImages(int i) {
      if (backgroundImages != null) {
         backgroundImages[0] = null;
         backgroundImages[1] = null;
      }

      backgroundImages = (Image[])null;
      // Old images are released and collected before the next decode, so two sets are not held in
      // the heap at once.
      System.gc();
      backgroundImages = new Image[3];
      backgroundImages[0] = loadPalettedImage("/batsman0_mb.png", 17829, "/batsmanpal.bin", 1008, i);
      backgroundImages[1] = loadPalettedImage("/batsman1_mb.png", 19371, "/batsmanpal.bin", 1008, i);
      backgroundImages[2] = loadPalettedImage("/batsman2_mb.png", 12277, "/batsmanpal.bin", 1008, i);
   }

   private static void loadKeeperImage(int i) {
      if (fielderImages != null) {
         fielderImages[0] = null;
      }

      fielderImages = (Image[])null;
      System.gc();
      fielderImages = new Image[1];
      fielderImages[0] = loadPalettedImage("/keeper.png", 12947, "/batsmanpal.bin", 1008, i);
   }

   private static void loadBowlerImage(int i) {
      barImage = null;
      System.gc();
      barImage = loadPalettedImage("/bowler.png", 7149, "/bowlerpal.bin", 1008, i);
   }

   private static void loadBatsmanRunImages(int i) {
      if (batsmanRunSprites != null) {
         batsmanRunSprites[0] = null;
         batsmanRunSprites = (Image[])null;
         System.gc();
      }

      batsmanRunSprites = new Image[1];
      batsmanRunSprites[0] = loadPalettedImage("/batsmanrun.png", 822, "/batsmanpal.bin", 1008, i);
   }

   private static void loadFielderImages(int i) {
      if (bowlerFrameImages != null) {
         bowlerFrameImages[0] = null;
         bowlerFrameImages = (Image[])null;
         System.gc();
      }

      bowlerFrameImages = new Image[1];
      bowlerFrameImages[0] = loadPalettedImage("/fielder0.png", 20204, "/batsmanpal.bin", 1008, i);
   }

   /**
    * The palette index chooses which palette from the table recolours the image. Any load or
    * decode exception is logged and gives a null image.
    */
   private static Image loadPalettedImage(String imgFile, int fileSize, String paletteFile, int paletteSize, int index) {
      Object paletteData = null;
      Object imageData = null;
      Image img = null;
      System.gc();

      try {
         byte[] buffer = FixedMath.loadBytes(paletteFile, paletteSize);
         img = FixedMath.makePalettedImage(FixedMath.loadBytes(imgFile, fileSize), buffer, fileSize, index);
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("loadPalImage: e = ").append(e).toString());
      }

      System.gc();
      return img;
   }
}
