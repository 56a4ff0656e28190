package com.dratelin;

// the game pad, whose four keys can be set
public interface KeyTarget {
}
