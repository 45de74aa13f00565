/*
 * Runs the game's MIDlet lifecycle, switches between the intro, menu, option, help, monster-book,
 * floor-jump and game screens, persists progress in a record store, and drives background music on
 * a worker thread. Each show method lazily creates its screen, records it in currentScreen, makes
 * it current and sets keysSinceSwitch to 0, so startApp and resumeScreen can return to the last
 * screen. playMidi only queues a track name under this object's monitor and calls notify(); run()
 * on the worker thread does all player creation and closing, and playerUpdate re-queues the last
 * track when the looping player stops. loadRecord and saveRecord exchange three records in a fixed
 * order and both read or write fields on game, so game must exist before either is called.
 * startGame(false), resumeGame and showGame call mainMenu.stop(), so the main menu must have been
 * created first.
 */
package DallaNo;

import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 游戏入口MIDlet类
 * 负责管理应用生命周期、屏幕切换、存档读写、音乐播放以及全局资源
 *
 * 各部分功能:
 * <ul>
 * <li>屏幕管理 - 开始屏幕/游戏主菜单/设置/帮助/怪物手册/楼层跳跃屏幕的创建与切换</li>
 * <li>存档系统 - RMS存档的读取(loadRecord())与保存(saveRecord())</li>
 * <li>音乐系统 - MIDI/循环音乐的播放与停止（通过后台Thread异步处理）</li>
 * <li>全局状态 - 游戏开关(音效/音乐/震动/提示)、资源存储</li>
 * </ul>
 *
 * @see TowerScreen 游戏主画布
 * @see LevelSelectScreen 游戏内主菜单
 */
public class DemonTower extends MIDlet implements PlayerListener, Runnable {
    /** 音效开关 */
    public boolean soundOn = false;

    /**
     * Gates both opening a new looping player in run() and the automatic restart in playerUpdate.
     * It is saved and restored as the fifteenth field of record 1.
     */
    public boolean musicOn = true;
    /**
     * Saved and restored through record 1. vibrate() in this class does not consult it.
     */
    public boolean vibrateOn = true;
    /**
     * Saved and restored through record 1, like the other three switches.
     */
    public boolean hintsOn = true;
    /**
     * Created lazily by showMainMenu or ensureMainMenu. quitGame clears its images array.
     */
    public LevelSelectScreen mainMenu = null;
    public OptionsScreen optionsScreen = null;
    public HelpScreen helpScreen = null;
    public MonsterDetailScreen monsterBook = null;
    public FloorSelectScreen floorSelect = null;
    /**
     * Last screen shown through a show method. It is null until the menu or a later screen has
     * been shown, and startApp uses that null to tell a resume at the intro apart from a resume
     * elsewhere.
     */
    Displayable currentScreen = null;
    /**
     * Starts at 5 and is reset to 0 by every screen switch in this class, including a resume from
     * startApp.
     */
    public int keysSinceSwitch = 5;

    /**
     * 启动应用程序：初始化开始屏幕并启动后台音频处理线程
     */
    public void startApp() {
        // There are three cases. On the first launch the intro is created and the audio worker is
        // started. On a resume before any menu has been shown, the intro is shown again and its
        // track is requested. Otherwise resumeScreen returns to the last screen.
        if (this.startScreen == null) {
            this.startScreen = new IntroScreen(this);
            Display.getDisplay(this).setCurrent(this.startScreen);
            // The null check ensures that only one audio worker is ever started, even if startApp
            // runs again after startScreen was cleared elsewhere.
            if (this.worker == null) {
                this.worker = new Thread(this);
                this.worker.start();
            }
        } else if (this.currentScreen == null) {
            Display.getDisplay(this).setCurrent(this.startScreen);
            // This only queues BG0.mid for the worker thread. The track starts later, once run()
            // wakes up.
            playMidi("BG0.mid");
            this.keysSinceSwitch = 0;
        } else {
            resumeScreen();
        }
    }

    /**
     * 恢复当前画面
     */
    public void resumeScreen() {
        // With no recorded screen there is nothing to go back to, so the main menu is used as the
        // fallback.
        if (this.currentScreen == null) {
            showMainMenu();
        } else {
            Display.getDisplay(this).setCurrent(this.currentScreen);
            this.keysSinceSwitch = 0;
        }
    }

