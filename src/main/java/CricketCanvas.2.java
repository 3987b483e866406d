import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the game loop on its own thread. Nearly all state is static, so every instance
 * shares one game.
 */
final class CricketCanvas extends Canvas implements Runnable {
    public static MVC2008 controller;


    private static boolean started = false;
    private static Thread gameThread;
    /**
     * After setup, indexed by key code 0 to 255 to get action bits.
     */
    private static byte[] dataBuffer;
    private static int keyState;
    private static int animValue;
    private static int animMax;
    private static int nextState;
    private static int phase;
    public static int currentOption = -1;
    public static int errorCode;
    private static int gameState;
    private static int stage;
    private static boolean pendingTransition;
    private static boolean active;
    private static long lastTickTime;
    /**
     * The counts passed to loadSounds (6 and 1) equal these arrays' lengths and must change with
     * them.
     */
    private static String[] soundNames = new String[]{"swing", "wickets", "clap", "cheer", "quack", "owzat"};
    private static String[] musicNames = new String[]{"music"};
    private static long elapsedTime;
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
    private static int screenState;
    public static int difficulty;
    private static int[] sinTable;
    private static int[][] enemies;
    public static short[] animFrames;
    public static int deliveryIndex;
    private static int[] activeSlots;
    static int[] scoreBuffer;
    private static int[][] players;
    public static int[][] fieldMarks;
    public static int[][] slotIndices;
    public static int[][] fieldCounts;
    public static int[] activeDeck;
    public static int activePlayer;
    private static int[] attackPower;
    private static int[] aimPos;
    public static int[] fielderIndex;
    public static int currentPlayer;
    public static int[] ballTrack;
    private static int[] ballPosition;
    private static int[][] batterTable;
    private static int[] batterOuts;
    private static int[][] cardPositions;
    public static int[][] ballPositions;
    public static int[][] fieldPositions;
    public static int batsmanOut;
    public static int ballsPerOver;
    public static int ballsRemaining;
    public static int[] battingOrder;
    public static int[] batterScores2;
    public static int currentBatter;
    public static boolean gameActive;
    public static boolean musicOn;
    public static int ballCount;
    public static int difficultyTier;
    private static boolean firstFrame;
    private static int[][] hitProbability;
    public static int drawRuns;
    public static boolean ballReady;
    private static Image backgroundImage;
    private static Image[] backgroundImages;
    private static byte[] batsmanSpriteData;
    private static Image[] fielderImages;
    private static byte[] flagBytes;
    private static Image ballImage;
    private static byte[] ballBytes;
    private static Image backdropImage;
    private static Image bowlerImage;
    private static Image barImage;
    private static byte[] barBytes;
    private static Image[] batsmanRunSprites;
    private static byte[] batsmanRunData;
    private static Image background;
    private static Image[] bowlerFrameImages;
    private static byte[] bowlerData;
    private static Image isoTileImage;
    private static Image[] bannerImages;
    private static Image footmarksImage;
    private static byte[] footmarksSpriteData;
    private static int ballBaseY;
    private static int[] frameOffsets;
    private static int[][] ballPhysics;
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
    private static Image backdropImage2;
    private static int backdropIndex;
    private static int logoStartTime;

