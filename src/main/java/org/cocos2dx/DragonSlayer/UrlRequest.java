/*
 * Gives the engine a one-call URL fetch that hands straight to VersionManager.getUrlContent.
 */
package org.cocos2dx.DragonSlayer;

public class UrlRequest {

    // body of a GET, "" when it fails
    public static String request(String url) {
        return VersionManager.getUrlContent(url);
    }
}
