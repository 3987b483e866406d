import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All game state is static, so every instance of this canvas shares one set of fields.
 */
final class CricketCanvas extends Canvas implements Runnable {

    public static MVC2008 controller;

    private static boolean started;

    private static Thread gameThread;

    private static byte[] dataBuffer;

    private static int keyState;

    private static int animValue;

    private static int animMax;

    private static int nextState;

    private static int phase;

    /**
     * -1 means no option has been chosen yet.
     */
    public static int currentOption = -1;

    public static int errorCode = 0;

    private static int gameState;

    private static int stage;

    private static boolean pendingTransition;

    private static boolean active;

    /**
     * -1 means no sound has played yet; valid ids index soundNames, 0 to 5.
     */
    private static int lastSoundId = -1;

    private static long lastTickTime;

    private static String[] soundNames = {"swing", "wickets", "clap", "cheer", "quack", "owzat"};

    private static String[] musicNames = {"music"};

    private static long elapsedTime;

    private static int heroX[];

    private static int accelerations[];

    private static int colOffsets[];

    private static int flashRed;

    private static int flashGreen;

    private static int flashBlue;

    private static int fieldPositionsX[];
    private static int batterStats[];
	private static boolean active2;

    private static int animationFrames[][][][];

    private static int formationOffsets[][][];

    private static int ballState[];

    private static int[] ballYs;

    private static int[] ballZs;

    private static int batsmanRuns;

    private static int bowlerRuns;

    private static int actionTimer;

    private static int lastAction;

    private static int[] eventQueue;

    private static int ballSpeed;

    private static int inningsBalls;

    private static int screenState;

    private static int cooldownTimer;

    private static int batFrame;

    public static int difficulty;

    private static int sinTable[];

    private static int[][] enemies;

    public static short[] animFrames;

    public static int deliveryIndex;

    private static int[] activeSlots;

    /**
     * Indexed 0 to 7; fielderDelays holds the same values.
     */
    private static int[] bowlerDelays = {
        10, 0, 25, 20, 30, 35, 15, 5
    };

    /**
     * Each entry is the bowlerDelays entry plus 72, e.g. 10 + 72 = 82 and 0 + 72 = 72.
     */
    private static int[] batsmanDelays = {
        82, 72, 97, 92, 102, 107, 87, 77
    };

    private static int[] fielderDelays = {
        10, 0, 25, 20, 30, 35, 15, 5
    };

    /**
     * Each entry is 40 plus four fifths of the bowlerDelays entry, e.g. 40 + 10 * 4 / 5 = 48 and
     * 40 + 25 * 4 / 5 = 60.
     */
    private static int[] runDelays = {
        48, 40, 60, 56, 64, 68, 52, 44
    };

    /**
     * Seven entries, the same length as jumpCosts.
     */
    private static int[] animFrameCounts = {
        7, 4, 5, 3, 5, 5, 5
    };

