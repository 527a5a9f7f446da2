/*
 * Stand-in for the native xmlagent library behind com.bravoria.rose.webpub.gen.XmlAgent, a modeling
 * tool's Windows web-publishing agent that can't be had here. It holds no model: it fills the
 * template with the artifact locator, and takes an artifact's ancestor from the locator itself.
 * It works on the files the Java side writes, with the paths it builds (joined with '\').
 * Only the five methods the report server calls are here.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PATH_LENGTH 4096
#define ARTIFACT_MARK "%ARTIFACT_LOCATOR%"

static char workingDirectory[PATH_LENGTH];

/* Reads the value of key from <WorkingDirectory>\ParameterFile.txt; 0 when it is found. */
static int readParameter(const char *key, char *value, size_t size)
{
    char path[PATH_LENGTH + 32];
    char line[PATH_LENGTH];
    size_t keyLength = strlen(key);
    int found = -1;
    FILE *file;

    snprintf(path, sizeof path, "%s\\ParameterFile.txt", workingDirectory);
    file = fopen(path, "r");
    if (file == NULL)
        return -1;
    while (found != 0 && fgets(line, sizeof line, file) != NULL) {
        if (strncmp(line, key, keyLength) == 0 && line[keyLength] == '=') {
            line[strcspn(line, "\r\n")] = '\0';
            snprintf(value, size, "%s", line + keyLength + 1);
            found = 0;
        }
    }
    fclose(file);
    return found;
}

/* Reads a whole file into a string that the caller frees; NULL when it can't be read. */
static char *readFile(const char *path)
{
    FILE *file = fopen(path, "rb");
    char *content;
    long length;

    if (file == NULL)
        return NULL;
    fseek(file, 0, SEEK_END);
    length = ftell(file);
    rewind(file);
    content = length < 0 ? NULL : malloc(length + 1);
    if (content != NULL && fread(content, 1, length, file) != (size_t) length) {
        free(content);
        content = NULL;
    }
    if (content != NULL)
        content[length] = '\0';
    fclose(file);
    return content;
}

JNIEXPORT void JNICALL Java_com_bravoria_rose_webpub_gen_XmlAgent_init(JNIEnv *env, jobject agent)
{
    /* Nothing to open: the stand-in holds no model. */
}

JNIEXPORT void JNICALL Java_com_bravoria_rose_webpub_gen_XmlAgent_setInitParameter(
    JNIEnv *env, jobject agent, jstring argument, jstring parameter)
{
    const char *name = (*env)->GetStringUTFChars(env, argument, NULL);

    if (strcmp(name, "WorkingDirectory") == 0) {
        const char *value = (*env)->GetStringUTFChars(env, parameter, NULL);
        snprintf(workingDirectory, sizeof workingDirectory, "%s", value);
        (*env)->ReleaseStringUTFChars(env, parameter, value);
    }
    (*env)->ReleaseStringUTFChars(env, argument, name);
}

/*
 * Writes the template named by FILE_NAME, with each %ARTIFACT_LOCATOR% replaced, as the page: the
 * part of FILE_NAME before its last '\' is the directory, the rest the file name.
 * Returns 0, or non-zero when a file can't be read or written.
 */
JNIEXPORT jint JNICALL Java_com_bravoria_rose_webpub_gen_XmlAgent_generateFromLinkWithAParameterFile(
    JNIEnv *env, jobject agent)
{
    char fileName[PATH_LENGTH];
    char artifact[PATH_LENGTH];
    char page[2 * PATH_LENGTH];
    char *separator, *template, *cursor, *mark;
    FILE *output;
    int status = 0;

    if (readParameter("FILE_NAME", fileName, sizeof fileName) != 0
        || readParameter("ARTIFACT_LOCATOR", artifact, sizeof artifact) != 0)
        return 1;
    template = readFile(fileName);
    if (template == NULL)
        return 2;
    separator = strrchr(fileName, '\\');
    if (separator != NULL) {
        *separator = '\0';
        snprintf(page, sizeof page, "%s/%s", fileName, separator + 1);
    } else {
        snprintf(page, sizeof page, "%s", fileName);
    }
    output = fopen(page, "wb");
    if (output == NULL) {
        free(template);
        return 3;
    }
    for (cursor = template; (mark = strstr(cursor, ARTIFACT_MARK)) != NULL;
         cursor = mark + strlen(ARTIFACT_MARK)) {
        fwrite(cursor, 1, mark - cursor, output);
        fputs(artifact, output);
    }
    fputs(cursor, output);
    if (ferror(output))
        status = 4;
    if (fclose(output) != 0)
        status = 4;
    free(template);
    return status;
}

/*
 * Writes <WorkingDirectory>\Output.txt whose first line is ARTIFACT_LOCATOR without its last
 * '::'-separated part, empty for a top-level artifact.
 */
JNIEXPORT void JNICALL Java_com_bravoria_rose_webpub_gen_XmlAgent_getAncestorsWithAParameterFile(
    JNIEnv *env, jobject agent)
{
    char artifact[PATH_LENGTH];
    char path[PATH_LENGTH + 32];
    char *last = NULL, *cursor;
    FILE *output;

    if (readParameter("ARTIFACT_LOCATOR", artifact, sizeof artifact) != 0)
        return;
    for (cursor = artifact; (cursor = strstr(cursor, "::")) != NULL; cursor += 2)
        last = cursor;
    if (last != NULL)
        *last = '\0';
    else
        artifact[0] = '\0';
    snprintf(path, sizeof path, "%s\\Output.txt", workingDirectory);
    output = fopen(path, "w");
    if (output != NULL) {
        fprintf(output, "%s\r\n", artifact);
        fclose(output);
    }
}

JNIEXPORT void JNICALL Java_com_bravoria_rose_webpub_gen_XmlAgent_refresh(JNIEnv *env, jobject agent)
{
    /* Nothing to refresh: the stand-in holds no model session. */
}
