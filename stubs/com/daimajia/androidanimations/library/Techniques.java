// Stand-in for AndroidViewAnimations' techniques: only the one the app plays.
package com.daimajia.androidanimations.library;

public enum Techniques {
    Flash
}