    static int deckOrder[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    static int scoreBuffer[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private static int activeFielder;

    private static int players[][];

    /**
     * One row per side, 11 entries each, matching fieldCounts and deckOrder.
     */
    public static int fieldMarks[][] = {
        {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        }, {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
        }
    };

    /**
     * Both rows list 0 to 13, the same 14-entry length as handCounts.
     */
    public static int slotIndices[][] = {
        {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
        }
    };

    public static int fieldCounts[][] = {
        {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }
    };

    private static boolean awaitingInput;

    public static int[] activeDeck = {
        0, 1
    };

    public static int activePlayer;

    private static int fieldRow;

    private static int currentSlot;

    private static int actionTicks;

    private static int fieldPosition;

    private static int attackType;

    private static int ballPosition2;

    private static int[] attackPower;

    private static boolean hasMoved;

    private static boolean extraBall;

    private static int attackFrames;

    private static int aimX;

    private static int ballZ = 0;

    static int ballSpin[] = {
        0, 0
    };

    private static boolean ballInAir;

    private static int aimPos[];

    /**
     * -1 in every slot marks it as unassigned.
     */
    public static int fielderIndex[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public static int currentPlayer;

    public static int handCounts[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static int ballTrack[];

    public static int laneIndex;

    private static int ballPosition[];

    private static int phaseTimer;

    public static int ballDirection;

    public static int animStep2;

    private static int batterTable[][];

    /**
     * Shaped 10 by 2 by 3, each innermost entry a pair; deliveryCounts below has the same ten
     * entries.
     */
    private static int bowlingSpeeds[][][][] = {
        {
            {
                {
                    0, 135
                }, {
                    38, 1753
                }, {
                    -46, 2206
                }
            }, {
                {
                    0, 1338
                }, {
                    7, 1792
                }, {
                    0, 2214
                }
            }
        }, {
            {
                {
                    30, 1838
                }, {
                    84, 2206
                }, {
                    -92, 1722
                }
            }, {
                {
                    -38, 1807
                }, {
                    30, 1530
                }, {
                    -30, 1932
                }
            }
        }, {
            {
                {
                    46, 1976
                }, {
                    -138, 1830
                }, {
                    30, 1623
                }
            }, {
                {
                    -138, 2252
                }, {
                    -130, 1884
                }, {
                    -7, 1676
                }
            }
        }, {
            {
                {
                    -291, 1899
                }, {
                    -61, 1830
                }, {
                    69, 1930
                }
            }, {
                {
                    -284, 2068
                }, {
                    -61, 1868
                }, {
                    -7, 1807
                }
            }
        }, {
            {
                {
                    261, 2014
                }, {
                    99, 1968
                }, {
                    -15, 1884
                }
            }, {
                {
                    76, 1830
                }, {
                    -130, 1960
                }, {
                    256, 1914
                }
            }
        }, {
            {
                {
                    -15, 1853
                }, {
                    -192, 1861
                }, {
                    84, 1884
                }
            }, {
                {
                    256, 1822
                }, {
                    -84, 1876
                }, {
                    -176, 2060
                }
            }
        }, {
            {
                {
                    261, 1937
                }, {
                    46, 1876
                }, {
                    230, 2183
                }
            }, {
                {
                    -30, 1661
                }, {
                    261, 1845
                }, {
                    -38, 1937
                }
            }
        }, {
            {
                {
                    176, 1930
                }, {
                    46, 1876
                }, {
                    23, 1891
                }
            }, {
                {
                    -92, 1845
                }, {
                    -122, 2099
                }, {
                    -238, 1968
                }
            }
        }, {
            {
                {
                    38, 1960
                }, {
                    222, 1223
                }, {
                    176, 2160
                }
            }, {
                {
                    -30, 1907
                }, {
                    -176, 1914
                }, {
                    38, 1853
                }
            }
        }, {
            {
                {
                    92, 1945
                }, {
                    -30, 1960
                }, {
                    -122, 2037
                }
            }, {
                {
                    23, 1914
                }, {
                    -15, 2168
                }, {
                    53, 1876
                }
            }
        }
    };

    private static int[] batterOuts;

    private static int deliveryStep;

    private static int[] deliveryCounts = {
        6, 1, 6, 2, 6, 6, 7, 2, 6, 11
    };

    private static int[][] cardPositions;

    private static boolean cardsDealt;

    private static boolean cardsShown;

    private static boolean cardsReady;

    public static int[][] fieldPositions;

    public static int[][] fieldTargets;

    public static int batsmanOut;

    private static boolean batHit;

    public static int cooldown;

    public static int ballsPerOver;

    public static int ballsRemaining;

    public static int[] battingOrder = {
        0, 1
    };

    public static int[] batterScores2 = {
        0, 0
    };

    public static int currentBatter;

    static int inningsNumber;

    public static boolean gameActive;

    public static boolean musicOn;

    public static int ballCount;

    public static int difficultyTier;

    private static boolean isOut;

    private static boolean canRun;

    private static boolean canBat;

    private static boolean firstFrame;

    static int runsScored;

    static int batterScores[][] = {
        {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }, {
            0, 0
        }
    };

    static int bowlerScores[][] = {
        {
            0, 0
        }, {
            0, 0
        }
    };

    static int roundWins[] = {
        0, 0
    };

    /**
     * Six pairs; the first four share 1 and the last two share 50.
     */
    public static int difficultyLevels[][] = {
        {
            1, 5
        }, {
            1, 10
        }, {
            1, 25
        }, {
            1, 50
        }, {
            46, 50
        }, {
            41, 50
        }
    };

    /**
     * Nine pairs, each second value 50.
     */
    private static int hitProbability[][] = {
        {
            41, 50
        }, {
            43, 50
        }, {
            48, 50
        }, {
            46, 50
        }, {
            39, 50
        }, {
            45, 50
        }, {
            48, 50
        }, {
            50, 50
        }, {
            50, 50
        }
    };

    public static int difficulty2;

    public static int awayScore;

    public static int drawRuns;

    public static boolean ballReady;

    public static boolean computerTurn;

    private static int sessionCount;

    private static int queueSize;

    private static int animIndex;

    /**
     * Preallocated at 2 by 500, so anything written here must stay below 500 per row.
     */
    private static int[][] animFrames3 = new int[2][500];

    private static int animCounters[] = {
        0, 0
    };

    private static boolean finished;

    private static int animPlayer;

    private static int menuCount;

    /**
     * Eight rows of 14 columns. Each row repeats its last value from column 8 or 9 onward, so a
     * larger column index returns the final value instead of running off the end.
     */
    private static int[][] runTable = {
        {
            0, 16, 17, 18, 19, 20, 21, 22, 23, 23, 23, 23, 23, 23
        }, {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 8, 8, 8, 8, 8
        }, {
            0, 66, 67, 68, 69, 70, 71, 72, 73, 73, 73, 73, 73, 73
        }, {
            0, 32, 9, 10, 11, 12, 13, 14, 15, 15, 15, 15, 15, 15
        }, {
            0, 32, 33, 34, 35, 36, 37, 38, 39, 39, 39, 39, 39, 39
        }, {
            0, 32, 47, 48, 49, 50, 51, 52, 53, 53, 53, 53, 53, 53
        }, {
            0, 59, 60, 61, 62, 63, 64, 65, 65, 65, 65, 65, 65, 65
        }, {
            0, 32, 40, 41, 42, 43, 43, 44, 44, 44, 44, 45, 45, 46
        }
    };

    private static int[] jumpCosts = {
        5, 2, 2, 4, 3, 3, 3
    };

    /**
     * Six rows of nine entries; most rows start with 40.
     */
    private static int[][] fieldingRows = {
        {
            40, 0, 1, 2, 3, 4, 5, 6, 7
        }, {
            40, 32, 33, 34, 35, 36, 37, 38, 39
        }, {
            49, 50, 51, 52, 53, 54, 55, 56, 57
        }, {
            40, 41, 42, 43, 44, 45, 46, 47, 48
        }, {
            40, 24, 25, 26, 27, 28, 29, 30, 31
        }, {
            40, 16, 17, 18, 19, 20, 21, 22, 23
        }
    };

    private static boolean bonusPlayed;

    private static Image backgroundImage;

    private static Image backgroundImages[];

    private static byte[] batsmanSpriteData;

    private static Image fielderImages[];

    private static byte[] flagBytes;

    private static Image ballImage;

    private static byte[] ballBytes;

    private static Image backdropImage;

    private static Image bowlerImage;

    private static Image barImage;

    private static byte[] barBytes;

    private static Image batsmanRunSprites[];

    private static byte[] batsmanRunData;

    private static Image background;

    private static Image bowlerFrameImages[];

    private static byte[] bowlerData;

    private static Image isoTileImage;

    private static Image bannerImages[];

    private static Image footmarksImage;

    private static byte[] footmarksSpriteData;

    private static int ballBaseY;

    private static int frameOffsets[];

    private static int animTick;

    private static int barFrame;

    private static int bowlingEnd;

    private static int spriteHeight;

    private static int ballPhysics[][];

    private static int cardCursor;

    private static int cardCursorMax;

    private static boolean hasRevealed;

    public static int ballDone;

    private static int cursorX;

    private static int cursorY;

    private static int cameraX;

    private static int cameraY;

    private static int cursorTimer;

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

    private static Image cloudImages[];

    private static byte[] animFrames2[];

    private static int animStep;

    private static int animTick2;

    private static int centerX;

    private static int prevDistance;

    private static int iconIndex;

    private static Image backdropImage2;

    private static int backdropIndex;

    private static int logoStartTime;

    /**
     * The controller is stored before the helper objects are built, and the helpers are built
     * before setMode(1). The helper references are not kept here.
     */
    public CricketCanvas(MVC2008 mvc2008) {
        setFullScreenMode(true);
        controller = mvc2008;
        new AudioPlayer(controller);
        new FixedMath(controller);
        new ResourceLoader(controller);
        setMode(1);
    }

    /**
     * Synchronized with the null check so two calls close together cannot start two game threads.
     */
    public final synchronized void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Only drops the reference; the next startThread then creates a fresh thread.
     */
    public static synchronized void stopThread() {
        gameThread = null;
    }

    public final void hideNotify() {
        // Cleared on hide, so a transition is re-armed by showNotify only when gameState is 3.
        pendingTransition = false;
        // Only state 2 sets the flags and stops sound; in other states hiding leaves them alone.
        if (gameState == 2) {
            active = true;
            animValue = -4;
            AudioPlayer.stopSound();
        }
    }

    public final void showNotify() {
        // Starts a new thread only if stopThread has cleared the reference since the last start.
        startThread();
        // keyState is cleared only on release, so a release missed while the canvas was hidden
        // would otherwise leave a key stuck down.
        keyState = 0;
        CommentaryData.displayTimer = 10;
        if (gameState == 3) {
            pendingTransition = true;
        }
    }

    /**
     * Left empty so a held key keeps the state from its single press until it is released.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Any release clears keyState, even of a key other than the one last pressed, so only one key
     * is tracked at a time.
     */
    public final void keyReleased(int keyCode) {
        keyState = 0;
    }

    /**
     * Any key code becomes an index from 0 to 255, negative soft-key codes included, so dataBuffer
     * must hold at least 256 entries and be loaded before the first key press. The second mask
     * reads the entry as unsigned, so keyState is always 0 to 255.
     */
    public final void keyPressed(int keyCode) {
        // translate the raw key code through the lookup table
        keyState = dataBuffer[keyCode & 0xff] & 0xff;
    }

}
