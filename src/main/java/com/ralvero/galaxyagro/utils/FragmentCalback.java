package com.ralvero.galaxyagro.utils;

/**
 * Lets a fragment opened on top (the signature pad) tell the fragment below that it is done.
 */
public interface FragmentCalback {
    void sendMessageToParent(boolean isFromChildFragment);
}
