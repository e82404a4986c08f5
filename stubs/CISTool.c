/*
 * Stand-in for libCISTool, the game's native library. It has no functions: the native
 * aesDecrypt and rsaVerify hide keys and are not written here. It exists so that
 * System.loadLibrary("CISTool") in AESUtil and RSAUtil succeeds.
 */
