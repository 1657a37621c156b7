/*
 * Stand-in for the vendor's face SDK (see FaceSDKManager). It holds no licence key.
 */
package com.baidu.idl.face.example;

public class Config {
    public static String licenseID = "";
    public static String licenseFileName = "";
}
