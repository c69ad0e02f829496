/*
 * Plain stand-in for the Cocos2d-x game engine's handler (org.cocos2dx.lib.Cocos2dxHandler): only
 * its dialog message holder, which the app's own handler shows.
 */
package org.cocos2dx.lib;

public class Cocos2dxHandler {

    public static class DialogMessage {
        public String title;
        public String message;

        public DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