    /**
     * 显示游戏主菜单
     */
    public void showMainMenu() {
        // stopMusic queues an empty loop name. The worker then closes the current looping player
        // and opens none.
        stopMusic();
        if (this.mainMenu == null) {
            this.mainMenu = new LevelSelectScreen(this);
        } else {
            // A menu that already exists is reused and only marked for repaint, so its state is
            // kept across visits.
            this.mainMenu.needsRedraw = true;
        }
        this.currentScreen = this.mainMenu;
        Display.getDisplay(this).setCurrent(this.mainMenu);
        this.mainMenu.start();
        // Once the menu is up, the intro's image and text references are dropped so they can be
        // collected. The startScreen object itself stays non-null, which keeps the first-launch
        // branch of startApp from running again.
        if (this.startScreen != null) {
            this.startScreen.lines = null;
            this.startScreen.logo = null;
            this.startScreen.slogan = null;
            this.startScreen.boxImage = null;
            this.startScreen.titleImage = null;
            System.gc();
        }

        // Every screen switch resets keysSinceSwitch to 0.
        this.keysSinceSwitch = 0;
    }

    /**
     * 确保LevelSelectScreen已创建，如未创建则新建
     */
    public void ensureMainMenu() {
        if (this.mainMenu == null) {
            this.mainMenu = new LevelSelectScreen(this);
        }
    }

    /**
     * Creates the game canvas without showing it, for callers such as loadRecord that need game's
     * fields filled before the canvas is displayed.
     */
    public void ensureGame() {
        if (this.game == null) {
            this.game = new TowerScreen(this);
        }
    }

    /**
     * 显示设置屏幕，保存当前画面以便返回
     */
    public void showOptions() {
        // Created once and reused, so option state held by the screen persists between visits.
        if (this.optionsScreen == null) {
            this.optionsScreen = new OptionsScreen(this);
        }
        this.currentScreen = this.optionsScreen;
        Display.getDisplay(this).setCurrent(this.optionsScreen);
        this.keysSinceSwitch = 0;
    }

    /**
     * 显示帮助屏幕，保存当前画面以便返回
     */
    public void showHelp() {
        // Created once on the first request and reused after that.
        if (this.helpScreen == null) {
            this.helpScreen = new HelpScreen(this);
        }
        this.currentScreen = this.helpScreen;
        Display.getDisplay(this).setCurrent(this.helpScreen);
        this.keysSinceSwitch = 0;
    }

    /**
     * 显示怪物手册
     */
    public void showMonsterBook() {
        if (this.monsterBook == null) {
            // The game reference is captured only once, at creation. startGame resets an existing
            // TowerScreen in place instead of replacing it, so the reference stays current as long
            // as game existed when the book was first built.
            this.monsterBook = new MonsterDetailScreen(this, this.game);
        }
        // This runs on every visit, not only when the book is created, so each display recollects
        // from the current game state.
        this.monsterBook.collectMonsters();
        this.monsterBook.needsRedraw = true;
        this.currentScreen = this.monsterBook;
        Display.getDisplay(this).setCurrent(this.monsterBook);
        this.keysSinceSwitch = 0;
    }

    /**
     * 显示楼层跳跃屏幕
     */
    public void showFloorSelect() {
        if (this.floorSelect == null) {
            // Like the monster book, this keeps the game reference that existed when it was first
            // created.
            this.floorSelect = new FloorSelectScreen(this, this.game);
        }

        this.floorSelect.needsRedraw = true;
        this.currentScreen = this.floorSelect;
        Display.getDisplay(this).setCurrent(this.floorSelect);
        this.keysSinceSwitch = 0;
    }

    /**
     * 创建/重置游戏画布
     * @param refreshOnly true=仅刷新画布，false=切换到游戏画布并播放音乐
     */
    public void startGame(boolean refreshOnly) {
        // The first call builds the canvas. Later calls reset the same object, so screens holding
        // this.game keep a valid reference.
        if (this.game == null) {
            this.game = new TowerScreen(this);
        } else {
            this.game.resetGame(true);
            this.game.needsRedraw = true;
            this.game.menuOpen = false;
        }
        // true only resets and refreshes the canvas in place. false also switches the display to
        // it, which requires mainMenu to exist because it is stopped first.
        if (!refreshOnly) {
            // This call requires mainMenu to be non-null, or a NullPointerException escapes to the
            // caller.
            this.mainMenu.stop();
            this.currentScreen = this.game;
            Display.getDisplay(this).setCurrent(this.game);

            // Queues the in-game track for the worker thread. It is not started synchronously.
            playMidi("BG1.mid");
            this.keysSinceSwitch = 0;
        } else {
            // In refresh-only mode the display and music are left unchanged and only the reset
            // canvas is updated.
            this.game.refresh();
        }
    }

