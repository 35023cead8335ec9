/*
 * Runs a boxing game on a game-engine canvas: intro screens, a menu with score, control, volume
 * and credit pages, name entry, and fights against a ladder of opponents from level 29 down to 1.
 * onInit loads the sounds, images and sprites that the update and paint code read, so it has to
 * run first. onIntroDone is the per-tick update: it routes keys by a set of screen flags, and in
 * game handleGameInput steps through the name, READY, fight, win and lose phases. animateFight
 * advances both sprite groups each tick, and the resolve methods score a punch when its strike
 * index is reached. paintIdle draws whatever screen the same flags select.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import com.welbeno.gjme.GameEngineCanvas;

/**
 * Screen state is a set of booleans. A menu choice clears inMenu and sets one screen flag, and
 * that screen's exit key sets inMenu again, so onIntroDone and paintIdle each find one flag set.
 * Inside the game a second set (enteringName, readyPhase, fightPhase, winPhase, losePhase,
 * gameWon) picks the phase, and handleGameInput acts on the first one set.
 */
public final class BoxingGameScreen
        extends GameEngineCanvas {
    /**
     * Logos drawn centred by the intro paint methods; logoBc2006 also heads the menu, the credits
     * list and the win screen.
     */
    private Image logoXingmobile;
    private Image logoGjme;
    private Image logoWelbeno;
    private Image logoBc2006;
    private boolean inMenu;
    private boolean inGame;
    private boolean showingScores;
    private boolean showingControls;
    private boolean showingSound;
    private boolean showingCredits;
    /**
     * Index of the highlighted menu entry. onIntroDone opens 0 the fight, 1 the high scores, 2 the
     * controls, 3 the volume page and 4 the credits, and 5 closes the sound players and stops.
     */
    private int menuIndex;
    /**
     * skinSprite and trunkSprite are drawn together as the opponent and are always moved to the
     * same index; gloveSprite is the player's side and ringSprite the backdrop.
     */
    private Sprite skinSprite;
    private Sprite trunkSprite;
    private Sprite gloveSprite;
    private Sprite ringSprite;
    private Image skinImage1;
    private Image skinImage2;
    private Image skinImage3;
    private Image trunkImage1;
    private Image trunkImage2;
    private Image trunkImage3;
    private Image trunkImage4;
    private Image trunkImage5;
    private Image trunkImage6;
    private Image trunkImage7;
    private Image hitImage;
    private Image hitImage2;
    /**
     * Opponent frame sequence, split into blocks that startOpponentPunch enters and
     * updateFighterPose leaves. Indices 0 to 3 are the idle loop, 5 to 7 move 1, 9 to 11 move 2
     * and 13 to 15 move 3. Attacks 4 to 9 each have a punch block starting at 17, 22, 27, 32, 37
     * and 42, and hit reactions start at 47. For attack 4 the index runs 17, 18, 19, then 20, the
     * strike index resolveOpponentPunch tests, and at 21 it returns to idle.
     */
    private int[] opponentFrames = new int[]{0, 1, 0, 1, 2, 3, 2, 3, 0, 5, 7, 5, 0, 4, 6, 4, 0, 5, 7, 9, 11, 0, 4, 6, 8, 10, 0, 5, 7, 13, 15, 0, 4, 6, 12, 14, 0, 5, 7, 17, 19, 0, 5, 7, 16, 18, 22, 22, 20, 20, 23, 23, 21, 21, 25, 25, 24, 24, 28, 28, 26, 26, 29, 29, 27, 27, 0, 0};
    /**
     * Same length and block boundaries as opponentFrames, so updatePlayerFrames uses the same
     * start, strike and end indices for the glove side.
     */
    private int[] gloveFrames = new int[]{0, 1, 0, 1, 0, 3, 2, 3, 0, 5, 7, 5, 0, 4, 6, 4, 0, 5, 7, 9, 11, 0, 4, 6, 8, 10, 0, 5, 7, 13, 15, 0, 4, 6, 12, 14, 0, 5, 7, 17, 19, 0, 5, 7, 16, 18, 0, 20, 20, 20, 0, 21, 21, 21, 0, 22, 22, 22, 0, 23, 23, 23, 0, 24, 24, 24, 0, 0};
    /**
     * opponentAttack and playerAttack hold each side's current move: 0 idle, 1 to 3 the non-punch
     * moves, 4 to 9 punches, 10 to 14 hit reactions. Each resolve method compares one side's
     * strike against the other side's value.
     */
    private int opponentAttack;
    private int playerAttack;
    /**
     * frameTick is advanced both by chooseOpponentMove and by the opponent's fall in animateFight.
     * blinkTick is advanced both by the player's fall and by the blinking knock-out prompt, so
     * each counter is shared between two uses.
     */
    private int frameTick;
    private int blinkTick;
    private Random random;
    /**
     * levelNumber counts the ladder down. It starts at 29, drops by one on each win, and the game
     * is won once it reaches 0. startRound reads the opponent for it, and chooseOpponentMove draws
     * moves from levelNumber + 31 values.
     */
    private int levelNumber;
    private int randomMove;
    /**
     * offsetX and offsetY shift skinSprite and trunkSprite from their base positions. offsetY is
     * subtracted, so the fall's -18 puts them 18 px lower. gloveOffsetY is added to the glove's
     * base; it rests at 21 and reaches 42 when the player falls.
     */
    private int offsetX;
    private int offsetY;
    private int gloveOffsetY;
    /**
     * Stamina of each side, 50 at round start. Each landed punch takes one, and at 50 the panel
     * bar spans its full 100-px inner box.
     */
    private int opponentStamina;
    private int playerStamina;
    private int skinBaseX;
    private int skinBaseY;
    private int trunkBaseX;
    private int trunkBaseY;
    private int gloveBaseX;
    private int gloveBaseY;
    /**
     * One-tick flags that make paintSequence draw hitImage when the player is struck or hitImage2
     * when the opponent is struck.
     */
    private boolean playerHitFlash;
    private boolean opponentHitFlash;
    private Player punchSound;
    private Player missSound;
    private Player blockSound;
    private Player fallSound;
    private Player musicPlayer;
    private VolumeControl punchVolume;
    private VolumeControl missVolume;
    private VolumeControl blockVolume;
    private VolumeControl fallVolume;
    private VolumeControl musicVolume;
    /**
     * Knockdowns in the current round, capped at 3, where the third ends the round. onInit sets
     * 50, but startRound sets both to 0 before any fight.
     */
    private int playerKnockouts;
    private int opponentKnockouts;
    private boolean readyPhase;
    private boolean fightPhase;
    private boolean winPhase;
    private boolean losePhase;
    /**
     * Opponent details that startRound reads from GameData.opponents. The codes are strings: the
     * trunk code is compared with "1" to "7" and the skin code with "1" to "3".
     */
    private String opponentName = "";
    private String opponentTrunkCode;
    private String opponentSkinCode;
    /**
     * opponentHits counts punches that landed on the player, and playerHits counts those that
     * landed on the opponent. Each stored record is score + opponentHits * 5.
     */
    private int opponentHits;
    private int playerHits;
    /**
     * Set when a side's stamina reaches 0 in a resolve method, and cleared when that side has
     * risen back to its rest position.
     */
    private boolean playerDown;
    private boolean opponentDown;
    private Random opponentRandom;
    private int opponentMove;
    /**
     * Knockdowns scored on the opponent this round. Each one lowers the opponent's chance per roll
     * of rising one pixel.
     */
    private int opponentKnockdowns;
    private int tickCount;
    /**
     * Set once a fall has been counted and the fighter has not yet risen; only then do the rise
     * and the referee count run.
     */
    private boolean opponentRecovering;
    private boolean playerRecovering;
    private boolean gameWon;
    /**
     * playerGotUp and opponentGotUp become true only after rising from a second knockdown. They
     * then stay set until startRound, and while set they hide the referee count in paintSequence
     * on any later fall of that side.
     */
    private boolean playerGotUp;
    private String playerName;
    /**
     * Name entry runs first in the game. nameCharIndex is the letter chosen from
     * GameData.alphabet, and nameCharPos is the slot, 0 to 2, being edited.
     */
    private boolean enteringName;
    private int nameCharIndex;
    private int nameCharPos;
    /**
     * True from a punch key until endPlayerPunch sees the glove leave that block. While it is set,
     * handlePlayerPunch reads no keys.
     */
    private boolean punchBusy;
    private int score;
    /**
     * Run lengths of consecutive presses of punch keys 1, 4, 2, 5, 3 and 6. A press raises its own
     * counter and zeroes the other five, and chooseOpponentMove reacts to them.
     */
    private int moveRun0;
    private int moveRun1;
    private int moveRun2;
    private int moveRun3;
    private int moveRun4;
    private int moveRun5;
    /**
     * Base number of calls between opponent picks, 6 to 8 and set by level in startRound.
     * tempoShift, 0 to 2, is subtracted from it.
     */
    private int tempo;
    private Random tempoRandom;
    private int tempoShift;
    /**
     * Count shown while a side is down. It rises by one every 20 timer ticks and is held at 10,
     * and reaching 10 while the side is still down ends the round.
     */
    private int refereeCount;
    private int timer;
    private boolean opponentGotUp;
    /**
     * musicOn is the wanted music state. musicFade is how far the music volume sits below the
     * effect volume while it fades.
     */
    private boolean musicOn;
    private int musicFade;

    /**
     * Passes the MIDlet and display to the canvas base; all resources are loaded in onInit, not
     * here.
     */
    public BoxingGameScreen(final BC2006 midlet, final Display display) {
        super(midlet, display);
    }

    /**
     * Each intro paint method clears the screen and draws one logo or one gold word centred on it.
     */
    public final void paintLoading(final Graphics g) {
        clearScreen(g);
        g.setColor(253, 200, 0);
        drawCenteredText(g, "Loading");
    }

    public final void paintPublisher(final Graphics g) {
        clearScreen(g);
        drawImageCentered(g, this.logoXingmobile);
    }

    public final void paintLogo(final Graphics g) {
        clearScreen(g);
        drawImageCentered(g, this.logoGjme);
    }

    public final void paintCredits(final Graphics g) {
        clearScreen(g);
        drawImageCentered(g, this.logoWelbeno);
    }

    public final void paintPresent(final Graphics g) {
        clearScreen(g);
        g.setColor(253, 200, 0);
        drawCenteredText(g, "Presents");
    }

    public final void paintTitle(final Graphics g) {
        clearScreen(g);
        drawImageCentered(g, this.logoBc2006);
    }

    /**
     * The two prompt variants differ only in colour, gold against white.
     */
    public final void paintPressFire(final Graphics g) {
        drawStyledText(g, "press FIRE to start", getSmallFont(), 20, 253, 200, 0);
    }

    public final void paintPressFireBlink(final Graphics g) {
        drawStyledText(g, "press FIRE to start", getSmallFont(), 20, 255, 255, 255);
    }

    /**
     * Loads every sound, image and sprite and sets the starting state. The MIDI track is the only
     * sound loaded with true. Each volume control comes from its own player, so onIntroDone can
     * set the five levels separately.
     */
    public final void onInit() {
        this.punchSound = loadSound("punch2.wav", false);
        this.missSound = loadSound("miss.wav", false);
        this.blockSound = loadSound("block.wav", false);
        this.fallSound = loadSound("fall.wav", false);
        this.musicPlayer = loadSound("3.mid", true);
        this.punchVolume = getVolumeControl(this.punchSound);
        this.missVolume = getVolumeControl(this.missSound);
        this.blockVolume = getVolumeControl(this.blockSound);
        this.fallVolume = getVolumeControl(this.fallSound);
        this.musicVolume = getVolumeControl(this.musicPlayer);

        this.logoXingmobile = loadImage("/xingmobile.jpg");
        this.logoGjme = loadImage("/gjme.png");
        this.logoWelbeno = loadImage("/welbeno.png");
        this.logoBc2006 = loadImage("/bc2006.png");

        // The menu is the first screen, and every other screen flag starts cleared.
        this.inMenu = true;
        this.inGame = false;
        this.showingScores = false;
        this.showingControls = false;
        this.showingSound = false;
        this.showingCredits = false;
        this.menuIndex = 0;


        // Eight slots for high-score lines, filled by loadRecords and passed to insertRecord and
        // saveRecords.
        this.setSavedLines(new String[8]);

        // Only ringSprite goes into the layer manager here. startRound removes and re-appends all
        // four layers each round.
        this.setLayerManager(new LayerManager());
        this.skinImage1 = loadImage("/skin1.png");
        this.skinImage2 = loadImage("/skin2.png");
        this.skinImage3 = loadImage("/skin3.png");

        this.trunkImage1 = loadImage("/trunk1.png");
        this.trunkImage2 = loadImage("/trunk2.png");
        this.trunkImage3 = loadImage("/trunk3.png");
        this.trunkImage4 = loadImage("/trunk4.png");
        this.trunkImage5 = loadImage("/trunk5.png");
        this.trunkImage6 = loadImage("/trunk6.png");
        this.trunkImage7 = loadImage("/trunk7.png");

        this.hitImage = loadImage("/hit.png");
        this.hitImage2 = loadImage("/hit2.png");

        // Skin frames are 49 by 43 px and trunk frames 23 by 17 px, and startRound swaps images
        // using the same frame sizes.
        this.skinSprite = new Sprite(this.skinImage1, 49, 43);
        this.trunkSprite = new Sprite(this.trunkImage3, 23, 17);
        this.gloveSprite = loadSprite("/hero.png", 5, 5);
        this.ringSprite = loadSprite("/ring.png", 1, 1);

        this.offsetX = 0;
        this.offsetY = 0;
        this.gloveOffsetY = 21;

        // Base positions centre each sprite. With getCenterX() 88 and getCenterY() 104, skinBaseX
        // = 88 - 49 / 2 = 64 and skinBaseY = 104 - 43 / 2 = 83. The trunk's y is taken from the
        // glove's height plus 34 rather than from its own.
        this.skinBaseX = this.getCenterX() - this.skinSprite.getWidth() / 2;
        this.skinBaseY = this.getCenterY() - this.skinSprite.getHeight() / 2;
        this.trunkBaseX = this.getCenterX() - this.trunkSprite.getWidth() / 2;
        this.trunkBaseY = this.getCenterY() - this.gloveSprite.getHeight() / 2 + 34;
        this.gloveBaseX = this.getCenterX() - this.gloveSprite.getWidth() / 2;
        this.gloveBaseY = this.getCenterY() - this.gloveSprite.getHeight() / 2;

        // Skin and trunk subtract offsetY while the glove adds gloveOffsetY. A falling opponent
        // (offsetY down to -18) and a falling player (gloveOffsetY up to 42) therefore both move
        // down the screen.
        this.gloveSprite.setPosition(this.gloveBaseX, this.gloveBaseY + this.gloveOffsetY);
        this.skinSprite.setPosition(this.skinBaseX + this.offsetX, this.skinBaseY - this.offsetY);
        this.trunkSprite.setPosition(this.trunkBaseX + this.offsetX, this.trunkBaseY - this.offsetY);
        // The ring is centred horizontally, with its top a quarter of its height above the screen
        // centre, so three quarters of it lie below.
        this.ringSprite.setPosition(this.getCenterX() - this.ringSprite.getWidth() / 2,
                this.getCenterY() - this.ringSprite.getHeight() / 4);

        // Both fighter layers share opponentFrames, so one index selects matching poses on the skin
        // and trunk sheets.
        this.skinSprite.setFrameSequence(this.opponentFrames);
        this.gloveSprite.setFrameSequence(this.gloveFrames);
        this.trunkSprite.setFrameSequence(this.opponentFrames);
        this.getLayerManager().append(this.ringSprite);

        this.skinSprite.defineReferencePixel(this.skinSprite.getWidth() / 2, 0);
        this.trunkSprite.defineReferencePixel(13, 0);
        this.gloveSprite.defineReferencePixel(this.gloveSprite.getWidth() / 2, 0);

        this.frameTick = 0;

        // Bounded random value in [0, n), built on next(31)
        this.random = new Random() {
            public final int nextInt(int n) {
                int bits;
                int bitsVal;
                if (n <= 0) {
                    throw new IllegalArgumentException("n must be positive");
                }
                // A power-of-two n keeps the top bits of the 31-bit draw: n * next(31) >> 31
                // scales it into [0, n), so n = 4 returns its top two bits.
                if ((n & -n) == n) {
                    return (int) ((n * (long) next(31)) >> 31);
                }

                // For other n, bitsVal - bits is the start of the block of n values that holds
                // bitsVal. Adding n - 1 overflows to a negative int only in the last, incomplete
                // block, and those draws are repeated so each result is equally likely. With n =
                // 60 (level 29), 2^31 leaves a remainder of 8, so 8 of the possible draws are
                // retried.
                do {
                    bitsVal = this.next(31);
                    bits = bitsVal % n;
                } while (bitsVal - bits + (n - 1) < 0);

                return bits;
            }
        };

        // Level 29 is the first opponent of the ladder. The stamina and knockout values set here
        // are overwritten by startRound, which runs before any fight.
        this.levelNumber = 29;
        this.opponentStamina = 50;
        this.playerStamina = 50;
        this.playerHitFlash = false;
        this.opponentHitFlash = false;
        this.playerKnockouts = 50;
        this.opponentKnockouts = 50;
        this.readyPhase = false;
        this.fightPhase = false;
        this.winPhase = false;
        this.losePhase = false;
        this.gameWon = false;
        this.opponentHits = 0;
        this.playerHits = 0;
        this.playerDown = false;
        this.opponentDown = false;

        // Same bounded draw, used only for the opponent's recovery rolls in animateFight, so those
        // rolls do not consume values from the move generator.
        this.opponentRandom = new Random() {
            public final int nextInt(int n) {
                int bits;
                int bitsVal;
                if (n <= 0) {
                    throw new IllegalArgumentException("n must be positive");
                }
                if ((n & -n) == n) {
                    return (int) ((n * (long) next(31)) >> 31);
                }

                do {
                    bitsVal = this.next(31);
                    bits = bitsVal % n;
                } while (bitsVal - bits + (n - 1) < 0);

                return bits;
            }
        };

        this.opponentKnockdowns = 0;
        this.tickCount = 0;
        this.opponentRecovering = false;
        this.playerRecovering = false;
        this.playerGotUp = false;
        this.opponentGotUp = false;
        // Only onInit sets enteringName, so games after the first skip straight to READY with the
        // name already chosen.
        this.enteringName = true;
        this.playerName = "---";
        this.nameCharIndex = 0;
        this.nameCharPos = 0;
        this.punchBusy = false;
        this.score = 0;
        this.clearMoveRuns();
        this.tempo = 7;
        // A separate generator for tempoShift, for the same reason.
        this.tempoRandom = new Random() {
            public final int nextInt(int n) {
                int bits;
                int bitsVal;
                if (n <= 0) {
                    throw new IllegalArgumentException("n must be positive");
                }
                if ((n & -n) == n) {
                    return (int) ((n * (long) next(31)) >> 31);
                }

                do {
                    bitsVal = this.next(31);
                    bits = bitsVal % n;
                } while (bitsVal - bits + (n - 1) < 0);

                return bits;
            }
        };

        this.refereeCount = 0;
        // timer only drives the referee count. It is not reset between falls, so the first step
        // after a fall can come in fewer than 20 ticks.
        this.timer = 1;

        // Music starts on, so the first onIntroDone call starts the track with musicFade at 0.
        this.musicOn = true;
        this.musicFade = 0;
    }

    /**
     * Per-tick update. It sets the sound levels and steps the music fade, then handles keys for
     * whichever screen flag is set, checked in the order menu, info pages, game, volume page. Each
     * key flag is cleared as it is read, so one press acts once.
     */
    public final void onIntroDone() {
        this.punchVolume.setLevel(getPercent());
        this.missVolume.setLevel(getPercent());
        this.blockVolume.setLevel(getPercent());
        this.fallVolume.setLevel(getPercent());
        // musicFade is how far the music sits below the effect volume. The fade moves it 5 per
        // tick, so at a volume of 100 a full fade takes 20 ticks. The level applied here is the
        // one from the previous step.
        this.musicVolume.setLevel(getPercent() - this.musicFade);

        // Fade the music in while it is on, out while it is off
        if (this.musicOn) {
            startPlayer(this.musicPlayer);
            // Fading in lowers musicFade by 5 per tick toward 0, and startPlayer is called on
            // every one of those ticks.
            this.musicFade -= 5;
            if (this.musicFade <= 0) {
                this.musicFade = 0;
            }
        } else if (!this.musicOn) {
            this.musicFade += 5;
            // Fading out raises musicFade until it equals the effect volume, which gives a music
            // level of 0. Only then is the track stopped, and a MediaException from stop is
            // ignored.
            if (this.musicFade >= getPercent()) {
                this.musicFade = getPercent();
            }
            if (this.musicFade == getPercent()) {
                try {
                    this.musicPlayer.stop();
                } catch (MediaException me) {
                }
            }
        }

        // Key 8 moves down and key 2 up, both wrapping over getMenuVector().size() entries. Key 5
        // opens the chosen item. Each branch returns, so one key is handled per tick.
        if (this.inMenu) {
            if (this.getConsumedKeys()[this.getKeyIndex8()]) {
                this.getConsumedKeys()[this.getKeyIndex8()] = false;
                ++this.menuIndex;
                if (this.menuIndex > this.getMenuVector().size() - 1) {
                    this.menuIndex = 0;
                }
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex2()]) {
                this.getConsumedKeys()[this.getKeyIndex2()] = false;
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = this.getMenuVector().size() - 1;
                }
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                this.inMenu = false;
                // Starting the fight turns the music off, so it fades out over the next ticks. The
                // scores page first reloads the stored lines, with "---0" passed as the default.
                switch (this.menuIndex) {
                    case 0:
                        this.inGame = true;
                        this.musicOn = false;
                        return;
                    case 1:
                        loadRecords("bc2006", this.getSavedLines(), false, "---0");
                        this.showingScores = true;
                        return;
                    case 2:
                        this.showingControls = true;
                        return;
                    case 3:
                        this.showingSound = true;
                        return;
                    case 4:
                        this.showingCredits = true;
                        return;
                    case 5:
                        // The exit entry closes all five players and then calls stop on the
                        // canvas.
                        this.punchSound.close();
                        this.missSound.close();
                        this.blockSound.close();
                        this.fallSound.close();
                        this.musicPlayer.close();
                        this.stop();
                        return;
                    default:
                        return;
                }
            }

            // On the menu, key 10 is consumed and ignored.
            if (this.getConsumedKeys()[this.getKeyIndex10()]) {
                this.getConsumedKeys()[this.getKeyIndex10()] = false;
                return;
            }

            return;
        }

        // The three read-only pages share one handler. Key 5 returns to the menu, key 10 is
        // swallowed, and clearInput drops one pending arrow key so presses made on the page do not
        // carry over.
        if (this.showingScores || this.showingControls || this.showingCredits) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                if (this.showingScores) {
                    this.showingScores = false;
                }
                if (this.showingControls) {
                    this.showingControls = false;
                }
                if (this.showingCredits) {
                    this.showingCredits = false;
                }
                this.inMenu = true;
            } else if (this.getConsumedKeys()[this.getKeyIndex10()]) {
                this.getConsumedKeys()[this.getKeyIndex10()] = false;
            }
            clearInput();
            return;
        }

        if (this.inGame) {
            // Key 10 leaves the game for the menu without resetting the phase flags, so choosing
            // the fight again resumes the same phase. Music is turned back on unless a fight was
            // under way.
            if (this.getConsumedKeys()[this.getKeyIndex10()]) {
                this.getConsumedKeys()[this.getKeyIndex10()] = false;
                this.inGame = false;
                this.inMenu = true;
                if (!this.fightPhase) {
                    this.musicOn = true;
                }
            }

            // handleGameInput still runs on the tick key 10 was read, after inGame has been
            // cleared.
            this.handleGameInput();
            return;
        }

        if (this.showingSound) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                this.showingSound = false;
                this.inMenu = true;
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex6()]) {
                this.getConsumedKeys()[this.getKeyIndex6()] = false;
                // percent steps by one per press and is clamped to the range 0 to 100.
                ++percent;
                if (percent >= 100) {
                    percent = 100;
                }
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex4()]) {
                this.getConsumedKeys()[this.getKeyIndex4()] = false;
                --percent;
                if (percent <= 0) {
                    percent = 0;
                }
                return;
            }

            // Keys 2 and 8 are consumed with no effect on the volume page.
            if (this.getConsumedKeys()[this.getKeyIndex2()]) {
                this.getConsumedKeys()[this.getKeyIndex2()] = false;
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex8()]) {
                this.getConsumedKeys()[this.getKeyIndex8()] = false;
                return;
            }
        }
    }

    /**
     * Draws the screen picked by the flags. The info pages are checked in the order credits,
     * scores, controls, sound, and the game comes last.
     */
    public final void paintIdle(final Graphics g) {
        if (this.inMenu) {
            drawHighlightedMenu(g, this.logoBc2006, GameData.menuItems, this.getMenuVector(), this.menuIndex,
                    253, 200, 0, 150, 150, 150, 0, 0, 0, this.getSmallBoldFont(), this.getSmallFont());
            return;
        }

        if (this.showingCredits) {
            drawScrollingList(g, this.logoBc2006, GameData.creditsLines, this.getMenuVector(), 253, 200, 0,
                    0, 0, 0, this.getBodyFont());
            return;
        }

        if (this.showingScores) {
            drawColumnMenu(g, this.getSavedLines(), this.getMenuVector(), "High Scores",
                    253, 200, 0, 0, 0, 0, this.getSmallFont(), this.getSmallFont());
            return;
        }

        if (this.showingControls) {
            drawSplitMenu(g, GameData.controlsHelp, this.getMenuVector(), "Game Controls",
                    253, 200, 0, 0, 0, 0, this.getSmallFont(), this.getSmallFont());
            return;
        }

        if (this.showingSound) {
            drawProgressBar(g, "Sounds Volume", 253, 200, 0, 0, 0, 0,
                    this.getSmallFont(), this.getSmallFont());
            return;
        }

        if (this.inGame) {
            this.paintSequence(g);
        }
    }

    /**
     * Draws the ring and fighters through the layer manager, then the score at top right, the hit
     * flash, the phase message and both stamina panels. The win screen or the name-entry box is
     * drawn over all of them.
     */
    private void paintSequence(final Graphics g) {
        clearScreen(g);
        this.getLayerManager().paint(g, 0, 0);
        g.setColor(0, 0, 0);
        // Black band below the ring that holds the player's panel.
        g.fillRect(0, this.getCenterY() + this.ringSprite.getHeight() / 2 + 15,
                this.getWidth(), this.getHeight() - this.ringSprite.getHeight() + this.ringSprite.getHeight() / 8);
        g.setColor(253, 200, 0);
        g.setFont(this.getTitleFont());
        g.drawString("SCORE", this.getWidth() - this.getCurrentFont(g).stringWidth("SCORE"), 0, this.getTextAnchor());
        g.drawString(String.valueOf(this.score), this.getWidth() - this.getCurrentFont(g).stringWidth(String.valueOf(this.score)),
                this.getFontHeight(g), this.getTextAnchor());
        // Only one hit image shows per frame, and the player's is checked first.
        if (this.playerHitFlash) {
            g.drawImage(this.hitImage, this.getCenterX(), this.getCenterY() + 30, this.getImageAnchor());
        } else if (this.opponentHitFlash) {
            g.drawImage(this.hitImage2, this.getCenterX(), this.getCenterY() - 5, this.getImageAnchor());
        }
        if (this.readyPhase) {
            this.drawCenteredMessage(g, "READY !!", "Press '5'", "to START", 20, 20, 20);
        } else {
            if (this.fightPhase) {
                // The knock-out prompt blinks because it is redrawn in red on every third paint.
                if (this.playerDown && !this.playerGotUp && this.refereeCount < 10) {
                    this.drawCenteredMessage(g, "Knocked out", "Press '8'", "to GET UP", 20, 20, 20);
                    if (++this.blinkTick % 3 == 0) {
                        this.drawCenteredMessage(g, "Knocked out", "Press '8'", "to GET UP", 250, 20, 40);
                    }
                    this.drawRefereeCount(g);
                }

                if (this.opponentDown && !this.opponentGotUp && this.refereeCount < 10) {
                    this.drawRefereeCount(g);
                }
            } else if (this.winPhase) {
                this.drawCenteredMessage(g, "YOU WIN", "Press '5'", "to Continue", 20, 20, 20);
            } else if (this.losePhase) {
                this.drawCenteredMessage(g, "YOU LOOSE", "Press '5'", "to Continue", 20, 20, 20);
            }
        }

        // The lower panel shows the player's stamina, knockdowns and landed punches, the upper
        // panel under opponentName the opponent's.
        drawStyledText(g, "Your Stamina", this.getSmallBoldFont(),
                this.getCenterY() + this.ringSprite.getHeight() / 2 + 15, 253, 200, 0);
        g.setColor(240, 240, 240);
        g.fillRoundRect(this.getCenterX() - 54, this.getCenterY() + this.ringSprite.getHeight() / 2 + 15 + this.getFontHeight(g), 104, this.getFontHeight(g), 3, 3);
        g.setColor(20, 20, 20);
        g.fillRoundRect(this.getCenterX() - 52, this.getCenterY() + this.ringSprite.getHeight() / 2 + 17 + this.getFontHeight(g), 100, this.getFontHeight(g) - 4, 3, 3);
        // Bar colour by stamina: green from 30 up, orange from 10 to 29, red from 1 to 9, and at 0
        // the inner box colour.
        if (this.playerStamina >= 30) {
            g.setColor(30, 218, 2);
        } else if (this.playerStamina >= 10 && this.playerStamina <= 30) {
            g.setColor(255, 157, 2);
        } else if (this.playerStamina < 10 && this.playerStamina > 0) {
            g.setColor(255, 10, 77);
        } else if (this.playerStamina <= 0) {
            g.setColor(20, 20, 20);
        }

        // The bar is 2 * stamina wide and starts stamina + 2 px left of centre, so it shrinks
        // evenly toward the centre. At 50 it covers centre - 52 to centre + 48, which is the inner
        // box, and at 10 only centre - 12 to centre + 8.
        g.fillRoundRect(this.getCenterX() - this.playerStamina - 2, this.getCenterY() + this.ringSprite.getHeight() / 2 + 17 + this.getFontHeight(g), this.playerStamina * 2, this.getFontHeight(g) - 4, 3, 3);
        drawStyledText(g, "KO :" + this.playerKnockouts + " Hit Count :" + this.playerHits, this.getSmallFont(),
                this.getCenterY() + this.ringSprite.getHeight() / 2 + 17 + this.getFontHeight(g) * 2, 253, 200, 0);
        drawStyledText(g, this.opponentName, this.getSmallBoldFont(),
                this.getCenterY() - this.ringSprite.getHeight() / 2 - 17 - this.getFontHeight(g), 253, 200, 0);
        g.setColor(240, 240, 240);
        g.fillRoundRect(this.getCenterX() - 54, this.getCenterY() - this.ringSprite.getHeight() / 2 - 17, 104, this.getFontHeight(g), 3, 3);
        g.setColor(20, 20, 20);
        g.fillRoundRect(this.getCenterX() - 52, this.getCenterY() - this.ringSprite.getHeight() / 2 - 15, 100, this.getFontHeight(g) - 4, 3, 3);
        // The opponent's bar uses the same bands, except that 10 to 29 is yellow.
        if (this.opponentStamina >= 30) {
            g.setColor(30, 218, 2);
        } else if (this.opponentStamina >= 10 && this.opponentStamina < 30) {
            g.setColor(255, 253, 77);
        } else if (this.opponentStamina < 10 && this.opponentStamina > 0) {
            g.setColor(255, 10, 77);
        } else if (this.opponentStamina <= 0) {
            g.setColor(20, 20, 20);
        }

        g.fillRoundRect(this.getCenterX() - this.opponentStamina - 2, this.getCenterY() - this.ringSprite.getHeight() / 2 - 15, this.opponentStamina * 2, this.getFontHeight(g) - 4, 3, 3);
        drawStyledText(g, "KO :" + this.opponentKnockouts + " Hit Count :" + this.opponentHits, this.getSmallFont(),
                this.getCenterY() - this.ringSprite.getHeight() / 2 - 15 + this.getFontHeight(g), 253, 200, 0);
        // After the last level, the credits list scrolls over the ring with a congratulation
        // title.
        if (this.gameWon) {
            drawScrollingList(g, this.logoBc2006, GameData.creditsLines, this.getMenuVector(), 253, 200, 0,
                    0, 0, 0, this.getBodyFont());
            drawStyledText(g, "Press '5' to Continue", this.getSmallFont(), 0, 150, 150, 150);
            drawStyledText(g, "CONGRATULATION", this.getTitleFont(), this.getCenterY() - this.logoBc2006.getHeight() / 2, 255, 255, 255);
        }

        // The name box draws an underscore under the slot being edited.
        if (this.enteringName) {
            this.drawCenteredMessage(g, "Insert Your Name", "Press '5'", "to Continue", 20, 50, 250);
            g.setColor(240, 240, 240);
            g.fillRoundRect(this.getCenterX() - 28, this.getCenterY() + 12 + this.getBoldFont().getHeight() * 2, 56, this.getBoldFont().getHeight() * 2, 3, 3);
            g.setColor(20, 50, 250);
            g.fillRoundRect(this.getCenterX() - 26, this.getCenterY() + 14 + this.getBoldFont().getHeight() * 2, 52, this.getBoldFont().getHeight() * 2 - 4, 3, 3);
            drawStyledText(g, this.playerName, this.getBoldFont(),
                    this.getCenterY() + 14 + this.getBoldFont().getHeight() * 2 + 2, 253, 200, 0);
            // The underscore's x steps by a third of the name's width per slot. For a name 30 px
            // wide it sits at centre - 15, centre - 5 and centre + 5 for slots 0, 1 and 2.
            g.drawString("_", this.getCenterX() - this.getCurrentFont(g).stringWidth(this.playerName) / 2 + this.getCurrentFont(g).stringWidth(this.playerName) / 3 * this.nameCharPos,
                    this.getCenterY() + 14 + this.getBoldFont().getHeight() * 2 + 2 + 5, this.getTextAnchor());
        }
    }

    /**
     * Steps the in-game phases, checked in the order ready, fight, win, lose, name entry, game
     * won, so only the first set flag acts. The fight and name-entry branches return before
     * clearInput, so their keys are not cleared here.
     */
    private void handleGameInput() {
        if (this.readyPhase) {
            // startRound runs before the key 5 test, so the round is fresh on the tick the fight
            // begins.
            this.startRound();
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                this.readyPhase = false;
                this.fightPhase = true;
            }
        } else if (this.fightPhase) {
            this.animateFight();
            return;
        } else if (this.winPhase) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                // Winning a round goes back to READY, where startRound loads the next level's
                // opponent.
                this.readyPhase = true;
                this.winPhase = false;
            }
        } else if (this.losePhase) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                // Losing saves the records, shows the high-score page, and leaves the game at
                // READY on level 29 with score 0.
                saveRecords("bc2006", this.getSavedLines(), true);
                this.showingScores = true;
                this.losePhase = false;
                this.inGame = false;
                this.readyPhase = true;
                this.levelNumber = 29;
                loadRecords("bc2006", this.getSavedLines(), false, "---0");
                this.score = 0;
                this.musicOn = true;
            }
        } else if (this.enteringName) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                this.enteringName = false;
                this.readyPhase = true;
                return;
            }

            // Key 2 steps to the next letter and key 8 to the previous one, wrapping at both ends.
            // The post-increment compares the old index, so from the last letter the index goes to
            // 0, and from 0 the decrement goes to the last letter.
            if (this.getConsumedKeys()[this.getKeyIndex2()]) {
                this.getConsumedKeys()[this.getKeyIndex2()] = false;
                if (this.nameCharIndex++ >= GameData.alphabet.length() - 1) {
                    this.nameCharIndex = 0;
                }
                this.playerName = mixChars(GameData.alphabet, this.playerName, this.nameCharIndex, this.nameCharPos);
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex8()]) {
                this.getConsumedKeys()[this.getKeyIndex8()] = false;
                if (this.nameCharIndex-- <= 0) {
                    this.nameCharIndex = GameData.alphabet.length() - 1;
                }
                this.playerName = mixChars(GameData.alphabet, this.playerName, this.nameCharIndex, this.nameCharPos);
                return;
            }

            // Keys 6 and 4 move the slot right and left through 0, 1 and 2, wrapping at both ends.
            if (this.getConsumedKeys()[this.getKeyIndex6()]) {
                this.getConsumedKeys()[this.getKeyIndex6()] = false;
                if (this.nameCharPos++ >= 2) {
                    this.nameCharPos = 0;
                }
                return;
            }

            if (this.getConsumedKeys()[this.getKeyIndex4()]) {
                this.getConsumedKeys()[this.getKeyIndex4()] = false;
                if (this.nameCharPos-- <= 0) {
                    this.nameCharPos = 2;
                }
            }
            return;
        } else if (this.gameWon) {
            if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                saveRecords("bc2006", this.getSavedLines(), true);
                this.showingScores = true;
                this.losePhase = false;
                this.inGame = false;
                this.readyPhase = true;
                this.levelNumber = 29;
                this.gameWon = false;
                loadRecords("bc2006", this.getSavedLines(), false, "---0");
                this.score = 0;
                this.musicOn = true;
            }
        } else {
            return;
        }

        this.clearInput();
    }

    /**
     * Called every tick while READY shows, so the round is rebuilt until key 5 starts the fight.
     * GameData.opponents holds three items per level: name, trunk code and skin code. Level 29
     * reads items 84 to 86 and level 1 reads items 0 to 2. A code outside the listed values leaves
     * the previous image.
     */
    private void startRound() {
        // All four layers are removed and appended again on each READY tick, in the order glove,
        // skin, trunk, ring. append puts each new layer behind the earlier ones, so the glove is
        // drawn in front and the ring at the back. remove does nothing for a layer not yet added,
        // which covers the first round.
        this.getLayerManager().remove(this.gloveSprite);
        this.getLayerManager().remove(this.skinSprite);
        this.getLayerManager().remove(this.trunkSprite);
        this.getLayerManager().remove(this.ringSprite);
        // fillVector is called on getMenuVector() with GameData.opponents, and the three items are
        // then read from that vector. Level 5, for example, reads items 12, 13 and 14.
        fillVector(this.getMenuVector(), GameData.opponents);
        this.opponentName = getItem(this.getMenuVector(), this.levelNumber * 3 - 3);
        this.opponentTrunkCode = getItem(this.getMenuVector(), this.levelNumber * 3 - 2);
        this.opponentSkinCode = getItem(this.getMenuVector(), this.levelNumber * 3 - 1);
        if (this.opponentSkinCode.equals("1")) {
            this.skinSprite.setImage(this.skinImage1, 49, 43);
        } else if (this.opponentSkinCode.equals("2")) {
            this.skinSprite.setImage(this.skinImage2, 49, 43);
        } else if (this.opponentSkinCode.equals("3")) {
            this.skinSprite.setImage(this.skinImage3, 49, 43);
        }

        // Tempo by level: 8 above 15, 7 from 5 to 15, and 6 below 5. Opponents later in the ladder
        // therefore pick moves more often.
        if (this.levelNumber <= 15 && this.levelNumber >= 5) {
            this.tempo = 7;
        } else if (this.levelNumber < 5) {
            this.tempo = 6;
        } else {
            this.tempo = 8;
        }

        if (this.opponentTrunkCode.equals("1")) {
            this.trunkSprite.setImage(this.trunkImage1, 23, 17);
        } else if (this.opponentTrunkCode.equals("2")) {
            this.trunkSprite.setImage(this.trunkImage2, 23, 17);
        } else if (this.opponentTrunkCode.equals("3")) {
            this.trunkSprite.setImage(this.trunkImage3, 23, 17);
        } else if (this.opponentTrunkCode.equals("4")) {
            this.trunkSprite.setImage(this.trunkImage4, 23, 17);
        } else if (this.opponentTrunkCode.equals("5")) {
            this.trunkSprite.setImage(this.trunkImage5, 23, 17);
        } else if (this.opponentTrunkCode.equals("6")) {
            this.trunkSprite.setImage(this.trunkImage6, 23, 17);
        } else if (this.opponentTrunkCode.equals("7")) {
            this.trunkSprite.setImage(this.trunkImage7, 23, 17);
        }

        this.getLayerManager().append(this.gloveSprite);
        this.getLayerManager().append(this.skinSprite);
        this.getLayerManager().append(this.trunkSprite);
        this.getLayerManager().append(this.ringSprite);

        // Round state is reset on every READY tick, and refereeCount starts at 1.
        this.frameTick = 0;
        this.opponentStamina = 50;
        this.playerStamina = 50;
        this.playerHitFlash = false;
        this.opponentHitFlash = false;
        this.playerKnockouts = 0;
        this.opponentKnockouts = 0;
        this.offsetY = 0;
        this.opponentHits = 0;
        this.playerHits = 0;
        this.playerDown = false;
        this.opponentDown = false;
        this.opponentKnockdowns = 0;
        this.tickCount = 0;
        this.opponentRecovering = false;
        this.playerRecovering = false;
        this.playerGotUp = false;
        this.opponentGotUp = false;
        this.refereeCount = 1;
        this.clearMoveRuns();
    }

    /**
     * Runs one fight tick: the opponent's frame, pose and move choice, then its fall and recovery
     * if it is down, then the player's frame and punch keys, then the player's fall and recovery.
     * A side that is down stops animating, and while either side is down the other takes no new
     * move.
     */
    private void animateFight() {
        // updateFighterPose zeroes offsetY on ordinary frames. It must not run while opponentDown
        // uses offsetY for the fall, so the layered fighter's animation freezes while it is down.
        if (!this.opponentDown) {
            this.skinSprite.nextFrame();
            this.trunkSprite.nextFrame();
            this.updateOpponentFrames();
            if (!this.playerDown) {
                this.chooseOpponentMove();
            }
        }

        if (this.opponentDown) {
            // The fall runs only at zero stamina. offsetY drops one per tick to -18, and because
            // recovery restores stamina as the fighter rises, this branch stops once rising
            // begins.
            if (this.opponentStamina < 1) {
                if (++this.frameTick % 1 == 0) {
                    --this.offsetY;
                    if (this.offsetY <= -18) {
                        this.offsetY = -18;
                    }
                }

                // The fall is counted once, as offsetY passes -17 on the way down: the fall sound
                // plays and a knockdown is added, capped at 3. Fewer than 3 starts the recovery.
                // The third knockdown wins the round and moves to the next level, and at level 0
                // it adds 1000 and calls insertRecord with playerName and score + opponentHits *
                // 5.
                if (this.offsetY == -17) {
                    startPlayer(this.fallSound);
                    ++this.opponentKnockouts;
                    if (this.opponentKnockouts >= 3) {
                        this.opponentKnockouts = 3;
                    }

                    if (this.opponentKnockouts != 3) {
                        this.opponentRecovering = true;
                    } else if (this.opponentKnockouts == 3) {
                        this.startOpponentPunch(0, 1);
                        this.opponentRecovering = false;
                        this.fightPhase = false;
                        this.winPhase = true;
                        // A key 5 still set from the fight is dropped, so it does not also dismiss
                        // the win message.
                        if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                            this.getConsumedKeys()[this.getKeyIndex5()] = false;
                        }

                        --this.levelNumber;
                        if (this.levelNumber <= 0) {
                            this.gameWon = true;
                            this.winPhase = false;
                            this.score += 1000;
                            insertRecord("bc2006", this.getSavedLines(), this.playerName, this.score + this.opponentHits * 5);
                        }
                    }
                }

                // offsetY is -1 on the first fall tick, which restarts the referee count at 1.
                if (this.offsetY == -1) {
                    this.refereeCount = 1;
                }
            }

            this.skinSprite.setPosition(this.skinBaseX + this.offsetX, this.skinBaseY - this.offsetY);
            this.trunkSprite.setPosition(this.trunkBaseX + this.offsetX, this.trunkBaseY - this.offsetY);
            // Every second tick the fighter rises one pixel with chance 1 in (2 +
            // opponentKnockdowns), regaining one stamina per pixel. It therefore gets up from -18
            // with 18 stamina. After the first knockdown the chance is 1 in 3, about 108 ticks on
            // average.
            if (this.opponentRecovering) {
                if (++this.tickCount % 2 == 0) {
                    this.opponentMove = this.opponentRandom.nextInt(2 + this.opponentKnockdowns);
                    if (this.opponentMove == 1) {
                        this.startOpponentPunch(0, 1);
                        ++this.opponentStamina;
                        ++this.offsetY;
                        if (this.offsetY >= 0) {
                            this.offsetY = 0;
                        }

                        if (this.offsetY >= 0) {
                            this.opponentRecovering = false;
                            this.opponentDown = false;
                            this.opponentGotUp = this.opponentKnockouts == 2;
                        }
                    }
                }

                // The count advances on every 20th timer tick and stops at 10. The round-ending
                // check sits in the else branch, so it runs on the other ticks. From 1 the count
                // needs nine steps, about 160 to 180 ticks.
                ++this.timer;
                if (this.timer % 20 == 0) {
                    ++this.refereeCount;
                    if (this.refereeCount >= 10) {
                        this.refereeCount = 10;
                    }
                } else if (this.offsetY < 0 && this.refereeCount >= 10) {
                    this.startOpponentPunch(0, 1);
                    this.opponentRecovering = false;
                    this.fightPhase = false;
                    this.winPhase = true;
                    if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                        this.getConsumedKeys()[this.getKeyIndex5()] = false;
                    }

                    --this.levelNumber;
                    if (this.levelNumber <= 0) {
                        this.gameWon = true;
                        this.winPhase = false;
                        this.score += 1000;
                        insertRecord("bc2006", this.getSavedLines(), this.playerName, this.score + this.opponentHits * 5);
                    }
                }
            }
        }

        // The glove animates and resolves punches unless the player is down. New punch keys are
        // read only while the opponent is standing.
        if (!this.playerDown) {
            this.gloveSprite.nextFrame();
            this.updatePlayerFrames();
            if (!this.opponentDown) {
                this.handlePlayerPunch();
            }
        }

        if (this.playerDown) {
            // The player's fall moves gloveOffsetY up one per tick from 21 to 42. At 41 the fall
            // is counted as for the opponent, and a third knockdown loses the round, stores the
            // record and puts the glove back in its rest pose.
            if (this.playerStamina < 1) {
                if (++this.blinkTick % 1 == 0) {
                    ++this.gloveOffsetY;
                    if (this.gloveOffsetY >= 42) {
                        this.gloveOffsetY = 42;
                    }
                }

                if (this.gloveOffsetY == 41) {
                    startPlayer(this.fallSound);
                    ++this.playerKnockouts;
                    if (this.playerKnockouts >= 3) {
                        this.playerKnockouts = 3;
                    }

                    if (this.playerKnockouts != 3) {
                        this.playerRecovering = true;
                    } else if (this.playerKnockouts == 3) {
                        this.playerRecovering = false;
                        this.fightPhase = false;
                        this.losePhase = true;
                        insertRecord("bc2006", this.getSavedLines(), this.playerName, this.score + this.opponentHits * 5);
                        this.gloveOffsetY = 21;
                        this.gloveSprite.setPosition(this.gloveBaseX, this.gloveBaseY + this.gloveOffsetY);
                        this.startGlovePunch(0, 0);
                    }
                }

                // gloveOffsetY is 22 on the first fall tick, which restarts the referee count.
                if (this.gloveOffsetY == 22) {
                    this.refereeCount = 1;
                }
            }

            this.gloveSprite.setPosition(this.gloveBaseX, this.gloveBaseY + this.gloveOffsetY);
            // To get up, the player presses key 8 once per pixel, and each press adds one stamina.
            // From 42 it takes 21 presses to reach 21, and they must land before the count reaches
            // 10. While the player is down handlePlayerPunch is skipped, so key 8 is read only
            // here.
            if (this.playerRecovering) {
                if (this.getConsumedKeys()[this.getKeyIndex8()]) {
                    this.getConsumedKeys()[this.getKeyIndex8()] = false;
                    ++this.playerStamina;
                    --this.gloveOffsetY;
                    if (this.gloveOffsetY <= 21) {
                        this.gloveOffsetY = 21;
                    }

                    if (this.gloveOffsetY <= 21 && this.refereeCount < 10) {
                        this.playerRecovering = false;
                        this.playerDown = false;
                        this.playerGotUp = this.playerKnockouts == 2;
                    }
                }

                // Same count as for the opponent; reaching 10 with the glove still below 21 loses
                // the round.
                ++this.timer;
                if (this.timer % 20 == 0) {
                    ++this.refereeCount;
                    if (this.refereeCount >= 10) {
                        this.refereeCount = 10;
                    }
                } else if (this.gloveOffsetY > 21 && this.refereeCount >= 10) {
                    this.playerRecovering = false;
                    this.fightPhase = false;
                    this.losePhase = true;
                    insertRecord("bc2006", this.getSavedLines(), this.playerName, this.score + this.opponentHits * 5);
                    this.gloveOffsetY = 21;
                    this.gloveSprite.setPosition(this.gloveBaseX, this.gloveBaseY + this.gloveOffsetY);
                    this.startGlovePunch(0, 0);
                }
            }
        }
    }

    // Picks the next move, answering repeated punches of one kind, otherwise at random
    private void chooseOpponentMove() {
        // A move is picked every (tempo - tempoShift) calls. tempo is 6 to 8 and tempoShift 0 to 2,
        // so the gap is 4 to 8 ticks. At level 29 (tempo 8) with tempoShift 1, a move is picked
        // every 7th tick.
        if (++this.frameTick % (this.tempo - this.tempoShift) == 0) {
            // Any run of 4 or 5 presses goes to the else branch below, where the opponent blocks.
            // Otherwise the opponent answers the current run or draws a move at random.
            if ((this.moveRun0 <= 3 || this.moveRun0 >= 6)
                    && (this.moveRun1 <= 3 || this.moveRun1 >= 6)
                    && (this.moveRun2 <= 3 || this.moveRun2 >= 6)
                    && (this.moveRun3 <= 3 || this.moveRun3 >= 6)
                    && (this.moveRun4 <= 3 || this.moveRun4 >= 6)
                    && (this.moveRun5 <= 3 || this.moveRun5 >= 6)) {
                // The first odd run found, checked for keys 1, 2, 3, 4, 5, 6 in that order
                // (moveRun0, 2, 4, 1, 3, 5), picks a fixed punch. For example, one press of key 1
                // (moveRun0 = 1) is answered by attack 9 at index 42.
                if (this.moveRun0 % 2 == 2 || this.moveRun2 % 2 == 2 || this.moveRun4 % 2 == 2) {
                    this.startOpponentPunch(3, 13);
                } else if (this.moveRun0 % 2 == 1) {
                    this.startOpponentPunch(9, 42);
                } else if (this.moveRun2 % 2 == 1) {
                    this.startOpponentPunch(5, 22);
                } else if (this.moveRun4 % 2 == 1) {
                    this.startOpponentPunch(7, 32);
                } else if (this.moveRun1 % 2 == 1) {
                    this.startOpponentPunch(8, 37);
                } else if (this.moveRun3 % 2 == 1) {
                    this.startOpponentPunch(5, 22);
                } else if (this.moveRun5 % 2 == 1) {
                    this.startOpponentPunch(6, 27);
                } else if (this.moveRun1 % 2 == 2 || this.moveRun3 % 2 == 2 || this.moveRun5 % 2 == 2) {
                    this.startOpponentPunch(2, 9);
                } else {
                    // The draw covers levelNumber + 31 values: 0 to 59 at level 29 and 0 to 31 at
                    // level 1. Labelled values pick a punch or a move, and the rest, including
                    // every value from 31 up, go to the default branch. 22 labelled values start a
                    // punch, which is 22 of 60 at level 29 and 22 of 32 at level 1.
                    this.randomMove = this.random.nextInt(this.levelNumber + 31);
                    switch (this.randomMove) {
                        case 0:
                        case 6:
                        case 16:
                        case 27:
                            this.startOpponentPunch(4, 17);
                            break;
                        case 1:
                        case 11:
                        case 22:
                            this.startOpponentPunch(7, 32);
                            break;
                        case 2:
                        case 12:
                        case 23:
                            this.startOpponentPunch(6, 27);
                            break;
                        case 3:
                        case 9:
                        case 13:
                        case 24:
                            this.startOpponentPunch(9, 42);
                            break;
                        case 4:
                        case 8:
                        case 14:
                        case 25:
                            this.startOpponentPunch(8, 37);
                            break;
                        case 5:
                        case 7:
                        case 15:
                        case 26:
                            this.startOpponentPunch(5, 22);
                            break;
                        case 17:
                        case 28:
                            this.startOpponentPunch(2, 9);
                            break;
                        case 18:
                        case 29:
                            this.startOpponentPunch(3, 13);
                            break;
                        case 19:
                        case 30:
                            this.startOpponentPunch(1, 5);
                            break;
                        default:
                            // The default branch keys off randomMove % 3: 0 idles, 1 gives move 2
                            // and 2 gives move 3. For example, randomMove 45 gives 0 and idles.
                            if (this.randomMove % 3 == 0) {
                                this.startOpponentPunch(0, 1);
                            } else if (this.randomMove % 3 == 1) {
                                this.startOpponentPunch(2, 9);
                            } else if (this.randomMove % 3 == 2) {
                                this.startOpponentPunch(3, 13);
                            } else if (this.randomMove % 3 == 4) {
                                this.startOpponentPunch(1, 5);
                            } else if (this.randomMove % 3 == 5) {
                                this.startOpponentPunch(7, 32);
                            } else if (this.randomMove % 3 == 6) {
                                this.startOpponentPunch(6, 27);
                            } else if (this.randomMove % 3 == 7) {
                                this.startOpponentPunch(9, 42);
                            } else if (this.randomMove % 3 == 8) {
                                this.startOpponentPunch(5, 27);
                            } else if (this.randomMove % 3 == 9) {
                                this.startOpponentPunch(4, 17);
                            }
                            break;
                    }
                }
            } else {
                // A run of 4 or 5 presses of one key makes the opponent block.
                this.startOpponentPunch(1, 5);
            }

            // After a pick, if playerAttack is 0 to 3 (idle or a non-punch move) the runs start
            // over. During a punch or a hit reaction they are kept.
            if (this.playerAttack == 0 || this.playerAttack == 1 || this.playerAttack == 2 || this.playerAttack == 3) {
                this.clearMoveRuns();
            }
        }

        // tempoShift is re-rolled to 0 to 2 each time frameTick hits a multiple of 40, which changes
        // the pick interval.
        if (this.frameTick % 40 == 0) {
            this.tempoShift = tempoRandom.nextInt(3);
        }

    }

    /**
     * Zeroes all six run counters. It is called in onInit, in startRound and from
     * chooseOpponentMove.
     */
    private void clearMoveRuns() {
        this.moveRun0 = 0;
        this.moveRun1 = 0;
        this.moveRun2 = 0;
        this.moveRun3 = 0;
        this.moveRun4 = 0;
        this.moveRun5 = 0;
    }

    /**
     * Maps the first set key, checked in the order 1, 4, 2, 5, 3, 6, 7, 8, 9, to a glove move.
     * Keys 1, 4, 2, 5, 3 and 6 start punches 7, 6, 9, 8, 5 and 4; each raises its own run counter
     * and zeroes the others. Keys 7, 8 and 9 start moves 2, 1 and 3 and leave the runs alone. Each
     * second argument is the block's first index in gloveFrames.
     */
    private void handlePlayerPunch() {
        if (!this.punchBusy) {
            if (this.getConsumedKeys()[this.getKeyIndex1()]) {
                this.getConsumedKeys()[this.getKeyIndex1()] = false;
                this.punchBusy = true;
                this.startGlovePunch(7, 32);
                ++this.moveRun0;
                this.moveRun1 = 0;
                this.moveRun2 = 0;
                this.moveRun3 = 0;
                this.moveRun4 = 0;
                this.moveRun5 = 0;
            } else if (this.getConsumedKeys()[this.getKeyIndex4()]) {
                this.getConsumedKeys()[this.getKeyIndex4()] = false;
                this.punchBusy = true;
                this.startGlovePunch(6, 27);
                this.moveRun0 = 0;
                ++this.moveRun1;
                this.moveRun2 = 0;
                this.moveRun3 = 0;
                this.moveRun4 = 0;
                this.moveRun5 = 0;
            } else if (this.getConsumedKeys()[this.getKeyIndex2()]) {
                this.getConsumedKeys()[this.getKeyIndex2()] = false;
                this.punchBusy = true;
                this.startGlovePunch(9, 42);
                this.moveRun0 = 0;
                this.moveRun1 = 0;
                ++this.moveRun2;
                this.moveRun3 = 0;
                this.moveRun4 = 0;
                this.moveRun5 = 0;
            } else if (this.getConsumedKeys()[this.getKeyIndex5()]) {
                this.getConsumedKeys()[this.getKeyIndex5()] = false;
                this.punchBusy = true;
                this.startGlovePunch(8, 37);
                this.moveRun0 = 0;
                this.moveRun1 = 0;
                this.moveRun2 = 0;
                ++this.moveRun3;
                this.moveRun4 = 0;
                this.moveRun5 = 0;
            } else if (this.getConsumedKeys()[this.getKeyIndex3()]) {
                this.getConsumedKeys()[this.getKeyIndex3()] = false;
                this.punchBusy = true;
                this.startGlovePunch(5, 22);
                this.moveRun0 = 0;
                this.moveRun1 = 0;
                this.moveRun2 = 0;
                this.moveRun3 = 0;
                ++this.moveRun4;
                this.moveRun5 = 0;
            } else if (this.getConsumedKeys()[this.getKeyIndex6()]) {
                this.getConsumedKeys()[this.getKeyIndex6()] = false;
                this.punchBusy = true;
                this.startGlovePunch(4, 17);
                this.moveRun0 = 0;
                this.moveRun1 = 0;
                this.moveRun2 = 0;
                this.moveRun3 = 0;
                this.moveRun4 = 0;
                ++this.moveRun5;
            } else if (this.getConsumedKeys()[this.getKeyIndex7()]) {
                this.getConsumedKeys()[this.getKeyIndex7()] = false;
                this.punchBusy = true;
                this.startGlovePunch(2, 9);
            } else if (this.getConsumedKeys()[this.getKeyIndex8()]) {
                this.getConsumedKeys()[this.getKeyIndex8()] = false;
                this.punchBusy = true;
                this.startGlovePunch(1, 5);
            } else if (this.getConsumedKeys()[this.getKeyIndex9()]) {
                this.getConsumedKeys()[this.getKeyIndex9()] = false;
                this.punchBusy = true;
                this.startGlovePunch(3, 13);
            }
        }

    }

    /**
     * Maps opponentAttack to its block's end index for updateFighterPose. Punches 4 to 9 also
     * check their strike index (20, 25, 30, 35, 40, 45), passing the two player moves they still
     * land against and the reaction block that starts on a hit.
     */
    private void updateOpponentFrames() {
        switch (this.opponentAttack) {
            case 0:
                this.updateFighterPose(4);
                break;
            case 1:
                this.updateFighterPose(8);
                break;
            case 2:
                this.updateFighterPose(12);
                break;
            case 3:
                this.updateFighterPose(16);
                break;
            case 4:
                this.updateFighterPose(21);
                this.resolveOpponentPunch(20, 3, 8, 12, 55);
                break;
            case 5:
                this.updateFighterPose(26);
                this.resolveOpponentPunch(25, 2, 9, 12, 55);
                break;
            case 6:
                this.updateFighterPose(31);
                this.resolveOpponentPunch(30, 3, 4, 10, 47);
                break;
            case 7:
                this.updateFighterPose(36);
                this.resolveOpponentPunch(35, 2, 5, 11, 51);
                break;
            case 8:
                this.updateFighterPose(41);
                this.resolveOpponentPunch(40, 3, 6, 13, 59);
                break;
            case 9:
                this.updateFighterPose(46);
                this.resolveOpponentPunch(45, 2, 7, 14, 63);
                break;
            case 10:
                this.updateFighterPose(50);
                break;
            case 11:
                this.updateFighterPose(54);
                break;
            case 12:
                this.updateFighterPose(58);
                break;
            case 13:
                this.updateFighterPose(66);
                break;
            case 14:
                this.updateFighterPose(62);
        }

    }

    /**
     * Glove counterpart of updateOpponentFrames with the same indices. Here reaction 13 starts at
     * 59 and ends at 62, and 14 starts at 63 and ends at 66, which is the other way round from the
     * opponent's; each side's end indices match its own starts.
     */
    private void updatePlayerFrames() {
        switch (this.playerAttack) {
            case 0:
                this.endPlayerPunch(4);
                break;
            case 1:
                this.endPlayerPunch(8);
                break;
            case 2:
                this.endPlayerPunch(12);
                break;
            case 3:
                this.endPlayerPunch(16);
                break;
            case 4:
                this.endPlayerPunch(21);
                this.resolvePlayerPunch(20, 3, 8, 12, 55);
                break;
            case 5:
                this.endPlayerPunch(26);
                this.resolvePlayerPunch(25, 2, 9, 12, 55);
                break;
            case 6:
                this.endPlayerPunch(31);
                this.resolvePlayerPunch(30, 3, 4, 10, 47);
                break;
            case 7:
                this.endPlayerPunch(36);
                this.resolvePlayerPunch(35, 2, 5, 11, 51);
                break;
            case 8:
                this.endPlayerPunch(41);
                this.resolvePlayerPunch(40, 3, 6, 14, 59);
                break;
            case 9:
                this.endPlayerPunch(46);
                this.resolvePlayerPunch(45, 2, 7, 13, 63);
                break;
            case 10:
                this.endPlayerPunch(50);
                break;
            case 11:
                this.endPlayerPunch(54);
                break;
            case 12:
                this.endPlayerPunch(58);
                break;
            case 13:
                this.endPlayerPunch(62);
                break;
            case 14:
                this.endPlayerPunch(66);
        }

    }

    /**
     * Mirror of resolveOpponentPunch for the glove's strike index. A landed punch scores 15 and
     * costs the layered fighter one stamina. At zero stamina it sets opponentDown, counts a
     * knockdown and adds 100.
     */
    private void resolvePlayerPunch(final int frame, final int block1, final int block2, final int retaliateAttack, final int retaliateFrame) {
        if (this.gloveSprite.getFrame() == frame) {
            // The opponent avoids the punch only when its move is not 0 and is not one of the two
            // listed. Move 1 plays the block sound and any other move the miss sound, with no
            // score change.
            if (this.opponentAttack != 0 && this.opponentAttack != block1 && this.opponentAttack != block2) {
                if (this.opponentAttack == 1) {
                    startPlayer(this.blockSound);
                } else {
                    startPlayer(this.missSound);
                }
            } else {
                // A landed punch sends the layered fighter into a reaction block. For example, key
                // 6 starts attack 4, which strikes at 20 and, against an idle opponent, starts
                // reaction 12 at index 55.
                this.startOpponentPunch(retaliateAttack, retaliateFrame);
                this.opponentHitFlash = true;
                ++this.playerHits;
                startPlayer(this.punchSound);
                this.score += 15;
                --this.opponentStamina;
                if (this.opponentStamina < 1) {
                    this.opponentStamina = 0;
                    this.opponentDown = true;
                    ++this.opponentKnockdowns;
                    this.score += 100;
                }
            }
        } else {
            this.opponentHitFlash = false;
        }

    }

    /**
     * Runs on every tick of an opponent punch but acts only at its strike index. The punch lands
     * when the player is idle or in either listed move: the glove goes into the reaction block,
     * and the player loses one stamina and falls at 0. Otherwise a block (move 1) scores 5 and any
     * other value dodges for 10. For example, attack 4 strikes at 20 and lands on playerAttack 0,
     * 3 or 8, so key 9 or key 5 pressed in time still gets hit, while key 8 blocks.
     */
    private void resolveOpponentPunch(final int frame, final int block1, final int block2, final int retaliateAttack, final int retaliateFrame) {
        if (this.skinSprite.getFrame() == frame) {
            if (this.playerAttack == 0 || this.playerAttack == block1 || this.playerAttack == block2) {
                this.startGlovePunch(retaliateAttack, retaliateFrame);
                this.playerHitFlash = true;
                startPlayer(this.punchSound);
                ++this.opponentHits;
                --this.playerStamina;
                if (this.playerStamina < 1) {
                    this.playerStamina = 0;
                    this.playerDown = true;
                }
            } else if (this.playerAttack == 1) {
                startPlayer(this.blockSound);
                this.score += 5;
            } else {
                startPlayer(this.missSound);
                this.score += 10;
            }
        } else {
            // A later call at any other index clears the flash.
            this.playerHitFlash = false;
        }

    }

    /**
     * Ends a glove move once its index passes frame: the glove returns to the idle block and the
     * next punch key is allowed. For example, key 1 starts at 32, the glove shows 32 to 36, and it
     * resets on the tick it reaches 37.
     */
    private void endPlayerPunch(final int frame) {
        if (this.gloveSprite.getFrame() > frame) {
            this.startGlovePunch(0, 0);
            this.punchBusy = false;
        }
    }

    /**
     * Returns the layered fighter to idle once its index reaches endFrame, one index earlier than
     * the glove's check, then sets offsets by index. 47 and 59 shift it 5 and 8 px right, 51 and
     * 63 shift it 5 and 8 px left, and 55 lowers it 5 px. Every other index zeroes both offsets.
     */
    private void updateFighterPose(final int endFrame) {
        if (this.skinSprite.getFrame() > endFrame - 1) {
            this.startOpponentPunch(0, 0);
        }

        if (this.skinSprite.getFrame() == 47) {
            this.offsetX = 5;
        } else if (this.skinSprite.getFrame() == 51) {
            this.offsetX = -5;
        } else if (this.skinSprite.getFrame() == 55) {
            this.offsetY = -5;
        } else if (this.skinSprite.getFrame() == 59) {
            this.offsetX = 8;
        } else if (this.skinSprite.getFrame() == 63) {
            this.offsetX = -8;
        } else {
            this.offsetX = 0;
            this.offsetY = 0;
        }

        this.skinSprite.setPosition(this.skinBaseX + this.offsetX, this.skinBaseY - this.offsetY);
        this.trunkSprite.setPosition(this.trunkBaseX + this.offsetX, this.trunkBaseY - this.offsetY);
    }

    /**
     * Sets playerAttack and the index of the glove sprite, which the player's keys drive.
     */
    private void startGlovePunch(final int attackId, final int frameId) {
        this.playerAttack = attackId;
        this.gloveSprite.setFrame(frameId);
    }

    /**
     * Sets opponentAttack and moves skinSprite and trunkSprite to the same sequence index. The
     * two sprites are layered as one fighter, the one chooseOpponentMove drives, and must stay in
     * step.
     */
    private void startOpponentPunch(final int attackId, final int frameId) {
        this.opponentAttack = attackId;
        this.skinSprite.setFrame(frameId);
        this.trunkSprite.setFrame(frameId);
    }

    /**
     * Title above, plus two lines inside a 96-px box filled with (red, green, blue).
     */
    private void drawCenteredMessage(final Graphics g, final String title, final String hint,
                                     final String note, final int red, final int green, final int blue) {
        drawStyledText(g, title, this.getTitleFont(), this.getCenterY() - this.ringSprite.getHeight() / 2 + 10, 253, 200, 0);
        g.setColor(240, 240, 240);
        g.fillRoundRect(this.getCenterX() - 48, this.getCenterY() + 10, 96, this.getBoldFont().getHeight() * 2, 3, 3);
        g.setColor(red, green, blue);
        g.fillRoundRect(this.getCenterX() - 46, this.getCenterY() + 12, 92, this.getBoldFont().getHeight() * 2 - 4, 3, 3);
        drawStyledText(g, hint, this.getBodyFont(), this.getCenterY() + 12, 253, 200, 0);
        drawStyledText(g, note, this.getBodyFont(), this.getCenterY() + 12 + this.getFontHeight(g) - 3, 253, 200, 0);
    }

    /**
     * Clears at most one pending key among 2, 8, 4 and 6, the first one set in that order.
     */
    private void clearInput() {
        if (this.getConsumedKeys()[this.getKeyIndex2()]) {
            this.getConsumedKeys()[this.getKeyIndex2()] = false;
        } else if (this.getConsumedKeys()[this.getKeyIndex8()]) {
            this.getConsumedKeys()[this.getKeyIndex8()] = false;
        } else if (this.getConsumedKeys()[this.getKeyIndex4()]) {
            this.getConsumedKeys()[this.getKeyIndex4()] = false;
        } else if (this.getConsumedKeys()[this.getKeyIndex6()]) {
            this.getConsumedKeys()[this.getKeyIndex6()] = false;
        }
    }

    /**
     * Draws REFEREE, COUNT and the count value on three lines at the top left.
     */
    private void drawRefereeCount(final Graphics g) {
        g.setFont(this.getBoldFont());
        g.setColor(253, 200, 0);
        g.drawString("REFEREE", 0, 0, this.getTextAnchor());
        g.drawString("COUNT", 0, this.getFontHeight(g), this.getTextAnchor());
        g.setColor(253, 200, 0);
        g.drawString(String.valueOf(this.refereeCount), 0,
                this.getFontHeight(g) * 2, this.getTextAnchor());
    }
}
