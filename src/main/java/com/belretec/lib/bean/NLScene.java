/*
 * Serializable holder for a scene's identifier and name as raw bytes.
 */
package com.belretec.lib.bean;

import java.io.Serializable;

public class NLScene implements Serializable {
    public byte[] sceneId;
    public byte[] sceneName;

    /**
     * Name as a String beside the byte form; nothing here keeps the two in step.
     */
    public String sceneNameStr;
}
