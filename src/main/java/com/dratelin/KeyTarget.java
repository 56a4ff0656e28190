package com.dratelin;

// marks the controller item whose four keys can be set: the game pad
public interface KeyTarget {
}
