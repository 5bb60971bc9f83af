package com;

import javax.microedition.lcdui.game.Sprite;

import unnamed.ImageCache;

/**
 * A car on the board. A selected car follows the cursor along its axis one tile a step while the
 * tiles it moves onto are free; every tile counts one move.
 */
final class Car extends Sprite {
    private static int moveCount = 0;
    private int carWidth;
    private int carHeight;
    private boolean target;
    private boolean selected;
    private int direction = 0;

    /**
     * A level's cars are made anew on each load and restart, so the move count starts again here.
     */
    Car(String image, int width, int height) {
        super(ImageCache.getInstance().getImage(image), width, height);
        carWidth = width;
        carHeight = height;
        moveCount = 0;
    }

    public void placeAt(int x, int y) {
        setPosition(x, y);
    }

    public int getLeft() {
        return getX();
    }

    public int getTop() {
        return getY();
    }

    public int getCarWidth() {
        return carWidth;
    }

    public int getCarHeight() {
        return carHeight;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public static int getMoveCount() {
        return moveCount;
    }

    /**
     * Runs once a frame. When the cursor cannot move or the car would cover another one, the
     * cursor goes back to the car's corner.
     */
    public void step() {
        if (selected && LevelScreen.moveDirection != 0) {
            LevelScreen.moveCar(LevelScreen.moveDirection);
            int x = LevelScreen.cursor.getLeft();
            int y = LevelScreen.cursor.getTop();
            if ((x != getX() || y != getY()) && isFree(x, y)) {
                setPosition(x, y);
                moveCount++;
            } else {
                LevelScreen.cursor.moveTo(getX(), getY());
            }
            LevelScreen.moveDirection = 0;
        }
        // the red car wins once its right edge reaches the board's right edge
        if (target && getX() + carWidth >= LevelScreen.board.getLeft() + LevelScreen.board.getPixelWidth()) {
            LevelScreen.inputLocked = true;
        }
    }

    private boolean isFree(int x, int y) {
        for (int i = 0; i < LevelScreen.cars.size(); i++) {
            Car other = (Car) LevelScreen.cars.elementAt(i);
            if (other != this && x < other.getX() + other.carWidth && other.getX() < x + carWidth && y < other.getY() + other.carHeight && other.getY() < y + carHeight) {
                return false;
            }
        }
        return true;
    }
}
