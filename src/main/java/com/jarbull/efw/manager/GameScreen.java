package com.jarbull.efw.manager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas with its own loop: every frame update() updates, draw(Graphics) draws
 * and the buffer is flushed. Key presses reach handleKey(int) as 221 to 225 (up, down, left, right,
 * fire) and 212 (the 0 key); they never run while a frame does.
 */
public abstract class GameScreen extends GameCanvas implements Runnable {
    private Thread loop;
    /**
     * The state that loadState(int) loads next, or -1; set by a Command.
     */
    int nextState = -1;

    protected GameScreen() {
        super(false);
        setFullScreenMode(true);
    }

    public abstract void loadState(int state);

    public abstract void unload();

    public abstract void handleKey(int key);

    public abstract void draw(Graphics g);

    public abstract void update();

    protected void showNotify() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                update();
                // a state that a command set during the update is loaded before the frame is drawn
                if (nextState >= 0) {
                    int state = nextState;
                    nextState = -1;
                    loadState(state);
                }
                draw(getGraphics());
            }
            flushGraphics();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM0) {
            handleKey(212);
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                handleKey(221);
                break;
            case DOWN:
                handleKey(222);
                break;
            case LEFT:
                handleKey(223);
                break;
            case RIGHT:
                handleKey(224);
                break;
            case FIRE:
                handleKey(225);
                break;
            default:
                break;
        }
    }
}
