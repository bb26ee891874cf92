// Stand-in for the device's GL, which Android implements natively. EGL10's constants build one for
// EGL_NO_CONTEXT; the contexts that the EGL stand-in creates hand out a GL10 that does nothing.
package com.google.android.gles_jni;

/**
 * Empty here, whereas Android's GLImpl implements the GL interfaces.
 */
public class GLImpl {
}
