/*
 * Saves and restores a Batch's tint color and transform matrix as a stack. push stores copies of
 * both, so later changes to the batch do not alter the saved state; pop removes the newest entry
 * and writes it back, so calls must nest, with each pop matching the most recent unmatched push.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

class RenderContext {
    class Data {
        Color col;
        Matrix4 trans;
    }
    public ArrayList<Data> stack = new ArrayList<Data>();

    public void push(Batch batch) {
        Data d = new Data();
        d.col = batch.getColor().cpy();
        d.trans = batch.getTransformMatrix().cpy();
        stack.add(d);
    }

    public void pop(Batch batch) {
        // Popping an empty stack fails the assert when assertions are enabled, and otherwise
        // remove(-1) throws.
        assert !empty();
        Data d = stack.remove(stack.size() - 1);
        batch.setColor(d.col);
        batch.setTransformMatrix(d.trans);
    }

    public boolean empty() {
        return stack.size() == 0;
    }
}