    /**
     * One pass per tick: gameState selects loading, exit, resume or the stage logic of state 2,
     * then the screen is repainted and the thread sleeps.
     */
    public final void run() {
        try {
            // The loop runs until gameThread is null. Any exception escaping a pass also ends it
            // through the outer catch.
            while(gameThread != null) {
                Object scratch = null;
                // The state checks are separate ifs, so a state set by one block is acted on by
                // the later blocks in the same pass.
                if(gameState == 1) {
                    // Key code to action bit table
                    dataBuffer = new byte[256];
                    for(int code = 0; code < 256; ++code) {
                        dataBuffer[code] = 0;
                    }

                    // 128 for '*' is stored as the byte -128; masking with 255 gets it back.
                    dataBuffer['2'] = 4;
                    dataBuffer['8'] = 8;
                    dataBuffer['4'] = 1;
                    dataBuffer['6'] = 2;
                    dataBuffer['5'] = 16;
                    dataBuffer['*'] = -128;
                    // Codes 249 to 255 give bits 1, 2, 4, 8 and 16, plus 32 and 64, which no digit
                    // key produces.
                    dataBuffer[253] = 1;
                    dataBuffer[252] = 2;
                    dataBuffer[255] = 4;
                    dataBuffer[254] = 8;
                    dataBuffer[251] = 16;
                    dataBuffer[250] = 64;
                    dataBuffer[249] = 32;
                    // 520 entries are the eight 64-entry runs plus the eight tail bytes copied in
                    // directly.
                    FixedMath.atanTable = new byte[520];
                    byte[] atanData;
                    // Bytes 24 to 31 of the resource go straight to entries 512 to 519, past the
                    // part the runs fill. The buffer is indexed up to 31, so it must hold at least
                    // 32 bytes.
                    System.arraycopy(atanData = FixedMath.readResource("/atan.bin", 32), 24, FixedMath.atanTable, 512, 8);
                    // Expand the delta-coded runs into the atan table
                    int pair = 0;
                    int offset = 0;
                    // The first 16 bytes of atan.bin are eight (start, delta) pairs, and bytes 16
                    // to 23 form one 64-bit step mask read most significant bit first. Each run
                    // fills 64 entries: an entry takes the current value, then the value grows by
                    // delta if that step's mask bit is set. For start 10, delta 1 and mask bits 1,
                    // 0, 1, the first entries are 10, 11, 11, 12. The eight runs fill entries 0 to
                    // 511.
                    while(pair < 16) {
                        byte start = atanData[pair];
                        byte delta = atanData[pair + 1];
                        int base = offset;
                        int value = start;
                        // maskByte restarts at 16 for every run, so all eight runs step at the
                        // same positions and differ only in start and delta.
                        int maskByte = 16;
                        int bit = 7;

                        for(int step = 0; step < 64; ++step) {
                            // The running value is an int but each entry is stored as a byte, so a
                            // run that climbs past 127 wraps to a negative entry.
                            FixedMath.atanTable[step + base] = (byte) value;
                            if((atanData[maskByte] & 1 << bit) != 0) {
                                value += delta;
                            }

                            if(--bit < 0) {
                                bit = 7;
                                ++maskByte;
                            }
                        }

                        pair += 2;
                        offset += 64;
                    }

                    System.gc();
                    FixedMath.createTable();
                    FixedMath.init();
                    new CommentaryData();
                    AudioPlayer.loadSounds(soundNames, 6, musicNames, 1);
                    // sinTable is handed to Scheduler first; clearing the field afterwards only
                    // drops this class's own reference.
                    sinTable = FixedMath.createTable();
                    new Scheduler(sinTable);
                    sinTable = null;
                    System.gc();
                    ballPositions = new int[14][5];
                    fieldPositions = new int[14][7];
                    System.gc();
                    setStage(2);
                    currentOption = 1;
                    setMode(2);
                }

                if(gameState == 6) {
                    controller.exitApp();
                    stopThread();
                }

                // pendingTransition is consumed once before switching to mode 2.
                if(gameState == 3 && pendingTransition) {
                    pendingTransition = false;
                    setMode(2);
                }

                // Any key leaves state 4. Sounds are reloaded, music restarts only on stage 5, and
                // then mode 2 is set.
                if(gameState == 4 && keyState != 0) {
                    AudioPlayer.loadSounds(soundNames, 6, musicNames, 1);
                    if(stage == 5) {
                        AudioPlayer.playMusic();
                    }

                    setMode(2);
                }

                if(gameState == 2) {
                    lastTickTime = System.currentTimeMillis();
                    switch(stage) {
                        case 1: {
                            int nextStage = -1;
                            // The cast applies to currentTimeMillis before the subtraction. Both
                            // sides are truncated the same way, so the difference stays right for
                            // gaps under about 24 days.
                            int elapsed = (int)System.currentTimeMillis() - logoStartTime;
                            // A negative backdropIndex advances at once and clears the commentary
                            // state, so starting from -1 shows logo0 without a 2000 ms wait.
                            if(backdropIndex < 0) {
                                CommentaryData.clear();
                            }

                            // Each logo shows for just over 2000 ms. The old image is released
                            // before the next loads, so only one is held. Once backdropIndex
                            // reaches 3 the logos are done.
                            if(elapsed > 2000 || backdropIndex < 0) {
                                ++backdropIndex;
                                backdropImage2 = null;
                                System.gc();
                                if(backdropIndex >= 3) {
                                    nextStage = 4;
                                } else {
                                    backdropImage2 = FixedMath.loadImage("/logo" + backdropIndex + ".png");
                                }

                                logoStartTime = (int)System.currentTimeMillis();
                            }

                            // nextStage only acts as a flag here; the stage entered is always 4.
                            if(nextStage >= 0) {
                                setStage(4);
                            }
                            break;
                        }
                        case 2:
                        case 4:
                        case 6:
                            // animValue counts loader ticks, and reaching 0 starts a load. Unless
                            // gameActive is set, every asset and table is dropped first. errorCode
                            // is reset either way.
                            if(++animValue == 0) {
                                if(!gameActive) {
                                    cardImage = null;
                                    helpImage = null;
                                    buttonImage = null;
                                    buttonImage2 = null;
                                    arrowImage = null;
                                    if(cloudImages != null) {
                                        cloudImages[1] = null;
                                        cloudImages[0] = null;
                                        cloudImages[2] = null;
                                    }

                                    cloudImages = null;
                                    buttonPressedImage = null;
                                    cardRects = null;
                                    if(animFrames2 != null) {
                                        animFrames2[0] = null;
                                        animFrames2[1] = null;
                                        animFrames2[2] = null;
                                    }

                                    animFrames2 = null;
                                    buttonData = null;
                                    helpData = null;
                                    buttonRects = null;
                                    arrowData = null;
                                }

                                if(!gameActive) {
                                    if(backgroundImages != null) {
                                        backgroundImages[0] = null;
                                        backgroundImages[1] = null;
                                    }

                                    backgroundImages = null;
                                    backgroundImage = null;
                                    if(bowlerFrameImages != null) {
                                        bowlerFrameImages[0] = null;
                                        bowlerFrameImages = null;
                                    }

                                    if(fielderImages != null) {
                                        fielderImages[0] = null;
                                    }

                                    fielderImages = null;
                                    bowlerImage = null;
                                    barImage = null;
                                    backdropImage = null;
                                    background = null;
                                    isoTileImage = null;
                                    // The nets image is only released when difficulty is 4, the
                                    // only mode that loads it.
                                    if(difficulty == 4) {
                                        if(bannerImages != null) {
                                            bannerImages[0] = null;
                                        }

                                        bannerImages = null;
                                    }

                                    footmarksImage = null;
                                    if(batsmanRunSprites != null) {
                                        batsmanRunSprites[0] = null;
                                        batsmanRunSprites = null;
                                    }

                                    ballImage = null;
                                    bowlerData = null;
                                    batsmanSpriteData = null;
                                    flagBytes = null;
                                    barBytes = null;
                                    batsmanRunData = null;
                                    ballBytes = null;
                                    footmarksSpriteData = null;
                                    ballPhysics = null;
                                }

                                if(!gameActive) {
                                    enemies = null;
                                    animationFrames = null;
                                    formationOffsets = null;
                                    batterTable = null;
                                    players = null;
                                    activeSlots = null;
                                    batterOuts = null;
                                    cardPositions = null;
                                    ballYs = null;
                                    ballState = null;
                                    ballZs = null;
                                    animFrames = null;
                                    heroX = null;
                                    accelerations = null;
                                    colOffsets = null;
                                    fieldPositionsX = null;
                                    batterStats = null;
                                    ballTrack = null;
                                    ballPosition = null;
                                    attackPower = null;
                                    aimPos = null;
                                    sinTable = null;
                                }

                                if(!gameActive) {
                                    eventQueue = null;
                                }

                                CommentaryData.clear();
                                errorCode = 0;
                            }

                            if(errorCode != 0) {
                                // After a failed step animValue drops to -2. Two ticks later the
                                // count reaches 0 again and the whole load restarts from scratch.
                                animValue = -2;
                            } else if(animValue >= animMax + 2) {
                                // The stage changes two ticks after the last step. In phase 3 it
                                // also waits until 4000 ms after screen 4 opened.
                                if(phase != 3 || System.currentTimeMillis() - elapsedTime > 4000L) {
                                    currentOption = -1;
                                    setStage(nextState);
                                }
                            } else if(animValue >= 0 && animValue < animMax) {
                                // animValue splits into a group (>>2) and a step (&3); 9 is group
                                // 2, step 1. Group 0 loads commentary chunks, group 1 tables,
                                // group 2 match graphics and group 3 interface graphics. Values
                                // from 16 up reach no group.
                                switch(animValue >> 2) {
                                    case 0:
                                        CommentaryData.loadChunk(phase, animValue & 3, currentOption);
                                        // elapsedTime is set here so the phase 3 wait counts from
                                        // the moment screen 4 opens.
                                        if(phase == 3 && (animValue & 3) == 3) {
                                            CommentaryData.openScreen(4);
                                            elapsedTime = System.currentTimeMillis();
                                        }
                                        break;
                                    case 1:
                                        loadTables(animValue & 3);
                                        break;
                                    case 2: {
                                        int step = animValue & 3;
                                        int[] paletteMap = new int[]{0, 1, 2, 3, 2, 1, 3, 0};

                                        try {
                                            switch(step) {
                                                case 0:
                                                    byte side;
                                                    // side indexes the batting team in battingOrder and
                                                    // 1 - side the other team. batsmanOut 0 picks side
                                                    // 1.
                                                    if(batsmanOut == 0) {
                                                        side = 1;
                                                    } else {
                                                        side = 0;
                                                    }

                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    System.gc();
                                                    loadBatsmanImages(battingOrder[side]);
                                                    // paletteMap picks one of four palettes from
                                                    // ballCount, so ballCount must be 0 to 7.
                                                    backgroundImage = loadPalettedImage("/pbg.png", 33167, "/pbgpal.bin", 1560, paletteMap[ballCount]);
                                                    loadFielderImages(battingOrder[1 - side]);
                                                    loadKeeperImage(battingOrder[1 - side]);
                                                    bowlerImage = Image.createImage("/isopitch.png");
                                                    loadBowlerImage(battingOrder[1 - side]);
                                                    backdropImage = Image.createImage("/overheadbg.png");
                                                    background = Image.createImage("/sidepitch.png");
                                                    isoTileImage = Image.createImage("/isotile.png");
                                                    if(difficulty == 4) {
                                                        if(bannerImages != null) {
                                                            bannerImages[0] = null;
                                                        }

                                                        bannerImages = null;
                                                        System.gc();
                                                        bannerImages = new Image[1];

                                                        // A failed nets image is only printed.
                                                        // bannerImages[0] stays null and the load carries
                                                        // on.
                                                        try {
                                                            bannerImages[0] = Image.createImage("/nets.png");
                                                        } catch (Exception loadError) {
                                                            System.out.println("Error loading nets image: e = " + loadError);
                                                        }
                                                    }

                                                    footmarksImage = loadPalettedImage("/footmarks.png", 893, "/footmarkspal.bin", 288, paletteMap[ballCount]);
                                                    loadBatsmanRunImages(battingOrder[side]);
                                                    ballImage = Image.createImage("/wickets.png");
                                                    break;
                                                case 1:
                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    bowlerData = FixedMath.readPackedResource("/fielder.bin", 4218);
                                                    batsmanSpriteData = FixedMath.readPackedResource("/batsman_mb.mbn", 3408);
                                                    flagBytes = FixedMath.readPackedResource("/keeper.bin", 1474);
                                                    barBytes = FixedMath.readResource("/bowler.bin", 168);
                                                    batsmanRunData = FixedMath.readPackedResource("/batsmanrun.bin", 280);
                                                    ballBytes = FixedMath.readResource("/wickets.bin", 66);
                                                    footmarksSpriteData = FixedMath.readResource("/footmarks.bin", 30);
                                                    ballPhysics = new int[2][6];
                                                    System.gc();
                                                    break;
                                                case 3:
                                                    // Step 3 runs whether or not gameActive is set, so
                                                    // the projected positions are refreshed on every
                                                    // load.
                                                    frameOffsets = project(-143, 4352, 0);
                                                    ballBaseY = project(0, 2575, 0)[1];
                                                    // ballDone is set to 3 on any load where firstFrame
                                                    // is false. Clearing the flag here limits its effect
                                                    // to one load.
                                                    if(!firstFrame) {
                                                        ballDone = 3;
                                                    }

                                                    firstFrame = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            // OutOfMemoryError is caught before Error because it
                                            // is a subclass. Codes 8, 9 and 10 tell exceptions,
                                            // memory exhaustion and other errors apart, and any
                                            // nonzero code restarts the load.
                                            errorCode = 8;
                                        } catch (OutOfMemoryError e) {
                                            errorCode = 9;
                                        } catch (Error e) {
                                            errorCode = 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        int step = animValue & 3;

                                        try {
                                            switch(step) {
                                                case 0:
                                                    if(!gameActive) {
                                                        cardImage = Image.createImage("/deliveryicons.png");
                                                        helpImage = Image.createImage("/mv_popup.png");
                                                        buttonImage = Image.createImage("/umpire.png");
                                                        buttonImage2 = Image.createImage("/popup.png");
                                                        arrowImage = Image.createImage("/bowlerarrows.png");
                                                        (cloudImages = new Image[3])[1] = Image.createImage("/duckbody.png");
                                                        // cloudImages and animFrames2 share one layout: 0
                                                        // head, 1 body, 2 feet.
                                                        cloudImages[0] = Image.createImage("/duckhead.png");
                                                        cloudImages[2] = Image.createImage("/duckfeet.png");
                                                        buttonPressedImage = Image.createImage("/deliverybox.png");
                                                    }
                                                    break;
                                                case 2:
                                                    if(gameActive) {
                                                        break;
                                                    }

                                                    cardRects = FixedMath.readResource("/deliveryicons.bin", 72);
                                                    (animFrames2 = new byte[3][])[0] = FixedMath.readResource("/duckhead.bin", 24);
                                                    animFrames2[1] = FixedMath.readResource("/duckbody.bin", 24);
                                                    animFrames2[2] = FixedMath.readResource("/duckfeet.bin", 24);
                                                    buttonData = FixedMath.readResource("/deliverybox.bin", 24);
                                                    helpData = FixedMath.readResource("/mv_popup.bin", 20);
                                                    buttonRects = FixedMath.readResource("/umpire.bin", 16);
                                                    arrowData = FixedMath.readResource("/bowlerarrows.bin", 12);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            // Same split for the interface graphics, with codes 2,
                                            // 3 and 4.
                                            errorCode = 2;
                                        } catch (OutOfMemoryError e) {
                                            errorCode = 3;
                                        } catch (Error e) {
                                            errorCode = 4;
                                        }

                                        // The mode-select items set musicOn while clearing
                                        // gameActive. After the last interface step (animValue 15)
                                        // it makes the load end by setting gameActive again and
                                        // calling initRound(2).
                                        if((animValue & 3) == 3 && musicOn) {
                                            musicOn = false;
                                            gameActive = true;
                                            initRound(2);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Stages 9 and 11 force a redraw every tick, then share the menu handling
                        // below.
                        case 9:
                        case 11:
                            CommentaryData.redraw = 1;
                        case 3:
                        case 5:
                        case 10: {
                            // keyState bits come from dataBuffer: 1, 2, 4 and 8 for the 4, 6, 2
                            // and 8 keys, 16 for 5 and 128 for *.
                            int keys = keyState;
                            // The generator advances once per menu tick, so its later sequence
                            // depends on how many ticks were spent in menus.
                            CommentaryData.random.nextInt();
                            // Fire (bit 16) is also reported as bit 64, so handlers testing 64
                            // accept it, and exact comparisons see fire as 80.
                            if((keys & 16) != 0) {
                                keys |= 64;
                            }

                            int pressed = keys;
                            menuInput: {
                                if(CommentaryData.screenOffset > 0) {
                                    CommentaryData.readPos = CommentaryData.screenOffset;
                                    int actionPending = 0;
                                    int actionArg = 0;
                                    int targetScreen = -1;
                                    int handledKeys = 0;
                                    // A menu record starts with a little-endian 32-bit header. The
                                    // top byte is the item id, with 255 meaning none. The low 24
                                    // bits hold four signed 6-bit selection steps: bits 0-5 for
                                    // key bit 4, bits 6-11 for key bit 8, bits 12-17 for key bit 1
                                    // and bits 18-23 for key bit 2.
                                    int header = CommentaryData.data[CommentaryData.readPos] & 255 | (CommentaryData.data[CommentaryData.readPos + 1] & 255) << 8 | (CommentaryData.data[CommentaryData.readPos + 2] & 255) << 16 | (CommentaryData.data[CommentaryData.readPos + 3] & 255) << 24;
                                    CommentaryData.readPos += 4;
                                    int moveMasks = header;
                                    int itemId = header >> 24 & 255;

                                    // Each entry binds a key bit to a menu command
                                    for(int remaining = CommentaryData.readByte(); remaining > 0; remaining -= 2) {
                                        // remaining counts bytes, not entries. A plain binding
                                        // uses 2, a conditional one uses 2 more, and opcodes 7 to
                                        // 9 use one more for the params index. A count that does
                                        // not match these sizes makes the loop read too few or too
                                        // many bytes.
                                        int command = CommentaryData.readByte();
                                        int argument = CommentaryData.readByte();
                                        int extra = 0;
                                        // Bit 7 marks a conditional binding. Two more bytes give a
                                        // values index and an alternate argument, and the
                                        // alternate is used when that value is 0.
                                        if((command & 128) != 0) {
                                            int condition = CommentaryData.readByte();
                                            extra = CommentaryData.readByte();
                                            remaining -= 2;
                                            if(CommentaryData.values[condition] == 0) {
                                                argument = extra;
                                            }
                                        }

                                        // The low four bits are the opcode and bits 4 to 6 the key
                                        // bit it answers, so a binding can only react to key bits
                                        // 0 to 7.
                                        int opcode = command & 15;
                                        int keyBit = command >> 4 & 7;
                                        if(opcode == 7 || opcode == 9 || opcode == 8) {
                                            extra = CommentaryData.readByte();
                                            --remaining;
                                        }

                                        if((pressed & 1 << keyBit) != 0) {
                                            // Opcodes 0 and 2 mark the screen as changed, then
                                            // fall through to 1 and 3. Opcode 1 opens screen
                                            // argument and remembers the current one as previous,
                                            // and 3 returns to previous. Opcodes 4 and 5 step
                                            // values[argument] within a limit taken from the low
                                            // six bits of valueFlags; with flag bit 7 they wrap,
                                            // otherwise they clamp. Opcode 6 queues an action, and
                                            // 7 to 9 store argument in params[extra].
                                            switch(opcode) {
                                                case 0:
                                                    CommentaryData.setChanged(true);
                                                case 1:
                                                    CommentaryData.previousScreen = CommentaryData.currentScreen;
                                                    targetScreen = argument;
                                                    break;
                                                case 2:
                                                    CommentaryData.setChanged(true);
                                                case 3:
                                                    targetScreen = CommentaryData.previousScreen;
                                                    break;
                                                case 4:
                                                    // With a limit of 5, stepping up from 4 gives 0 when
                                                    // wrapping and stays at 4 when clamped. Stepping
                                                    // down from 0 gives 4 or 0.
                                                    ++CommentaryData.values[argument];
                                                    if(CommentaryData.values[argument] >= (CommentaryData.valueFlags[argument] & 63)) {
                                                        if((CommentaryData.valueFlags[argument] & 128) == 0) {
                                                            CommentaryData.values[argument] = (CommentaryData.valueFlags[argument] & 63) - 1;
                                                        } else {
                                                            CommentaryData.values[argument] -= CommentaryData.valueFlags[argument] & 63;
                                                        }
                                                    }
                                                    break;
                                                case 5:
                                                    --CommentaryData.values[argument];
                                                    if(CommentaryData.values[argument] < 0) {
                                                        if((CommentaryData.valueFlags[argument] & 128) == 0) {
                                                            CommentaryData.values[argument] = 0;
                                                        } else {
                                                            CommentaryData.values[argument] = (CommentaryData.valueFlags[argument] & 63) - 1;
                                                        }
                                                    }
                                                    break;
                                                case 6:
                                                    actionPending = 1;
                                                    actionArg = argument;
                                                    CommentaryData.setChanged(true);
                                                    break;
                                                case 7:
                                                case 8:
                                                case 9:
                                                    CommentaryData.params[extra] = argument;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            handledKeys |= 1 << keyBit;
                                        }
                                    }

                                    // Item handlers run after the bindings, so a value a binding
                                    // stepped on this same key press is already updated here, as
                                    // when values[3] is recomputed from values[0]. They still see
                                    // the full pressed mask, bound keys included.
                                    if(itemId != 255) {
                                        int mode = CommentaryData.screenMode;
                                        int item = itemId;
                                        int input = pressed;
                                        int actionMode = mode;
                                        switch(mode) {
                                            case 1:
                                                switch(item) {
                                                    case 1:
                                                        if((input & 2) != 0 || (input & 1) != 0) {
                                                            CommentaryData.values[3] = CommentaryData.values[0] * 3;
                                                        }
                                                        break;
                                                    case 2:
                                                        if((input & 2) != 0 || (input & 1) != 0) {
                                                            CommentaryData.values[4] = CommentaryData.values[1] * 3;
                                                        }
                                                        break;
                                                    case 4:
                                                        // Only a lone key bit 32 acts here. The first press
                                                        // marks the selected slot and the second swaps the
                                                        // two entries in slotIndices[0]. values[42] holds
                                                        // the marked slot, or 255 for none. values[43 +
                                                        // slot] is rewritten for the marked slot and
                                                        // restored afterwards by slot parity, with slots
                                                        // from 11 up sharing one value.
                                                        if(input == 32) {
                                                            if(!CommentaryData.swapping) {
                                                                CommentaryData.swapIndex = CommentaryData.selection;
                                                                CommentaryData.swapping = true;
                                                                if(CommentaryData.values[42] == 255) {
                                                                    CommentaryData.values[42] = CommentaryData.swapIndex;
                                                                    CommentaryData.values[43 + CommentaryData.swapIndex] = 11055293;
                                                                }
                                                            } else {
                                                                int swapped = slotIndices[0][CommentaryData.swapIndex];
                                                                slotIndices[0][CommentaryData.swapIndex] = slotIndices[0][CommentaryData.selection];
                                                                slotIndices[0][CommentaryData.selection] = swapped;
                                                                CommentaryData.swapping = false;
                                                                CommentaryData.refresh();
                                                                if(CommentaryData.swapIndex < 11) {
                                                                    if(CommentaryData.swapIndex % 2 == 0) {
                                                                        CommentaryData.values[43 + CommentaryData.swapIndex] = 9280126;
                                                                    } else {
                                                                        CommentaryData.values[43 + CommentaryData.swapIndex] = 7897708;
                                                                    }
                                                                } else {
                                                                    CommentaryData.values[43 + CommentaryData.swapIndex] = 3363914;
                                                                }

                                                                CommentaryData.values[42] = 255;

                                                                for(int index = 0; index < 14; ++index) {
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 6:
                                                        // difficulty follows the highlighted item even
                                                        // without a key press; fire confirms. During a match
                                                        // it opens screen 31 and defers the restart through
                                                        // musicOn. Otherwise it prepares the mode and opens
                                                        // that mode's screen: 4, 5, 7 and 6 for modes 0 to
                                                        // 3, as item 20 does.
                                                        difficulty = 0;
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            CommentaryData.selectGameMode(0);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                musicOn = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(0);
                                                                CommentaryData.openScreen(4);
                                                            }
                                                        }
                                                        break;
                                                    case 7:
                                                        difficulty = 1;
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            CommentaryData.selectGameMode(1);
                                                            if(ballReady) {
                                                                CommentaryData.openScreen(31);
                                                                musicOn = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(1);
                                                                CommentaryData.openScreen(5);
                                                            }
                                                        }
                                                        break;
                                                    case 8:
                                                        difficulty = 2;
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            CommentaryData.selectGameMode(2);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                musicOn = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(2);
                                                                CommentaryData.openScreen(7);
                                                            }
                                                        }
                                                        break;
                                                    case 9:
                                                        difficulty = 3;
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            CommentaryData.selectGameMode(3);
                                                            if(gameActive) {
                                                                CommentaryData.openScreen(31);
                                                                musicOn = true;
                                                                gameActive = false;
                                                            } else {
                                                                CommentaryData.prepareGameMode(3);
                                                                CommentaryData.openScreen(6);
                                                            }
                                                        }
                                                        break;
                                                    case 10:
                                                        // Merely highlighting item 10 or 11 clears
                                                        // gameActive and sets difficulty to 4 or 5.
                                                        gameActive = false;
                                                        difficulty = 4;
                                                        break;
                                                    case 11:
                                                        gameActive = false;
                                                        difficulty = 5;
                                                        break;
                                                    case 12:
                                                        // Fire arrives as 80 (16 with 64 added), so all
                                                        // three exact values accept it. This only acts in
                                                        // difficulty 1 with drawRuns above 0. The action
                                                        // argument is 0 when batsmanOut is 1, else 1.
                                                        if((input == 64 || input == 16 || input == 80) && difficulty == 1 && drawRuns > 0) {
                                                            if(batsmanOut == 1) {
                                                                CommentaryData.handleAction(actionMode, 0);
                                                            } else {
                                                                CommentaryData.handleAction(actionMode, 1);
                                                            }
                                                        }
                                                        break;
                                                    case 16:
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            // values[0] selects one of nine presets and must be
                                                            // 0 to 8, since hitProbability has nine rows.
                                                            difficultyTier = CommentaryData.values[0];
                                                            battingOrder[0] = 0;

                                                            int slot;
                                                            // Both teams go back to slots in order, with marks
                                                            // and counts zeroed, before the preset writes its
                                                            // own.
                                                            for(slot = 0; slot < 14; ++slot) {
                                                                slotIndices[0][slot] = slot;
                                                                slotIndices[1][slot] = slot;
                                                            }

                                                            for(slot = 0; slot < 11; ++slot) {
                                                                fieldMarks[0][slot] = 0;
                                                                fieldMarks[1][slot] = 0;
                                                                fieldCounts[0][slot] = 0;
                                                                fieldCounts[1][slot] = 0;
                                                            }

                                                            // In every preset the team written to is 1 -
                                                            // batsmanOut, and its fieldCounts add up to its
                                                            // batterScores2 entry: 67 + 63 = 130 in preset 0.
                                                            // The two slots copied into activeDeck always have
                                                            // fieldMarks 0. Since slotIndices was just reset,
                                                            // activeDeck receives the slot numbers themselves.
                                                            switch(difficultyTier) {
                                                                case 0:
                                                                    battingOrder[1] = 9;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 130;
                                                                    batterScores2[1] = 159;
                                                                    fieldMarks[0][0] = 1;
                                                                    fieldMarks[0][1] = 1;
                                                                    fieldMarks[0][2] = 0;
                                                                    fieldMarks[0][3] = 0;
                                                                    fieldCounts[0][0] = 67;
                                                                    fieldCounts[0][1] = 63;
                                                                    activeDeck[0] = slotIndices[0][2];
                                                                    activeDeck[1] = slotIndices[0][3];
                                                                    break;
                                                                case 1:
                                                                    battingOrder[0] = 5;
                                                                    battingOrder[1] = 9;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 160;
                                                                    batterScores2[1] = 184;

                                                                    for(slot = 0; slot < 6; ++slot) {
                                                                        fieldMarks[0][slot] = 1;
                                                                    }

                                                                    fieldCounts[0][0] = 35;
                                                                    fieldCounts[0][1] = 29;
                                                                    fieldCounts[0][2] = 31;
                                                                    fieldCounts[0][3] = 15;
                                                                    fieldCounts[0][4] = 31;
                                                                    fieldCounts[0][5] = 19;
                                                                    activeDeck[0] = slotIndices[0][6];
                                                                    activeDeck[1] = slotIndices[0][7];
                                                                    break;
                                                                case 2:
                                                                    battingOrder[1] = 3;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 430;
                                                                    batterScores2[1] = 449;

                                                                    for(slot = 0; slot < 8; ++slot) {
                                                                        fieldMarks[0][slot] = 1;
                                                                    }

                                                                    fieldMarks[0][2] = 0;
                                                                    fieldMarks[0][8] = 0;
                                                                    fieldCounts[0][0] = 69;
                                                                    fieldCounts[0][1] = 71;
                                                                    fieldCounts[0][2] = 80;
                                                                    fieldCounts[0][3] = 45;
                                                                    fieldCounts[0][4] = 43;
                                                                    fieldCounts[0][5] = 40;
                                                                    fieldCounts[0][6] = 39;
                                                                    fieldCounts[0][7] = 31;
                                                                    fieldCounts[0][8] = 12;
                                                                    activeDeck[0] = slotIndices[0][2];
                                                                    activeDeck[1] = slotIndices[0][8];
                                                                    break;
                                                                case 3:
                                                                    battingOrder[0] = 1;
                                                                    battingOrder[1] = 2;
                                                                    batsmanOut = 0;
                                                                    batterScores2[0] = 340;
                                                                    batterScores2[1] = 315;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        fieldMarks[1][slot] = 1;
                                                                    }

                                                                    fieldCounts[1][0] = 45;
                                                                    fieldCounts[1][1] = 32;
                                                                    fieldCounts[1][2] = 64;
                                                                    fieldCounts[1][3] = 55;
                                                                    fieldCounts[1][4] = 27;
                                                                    fieldCounts[1][5] = 53;
                                                                    fieldCounts[1][6] = 39;
                                                                    activeDeck[0] = slotIndices[1][7];
                                                                    activeDeck[1] = slotIndices[1][8];
                                                                    break;
                                                                case 4:
                                                                    battingOrder[1] = 1;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 260;
                                                                    batterScores2[1] = 299;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        fieldMarks[0][slot] = 1;
                                                                    }

                                                                    fieldMarks[0][2] = 0;
                                                                    fieldMarks[0][6] = 0;
                                                                    fieldCounts[0][0] = 42;
                                                                    fieldCounts[0][1] = 25;
                                                                    fieldCounts[0][2] = 160;
                                                                    fieldCounts[0][3] = 0;
                                                                    fieldCounts[0][4] = 10;
                                                                    fieldCounts[0][5] = 11;
                                                                    fieldCounts[0][6] = 12;
                                                                    activeDeck[0] = slotIndices[0][2];
                                                                    activeDeck[1] = slotIndices[0][6];
                                                                    break;
                                                                case 5:
                                                                    battingOrder[0] = 6;
                                                                    battingOrder[1] = 7;
                                                                    batsmanOut = 0;
                                                                    batterScores2[0] = 247;
                                                                    batterScores2[1] = 220;

                                                                    for(slot = 0; slot < 6; ++slot) {
                                                                        fieldMarks[1][slot] = 1;
                                                                    }

                                                                    fieldMarks[1][6] = 0;
                                                                    fieldMarks[1][7] = 0;
                                                                    fieldCounts[1][0] = 53;
                                                                    fieldCounts[1][1] = 54;
                                                                    fieldCounts[1][2] = 44;
                                                                    fieldCounts[1][3] = 45;
                                                                    fieldCounts[1][4] = 10;
                                                                    fieldCounts[1][5] = 4;
                                                                    fieldCounts[1][6] = 10;
                                                                    activeDeck[0] = slotIndices[1][6];
                                                                    activeDeck[1] = slotIndices[1][7];
                                                                    break;
                                                                case 6:
                                                                    battingOrder[1] = 6;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 190;
                                                                    batterScores2[1] = 208;

                                                                    for(slot = 0; slot < 7; ++slot) {
                                                                        fieldMarks[0][slot] = 1;
                                                                    }

                                                                    fieldMarks[0][7] = 0;
                                                                    fieldMarks[0][8] = 0;
                                                                    fieldCounts[0][0] = 35;
                                                                    fieldCounts[0][1] = 23;
                                                                    fieldCounts[0][2] = 42;
                                                                    fieldCounts[0][3] = 36;
                                                                    fieldCounts[0][4] = 21;
                                                                    fieldCounts[0][5] = 4;
                                                                    fieldCounts[0][6] = 11;
                                                                    fieldCounts[0][7] = 7;
                                                                    fieldCounts[0][8] = 11;
                                                                    activeDeck[0] = slotIndices[0][7];
                                                                    activeDeck[1] = slotIndices[0][8];
                                                                    break;
                                                                case 7:
                                                                    battingOrder[1] = 2;
                                                                    batsmanOut = 0;
                                                                    batterScores2[0] = 233;
                                                                    batterScores2[1] = 230;

                                                                    for(slot = 0; slot < 9; ++slot) {
                                                                        fieldMarks[1][slot] = 1;
                                                                    }

                                                                    fieldMarks[1][9] = 0;
                                                                    fieldMarks[1][10] = 0;
                                                                    fieldCounts[1][0] = 45;
                                                                    fieldCounts[1][1] = 33;
                                                                    fieldCounts[1][2] = 32;
                                                                    fieldCounts[1][3] = 30;
                                                                    fieldCounts[1][4] = 16;
                                                                    fieldCounts[1][5] = 17;
                                                                    fieldCounts[1][6] = 25;
                                                                    fieldCounts[1][7] = 10;
                                                                    fieldCounts[1][8] = 12;
                                                                    fieldCounts[1][9] = 7;
                                                                    fieldCounts[1][10] = 3;
                                                                    activeDeck[0] = slotIndices[1][9];
                                                                    activeDeck[1] = slotIndices[1][10];
                                                                    break;
                                                                case 8:
                                                                    battingOrder[1] = 4;
                                                                    batsmanOut = 1;
                                                                    batterScores2[0] = 160;
                                                                    batterScores2[1] = 174;

                                                                    for(slot = 0; slot < 8; ++slot) {
                                                                        fieldMarks[0][slot] = 1;
                                                                    }

                                                                    fieldMarks[0][7] = 0;
                                                                    fieldMarks[0][8] = 0;
                                                                    fieldCounts[0][0] = 31;
                                                                    fieldCounts[0][1] = 22;
                                                                    fieldCounts[0][2] = 17;
                                                                    fieldCounts[0][3] = 29;
                                                                    fieldCounts[0][4] = 21;
                                                                    fieldCounts[0][5] = 14;
                                                                    fieldCounts[0][6] = 11;
                                                                    fieldCounts[0][7] = 6;
                                                                    fieldCounts[0][8] = 9;
                                                                    activeDeck[0] = slotIndices[0][7];
                                                                    activeDeck[1] = slotIndices[0][8];
                                                                    break;
                                                                default:
                                                                    break;
                                                            }

                                                            // Column 1 of hitProbability is 50 in every row, so
                                                            // ballsRemaining starts at 50 for each preset.
                                                            ballsRemaining = hitProbability[difficultyTier][1];
                                                            CommentaryData.values[20] = batsmanOut;
                                                            CommentaryData.params[2] = battingOrder[0];
                                                            CommentaryData.params[3] = battingOrder[1];
                                                            setTargetCount();
                                                            // With ints this opens the next screen only when
                                                            // values[0] is at most params[8]: screen 16 when
                                                            // batsmanOut is 0, screen 14 otherwise.
                                                            if(CommentaryData.values[0] < CommentaryData.params[8] + 1) {
                                                                if(batsmanOut == 0) {
                                                                    CommentaryData.openScreen(16);
                                                                } else {
                                                                    CommentaryData.openScreen(14);
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    case 20:
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            CommentaryData.prepareGameMode(difficulty);
                                                            switch(difficulty) {
                                                                case 0:
                                                                    CommentaryData.openScreen(4);
                                                                    break;
                                                                case 1:
                                                                    CommentaryData.openScreen(5);
                                                                    break;
                                                                case 2:
                                                                    CommentaryData.openScreen(7);
                                                                    break;
                                                                case 3:
                                                                    CommentaryData.openScreen(6);
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        break;
                                                    case 21:
                                                        // A values[1] of 0 turns music on. The flag is set
                                                        // before playMusic and cleared after stopMusic.
                                                        if((input & 1) != 0 || (input & 2) != 0) {
                                                            if(CommentaryData.values[1] == 0) {
                                                                AudioPlayer.musicEnabled = true;
                                                                AudioPlayer.playMusic();
                                                            } else {
                                                                AudioPlayer.stopMusic();
                                                                AudioPlayer.musicEnabled = false;
                                                            }
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 3:
                                                switch(item) {
                                                    case 13:
                                                        // Fire confirms values[0] as the delivery.
                                                        // setStage(8) runs before the first event is polled,
                                                        // and ballDone is zeroed after onStateChange.
                                                        if((input & 64) != 0 || (input & 16) != 0) {
                                                            deliveryIndex = CommentaryData.values[0];
                                                            drawFielders();
                                                            setStage(8);
                                                            onStateChange(pollEvent());
                                                            ballDone = 0;
                                                            CommentaryData.beginMatch(difficulty);
                                                        } else if((input & 32) != 0) {
                                                            // Key bit 32 picks a delivery from the batter's
                                                            // score per ball. The divisor is ballsPerOver - 1
                                                            // but never below 1, so 0 or 1 balls cannot divide
                                                            // by zero. Score 45 with ballsPerOver 6 gives 45 / 5
                                                            // = 9: index 2 when hasWeakSkill holds, else 5.
                                                            int divisor;
                                                            if(ballsPerOver - 1 > 0) {
                                                                divisor = ballsPerOver - 1;
                                                            } else {
                                                                divisor = 1;
                                                            }

                                                            int average = batterScores2[currentBatter] / divisor;
                                                            if(hasWeakSkill(currentPlayer)) {
                                                                if(average < 4) {
                                                                    deliveryIndex = 0;
                                                                } else if(average < 8) {
                                                                    deliveryIndex = 1;
                                                                } else {
                                                                    deliveryIndex = 2;
                                                                }
                                                            } else if(average < 4) {
                                                                deliveryIndex = 4;
                                                            } else if(average < 8) {
                                                                deliveryIndex = 3;
                                                            } else {
                                                                deliveryIndex = 5;
                                                            }

                                                            CommentaryData.values[0] = deliveryIndex;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }

                                        pressed = input;
                                    }

                                    // Keys consumed by a binding are removed only now. They
                                    // therefore do not also move the selection or reach
                                    // processKeys.
                                    pressed &= ~handledKeys;
                                    // If several bindings fire on one press, the last one's target
                                    // screen wins.
                                    if(targetScreen >= 0) {
                                        CommentaryData.openScreen(targetScreen);
                                    }

                                    // The action runs after any screen change from the bindings.
                                    // The break skips selection moves, scrolling and processKeys
                                    // for this tick.
                                    if(actionPending != 0) {
                                        CommentaryData.handleAction(CommentaryData.screenMode, actionArg);
                                        break menuInput;
                                    }

                                    if(CommentaryData.selectable != 0) {
                                        // Each direction moves the selection by a signed 6-bit step from the header
                                        if((pressed & 1) != 0) {
                                            // Shifting left and then arithmetic right sign-extends
                                            // one 6-bit field: 0b111111 gives -1 and 0b000001
                                            // gives +1. For key bit 1 the field is bits 12 to 17.
                                            CommentaryData.selection += moveMasks << 14 >> 26;
                                        }

                                        if((pressed & 2) != 0) {
                                            CommentaryData.selection += moveMasks << 8 >> 26;
                                        }

                                        if((pressed & 4) != 0) {
                                            CommentaryData.selection += moveMasks << 26 >> 26;
                                        }

                                        if((pressed & 8) != 0) {
                                            CommentaryData.selection += moveMasks << 20 >> 26;
                                        }

                                        int currentMode = CommentaryData.screenMode;
                                        int screen = CommentaryData.currentScreen;
                                        int selection = CommentaryData.selection;
                                        // fielderIndex is a list ended by -1, and the selection is
                                        // clamped to its last entry. The array must contain a -1.
                                        // An empty list leaves the selection at -1.
                                        if(currentMode == 1 && screen == 16) {
                                            int count;
                                            for(count = 0; fielderIndex[count] != -1; ++count) {
                                            }

                                            if(selection >= count) {
                                                selection = count - 1;
                                            }
                                        }

                                        CommentaryData.selection = selection;
                                        // In a scrolling list, scroll[9] is the offset of a table
                                        // of 16-bit little-endian item positions, and scroll[5] is
                                        // the first shown row, with scroll[6] its position. The
                                        // two loops move the first row until the selected item
                                        // lies within scroll[8] of it, stopping at 0 and at
                                        // scroll[7].
                                        if(CommentaryData.scroll[7] > 0) {
                                            int itemPos = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.selection << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.selection << 1) + 1] & 255) << 8;

                                            while(itemPos < CommentaryData.scroll[6] && CommentaryData.scroll[5] > 0) {
                                                --CommentaryData.scroll[5];
                                                CommentaryData.scroll[6] = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1) + 1] & 255) << 8;
                                            }

                                            while(itemPos > CommentaryData.scroll[6] + CommentaryData.scroll[8] && CommentaryData.scroll[5] < CommentaryData.scroll[7]) {
                                                ++CommentaryData.scroll[5];
                                                CommentaryData.scroll[6] = CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1)] & 255 | (CommentaryData.data[CommentaryData.scroll[9] + (CommentaryData.scroll[5] << 1) + 1] & 255) << 8;
                                            }
                                        }
                                    }
                                }

                                // A negative scroll[7] marks free-scrolling text. Up and down move
                                // scrollOffset by scrollStep, never below 0, and a step down is
                                // taken only if it stays under scrollMax.
                                if(CommentaryData.scroll[7] < 0) {
                                    if((pressed & 4) != 0) {
                                        CommentaryData.scrollOffset -= CommentaryData.scrollStep;
                                        if(CommentaryData.scrollOffset < 0) {
                                            CommentaryData.scrollOffset = 0;
                                        }
                                    }

                                    if((pressed & 8) != 0 && CommentaryData.scrollOffset + CommentaryData.scrollStep < CommentaryData.scrollMax) {
                                        CommentaryData.scrollOffset += CommentaryData.scrollStep;
                                    }
                                }

                                CommentaryData.processKeys(pressed, 1, 0);
                                if(CommentaryData.selectable == 0) {
                                    CommentaryData.processKeys(pressed, 4, 5);
                                }
                            }

                            if(keys != 0) {
                                CommentaryData.redraw = 1;
                            }

                            // Keys are cleared after each menu tick, so each press is acted on
                            // once.
                            keyState = 0;
                            break;
                        }
                        case 7:
                            setStage(8);
                            break;
                        case 8:
                            updateState();
                            // Leaves stage 8 for 9 on key bit 32 unless screenState is 8, or
                            // whenever active is set.
                            if((keyState & 32) != 0 && screenState != 8 || active) {
                                keyState = 0;
                                setStage(9);
                            }
                            break;
                        default:
                            break;
                    }

                    this.repaint();
                    this.serviceRepaints();
                    long sleepTime = System.currentTimeMillis();
                    // Stage 8 paces ticks to 66 ms from the start of the pass: a 20 ms pass sleeps
                    // 46 ms, and an overrun does not sleep at all. Other stages sleep 1 ms.
                    if(stage == 8) {
                        sleepTime = 66L - (System.currentTimeMillis() - lastTickTime);
                    } else {
                        sleepTime = 1L;
                    }

                    if(sleepTime < 0L) {
                        sleepTime = 0L;
                    }

                    if(sleepTime > 0L) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception ignored) {
                        }
                    }
                }

                if(gameState == 4) {
                    this.repaint();
                    this.serviceRepaints();
                    // In state 4 the screen is redrawn about every 20 ms. This sleep has no catch
                    // of its own, so an interruption leaves run() through the outer catch.
                    Thread.sleep(20L);
                }
            }
        } catch (Exception ignored) {
        }

    }

    static {
        scoreBuffer = new int[11];
        // Per-team tables: 11 mark and count slots per team, and 14 slot indices that start as the
        // identity.
        fieldMarks = new int[][]{{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
        slotIndices = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}};
        fieldCounts = new int[][]{{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
        activeDeck = new int[]{0, 1};
        // All -1 means an empty fielder list; readers stop at the first -1.
        fielderIndex = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        battingOrder = new int[]{0, 1};
        batterScores2 = new int[]{0, 0};
        // One row per preset, indexed by difficultyTier.
        hitProbability = new int[][]{{41, 50}, {43, 50}, {48, 50}, {46, 50}, {39, 50}, {45, 50}, {48, 50}, {50, 50}, {50, 50}};
    }
}
