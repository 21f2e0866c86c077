/*
 * Stand-in for the native library "ApkPatchLibrary" that PatchUtils loads, which no registry
 * serves: patch(oldApkPath, newApkPath, patchPath) hands on to Debian's bspatch (package bsdiff,
 * the BSDIFF40 format) and returns 0 on success, non-zero on failure.
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_wellavia_apkandpatch_utils_PatchUtils_patch(
        JNIEnv *env, jclass cls, jstring oldApkPath, jstring newApkPath, jstring patchPath) {
    const char *oldPath = (*env)->GetStringUTFChars(env, oldApkPath, NULL);
    const char *newPath = (*env)->GetStringUTFChars(env, newApkPath, NULL);
    const char *patch = (*env)->GetStringUTFChars(env, patchPath, NULL);
    char *argv[] = {"bspatch", (char *) oldPath, (char *) newPath, (char *) patch, NULL};
    pid_t pid;
    int status = -1;
    int result = posix_spawnp(&pid, "bspatch", NULL, NULL, argv, environ);
    if (result == 0 && waitpid(pid, &status, 0) == pid) {
        result = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    } else {
        result = -1;
    }
    (*env)->ReleaseStringUTFChars(env, oldApkPath, oldPath);
    (*env)->ReleaseStringUTFChars(env, newApkPath, newPath);
    (*env)->ReleaseStringUTFChars(env, patchPath, patch);
    return result;
}
