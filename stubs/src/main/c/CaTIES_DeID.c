/*
 * Stand-in for the native de-identifier library CaTIES_DeID (a Windows DLL that can't be had here).
 * It implements the native methods that DeID and DeIDFactory declare and use: createDeidentifier reads the
 * request file and writes the response file with names, dates and ids scrubbed. The response name ends in
 * "?XML" (keep the markup) or "?TXT" (text only). The configuration file is not read.
 *
 * Scrubbed: the text of every element whose name contains "name" (and those words anywhere else), a
 * capitalized word after a title such as "Dr." and the capitalized words right after it, dates such as
 * 3/14/2005 or 2005-03-14, and every word holding five or more digits (record numbers, SSNs, accessions).
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define MAX_NAMES 512

static char *names[MAX_NAMES];
static int name_count;

static const char *titles[] = { "dr", "mr", "mrs", "ms", "miss", "prof", NULL };

static int is_word_char(char c) { return isalnum((unsigned char) c) || c == '-'; }

static int tag_is_name(const char *tag, size_t len)
{
    size_t i;
    for (i = 0; i + 4 <= len; i++)
        if (strncasecmp(tag + i, "name", 4) == 0) return 1;
    return 0;
}

static int is_name_word(const char *w, size_t len)
{
    int i;
    for (i = 0; i < name_count; i++)
        if (strlen(names[i]) == len && strncasecmp(names[i], w, len) == 0) return 1;
    return 0;
}

static int is_title(const char *w, size_t len)
{
    int i;
    for (i = 0; titles[i]; i++)
        if (strlen(titles[i]) == len && strncasecmp(titles[i], w, len) == 0) return 1;
    return 0;
}

/* Length of a date at p (d[d]/d[d]/dd[dd], d[d]-d[d]-dd[dd] or dddd-dd-dd), else 0. */
static size_t date_length(const char *p)
{
    int groups[3], g = 0;
    size_t i = 0;
    char sep = 0;
    while (g < 3) {
        int n = 0;
        while (isdigit((unsigned char) p[i])) { n++; i++; }
        if (n == 0) return 0;
        groups[g++] = n;
        if (g < 3) {
            if ((p[i] != '/' && p[i] != '-') || (sep && p[i] != sep)) return 0;
            sep = p[i++];
        }
    }
    if (is_word_char(p[i])) return 0;
    if (groups[0] == 4 && groups[1] <= 2 && groups[2] <= 2) return i;
    if (groups[0] <= 2 && groups[1] <= 2 && (groups[2] == 2 || groups[2] == 4)) return i;
    return 0;
}

/* Collects the words of every element whose name contains "name". */
static void collect_names(const char *buf)
{
    const char *p = buf;
    while ((p = strchr(p, '<')) != NULL) {
        const char *tag = ++p, *end = tag;
        while (*end && *end != '>' && *end != ' ' && *end != '/') end++;
        if (*tag == '/' || *tag == '!' || *tag == '?' || !tag_is_name(tag, end - tag)) continue;
        p = strchr(end, '>');
        if (!p) return;
        if (p[-1] == '/') continue;
        for (p++; *p && *p != '<';) {
            const char *w = p;
            while (isalpha((unsigned char) *p) || *p == '\'') p++;
            if (p - w >= 2 && name_count < MAX_NAMES) names[name_count++] = strndup(w, p - w);
            if (p == w) p++;
        }
    }
}

