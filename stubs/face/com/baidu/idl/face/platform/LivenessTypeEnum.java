/*
 * Stand-in for the vendor's face SDK (see FaceSDKManager): the liveness actions.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