    /**
     * 继续游戏，如无进行中的游戏则重新开始
     */
    public void resumeGame() {
        // A missing game, or one with gameWon set, starts a new game instead of resuming.
        if (this.game == null || this.game.gameWon) {
            startGame(false);
            return;
        }
        // Unlike startGame, the existing game state is kept and only marked for repaint before the
        // canvas is shown again.
        this.mainMenu.stop();
        this.game.needsRedraw = true;
        this.currentScreen = this.game;
        Display.getDisplay(this).setCurrent(this.game);
        playMidi("BG1.mid");
        // running is set after the music request, which also enables playerUpdate's restart of
        // the looping track.
        this.game.running = true;
        this.keysSinceSwitch = 0;
    }

    /**
     * 切换显示游戏画布
     */
    public void showGame() {
        // Unlike resumeGame, this neither checks gameWon nor sets running, and it does nothing at
        // all when no game exists.
        if (this.game != null) {
            this.mainMenu.stop();
            this.game.needsRedraw = true;
            this.currentScreen = this.game;
            Display.getDisplay(this).setCurrent(this.game);
            playMidi("BG1.mid");
            this.keysSinceSwitch = 0;
        }
    }

    /**
     * 暂停应用程序（空实现）
     */
    public void pauseApp() {
    }

    /**
     * 销毁应用程序（空实现）
     * @param unconditional 是否强制销毁
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * 播放系统提示音（受音效开关控制）
     * @param force 是否强制播放，忽略soundOn标志
     */
    public void playAlert(boolean force) {
        // With force set to true the alert plays even when sound effects are off.
        if (this.soundOn || force) {
            AlertType.INFO.playSound(Display.getDisplay(this));
        }
    }

    /**
     * 播放器事件回调，循环音乐出错、关闭或停止后重新播放
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        // This runs on the player's event-delivery thread. Any exception, including one from
        // playMidi, is swallowed so the callback never throws.
        try {
            // Playback is restarted only for the looping player, only with music on, and only once
            // the game canvas has seen running. Events from the one-shot player are ignored.
            if (this.musicOn && this.game != null && this.game.running && player == this.loopPlayer) {
                boolean shouldRestart = false;
                if (event == "error" || event == "closed" || event == "stopped") {
                    shouldRestart = true;
                }
                if (shouldRestart) {
                    // The restart is queued through playMidi, so the worker closes the old looping
                    // player and creates a new one. lastMidiFile is never set to an empty name, so
                    // this always names the last real track.
                    playMidi(this.lastMidiFile);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty or null path gives null, which the worker treats like a missing resource and
     * answers with an alert. The worker prefixes "/" so the lookup is absolute on the class path.
     */
    public InputStream openResource(String path) throws Exception {
        if (path == null || path.equals("")) {
            return null;
        }
        return getClass().getResourceAsStream(path);
    }