static void scrub(const char *buf, FILE *out, int keep_markup)
{
    const char *p = buf;
    int in_name_element = 0, name_run = 0;
    while (*p) {
        if (strncmp(p, "<![CDATA[", 9) == 0) {
            if (keep_markup) fputs("<![CDATA[", out);
            p += 9;
            continue;
        }
        if (strncmp(p, "]]>", 3) == 0) {
            if (keep_markup) fputs("]]>", out);
            p += 3;
            continue;
        }
        if (*p == '<') {
            const char *tag = p + 1, *end = tag, *close = strchr(p, '>');
            if (!close) close = p + strlen(p) - 1;
            while (*end && *end != '>' && *end != ' ' && *end != '/') end++;
            in_name_element = *tag != '/' && close[-1] != '/' && tag_is_name(tag, end - tag);
            if (keep_markup) fwrite(p, 1, close - p + 1, out);
            else fputc(' ', out);
            p = close + 1;
            name_run = 0;
            continue;
        }
        if (in_name_element) {
            int wrote = 0;
            while (*p && *p != '<' && strncmp(p, "]]>", 3) != 0) {
                if (!isspace((unsigned char) *p) && !wrote) { fputs("**NAME**", out); wrote = 1; }
                p++;
            }
            continue;
        }
        if (is_word_char(*p)) {
            size_t len = date_length(p), digits = 0, i;
            if (len) {
                fputs("**DATE**", out);
                p += len;
                name_run = 0;
                continue;
            }
            for (len = 0; is_word_char(p[len]); len++)
                if (isdigit((unsigned char) p[len])) digits++;
            if (digits >= 5) {
                fputs("**ID**", out);
                name_run = 0;
            } else if (is_name_word(p, len) || (name_run && isupper((unsigned char) *p))) {
                fputs("**NAME**", out);
                name_run = 1;
            } else {
                fwrite(p, 1, len, out);
                name_run = is_title(p, len);
                for (i = 0; i < len && name_run; i++) name_run = isalpha((unsigned char) p[i]);
            }
            p += len;
            continue;
        }
        if (*p != '.' && (*p != ' ' || p[1] == ' ')) name_run = 0;
        fputc(*p++, out);
    }
}

static void create_deidentifier(JNIEnv *env, jstring request, jstring response, jstring config)
{
    const char *request_name = (*env)->GetStringUTFChars(env, request, NULL);
    const char *response_arg = (*env)->GetStringUTFChars(env, response, NULL);
    char *response_name = strdup(response_arg), *format = strchr(response_name, '?');
    FILE *in = fopen(request_name, "rb"), *out;
    char *buf = NULL;
    long size;
    (void) config;
    if (format) *format++ = '\0';
    if (in) {
        fseek(in, 0, SEEK_END);
        size = ftell(in);
        rewind(in);
        buf = calloc(size + 1, 1);
        if (fread(buf, 1, size, in) != (size_t) size) size = 0;
        buf[size] = '\0';
        fclose(in);
        out = fopen(response_name, "wb");
        if (out) {
            name_count = 0;
            collect_names(buf);
            scrub(buf, out, !format || strcasecmp(format, "TXT") != 0);
            fclose(out);
            while (name_count > 0) free(names[--name_count]);
        }
        free(buf);
    }
    free(response_name);
    (*env)->ReleaseStringUTFChars(env, request, request_name);
    (*env)->ReleaseStringUTFChars(env, response, response_arg);
}

#define DEID_CLASS(name) Java_edu_jalvanex_opi_caBIG_caTIES_services_caTIES_1DeID_##name

JNIEXPORT void JNICALL DEID_CLASS(DeID_createDeidentifier)(JNIEnv *env, jobject self, jstring request,
                                                            jstring response, jstring config)
{
    create_deidentifier(env, request, response, config);
}

JNIEXPORT void JNICALL DEID_CLASS(DeIDFactory_createDeidentifier)(JNIEnv *env, jobject self, jstring request,
                                                                   jstring response, jstring config)
{
    create_deidentifier(env, request, response, config);
}

/* The library keeps no state between calls, so loading and unloading have nothing to do. */
JNIEXPORT jboolean JNICALL DEID_CLASS(DeID_loadLibrary)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL DEID_CLASS(DeID_unloadLibrary)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL DEID_CLASS(DeIDFactory_loadLibrary)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
JNIEXPORT jboolean JNICALL DEID_CLASS(DeIDFactory_unloadLibrary)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
