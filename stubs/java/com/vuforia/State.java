/*
 * Plain stand-in for the Vuforia Engine's per-frame state (com.vuforia.State). The stand-in engine
 * has no camera and delivers no frames, so no State is ever made; the app only names the type.
 */
package com.vuforia;

public class State {
}
