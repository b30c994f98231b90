package com.zaldelin.pure_sweat_new.processors;

/**
 * Takes the result code of one processor call back to whoever asked for it.
 */
public interface BasicProcessorCallback {
    public void send(int resultCode);
}