    /**
     * 后台工作线程，处理音频加载和播放
     * 等待音频请求通知，然后通过getResourceAsStream加载音频资源
     */
    public void run() {
        // The loop stays alive until quitGame sets stopRequested. Each pass first waits for a
        // request and then handles the pending flags under the monitor.
        while (!this.stopRequested) {
            try {
                try {
                    synchronized (this) {
                        // The wait has no timeout, so the loop advances only when playMidi or
                        // quitGame calls notify(), or on a spurious wakeup. In either case it then
                        // handles whatever flags are set. A request made while the worker was busy
                        // is handled without waiting, so its notify() is not lost.
                        if (!this.midiPending && !this.loopPending && !this.stopRequested) {
                            wait();
                        }
                    }
                } catch (Exception e) {
                }

                // Players are created and closed while holding the monitor, so a playMidi call
                // made during this work blocks until the pass finishes.
                synchronized (this) {
                    // One-shot branch. Its player plays once (loop count 1) and is ignored by
                    // playerUpdate, because only loopPlayer is ever restarted.
                    if (this.midiPending) {
                        try {
                            // If sound is off and the name is not empty, this branch does nothing:
                            // the previous one-shot player is neither closed nor replaced.
                            if (this.soundOn || this.midiFile.equals("")) {
                                if (this.midiPlayer != null) {
                                    try {
                                        this.midiPlayer.removePlayerListener(this);
                                    } catch (Exception e) {
                                    }

                                    try {
                                        this.midiPlayer.close();
                                    } catch (Exception e) {
                                    }

                                    this.midiPlayer = null;
                                }
                                if (this.midiStream != null) {
                                    try {
                                        this.midiStream.close();
                                    } catch (Exception e) {
                                    }
                                    this.midiStream = null;
                                }
                                // An empty name plays the alert instead of a track. The alert is
                                // still subject to soundOn, because it is called with false.
                                if (this.midiFile.equals("")) {
                                    playAlert(false);
                                } else {
                                    this.midiStream = openResource("/" + this.midiFile);
                                    if (this.midiStream == null) {
                                        playAlert(false);
                                    } else {
                                        this.midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
                                        this.midiPlayer.setLoopCount(1);
                                        this.midiPlayer.addPlayerListener(this);
                                        this.midiPlayer.start();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The flag is cleared even after a failure, so a failed request is dropped
                        // rather than retried.
                        this.midiPending = false;
                    }
                    if (this.loopPending) {
                        try {
                            // The old looping player is torn down when music is on, or when the
                            // request is a stop (an empty name) regardless of the music switch.
                            if (this.loopFile.equals("") || this.musicOn) {
                                if (this.loopPlayer != null) {
                                    try {
                                        this.loopPlayer.removePlayerListener(this);
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // The player is stopped before close so that playback ends
                                        // before its resources are released.
                                        this.loopPlayer.stop();
                                    } catch (Exception e) {
                                    }

                                    try {
                                        this.loopPlayer.close();
                                    } catch (Exception e) {
                                    }

                                    this.loopPlayer = null;
                                }
                                if (this.loopStream != null) {
                                    try {
                                        this.loopStream.close();
                                    } catch (Exception e) {
                                    }
                                    this.loopStream = null;
                                }
                            }
                            // A new looping player opens only when music is on and a track is
                            // named. For example, stopMusic queues "", which closes the old player
                            // in the branch above and skips this one.
                            if (this.musicOn && !this.loopFile.equals("")) {
                                this.loopStream = openResource("/" + this.loopFile);
                                if (this.loopStream == null) {
                                    playAlert(false);
                                } else {
                                    this.loopPlayer = Manager.createPlayer(this.loopStream, "audio/midi");
                                    // A loop count of -1 makes the player repeat the track until
                                    // it is stopped or closed.
                                    this.loopPlayer.setLoopCount(-1);
                                    this.loopPlayer.addPlayerListener(this);
                                    this.loopPlayer.start();
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Clearing the flag here means that only the most recent loopFile is
                        // handled. For example, playMidi("BG0.mid") followed quickly by
                        // playMidi("BG1.mid") plays only BG1.mid.
                        this.loopPending = false;
                    }
                }
            } catch (Exception e) {
            }
        }

        // After stopRequested ends the loop, both players and both streams are released on the
        // worker thread itself.
        if (this.midiPlayer != null) {
            try {
                this.midiPlayer.removePlayerListener(this);
            } catch (Exception e) {
            }

            try {
                this.midiPlayer.close();
            } catch (Exception e) {
            }
            this.midiPlayer = null;
        }
        if (this.midiStream != null) {
            try {
                this.midiStream.close();
            } catch (Exception e) {
            }
            this.midiStream = null;
        }
        if (this.loopPlayer != null) {
            try {
                this.loopPlayer.removePlayerListener(this);
            } catch (Exception e) {
            }

            try {
                this.loopPlayer.close();
            } catch (Exception e) {
            }
            this.loopPlayer = null;
        }
        if (this.loopStream != null) {
            try {
                this.loopStream.close();
            } catch (Exception e) {
            }
            this.loopStream = null;
        }
    }

    /**
     * 播放MIDI音乐
     * @param fileName MIDI文件名，空字符串表示停止音乐
     */
    public void playMidi(String fileName) {
        // Only the looping track is requested here. Repeated calls overwrite loopFile, so the
        // worker acts on the last name written before it takes the monitor.
        try {
            synchronized (this) {
                this.loopPending = true;
                this.loopFile = fileName;
                if (!this.loopFile.equals("")) {
                    // An empty name means stop, so it is not recorded. This keeps lastMidiFile
                    // usable for restarts in playerUpdate.
                    this.lastMidiFile = this.loopFile;
                }
                notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 退出游戏，清理所有资源并停止后台线程
     */
    public void quitGame() {
        // The worker is woken so it can see stopRequested and release its players. quitGame does
        // not wait for the worker and goes on to notifyDestroyed right away.
        try {
            synchronized (this) {
                this.stopRequested = true;
                notify();
            }
        } catch (Exception e) {
        }

        try {
            if (this.mainMenu != null) {
                // Exactly four image slots are assumed in mainMenu.images.
                for (int i = 0; i < 4; i++) {
                    this.mainMenu.images[i] = null;
                }
                this.mainMenu.images = null;
            }
        } catch (Exception e) {
        }

        try {
            if (this.game != null) {
                // The canvas is flagged to stop, and its loop thread reference is dropped so the
                // thread object can be collected.
                this.game.stopped = true;
                this.game.loopThread = null;
            }
        } catch (Exception e) {
        }

        // This tells the platform the MIDlet is finished. destroyApp is empty, so all cleanup has
        // to happen before this point.
        notifyDestroyed();
    }

    /** 停止音乐播放 */
    public void stopMusic() {
        playMidi("");
    }

    /**
     * 震动手机
     * @param millis 震动的毫秒数
     */
    public void vibrate(int millis) {
        // The duration is passed straight to the platform. The vibrateOn switch is not checked
        // here.
        Display.getDisplay(this).vibrate(millis);
    }

    /**
     * 从RMS存档中读取游戏进度
     * @return 0=成功,1=无此存档,-1=读取失败
     */
    public int loadRecord() {
        // recordCount is read after the try block. That is legal because every path through the
        // catch returns, so the variable is assigned whenever the code below runs.
        int recordCount;
        try {
            // With createIfNecessary set to false, a missing store throws here and the method
            // returns -1 from the catch. The value 1 is returned only when the store exists but
            // holds fewer than three records.
            this.recordStore = RecordStore.openRecordStore("JD", false);
            // All three records are required. Otherwise nothing is loaded and the method
            // returns 1 further down.
            if ((recordCount = this.recordStore.getNumRecords()) >= 3) {
                // Record IDs 1 to 3 match the order in which saveRecord adds records to a freshly
                // created store.
                byte[] data = this.recordStore.getRecord(1);
                // Decoded with the platform default charset. Only digits, minus signs and spaces
                // are expected, because saveRecord writes nothing else.
                String str = new String(data);
                int start = 0;
                // Each field runs from start up to the next space. For example, with "120 10 10
                // ..." gold becomes 120 and start moves to 4 for the attack field. A missing space
                // makes indexOf return -1, substring then throws, and the method returns -1.
                int end = str.indexOf(' ');
                String val = str.substring(start, end);
                // Gold, attack and defense are static fields on TowerScreen, while the remaining
                // values go into the game instance, which must already exist.
                TowerScreen.gold = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                TowerScreen.attackPower = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                TowerScreen.defensePower = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.hitPoints = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.experience = Integer.parseInt(val);
                // The loop reads exactly four key counts, in the same order saveRecord wrote them.
                for (int i = 0; i < 4; i++) {
                    start = end + 1;
                    end = str.indexOf(' ', start);
                    val = str.substring(start, end);
                    this.game.keys[i] = Integer.parseInt(val);
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                // Only the exact text "1" means true. Any other value reads as false.
                if (str.substring(start, end).equals("1")) {
                    this.game.hasMonsterBook = true;
                } else {
                    this.game.hasMonsterBook = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                if (str.substring(start, end).equals("1")) {
                    this.game.hasFloorJump = true;
                } else {
                    this.game.hasFloorJump = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.floor = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.topFloor = Integer.parseInt(val);
                start = end + 1;
                end = str.indexOf(' ', start);
                if (str.substring(start, end).equals("1")) {
                    this.soundOn = true;
                } else {
                    this.soundOn = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                if (str.substring(start, end).equals("1")) {
                    this.musicOn = true;
                } else {
                    this.musicOn = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                if (str.substring(start, end).equals("1")) {
                    this.vibrateOn = true;
                } else {
                    this.vibrateOn = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                if (str.substring(start, end).equals("1")) {
                    this.hintsOn = true;
                } else {
                    this.hintsOn = false;
                }
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.heroCol = Integer.parseInt(val);
                // The last position is set equal to the restored position, so no stale previous
                // cell from before the load remains.
                this.game.lastCol = this.game.heroCol;
                start = end + 1;
                end = str.indexOf(' ', start);
                val = str.substring(start, end);
                this.game.heroRow = Integer.parseInt(val);
                this.game.lastRow = this.game.heroRow;
                start = end + 1;
                // The final field, facing, runs to the end of the string because saveRecord
                // writes no trailing space.
                val = str.substring(start);
                this.game.facing = Integer.parseInt(val);
                // Record 2 holds one byte per floor from 0 up to the saved topFloor. A byte of 1
                // marks a floor to clear.
                byte[] mazeStatus = this.recordStore.getRecord(2);
                int[] mazes = new int[mazeStatus.length];
                // loadStage works on game.floor, so the loop sets floor to each index in turn.
                // Afterwards the saved floor is put back so the hero's floor is not lost.
                int savedFloor = this.game.floor;
                for (int i = 0; i < mazeStatus.length; i++) {
                    mazes[i] = mazeStatus[i];
                    this.game.floor = i;
                    // Every saved floor is rebuilt in order, starting at 0. Floors with a byte of
                    // 1 are then cleared, and the rest are left for the bitmask in record 3.
                    this.game.stageController.loadStage(false);
                    if (mazes[i] == 1) {
                        this.game.stageController.clearFloor(i);
                    }
                }
                this.game.floor = savedFloor;
                byte[] flags = this.recordStore.getRecord(3);
                // Record 3 is the bitmask written by saveRecord. It is applied together with the
                // per-floor status so that the bits line up with the floors that were masked.
                this.game.stageController.applyTileMask(mazes, flags);
                // The value 125 is written at the restored cell. The map is indexed as
                // [floor][col][row], the same order used everywhere else in this class.
                this.game.mapData[this.game.floor][this.game.heroCol][this.game.heroRow] = 125;
            }
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                    this.recordStore = null;
                }
            } catch (Exception e2) {
            }
            return -1;
        }
        // Example: a store holding only two records skips the parsing above, is closed, and gives
        // 1 here.
        if (recordCount < 3) {
            return 1;
        }
        return 0;
    }

    /**
     * 将当前游戏进度保存到RMS存档
     * 存档3条记录:
     * <ol>
     * <li>英雄属性+游戏状态（金币/攻防/生命/经验/资源/楼层等）</li>
     * <li>每层是否已清空（标志位数组）</li>
     * <li>未清空楼层中各物品格是否与当前地图一致的位图</li>
     * </ol>
     * <p>先生成三条记录，再删除旧存档并创建新存档；失败时抛出异常</p>
     */
    public void saveRecord() throws Exception {
        // All three records are built first, so a failure while building them keeps the old save.
        try {
            // Record 1 is a single space-separated line. Its field order must match loadRecord
            // exactly: gold, attack, defense, HP, experience, four keys, hasMonsterBook,
            // hasFloorJump, floor, topFloor, sound, music, vibrate, hints, heroCol, heroRow,
            // facing. Booleans are written as "1" or "0".
            StringBuffer sb = new StringBuffer();
            // The first field has no leading space and every later field is prefixed by one, so
            // the line has no trailing space. loadRecord depends on this when it reads the last
            // field.
            sb.append("" + TowerScreen.gold);
            sb.append(" " + TowerScreen.attackPower);
            sb.append(" " + TowerScreen.defensePower);
            sb.append(" " + this.game.hitPoints);
            sb.append(" " + this.game.experience);
            for (int i = 0; i < 4; i++) {
                sb.append(" " + this.game.keys[i]);
            }
            if (this.game.hasMonsterBook) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            if (this.game.hasFloorJump) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            sb.append(" " + this.game.floor);
            sb.append(" " + this.game.topFloor);
            if (this.soundOn) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            if (this.musicOn) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            if (this.vibrateOn) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            if (this.hintsOn) {
                sb.append(" 1");
            } else {
                sb.append(" 0");
            }
            sb.append(" " + this.game.heroCol);
            sb.append(" " + this.game.heroRow);
            sb.append(" " + this.game.facing);
            // Encoded with the default charset, the same one loadRecord uses to decode it.
            byte[] data = sb.toString().getBytes();
            // Clears the buffer once its bytes have been taken.
            sb.setLength(0);
            // mazeStatus has topFloor + 1 entries, one per floor from 0 to topFloor inclusive.
            // Entries below topFloor start at 1, entry topFloor starts at 0, and the loop below can
            // set any of them to 0.
            int maxLevel = this.game.topFloor;
            int[] mazeStatus = new int[maxLevel + 1];
            for (int i = 0; i < maxLevel; i++) {
                mazeStatus[i] = 1;
            }
            for (int i = 0; i <= maxLevel; i++) {
                // starts false, so the scan below never runs and every floor is marked 0
                boolean floorCleared = false;
                for (int row = 0; row < TowerScreen.mapRows && floorCleared; row++) {
                    for (int col = 0; col < TowerScreen.mapCols && floorCleared; col++) {
                        byte tileVal = this.game.mapData[this.game.floor][col][row];
                        if ((tileVal != 0 && tileVal != 1 && tileVal != 104 && tileVal != 105 && tileVal != 103 && tileVal != 125 && tileVal != 22 && tileVal != 23) && ((tileVal != 101 && tileVal != 102) || (i != 4 && i != 11 && i != 12))) {
                            floorCleared = false;
                        }
                    }
                }
                if (!floorCleared) {
                    mazeStatus[i] = 0;
                }
            }
            // One byte per floor, 0 or 1, in floor order. loadRecord reads it back byte by byte.
            byte[] mazeRecord = new byte[mazeStatus.length];
            for (int i = 0; i <= maxLevel; i++) {
                mazeRecord[i] = (byte) mazeStatus[i];
            }
            // Each floor marked 0 gets 8 bytes, or 64 bits, of mask space. The count is raised to
            // at least 1 so record 3 is never empty. For example, a topFloor of 2 with all three
            // floors at 0 gives 24 bytes.
            int maskedFloors = 0;
            for (int i = 0; i < mazeStatus.length; i++) {
                if (mazeStatus[i] == 0) {
                    maskedFloors++;
                }
            }
            if (maskedFloors == 0) {
                maskedFloors = 1;
            }
            // Bits are packed continuously across floors rather than aligned per floor. If the
            // masked floors hold more item tiles in total than maskedFloors times 64, the index
            // runs past the array, and the exception is rethrown before the old store is deleted.
            byte[] posRecord = new byte[maskedFloors * 8];
            for (int i = 0; i < posRecord.length; i++) {
                posRecord[i] = 0;
            }
            byte[][] mapData = null;
            int recordByteIndex = 0;
            int recordBitIndex = 0;
            for (int i = 0; i < mazeStatus.length; i++) {
                if (mazeStatus[i] == 0) {
                    // Builds the initial layout of floor i. The initial layout and the current map
                    // are then compared cell by cell.
                    mapData = LevelLoader.buildLevel(i);
                    for (int row = 0; row < TowerScreen.mapRows; row++) {
                        for (int col = 0; col < TowerScreen.mapCols; col++) {
                            // Cells holding 125 are turned into 1 in the rebuilt layout before the
                            // comparison.
                            if (mapData[col][row] == 125) {
                                mapData[col][row] = 1;
                            }
                        }
                    }
                    for (int row = 0; row < TowerScreen.mapRows; row++) {
                        for (int col = 0; col < TowerScreen.mapCols; col++) {
                            byte tileVal = mapData[col][row];
                            if (tileVal == 125) {
                                tileVal = 1;
                            }
                            boolean isItemTile = true;
                            // Any tile value outside the listed set counts as an item tile. Values
                            // 101 and 102 count too, except on floors 4, 11 and 12. For example,
                            // 101 counts on floor 3 but not on floor 4.
                            if (tileVal != 0 && tileVal != 1 && tileVal != 104 && tileVal != 105 && tileVal != 103 && tileVal != 22 && tileVal != 23 && ((tileVal != 101 && tileVal != 102) || (i != 4 && i != 11 && i != 12))) {
                                isItemTile = true;
                            } else {
                                isItemTile = false;
                            }
                            if (isItemTile) {
                                // The byte index advances lazily when the ninth bit is needed. For
                                // example, the tenth item tile overall lands in byte 1 at bit 1,
                                // which adds 64.
                                if (recordBitIndex == 8) {
                                    recordByteIndex++;
                                    recordBitIndex = 0;
                                }
                                // A bit is set when the current map still holds the initial tile
                                // at that cell. A clear bit means the cell has changed.
                                if (tileVal == this.game.mapData[i][col][row]) {
                                    // Bit 0 is the most significant bit, so bit k adds 128 shifted
                                    // right by k.
                                    if (recordBitIndex == 0) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 128);
                                    } else if (recordBitIndex == 1) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 64);
                                    } else if (recordBitIndex == 2) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 32);
                                    } else if (recordBitIndex == 3) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 16);
                                    } else if (recordBitIndex == 4) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 8);
                                    } else if (recordBitIndex == 5) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 4);
                                    } else if (recordBitIndex == 6) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 2);
                                    } else if (recordBitIndex == 7) {
                                        posRecord[recordByteIndex] = (byte) (posRecord[recordByteIndex] + 1);
                                    }
                                }
                                recordBitIndex++;
                            }
                        }
                    }
                }
            }
            try {
                // Failure is ignored here, for example when no store exists yet. This only runs
                // after all three records were built without error.
                RecordStore.deleteRecordStore("JD");
            } catch (Exception e) {
            }

            // A fresh store numbers its records from 1, so the three addRecord calls produce IDs
            // 1, 2 and 3, which is what loadRecord expects.
            this.recordStore = RecordStore.openRecordStore("JD", true);
            this.recordStore.addRecord(data, 0, data.length);
            this.recordStore.addRecord(mazeRecord, 0, mazeRecord.length);
            // The store is closed on both the success and failure paths, and recordStore always
            // ends up null. A failure is passed on to the caller.
            this.recordStore.addRecord(posRecord, 0, posRecord.length);
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (Exception e2) {
            }
        } catch (Exception e3) {
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                    this.recordStore = null;
                }
            } catch (Exception e4) {
            }
            // recordStore is reset to null even if closing failed, and the original exception is
            // then rethrown.
            this.recordStore = null;
            throw e3;
        }
        this.recordStore = null;
    }

    /**
     * 绘制结局画面：先从两侧展开绿色背景，然后滚动显示14行文字及跳过提示
     * @param graphics 图形上下文
     */
    public void drawEnding(Graphics graphics) {
        // Ending rendering reads game.effectStep. Ticks 0 to 11 widen two bars from the sides at 10
        // px per tick, reaching 110 px each at tick 11. From tick 12 the screen is filled and the
        // text scrolls.
        try {
            // The background and the text share the same dark green color.
            if (this.game.effectStep < 12) {
                graphics.setColor(0, 32, 0);
                int barWidth = 10 * this.game.effectStep;
                graphics.fillRect(0, 0, barWidth, MenuCanvas.screenHeight);
                graphics.fillRect(MenuCanvas.screenWidth - barWidth, 0, barWidth, MenuCanvas.screenHeight);
            } else {
                graphics.setColor(0, 32, 0);
                graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
                if (this.game.endingLines != null) {
                    // Text is confined to the top 100 px so the scrolled lines stay clear of the
                    // skip hint at the bottom.
                    graphics.setClip(0, 0, MenuCanvas.screenWidth, 100);
                    graphics.setColor(255, 255, 255);
                    // Text starts four line heights down and moves up 2 px per tick. For example,
                    // with lineHeight 12, tick 12 gives y = 48 and tick 40 gives y = -8.
                    int y = 4 * this.game.lineHeight - 2 * (this.game.effectStep - 12);
                    for (int line = 0; line < 14; line++) {
                        // Only lines inside the 100 px clip band are drawn. Exactly 14 entries of
                        // endingLines are read.
                        if (y >= -this.game.lineHeight && y < 100 - this.game.lineHeight) {
                            graphics.drawString(this.game.endingLines[line], 0, y, Graphics.TOP | Graphics.LEFT);
                        }
                        y += this.game.lineHeight;
                    }
                    graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
                    graphics.setColor(255, 255, 0);
                    // The hint is centered horizontally and drawn one line height plus 2 px above
                    // the bottom edge.
                    String skipHint = "<\u63091\u952e\u8df3\u8fc7>";
                    graphics.drawString(skipHint, (MenuCanvas.screenWidth - this.game.font.stringWidth(skipHint)) / 2, MenuCanvas.screenHeight - 2 - this.game.lineHeight,
                            Graphics.TOP | Graphics.LEFT);
                    // When endingLines is null, only the filled background is drawn.
                    return;
                }
            }
        } catch (Exception e) {
            // Drawing errors are printed and not passed on, so a failed frame does not end the
            // paint call.
            e.printStackTrace();
        }
    }

    /**
     * 让当前线程休眠
     * @param millis 毫秒数
     */
    public void sleep(long millis) {
        try {
            // An interruption ends the sleep early without any notice to the caller.
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * 用15像素的背景图平铺整个屏幕
     * @param graphics 图形上下文
     */
    public void drawBackground(Graphics graphics) {
        // backgroundTile must already be loaded, because this method does not load or null-check
        // it.
        int y = 0;
        // One extra tile covers the partial cell at each edge. For example, a width of 176 gives
        // 11 + 1 = 12 tiles, which span 180 px.
        int cols = MenuCanvas.screenWidth / 15 + 1;
        int rows = MenuCanvas.screenHeight / 15 + 1;
        for (int row = 0; row < rows; row++) {
            int x = 0;
            for (int col = 0; col < cols; col++) {
                graphics.drawImage(this.backgroundTile, x, y, Graphics.TOP | Graphics.LEFT);
                x += 15;
            }
            y += 15;
        }
    }

    /**
     * Created by startGame or ensureGame. Once created, startGame resets this object in place
     * instead of replacing it.
     */
    public TowerScreen game;
    /**
     * Open only during loadRecord or saveRecord, and set back to null when they finish on both
     * success and failure paths.
     */
    public RecordStore recordStore;
    public Thread worker = null;
    /**
     * Set by quitGame under the monitor. The worker checks it before waiting and as its loop
     * condition.
     */
    public boolean stopRequested = false;
    /**
     * The 15 px tile that drawBackground repeats across the whole screen.
     */
    public Image backgroundTile = null;
    public Image backdrop = null;
    /** 开始画面 */
    public IntroScreen startScreen = null;
    /** MIDI播放器 */
    private Player midiPlayer;
    /** 循环音乐播放器 */
    private Player loopPlayer;
    /** MIDI音频数据流 */
    public InputStream midiStream = null;
    /** 循环音乐数据流 */
    public InputStream loopStream = null;
    /** 当前MIDI文件名 */
    public String midiFile = null;
    /** 当前循环音乐文件名 */
    public String loopFile = null;
    /** 上一次播放的MIDI文件名 */
    public String lastMidiFile = null;
    /** MIDI播放请求挂起标志 */
    public boolean midiPending = false;
    /** 循环音乐播放请求挂起标志 */
    public boolean loopPending = false;
}
