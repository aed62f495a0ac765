/*
 * Stand-in for the app's native library "sdk" (libsdk.so), which is not in the tree.
 * MainActivity loads it with System.loadLibrary("sdk"); MLinkUtils declares
 * NativeFileOpen(String path, int flags), used by the root check: it opens the path with the
 * given open(2) flags and returns the descriptor, or -1 when the file can't be opened.
 */
#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_com_lansalix_pingan_MLinkUtils_NativeFileOpen(JNIEnv *env, jclass cls, jstring path, jint flags)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd;
    if (p == NULL)
        return -1;
    fd = open(p, flags);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd >= 0)
        close(fd);
    return fd;
}
