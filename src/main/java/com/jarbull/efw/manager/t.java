package com.jarbull.efw.manager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen game canvas with its own loop: every frame a_2() updates, a(Graphics) draws and the
 * buffer is flushed. Key presses reach d(int) as 221 to 225 (up, down, left, right, fire) and 212
 * (the 0 key); they never run while a frame does.
 */
public abstract class t extends GameCanvas implements Runnable {
    private Thread loop;
    /**
     * The state that c(int) loads next, or -1; set by the command a.
     */
    int nextState = -1;

    protected t() {
        super(false);
        setFullScreenMode(true);
    }

    public abstract void c(int state);

    public abstract void b();

    public abstract void d(int key);

    public abstract void a(Graphics g);

    public abstract void a_2();

    public int a() {
        return getKeyStates();
    }

    protected void showNotify() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                a_2();
                // a state that a command set during the update is loaded before the frame is drawn
                if (nextState >= 0) {
                    int state = nextState;
                    nextState = -1;
                    c(state);
                }
                a(getGraphics());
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
            d(212);
            return;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                d(221);
                break;
            case DOWN:
                d(222);
                break;
            case LEFT:
                d(223);
                break;
            case RIGHT:
                d(224);
                break;
            case FIRE:
                d(225);
                break;
            default:
                break;
        }
    }
}
