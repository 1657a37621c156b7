/*
 * Stand-in for the vendor's face SDK (see FaceSDKManager).
 */
package com.baidu.idl.face.platform;

public class FaceEnvironment {
    /**
     * How long the capture waits for a face before it times out, in ms.
     */
    public static long TIME_DETECT_MODULE = 15 * 1000;
}
